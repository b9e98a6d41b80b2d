package com.valnetec.pox;

public final class R {
    public static final class attr {
        public static final int enableAudioFocus = 0x7f010069;
        public static final int looping = 0x7f010068;
        public static final int playerBackgroundColor = 0x7f01006b;
        public static final int screenScaleType = 0x7f01006a;
    }
    public static final class id {
        public static final int type_16_9 = 0x7f0c0017;
        public static final int type_4_3 = 0x7f0c0018;
        public static final int type_center_crop = 0x7f0c0019;
        public static final int type_default = 0x7f0c001a;
        public static final int type_match_parent = 0x7f0c001b;
        public static final int type_original = 0x7f0c001c;
    }
    public static final class string {
        public static final int app_name = 0x7f07003b;
    }
    public static final class styleable {
        public static final int[] VideoView = {
            0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b
        };
        public static final int VideoView_enableAudioFocus = 1;
        public static final int VideoView_looping = 0;
        public static final int VideoView_playerBackgroundColor = 3;
        public static final int VideoView_screenScaleType = 2;
    }
}
