/*
 * Turns a luck reading into a shareable PNG in the cache folder "share". saveShareImage joins the
 * reading's fields into one text and wraps it with a StaticLayout. It paints that text onto a red
 * bitmap whose height follows the wrapped text, then passes the bitmap to saveBitmap, which writes
 * the file and returns its absolute path, or null.
 */
package com.evnozo.Interlocution.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evnozo.Interlocution.api.LuckyDetail;
import com.evnozo.Interlocution.entity.LuckyTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures saved for sharing, in the cache folder "share". */
public class FileUtils {

    /** The luck reading drawn as a picture; its path, or null when it cannot be saved. */
    public static String saveShareImage(Context context, LuckyDetail detail) {
        StringBuilder text = new StringBuilder();
        text.append(detail.getName()).append("的新年运势\n\n")
                .append("关键词：").append(detail.getKeyword()).append('\n')
                .append(detail.getKeywords()).append("\n\n")
                .append(detail.getJiyu()).append("\n\n")
                .append(detail.getWords()).append('\n');
        // A reading without times ends after its words; each time adds one line made of the time,
        // two spaces and its description.
        if (detail.getTimes() != null) {
            for (LuckyTime time : detail.getTimes()) {
                text.append('\n').append(time.getTime()).append("  ").append(time.getDesc());
            }
        }
        int width = 720;
        int padding = 48;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
        // Text wraps at the width less both paddings, 720 - 2 × 48 = 624 pixels, with lines spaced
        // at 1.2 times the font's height.
        StaticLayout layout = new StaticLayout(text, paint, width - 2 * padding, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
        // The height grows with the text: a layout 900 pixels tall gives a 720 × 996 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#c0392b"));
        canvas.translate(padding, padding);
        layout.draw(canvas);
        // The name is fixed, so each new share image replaces the previous one.
        return saveBitmap(context, bitmap, "lucky_share.png");
    }

    /** Saves bitmap as a PNG named name; its path, or null when it cannot be written. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getCacheDir(), "share");
        // If the folder cannot be made, opening the stream throws an IOException and the method
        // returns null.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
