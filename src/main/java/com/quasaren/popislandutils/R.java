package com.quasaren.popislandutils;

public final class R {
  private R() {}

  public static final class color {
    public static final int bg_white = 0x7f050027;
    public static final int black = 0x7f050028;
    public static final int blue = 0x7f050029;
    public static final int darkgrey = 0x7f050059;
    public static final int grey = 0x7f050088;
    public static final int lightgrey = 0x7f05008b;
    public static final int lightransparent = 0x7f05008c;
    public static final int navpage = 0x7f0500e3;
    public static final int purple_200 = 0x7f0500ef;
    public static final int purple_500 = 0x7f0500f0;
    public static final int purple_700 = 0x7f0500f1;
    public static final int semitransparent = 0x7f0500f9;
    public static final int teal_200 = 0x7f050101;
    public static final int teal_700 = 0x7f050102;
    public static final int toasterro = 0x7f050106;
    public static final int transparent = 0x7f050109;
    public static final int white = 0x7f05010a;

    private color() {}
  }

  public static final class drawable {
    public static final int appicon = 0x7f070061;
    public static final int backarrow = 0x7f070064;
    public static final int bg_empty_camera = 0x7f070065;
    public static final int bt_rotate_left_click = 0x7f070066;
    public static final int bt_rotate_left_nomarl = 0x7f070067;
    public static final int bt_rotate_right_click = 0x7f070068;
    public static final int bt_rotate_right_nomarl = 0x7f070069;
    public static final int bt_zoom_in_dark = 0x7f07006a;
    public static final int bt_zoom_in_light = 0x7f07006b;
    public static final int bt_zoom_out_dark = 0x7f07006c;
    public static final int bt_zoom_out_light = 0x7f07006d;
    public static final int ic_launcher_background = 0x7f0700af;
    public static final int ic_launcher_foreground = 0x7f0700b0;
    public static final int icon = 0x7f0700b5;
    public static final int selector_rotate_left = 0x7f0700d9;
    public static final int selector_rotate_right = 0x7f0700da;
    public static final int selector_zoom_in = 0x7f0700db;
    public static final int selector_zoom_out = 0x7f0700dc;
    public static final int title_back_blue = 0x7f0700de;

    private drawable() {}
  }

  public static final class id {
    public static final int com_facebook_fragment_container = 0x7f080081;
    public static final int com_facebook_login_activity_progress_bar = 0x7f080082;
    public static final int downads = 0x7f0800ac;
    public static final int downindex = 0x7f0800ad;
    public static final int downprobar = 0x7f0800ae;
    public static final int downprogresslayout = 0x7f0800af;
    public static final int iv_notification_down = 0x7f0800eb;
    public static final int page_upload_avatar_big_image = 0x7f080147;
    public static final int page_upload_avatar_imageclipview = 0x7f080148;
    public static final int page_upload_avatar_preimage = 0x7f080149;
    public static final int page_upload_avatar_rotate_left = 0x7f08014a;
    public static final int page_upload_avatar_rotate_right = 0x7f08014b;
    public static final int page_upload_avatar_titlebar = 0x7f08014c;
    public static final int page_upload_avatar_zoom_in = 0x7f08014d;
    public static final int page_upload_avatar_zoom_out = 0x7f08014e;
    public static final int widget_custom_titlebar_back = 0x7f0801e6;
    public static final int widget_custom_titlebar_main = 0x7f0801e7;
    public static final int widget_custom_titlebar_more = 0x7f0801e8;
    public static final int widget_custom_titlebar_tv_title = 0x7f0801e9;

    private id() {}
  }

  public static final class layout {
    public static final int com_facebook_activity_layout = 0x7f0b0020;
    public static final int com_facebook_login_fragment = 0x7f0b0022;
    public static final int koohoo_item_notification = 0x7f0b0039;
    public static final int page_upload_avatar = 0x7f0b0077;
    public static final int widget_custom_titlebar = 0x7f0b008b;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0c0002;
    public static final int ic_launcher_round = 0x7f0c0003;

    private mipmap() {}
  }

  public static final class string {
    public static final int Privacy = 0x7f0f0005;
    public static final int Title = 0x7f0f0006;
    public static final int app_name = 0x7f0f0029;
    public static final int camera = 0x7f0f0034;
    public static final int cancel_photo = 0x7f0f0035;
    public static final int com_facebook_image_download_unknown_error = 0x7f0f003e;
    public static final int com_facebook_internet_permission_error_message = 0x7f0f003f;
    public static final int com_facebook_internet_permission_error_title = 0x7f0f0040;
    public static final int com_facebook_like_button_liked = 0x7f0f0041;
    public static final int com_facebook_like_button_not_liked = 0x7f0f0042;
    public static final int com_facebook_loading = 0x7f0f0043;
    public static final int com_facebook_loginview_cancel_action = 0x7f0f0044;
    public static final int com_facebook_loginview_log_in_button = 0x7f0f0045;
    public static final int com_facebook_loginview_log_in_button_long = 0x7f0f0047;
    public static final int com_facebook_loginview_log_out_action = 0x7f0f0048;
    public static final int com_facebook_loginview_log_out_button = 0x7f0f0049;
    public static final int com_facebook_loginview_logged_in_as = 0x7f0f004a;
    public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f0f004b;
    public static final int com_facebook_send_button_text = 0x7f0f004c;
    public static final int com_facebook_share_button_text = 0x7f0f004d;
    public static final int com_facebook_tooltip_default = 0x7f0f0053;
    public static final int common_back = 0x7f0f0054;
    public static final int common_complete = 0x7f0f0055;
    public static final int finish = 0x7f0f006f;
    public static final int finish_download = 0x7f0f0070;
    public static final int jump = 0x7f0f007a;
    public static final int messenger_send_button_text = 0x7f0f008f;
    public static final int phoneGallery = 0x7f0f00b8;
    public static final int photo_cut = 0x7f0f00b9;
    public static final int pic_get_img_failed = 0x7f0f00ba;
    public static final int server_client_id = 0x7f0f00bd;
    public static final int start_download = 0x7f0f00c9;
    public static final int store_pic_error = 0x7f0f00cb;
    public static final int store_pic_progress = 0x7f0f00cc;
    public static final int store_pic_success_with = 0x7f0f00cd;
    public static final int take_photo_err_nosd = 0x7f0f00ce;
    public static final int take_photo_get_picture_failure_format = 0x7f0f00cf;

    private string() {}
  }

  public static final class style {
    public static final int AppBaseTheme = 0x7f100008;
    public static final int AppTheme = 0x7f100009;
    public static final int Theme_PopislandUtils = 0x7f1001db;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f120001;
    public static final int data_extraction_rules = 0x7f120003;
    public static final int file_paths = 0x7f120004;
    public static final int network_security_config = 0x7f120005;

    private xml() {}
  }
}
