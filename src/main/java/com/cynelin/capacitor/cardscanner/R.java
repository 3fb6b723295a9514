package com.cynelin.capacitor.cardscanner;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_in_down = 2130772016;
        public static int slide_in_up = 2130772017;
        public static int slide_out_down = 2130772018;
        public static int slide_out_up = 2130772019;

        private anim() {
        }
    }

    public static final class array {
        public static int default_colors = 2130903040;
        public static int rainbow = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int Black = 2131099648;
        public static int CynelinBlue = 2131099649;
        public static int DarkGrey = 2131099650;
        public static int Grey = 2131099651;
        public static int White = 2131099652;
        public static int azure = 2131099682;
        public static int black = 2131099687;
        public static int blue = 2131099688;
        public static int blue1 = 2131099689;
        public static int blue2 = 2131099690;
        public static int blue3 = 2131099691;
        public static int blue4 = 2131099692;
        public static int blue5 = 2131099693;
        public static int bright_pink = 2131099700;
        public static int chartreuse = 2131099713;
        public static int colorAccent = 2131099714;
        public static int colorPrimary = 2131099715;
        public static int colorPrimaryDark = 2131099716;
        public static int cyan = 2131099745;
        public static int darkGrey = 2131099746;
        public static int darkTransparentGrey = 2131099747;
        public static int green = 2131099794;
        public static int green1 = 2131099795;
        public static int lightGrey = 2131099799;
        public static int linkBlue = 2131099800;
        public static int magenta = 2131100236;
        public static int orange = 2131100459;
        public static int orange1 = 2131100460;
        public static int red = 2131100469;
        public static int red1 = 2131100470;
        public static int red2 = 2131100471;
        public static int red3 = 2131100472;
        public static int spring_green = 2131100479;
        public static int transparentGrey = 2131100488;
        public static int ucrop_color_widget_active = 2131100508;
        public static int ucrop_color_widget_background = 2131100509;
        public static int violet = 2131100516;
        public static int white = 2131100517;
        public static int yellow = 2131100518;

        private color() {
        }
    }

    public static final class dimen {
        public static int cam_action_icon_size = 2131165268;
        public static int cam_action_icon_size_smaller = 2131165269;
        public static int cam_content_inset = 2131165270;
        public static int cam_content_inset_double = 2131165271;
        public static int cam_content_inset_primary = 2131165272;
        public static int cam_content_inset_secondary = 2131165273;
        public static int cam_regular_content_fontsize = 2131165274;
        public static int cam_regular_header_fontsize = 2131165275;
        public static int cam_regular_title_fontsize = 2131165276;
        public static int cam_toolbar_elevation = 2131165277;
        public static int cam_widget_margin_bottom = 2131165278;
        public static int cam_widget_margin_left = 2131165279;
        public static int cam_widget_margin_right = 2131165280;
        public static int cam_widget_margin_top = 2131165281;
        public static int cam_widget_margin_top_sides = 2131165282;
        public static int fab_margin = 2131165361;
        public static int stillshot_widget_margin_bottom = 2131166021;
        public static int stillshot_widget_margin_sides = 2131166022;
        public static int stillshot_widget_margin_sides_bottom = 2131166023;
        public static int stillshot_widget_margin_top = 2131166024;
        public static int stillshot_widget_spacing = 2131166025;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int astonished_face_emoji = 2131230842;
        public static int cam_action_capture = 2131230853;
        public static int cam_action_stillshot = 2131230854;
        public static int cam_circle_selector = 2131230855;
        public static int cam_grey_circle_selector = 2131230856;
        public static int camera_button = 2131230857;
        public static int circle_opaque = 2131230860;
        public static int circle_white = 2131230861;
        public static int ic_delete_black_24dp = 2131230924;
        public static int ic_launcher_background = 2131230926;
        public static int ic_launcher_foreground = 2131230927;
        public static int ic_pen_small = 2131230939;
        public static int ic_save_small = 2131230940;
        public static int ic_sticker_small = 2131230944;
        public static int ic_switch_camera_orient = 2131230945;
        public static int ic_undo_small = 2131230947;
        public static int rounded_camera = 2131231032;
        public static int scan_instructions_bg = 2131231033;
        public static int x_white_border = 2131231056;

        private drawable() {
        }
    }

    public static final class id {
        public static int button_cancel = 2131296375;
        public static int button_photos = 2131296376;
        public static int camButton = 2131296379;
        public static int camera = 2131296380;
        public static int camera_container = 2131296383;
        public static int capture_button_container = 2131296386;
        public static int capture_button_secondary_container = 2131296387;
        public static int compose_view_scan_mode_picker = 2131296419;
        public static int mainCameraLayout = 2131296587;
        public static int mid_guideline = 2131296618;
        public static int parent_layout = 2131296701;
        public static int scanInstructions = 2131296735;
        public static int stillshot = 2131296798;
        public static int webview = 2131296891;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main_camera = 2131492893;
        public static int bridge_layout_main = 2131492894;
        public static int cardscanner_main_activity = 2131492902;
        public static int fragment_camera2 = 2131492924;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689476;

        private mipmap() {
        }
    }

    public static final class string {
        public static int camera_error = 2131886126;
        public static int cancel = 2131886150;
        public static int description_info = 2131886204;
        public static int fragment_camera2 = 2131886222;
        public static int photos = 2131886402;
        public static int picture = 2131886403;
        public static int request_permission = 2131886407;
        public static int scan_card_or_qr = 2131886408;
        public static int title_activity_main_camera = 2131886426;

        private string() {
        }
    }

    public static final class style {
        public static int CardScannerTheme = 2131951912;
        public static int CardScannerTheme_Ucrop = 2131951913;

        private style() {
        }
    }

    public static final class xml {
        public static int sharing_paths = 2132082698;

        private xml() {
        }
    }
}
