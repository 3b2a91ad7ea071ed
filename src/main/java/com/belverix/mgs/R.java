package com.belverix.mgs;

public final class R {

    private R() {}

    // ── IDs ───────────────────────────────────────────────
    public static final class id {
 private id() {}
        public static int main_content_container = 2131230997;
        public static int root_layout            = 2131231141;
        public static int webview                = 2131231279;
        public static int toolbar                = 2131231245;
        public static int toolbar_title          = 2131231246;
        public static int progress_bar           = 2131231127;
        public static int swipe_refresh          = 2131231207;
        public static int preview_view           = 2131231126;
        public static int splash_view            = 2131231184;
        public static int watermark_view         = 2131231278;
        // iOS-style dialog IDs
        public static int ios_dialog_title           = 2131230977;
        public static int ios_dialog_message         = 2131230976;
        public static int ios_two_buttons_container  = 2131230980;
        public static int ios_button_single          = 2131230975;
        public static int ios_button_cancel          = 2131230973;
        public static int ios_button_confirm         = 2131230974;
        public static int ios_divider_vertical       = 2131230979;
        public static int ios_divider_horizontal     = 2131230978;
    }

    // ── Layouts ──────────────────────────────────────────
    public static final class layout {
 private layout() {}
        public static int activity_webview = 2131427356;
        public static int dialog_ios_alert = 2131427376;
    }

    // ── Strings ──────────────────────────────────────────
    public static final class string {
 private string() {}
        public static int app_name               = 2131689500;
        public static int error_page_load        = 2131689548;
        public static int error_server           = 2131689549;
        public static int download_started       = 2131689545;
        public static int download_completed     = 2131689543;
        public static int download_failed        = 2131689544;
        public static int page_load_timeout      = 2131689700;
        // iOS dialog strings
        public static int ios_dialog_exit_title      = 2131689561;
        public static int ios_dialog_exit_message    = 2131689560;
        public static int ios_dialog_cancel          = 2131689558;
        public static int ios_dialog_exit            = 2131689559;
        public static int ios_dialog_no_internet_title   = 2131689563;
        public static int ios_dialog_no_internet_message = 2131689562;
        public static int ios_dialog_retry           = 2131689564;
    }

    // ── Drawables ─────────────────────────────────────────
    public static final class drawable {
 private drawable() {}
        // iOS dialog drawables
        public static int bg_ios_dialog_dark         = 2131165311;
        public static int bg_ios_dialog_light        = 2131165312;
        public static int bg_ios_button_single       = 2131165310;
        public static int bg_ios_button_bottom_left  = 2131165308;
        public static int bg_ios_button_bottom_right = 2131165309;
    }

    // ── Mipmap ────────────────────────────────────────────
    public static final class mipmap {
 private mipmap() {}
        public static int ic_launcher       = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    // ── Styles ────────────────────────────────────────────
    public static final class style {
 private style() {}
        public static int Theme_HTMLTemplate = 2131755693;
    }

    // ── XML ───────────────────────────────────────────────
    public static final class xml {
 private xml() {}
        public static int file_paths             = 2131886080;
        public static int network_security_config = 2131886088;
    }
}
