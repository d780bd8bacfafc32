/*
 * Builds the pages of a banner strip: a BannerPageBuilder holds a height and a list of banners,
 * and build turns each banner into a picture view that reports clicks through a
 * BannerClickListener. BannerPageBuilder is an inner, non-static class, so it is created from a
 * BannerFactory instance.
 */
package com.evnozo.Interlocution.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.BannerListResponse.Banner;

import java.util.ArrayList;
import java.util.List;

/** Makes the pages of a banner strip. */
public class BannerFactory {

    public interface BannerClickListener {
        void onBannerClick(Banner banner);
    }

    /** The height (dp) and banners of one strip; builds one picture page per banner. */
    public class BannerPageBuilder {

        private double height;
        /**
         * Never null: it starts as an empty list, and setBanners swaps a null argument for a new
         * empty list, so build can loop without a check.
         */
        private List<Banner> banners = new ArrayList<>();

        public void setHeight(double height) {
            this.height = height;
        }

        public double getHeight() {
            return height;
        }

        public void setBanners(List<Banner> banners) {
            this.banners = banners == null ? new ArrayList<Banner>() : banners;
        }

        public List<Banner> getBanners() {
            return banners;
        }

        /**
         * Returns one page per banner, in list order; an empty list gives no pages. The listener
         * is not checked here, so a null listener only fails, with a NullPointerException, when a
         * page is clicked.
         */
        public List<View> build(Context context, final BannerClickListener listener) {
            List<View> pages = new ArrayList<>();
            for (final Banner banner : banners) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide fetches the picture in the background and fills the view once it arrives,
                // so the page may stay blank at first.
                Glide.with(context).load(banner.getImage()).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click handler captures the banner from its own loop pass, so every
                        // page reports its own banner.
                        listener.onBannerClick(banner);
                    }
                });
                pages.add(image);
            }
            return pages;
        }
    }
}
