// Stand-in for the TakePhoto library: gallery and camera through system Intents; the picture is centre-cropped
// to the asked ratio, scaled to the asked size, compressed when asked, and written as JPEG to the output Uri.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int PICK_FROM_GALLERY = 1001;
    private static final int PICK_FROM_CAPTURE = 1002;
    // Longest decoded side when the crop asks for no output size.
    private static final int DEFAULT_SIZE = 1024;

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri outputUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private Uri captureUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    private Context context() {
        return activity != null ? activity : fragment.getActivity();
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_FROM_GALLERY);
    }

    /** The camera writes into a new MediaStore entry, removed again once read; without one, its thumbnail is used. */
    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            captureUri = context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (SecurityException e) {
            captureUri = null;
        }
        if (captureUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        }
        start(intent, PICK_FROM_CAPTURE);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // The dialog flag is ignored, so no progress dialog appears while compressing, where the
        // library shows one when the flag is true.
        compressConfig = config;
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            deleteCapture();
            listener.takeFail(new TResult(new TImage(outputUri.getPath())), e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            deleteCapture();
            listener.takeCancel();
            return;
        }
        TResult result = new TResult(new TImage(outputUri.getPath()));
        try {
            Bitmap source;
            if (requestCode == PICK_FROM_GALLERY) {
                source = decode(data.getData());
            } else if (captureUri != null) {
                source = decode(captureUri);
            } else {
                source = (Bitmap) data.getExtras().get("data");
            }
            write(crop(source));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(result, e.toString());
            return;
        } finally {
            deleteCapture();
        }
        listener.takeSuccess(result);
    }

    private void deleteCapture() {
        if (captureUri != null) {
            context().getContentResolver().delete(captureUri, null, null);
            captureUri = null;
        }
    }

    /** Decodes with the largest power-of-two sampling that keeps the short side at least the wanted size. */
    private Bitmap decode(Uri uri) throws IOException {
        ContentResolver resolver = context().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int want = Math.max(cropOptions.getOutputX(), cropOptions.getOutputY());
        if (want <= 0) {
            want = DEFAULT_SIZE;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= want) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + uri);
            }
            return bitmap;
        }
    }

    /** Centre crop to the aspect ratio (aspectX:aspectY, else outputX:outputY), then scale to the output size. */
    private Bitmap crop(Bitmap source) {
        int ax = cropOptions.getAspectX() > 0 ? cropOptions.getAspectX() : cropOptions.getOutputX();
        int ay = cropOptions.getAspectY() > 0 ? cropOptions.getAspectY() : cropOptions.getOutputY();
        int w = source.getWidth();
        int h = source.getHeight();
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                w = (int) ((long) h * ax / ay);
            } else {
                h = (int) ((long) w * ay / ax);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int outW = cropOptions.getOutputX() > 0 ? cropOptions.getOutputX() : w;
        int outH = cropOptions.getOutputY() > 0 ? cropOptions.getOutputY() : h;
        return Bitmap.createScaledBitmap(cropped, outW, outH, true);
    }

    /** With compression on, the longest side is cut to maxPixel and JPEG quality lowered until maxSize bytes fit. */
    private void write(Bitmap bitmap) throws IOException {
        int maxPixel = compressConfig != null ? compressConfig.getMaxPixel() : 0;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longest > maxPixel) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxPixel / longest, bitmap.getHeight() * maxPixel / longest, true);
        }
        int maxSize = compressConfig != null ? compressConfig.getMaxSize() : 0;
        int quality = 90;
        ByteArrayOutputStream bytes;
        do {
            bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (maxSize > 0 && bytes.size() > maxSize && quality > 0);
        try (OutputStream out = context().getContentResolver().openOutputStream(outputUri)) {
            bytes.writeTo(out);
        }
    }
}
