package com.obrilor.player;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f0e0001;
    }
    public static final class string {
        public static final int app_name=0x7f0d0034;
        public static final int hello_world=0x7f0d00d8;
        public static final int menu_settings=0x7f0d010b;
        public static final int title_activity_main=0x7f0d0223;
    }
}
