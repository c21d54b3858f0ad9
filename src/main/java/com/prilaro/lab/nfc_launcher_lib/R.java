package com.prilaro.lab.nfc_launcher_lib;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837518;
    }

    public static final class layout {
        public static final int activity_test_nfc = 2130903040;
    }

    public static final class id {
        public static final int button1 = 2131230721;
        public static final int editText1 = 2131230722;
        public static final int text_view = 2131230720;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099649;
        public static final int menu_settings = 2131099650;
        public static final int ok = 2131099651;
        public static final int write_error = 2131099653;
        public static final int write_success = 2131099652;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
