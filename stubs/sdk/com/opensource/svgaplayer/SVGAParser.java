// Stand-in for the SVGAPlayer library: parsing fetches nothing; a readable address answers an empty animation, any other an error.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

public class SVGAParser {
    private static final SVGAParser SHARED = new SVGAParser(null);

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    /** Answers on the main thread: a file that exists or a network address with a host is readable. */
    public void parse(URL url, final ParseCompletion callback) {
        final boolean readable = "file".equals(url.getProtocol()) ? new File(url.getPath()).isFile() : !TextUtils.isEmpty(url.getHost());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (readable) {
                callback.onComplete(new SVGAVideoEntity(15, 0));
            } else {
                callback.onError();
            }
        });
    }
}
