package com.g.gysdk;

public final class R {
  private R() {}

  public static final class anim {
    public static int gy_anim_loading = 2130772009;
    public static int umcsdk_anim_loading = 2130772017;

    private anim() {}
  }

  public static final class attr {
    public static int gtGif = 2130903211;
    public static int gtGifViewStyle = 2130903212;
    public static int gtPaused = 2130903213;

    private attr() {}
  }

  public static final class dimen {
    public static int umcsdk_btn_height = 2131099784;
    public static int umcsdk_capaids_margin = 2131099785;
    public static int umcsdk_dimen_eight = 2131099786;
    public static int umcsdk_dimen_fifteen = 2131099787;
    public static int umcsdk_dimen_ten = 2131099788;
    public static int umcsdk_dimen_twenty = 2131099789;
    public static int umcsdk_font_eighteen = 2131099790;
    public static int umcsdk_font_eleven = 2131099791;
    public static int umcsdk_font_fourteen = 2131099792;
    public static int umcsdk_font_seventeen = 2131099793;
    public static int umcsdk_font_sixteen = 2131099794;
    public static int umcsdk_font_ten = 2131099795;
    public static int umcsdk_font_thirteen = 2131099796;
    public static int umcsdk_font_twenteen = 2131099797;
    public static int umcsdk_loginbtn_left = 2131099798;
    public static int umcsdk_loginbtn_margin = 2131099799;
    public static int umcsdk_min_width = 2131099800;
    public static int umcsdk_mobilelogo_margin = 2131099801;
    public static int umcsdk_padding_account = 2131099802;
    public static int umcsdk_padding_container = 2131099803;
    public static int umcsdk_server_checkbox_size = 2131099804;
    public static int umcsdk_server_clause_margin = 2131099805;
    public static int umcsdk_smscode_login_margin = 2131099806;
    public static int umcsdk_smscode_margin = 2131099807;
    public static int umcsdk_title_height = 2131099808;
    public static int umcsdk_version_margin = 2131099809;

    private dimen() {}
  }

  public static final class drawable {
    public static int dialog_loading = 2131165397;
    public static int gy_load_dot_white = 2131165401;
    public static int gy_logo = 2131165402;
    public static int gy_one_login_bg = 2131165403;
    public static int gy_one_login_btn_normal = 2131165404;
    public static int gy_one_login_checked = 2131165405;
    public static int gy_one_login_ic_chevron_left_black = 2131165406;
    public static int gy_one_login_unchecked = 2131165407;
    public static int loading = 2131165441;
    public static int umcsdk_check_image = 2131165480;
    public static int umcsdk_exception_bg = 2131165481;
    public static int umcsdk_exception_icon = 2131165482;
    public static int umcsdk_get_smscode_btn_bg = 2131165483;
    public static int umcsdk_load_complete_w = 2131165484;
    public static int umcsdk_load_dot_white = 2131165485;
    public static int umcsdk_login_btn_bg = 2131165486;
    public static int umcsdk_login_btn_normal = 2131165487;
    public static int umcsdk_login_btn_press = 2131165488;
    public static int umcsdk_login_btn_unable = 2131165489;
    public static int umcsdk_mobile_logo = 2131165490;
    public static int umcsdk_return_bg = 2131165491;
    public static int umcsdk_shape_input = 2131165492;
    public static int umcsdk_sms_normal = 2131165493;
    public static int umcsdk_sms_press = 2131165494;
    public static int umcsdk_sms_unable = 2131165495;
    public static int umcsdk_toast_bg = 2131165496;
    public static int umcsdk_uncheck_image = 2131165497;

    private drawable() {}
  }

