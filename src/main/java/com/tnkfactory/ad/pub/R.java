package com.tnkfactory.ad.pub;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int placement_id = 0x7f0300e0;
    }
    public static final class color {
        private color() {}

        public static final int colorAccent = 0x7f05005b;
        public static final int colorPrimary = 0x7f05005c;
        public static final int colorPrimaryDark = 0x7f05005d;
    }
    public static final class drawable {
        private drawable() {}

        public static final int btn_pause = 0x7f070085;
        public static final int btn_play = 0x7f070086;
        public static final int btn_video_play = 0x7f070090;
        public static final int btn_video_volume = 0x7f070091;
        public static final int btn_vol_off = 0x7f070092;
        public static final int btn_vol_on = 0x7f070093;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0d002b;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] AdView = { 0x7f0300e0 };
        public static final int AdView_placement_id = 0;
    }
}
