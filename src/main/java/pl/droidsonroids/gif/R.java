package pl.droidsonroids.gif;

public final class R {

    public static final class attr {
        private attr() {}
        public static final int freezesAnimation = 2130968968;
        public static final int gifSource = 2130968970;
        public static final int isOpaque = 2130969033;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] GifTextureView = new int[]{attr.gifSource, attr.isOpaque};
        public static final int[] GifView = new int[]{attr.freezesAnimation};
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
    }
}
