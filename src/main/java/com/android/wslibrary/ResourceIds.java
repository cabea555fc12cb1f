/*
 * Holds fixed integer IDs of string resources under readable names. Mellevo.configureUrls
 * passes the service_* constants to Resources.getString to obtain its server URLs. Each value must
 * equal the ID that the app's build gives the string of the same name, since getString throws
 * Resources.NotFoundException when no string has that ID. Because these are compile-time
 * constants, they do not follow the real IDs if those change.
 */
package com.android.wslibrary;

/**
 * Final and holding only static constants; it is never instantiated.
 */
public final class ResourceIds
{
  /**
   * Values rise in the same order as the names, across all groups.
   */
  public static final int abc_action_bar_home_description = 2131820544;
  public static final int abc_action_bar_up_description = 2131820545;
  public static final int abc_action_menu_overflow_description = 2131820546;
  public static final int abc_action_mode_done = 2131820547;
  public static final int abc_activity_chooser_view_see_all = 2131820548;
  public static final int abc_activitychooserview_choose_application = 2131820549;
  public static final int abc_capital_off = 2131820550;
  public static final int abc_capital_on = 2131820551;
  public static final int abc_menu_alt_shortcut_label = 2131820552;
  public static final int abc_menu_ctrl_shortcut_label = 2131820553;
  public static final int abc_menu_delete_shortcut_label = 2131820554;
  public static final int abc_menu_enter_shortcut_label = 2131820555;
  public static final int abc_menu_function_shortcut_label = 2131820556;
  public static final int abc_menu_meta_shortcut_label = 2131820557;
  public static final int abc_menu_shift_shortcut_label = 2131820558;
  public static final int abc_menu_space_shortcut_label = 2131820559;
  public static final int abc_menu_sym_shortcut_label = 2131820560;
  public static final int abc_prepend_shortcut_label = 2131820561;
  public static final int abc_search_hint = 2131820562;
  public static final int abc_searchview_description_clear = 2131820563;
  public static final int abc_searchview_description_query = 2131820564;
  public static final int abc_searchview_description_search = 2131820565;
  public static final int abc_searchview_description_submit = 2131820566;
  public static final int abc_searchview_description_voice = 2131820567;
  public static final int abc_shareactionprovider_share_with = 2131820568;
  public static final int abc_shareactionprovider_share_with_application = 2131820569;
  public static final int abc_toolbar_collapse_description = 2131820570;
  public static final int joda_time_android_date_time = 2131820908;
  public static final int joda_time_android_preposition_for_date = 2131820909;
  public static final int joda_time_android_preposition_for_time = 2131820910;
  public static final int joda_time_android_relative_time = 2131820911;
  /**
   * salt holds a resource ID like every other entry here, not the salt text itself.
   */
  public static final int salt = 2131821098;
  public static final int search_menu_title = 2131821107;
  /**
   * service_live through service_live7 feed the LIVE branch of configureUrls, one per field, in
   * base, auth, sync, media, content, quiz, progress, report order. service_live7 also supplies
   * reportUrl under PUBLISH.
   */
  public static final int service_live = 2131821133;
  public static final int service_live1 = 2131821134;
  public static final int service_live2 = 2131821135;
  public static final int service_live3 = 2131821136;
  public static final int service_live4 = 2131821137;
  public static final int service_live5 = 2131821138;
  public static final int service_live6 = 2131821139;
  public static final int service_live7 = 2131821140;
  /**
   * service_publish, service_qa and service_staging each supply every URL field for their
   * environment. The numbered qa and staging entries are not read by configureUrls.
   */
  public static final int service_publish = 2131821141;
  public static final int service_qa = 2131821142;
  public static final int service_qa1 = 2131821143;
  public static final int service_qa2 = 2131821144;
  public static final int service_qa3 = 2131821145;
  public static final int service_qa4 = 2131821146;
  public static final int service_qa5 = 2131821147;
  public static final int service_qa6 = 2131821148;
  public static final int service_staging = 2131821149;
  public static final int service_staging1 = 2131821150;
  public static final int service_staging2 = 2131821151;
  public static final int service_staging3 = 2131821152;
  public static final int service_staging4 = 2131821153;
  public static final int service_staging5 = 2131821154;
  public static final int service_staging6 = 2131821155;
  public static final int service_staging_anand_machine = 2131821156;
  public static final int status_bar_notification_info_overflow = 2131821199;
}
