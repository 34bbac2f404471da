package com.talletia.jewellerytryon;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f02000f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f04001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int access_inactive_message = 0x7f0a0000;

    public static int access_recheck = 0x7f0a0001;

    public static int access_verifying = 0x7f0a0002;

    public static int add_jewellery_photo = 0x7f0a0003;

    public static int app_name = 0x7f0a0005;

    public static int app_tagline = 0x7f0a0006;

    public static int back_to_home = 0x7f0a0007;

    public static int error_no_image = 0x7f0a0026;

    public static int error_no_internet = 0x7f0a0027;

    public static int gcm_defaultSenderId = 0x7f0a0028;

    public static int generate = 0x7f0a0029;

    public static int generating_message = 0x7f0a002a;

    public static int generating_message_progress = 0x7f0a002b;

    public static int go_to_sign_in = 0x7f0a002c;

    public static int go_to_sign_in_from_success = 0x7f0a002d;

    public static int go_to_sign_up = 0x7f0a002e;

    public static int google_api_key = 0x7f0a002f;

    public static int google_app_id = 0x7f0a0030;

    public static int google_crash_reporting_api_key = 0x7f0a0031;

    public static int google_storage_bucket = 0x7f0a0032;

    public static int jewellery_pieces_label = 0x7f0a0035;

    public static int max_jewellery_reached = 0x7f0a006f;

    public static int new_customer = 0x7f0a0071;

    public static int other_ornament_hint = 0x7f0a0073;

    public static int other_ornament_type_placeholder = 0x7f0a0074;

    public static int privacy_reassurance = 0x7f0a0075;

    public static int project_id = 0x7f0a0076;

    public static int result_headline_subtitle = 0x7f0a0079;

    public static int result_headline_title = 0x7f0a007a;

    public static int retake_customer_photo = 0x7f0a007b;

    public static int retry_item = 0x7f0a007c;

    public static int save = 0x7f0a007d;

    public static int saved_confirmation = 0x7f0a007e;

    public static int select_ornament_type = 0x7f0a007f;

    public static int share = 0x7f0a0081;

    public static int share_whatsapp = 0x7f0a0082;

    public static int sign_in_generic_error = 0x7f0a0083;

    public static int sign_in_invalid_credentials = 0x7f0a0084;

    public static int sign_in_no_internet = 0x7f0a0085;

    public static int sign_in_password_label = 0x7f0a0086;

    public static int sign_in_submit = 0x7f0a0087;

    public static int sign_in_title = 0x7f0a0088;

    public static int sign_in_username_label = 0x7f0a0089;

    public static int sign_out = 0x7f0a008a;

    public static int sign_up_confirm_password_label = 0x7f0a008b;

    public static int sign_up_error_password_length = 0x7f0a008c;

    public static int sign_up_error_password_mismatch = 0x7f0a008d;

    public static int sign_up_error_phone = 0x7f0a008e;

    public static int sign_up_error_phone_taken = 0x7f0a008f;

    public static int sign_up_error_shop_name = 0x7f0a0090;

    public static int sign_up_error_username = 0x7f0a0091;

    public static int sign_up_error_username_taken = 0x7f0a0092;

    public static int sign_up_password_label = 0x7f0a0093;

    public static int sign_up_phone_hint = 0x7f0a0094;

    public static int sign_up_phone_label = 0x7f0a0095;

    public static int sign_up_shop_name_label = 0x7f0a0096;

    public static int sign_up_submit = 0x7f0a0097;

    public static int sign_up_success_message = 0x7f0a0098;

    public static int sign_up_success_title = 0x7f0a0099;

    public static int sign_up_title = 0x7f0a009a;

    public static int sign_up_username_label = 0x7f0a009b;

    public static int take_customer_photo = 0x7f0a00a2;

    public static int take_jewellery_photo = 0x7f0a00a3;

    public static int try_again = 0x7f0a00a7;

    public static int usage_badge = 0x7f0a00a8;
  }

  public static final class style {
    private style() {}

    public static int Theme_JewelleryTryOn = 0x7f0b000a;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f0d0000;
  }
}
