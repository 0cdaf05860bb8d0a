package com.taptap.sdk.achievement;

public final class R {

    private R() {

    }

    public static final class layout {
        public static int fragment_achievement_web = 0x7f090009;
        public static int layout_achievement_toast = 0x7f09000d;

        private layout() {

        }
    }

    public static final class string {
        public static int achievement_tips_text = 0x7f0c0000;

        private string() {

        }
    }

    public static final class drawable {
        public static int achv_toast_icon = 0x7f050000;
        public static int bg_achievement_toast = 0x7f050001;
        public static int bg_web_loading = 0x7f050005;

        private drawable() {

        }
    }

    public static final class id {
        public static int achv_toast_achievement_name = 0x7f070021;
        public static int achv_toast_achievement_tips = 0x7f070022;
        public static int achv_toast_content = 0x7f070023;
        public static int achv_toast_icon = 0x7f070024;
        public static int achv_web_close = 0x7f070025;
        public static int achv_web_container = 0x7f070026;
        public static int achv_web_webview = 0x7f070027;
        public static int container = 0x7f070033;

        private id() {

        }
    }
}
