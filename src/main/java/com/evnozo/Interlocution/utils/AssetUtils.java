/*
 * Reads a bundled asset whole into a string.
 */
package com.evnozo.Interlocution.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Files shipped in assets/. */
public class AssetUtils {

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    public static String readAsset(Context context, String name) {
        // try-with-resources closes the stream on every path, the error path included.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; any IOException, a missing asset included,
            // falls through to the empty-string return.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
