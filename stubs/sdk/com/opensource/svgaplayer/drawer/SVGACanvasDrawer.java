// Stand-in for the SVGAPlayer library: the canvas drawer; no renderer here, so a frame draws nothing.
package com.opensource.svgaplayer.drawer;

import android.graphics.Canvas;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADynamicEntity;

public class SVGACanvasDrawer {
    public SVGACanvasDrawer(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
    }

    public void drawFrame(Canvas canvas, int frameIndex, ImageView.ScaleType scaleType) {
    }
}
