package com.cynelin.businesscardscanner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f060096;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_icon = 0x7f080079;
    public static int ic_action_name = 0x7f0800c1;
    public static int ic_branding = 0x7f0800c3;
    public static int ic_launcher_foreground = 0x7f0800cf;
    public static int ic_launcher_round = 0x7f0800d0;
    public static int ic_splash_logo = 0x7f0800de;
    public static int ic_stat_name = 0x7f0800df;
    public static int launch_background = 0x7f0800e6;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0c001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_background = 0x7f0f0001;
    public static int ic_launcher_foreground = 0x7f0f0002;
    public static int ic_launcher_monochrome = 0x7f0f0003;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f12001e;
    public static int billing_key_param = 0x7f120020;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12004d;
    public static int custom_url_scheme = 0x7f120078;
    public static int default_web_client_id = 0x7f12007b;
    public static int facebook_app_id = 0x7f120084;
    public static int facebook_client_token = 0x7f120085;
    public static int fb_app_name = 0x7f120089;
    public static int fileprovider_authority = 0x7f12008c;
    public static int firebase_database_url = 0x7f12008d;
    public static int gcm_defaultSenderId = 0x7f12008f;
    public static int google_api_key = 0x7f120090;
    public static int google_app_id = 0x7f120091;
    public static int google_crash_reporting_api_key = 0x7f120092;
    public static int google_storage_bucket = 0x7f120093;
    public static int package_name = 0x7f12013c;
    public static int project_id = 0x7f120144;
    public static int sentry_dsn = 0x7f12014e;
    public static int tiktok_app_id = 0x7f120158;
    public static int title_activity_main = 0x7f120159;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f13000b;
    public static int AppTheme_NoActionBar = 0x7f13000c;
    public static int LaunchTheme = 0x7f130132;
    public static int NormalTheme = 0x7f130155;
  }

  public static final class xml {
    private xml() {}

    public static int config = 0x7f150004;
    public static int file_paths = 0x7f150005;
    public static int my_backup_rules = 0x7f150008;
  }
}
