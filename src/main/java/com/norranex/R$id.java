/*
 * Names the integer IDs given to views in this app's layouts, so Java code can fetch a particular
 * view by passing one of these constants to a lookup such as findViewById. The class holds only
 * static final int fields, with no methods or mutable state, so nothing here depends on call
 * order. Each field is a compile-time constant, which Java copies into every class that reads it
 * instead of reading it from here at run time.
 */
package com.norranex;

/**
 * Marked abstract and given no instance members, so it serves only as a namespace for the
 * constants. Because readers hold inlined copies, changing a number here without recompiling every
 * class that uses it leaves those classes looking up the old ID.
 */
public abstract class R$id {
    /**
     * Values rise strictly from the first field to the last, so no two names share a value. The
     * rise follows the names' ASCII order, where an underscore sorts before a letter: load_group
     * (2131296874) comes before loader_label (2131296876). The numbers are not contiguous:
     * app_content is 2131296358 and the next field, autofill_recycler_view, is 2131296374, so no
     * name's value can be worked out from its neighbours.
     */
    public static final int animation_view = 2131296357;
    public static final int app_content = 2131296358;
    public static final int autofill_recycler_view = 2131296374;
    public static final int banner_dismiss_button = 2131296381;
    public static final int banner_email_button = 2131296383;
    public static final int build_date = 2131296432;
    public static final int build_version = 2131296433;
    public static final int button_read_more = 2131296442;
    public static final int button_send_another_message = 2131296443;
    public static final int category = 2131296456;
    public static final int checked_report = 2131296476;
    public static final int chips_input = 2131296482;
    public static final int contacts_view = 2131296518;
    public static final int content_progress = 2131296527;
    /**
     * content_progress_tab (2131296529) is a different ID from content_progress (2131296527), so a
     * lookup with one never returns a view tagged only with the other. The same split holds for
     * the empty_text, empty_view, recycler_view and retry_btn names and their _tab counterparts.
     */
    public static final int content_progress_tab = 2131296529;
    public static final int content_view = 2131296531;
    public static final int description = 2131296584;
    public static final int drawer_layout = 2131296617;
    public static final int empty_group = 2131296633;
    public static final int empty_text = 2131296634;
    public static final int empty_text_tab = 2131296635;
    public static final int empty_view = 2131296636;
    public static final int empty_view_tab = 2131296638;
    public static final int error_text = 2131296644;
    public static final int fab_view = 2131296663;
    public static final int feedback_form_layout = 2131296667;
    public static final int feedback_success_layout = 2131296668;
    public static final int feedback_text = 2131296669;
    public static final int filter_radio_group = 2131296679;
    public static final int forgot_group = 2131296689;
    public static final int form_overlay = 2131296698;
    public static final int form_recognition_fab = 2131296702;
    public static final int form_recognition_main_layout = 2131296704;
    public static final int form_recognition_radio_group = 2131296707;
    public static final int form_recognition_view_pdf = 2131296708;
    /**
     * Some fragment_ IDs are consecutive and some are not: fragment_forgot_password_button_reset
     * at 2131296724 through fragment_signup_input_layout_password at 2131296737 run with no gap,
     * while fragment_auth_create_account (2131296716) and fragment_auth_email (2131296718) skip a
     * number.
     */
    public static final int fragment_auth_create_account = 2131296716;
    public static final int fragment_auth_email = 2131296718;
    public static final int fragment_auth_facebook = 2131296719;
    public static final int fragment_auth_google = 2131296720;
    public static final int fragment_forgot_password_button_reset = 2131296724;
    public static final int fragment_forgot_password_edit_text_email = 2131296725;
    public static final int fragment_forgot_password_layout_email = 2131296726;
    public static final int fragment_login_button_forgot_password = 2131296727;
    public static final int fragment_login_button_login = 2131296728;
    public static final int fragment_login_edit_text_email = 2131296729;
    public static final int fragment_login_edit_text_password = 2131296730;
    public static final int fragment_login_input_layout_login = 2131296731;
    public static final int fragment_login_input_layout_password = 2131296732;
    public static final int fragment_signup_button_login = 2131296733;
    public static final int fragment_signup_edit_text_email = 2131296734;
    public static final int fragment_signup_edit_text_password = 2131296735;
    public static final int fragment_signup_input_layout_login = 2131296736;
    public static final int fragment_signup_input_layout_password = 2131296737;
    public static final int image = 2131296778;
    public static final int img_report = 2131296795;
    public static final int invite_user_fab = 2131296810;
    public static final int item_contact_us = 2131296813;
    public static final int item_date = 2131296816;
    public static final int item_facebook = 2131296817;
    public static final int item_google_plus = 2131296818;
    public static final int item_icon = 2131296819;
    public static final int item_linked_in = 2131296820;
    public static final int item_menu = 2131296821;
    public static final int item_name = 2131296822;
    public static final int item_twitter = 2131296826;
    public static final int item_user = 2131296827;
    public static final int item_youtube = 2131296828;
    public static final int layout_root = 2131296849;
    public static final int load_group = 2131296874;
    public static final int loader_label = 2131296876;
    public static final int loader_progress_bar = 2131296877;
    public static final int login_group = 2131296881;
    public static final int nav_view = 2131296990;
    public static final int navigation_bar = 2131296992;
    public static final int navigation_content = 2131296993;
    public static final int pdf_container = 2131297070;
    public static final int pdf_view = 2131297071;
    public static final int preview = 2131297088;
    public static final int profile = 2131297093;
    public static final int progress_bar = 2131297096;
    /**
     * The recognition_ IDs run from 2131297114 to 2131297117, then recognition_text_percent jumps
     * to 2131297119, skipping 2131297118, which no field in this class uses.
     */
    public static final int recognition_banner_layout = 2131297114;
    public static final int recognition_btn_cancel = 2131297115;
    public static final int recognition_content_view = 2131297116;
    public static final int recognition_progress = 2131297117;
    public static final int recognition_text_percent = 2131297119;
    public static final int recycler_view = 2131297126;
    public static final int recycler_view_tab = 2131297127;
    public static final int retry_btn = 2131297167;
    public static final int retry_btn_tab = 2131297168;
    public static final int root_form_layout = 2131297196;
    public static final int screenshot_pager = 2131297220;
    public static final int screenshots = 2131297221;
    public static final int section_arrow_button = 2131297252;
    public static final int section_caption_view = 2131297253;
    public static final int section_expand_header_layout = 2131297254;
    public static final int section_expandable_layout = 2131297255;
    public static final int select = 2131297257;
    public static final int send_message_button = 2131297266;
    public static final int sing_up_group = 2131297293;
    public static final int subscriptions = 2131297372;
    public static final int swipe_refresh_tab = 2131297378;
    public static final int template_icon = 2131297396;
    public static final int template_title = 2131297402;
    public static final int templates_fab = 2131297405;
    public static final int templates_tab_layout = 2131297406;
    public static final int toolbar = 2131297481;
    public static final int unrecognition_email_button = 2131297537;
    public static final int unrecognition_site_button = 2131297538;
    public static final int use_now = 2131297544;
    /**
     * user_profile_company (2131297548) and user_profile_company_size (2131297549) differ by one,
     * and the user_profile_ run from 2131297548 to 2131297553 has no gaps.
     */
    public static final int user_profile_company = 2131297548;
    public static final int user_profile_company_size = 2131297549;
    public static final int user_profile_email = 2131297550;
    public static final int user_profile_phone = 2131297551;
    public static final int user_profile_save = 2131297552;
    public static final int user_profile_username = 2131297553;
    public static final int view_pager = 2131297571;
    public static final int what_i_dislike_spinner = 2131297592;
    public static final int what_i_like_spinner = 2131297593;
    public static final int workplace_page_container = 2131297599;
    public static final int workplace_tab_layout = 2131297601;
}
