/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, opening at
 * the requested page. loadImages inflates one page per URL, starts a Glide load into each page's
 * ImageView and hands the pages to the ViewPager. A long press on a page downloads that page's URL
 * again as a bitmap and inserts it into the device image store. It reports the outcome in a toast,
 * then resolves the new entry's file path with queryImagePath and passes that path to the media
 * scanner.
 */
package com.evnozo.Interlocution;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnozo.Interlocution.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 查看大图
 */
public class FactImgViewActivity extends BaseActivity {

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, or Android throws,
        // so this call comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fact_img_view_layout);
        ButterKnife.bind(this);
        // The caller must supply the "imgs" list, while "position" falls back to the first page
        // when it is absent.
        loadImages(getIntent().getStringArrayListExtra("imgs"), getIntent().getIntExtra("position", 0));
    }

    private void loadImages(ArrayList<String> imgs, int position) {
        ArrayList<View> views = new ArrayList<View>();
        for (String item : imgs) {
            View view = getLayoutInflater().inflate(R.layout.fact_detail_img_item_layout, null);
            ImageView imageView = view.findViewById(R.id.img);
            // Each listener keeps its own URL, so a long press saves the image shown on that page.
            imageView.setOnLongClickListener(new ImageLongClickListener(item));
            Glide.with(FactImgViewActivity.this).load(item).into(imageView);
            views.add(view);
        }
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager clamps the index into range, so a position of 5 with three images opens the
        // last page.
        viewPager.setCurrentItem(position);
    }

    class ImageLongClickListener implements View.OnLongClickListener {

        String imgUrl;

        public ImageLongClickListener(String url) {
            this.imgUrl = url;
        }

        @Override
        public boolean onLongClick(View v) {
            // The application context keeps the request from being bound to this activity's
            // lifecycle, and Integer.MIN_VALUE for both sides asks Glide for the bitmap at its
            // original size.
            Glide.with(FactImgViewActivity.this.getApplicationContext())
                    .load(imgUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(
                            Integer.MIN_VALUE, Integer.MIN_VALUE) {

                        @Override
                        public void onResourceReady(
                                final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            try {
                                // The title is the current time in milliseconds, so repeated saves
                                // get distinct titles. A null result means nothing was saved.
                                String url = MediaStore.Images.Media
                                        .insertImage(getContentResolver(),
                                                bitmap, System.currentTimeMillis() + "",
                                                "塔罗牌情感问答生成的贺卡");
                                if (url == null) {
                                    showToast("保存失败");
                                    return;
                                }
                                showToast("成功保存到了" + url);
                                //获得真实地址
                                Uri uri = Uri.parse(url);
                                // Turns the content Uri returned by insertImage into the file path
                                // that the scanner needs.
                                String imagePath = queryImagePath(uri);
                                MediaScannerConnection.scanFile(
                                        FactImgViewActivity.this,
                                        new String[]{imagePath},
                                        new String[]{"image/jpeg"},
                                        new MediaScannerConnection.OnScanCompletedListener() {

                                            @Override
                                            public void onScanCompleted(
                                                    final String path, final Uri uri) {

                                            }
                                        });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
            // Returning false leaves the long press unconsumed.
            return false;
        }

    }


    //获取图片路径
    private String queryImagePath(Uri uri) {
        // Returns the DATA column of a single-row query. It returns null for a null Uri or when
        // the row count is anything but one, and it throws when the resolver gives no cursor;
        // during a save, that exception lands in the catch block of onResourceReady.
        if (uri == null) {
            return null;
        }
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws if the provider has no DATA column, and the finally
            // block still closes the cursor.
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        } finally {
            cursor.close();
        }
    }
}