  public static final class id {
    public static int gy_e_login_animate_surface_view = 2131230928;
    public static int gy_e_login_bg_layout = 2131230929;
    public static int gy_e_login_brand = 2131230930;
    public static int gy_e_login_check = 2131230931;
    public static int gy_e_login_fr_nav = 2131230932;
    public static int gy_e_login_logo = 2131230933;
    public static int gy_e_login_main_layout = 2131230934;
    public static int gy_e_login_nav_back = 2131230935;
    public static int gy_e_login_nav_layout = 2131230936;
    public static int gy_e_login_nav_title = 2131230937;
    public static int gy_e_login_number_tv = 2131230938;
    public static int gy_e_login_param_tv = 2131230939;
    public static int gy_e_login_privacy_ll = 2131230940;
    public static int gy_e_login_submit_gif = 2131230941;
    public static int gy_e_login_submit_iv = 2131230942;
    public static int gy_e_login_submit_layout = 2131230943;
    public static int gy_e_login_submit_tv = 2131230944;
    public static int gy_e_login_switch_tv = 2131230945;
    public static int gy_e_login_web = 2131230946;
    public static int gy_e_login_web_bg_layout = 2131230947;

    private id() {}
  }

  public static final class layout {
    public static int gy_activity_e_login = 2131427407;
    public static int gy_activity_e_login_web = 2131427408;
    public static int gy_e_login_nav = 2131427409;
    public static int gy_progress_dialog = 2131427410;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 2131623964;
    public static int umcsdk_account_login = 2131624348;
    public static int umcsdk_account_name = 2131624349;
    public static int umcsdk_auto_login = 2131624350;
    public static int umcsdk_auto_login_ing = 2131624351;
    public static int umcsdk_capability = 2131624352;
    public static int umcsdk_capaids_text = 2131624353;
    public static int umcsdk_cmcc_wap = 2131624355;
    public static int umcsdk_cmcc_wifi = 2131624356;
    public static int umcsdk_get = 2131624357;
    public static int umcsdk_get_sms_code = 2131624358;
    public static int umcsdk_getphonenumber_timeout = 2131624359;
    public static int umcsdk_getsmscode_failure = 2131624360;
    public static int umcsdk_hint_passwd = 2131624361;
    public static int umcsdk_hint_username = 2131624362;
    public static int umcsdk_local_mobile = 2131624363;
    public static int umcsdk_login = 2131624364;
    public static int umcsdk_login_account_info_expire = 2131624365;
    public static int umcsdk_login_failure = 2131624366;
    public static int umcsdk_login_ing = 2131624367;
    public static int umcsdk_login_limit = 2131624368;
    public static int umcsdk_login_other_number = 2131624369;
    public static int umcsdk_login_owner_number = 2131624370;
    public static int umcsdk_login_success = 2131624371;
    public static int umcsdk_network_error = 2131624372;
    public static int umcsdk_oauth_version_name = 2131624373;
    public static int umcsdk_openapi_error = 2131624374;
    public static int umcsdk_other_wap = 2131624375;
    public static int umcsdk_other_wifi = 2131624376;
    public static int umcsdk_permission = 2131624377;
    public static int umcsdk_permission_no = 2131624378;
    public static int umcsdk_permission_ok = 2131624379;
    public static int umcsdk_permission_tips = 2131624380;
    public static int umcsdk_phonenumber_failure = 2131624381;
    public static int umcsdk_pref_about = 2131624382;
    public static int umcsdk_pref_item1 = 2131624383;
    public static int umcsdk_pref_item2 = 2131624384;
    public static int umcsdk_pref_value1 = 2131624385;
    public static int umcsdk_pref_value2 = 2131624386;
    public static int umcsdk_sms_login = 2131624387;
    public static int umcsdk_smscode_error = 2131624388;
    public static int umcsdk_smscode_wait_time = 2131624389;
    public static int umcsdk_smslogin_failure = 2131624390;
    public static int umcsdk_sure = 2131624391;
    public static int umcsdk_switch_account = 2131624392;
    public static int umcsdk_verify_identity = 2131624393;
    public static int umcsdk_version_name = 2131624394;

    private string() {}
  }

  public static final class style {
    public static int gtWidget_GifView = 2131689859;

    private style() {}
  }

  public static final class styleable {
    public static int[] gtCustomTheme = { 2130903212 };
    public static int gtCustomTheme_gtGifViewStyle = 0;
    public static int[] gtGifView = { 2130903211, 2130903213 };
    public static int gtGifView_gtGif = 0;
    public static int gtGifView_gtPaused = 1;

    private styleable() {}
  }
}
