/*
 * Declares fixed int identifiers in five nested classes, one per resource kind: drawables,
 * layouts, strings, view ids and styles. Every field is a static final int with a literal
 * initializer, so the Java compiler copies the number into each class that reads it, and changing
 * a value here has no effect on callers already compiled until they are rebuilt. Each group uses
 * its own numeric range and the five ranges do not overlap, so no number appears twice in the
 * whole class. Within a group, names are sorted in plain character order and values rise with that
 * order, with gaps where numbers are skipped.
 */
package com.jaltaro.assistanttouch;

/**
 * The outer class is final and holds nothing but the nested groups, so every lookup is written as
 * AppResources.Group.name.
 */
public final class AppResources {

    /**
     * Drawable ids: 46 constants from 2131034115 to 2131034230. The numbers jump from 2131034119
     * to 2131034144, from 2131034161 to 2131034183 and from 2131034204 to 2131034230, so
     * neighbouring names do not always have neighbouring values.
     */
    public static final class DrawableRes {
        /**
         * at_entrance is also declared in StringRes with a different value, so on-demand static
         * imports of both groups make the bare name ambiguous, and callers have to name the nested
         * class.
         */
        public static final int at_entrance = 2131034115;
        public static final int at_item_more = 2131034116;
        public static final int at_item_share = 2131034117;
        public static final int at_item_skip_icon = 2131034118;
        public static final int at_item_update = 2131034119;
        public static final int dialog_background = 2131034144;
        /**
         * This cancel family is four separate constants: the base name plus _enable, _normal and
         * _pressed, each with its own value. The confirm family below has no _enable member.
         */
        public static final int dialog_button_bg_cancel = 2131034145;
        public static final int dialog_button_bg_cancel_enable = 2131034146;
        public static final int dialog_button_bg_cancel_normal = 2131034147;
        public static final int dialog_button_bg_cancel_pressed = 2131034148;
        public static final int dialog_button_bg_confirm = 2131034149;
        public static final int dialog_button_bg_confirm_normal = 2131034150;
        public static final int dialog_button_bg_confirm_pressed = 2131034151;
        public static final int dialog_download_progress = 2131034152;
        public static final int dialog_prompt_bg = 2131034153;
        public static final int dialog_scrollbar_color = 2131034154;
        /**
         * game_back_img also exists in IdRes with the value 2131099701. The two fields share a
         * name but nothing else.
         */
        public static final int game_back_img = 2131034155;
        public static final int game_login_down = 2131034156;
        public static final int game_login_eyes_close = 2131034157;
        public static final int game_login_eyes_open = 2131034158;
        public static final int game_login_pwd = 2131034159;
        public static final int game_login_register_top = 2131034160;
        public static final int game_login_username = 2131034161;
        public static final int input_text_bg = 2131034183;
        public static final int login_btn_background = 2131034184;
        public static final int login_quick_btn_bg = 2131034185;
        public static final int login_register_background = 2131034186;
        public static final int notification_action_background = 2131034187;
        public static final int notification_bg = 2131034188;
        public static final int notification_bg_low = 2131034189;
        public static final int notification_bg_low_normal = 2131034190;
        public static final int notification_bg_low_pressed = 2131034191;
        public static final int notification_bg_normal = 2131034192;
        public static final int notification_bg_normal_pressed = 2131034193;
        public static final int notification_icon_background = 2131034194;
        public static final int notification_template_icon_bg = 2131034195;
        public static final int notification_template_icon_low_bg = 2131034196;
        public static final int notification_tile_bg = 2131034197;
        public static final int notify_panel_notification_icon_bg = 2131034198;
        public static final int pop_item_bg_blue = 2131034199;
        public static final int pop_item_bg_orange = 2131034200;
        public static final int pop_item_bg_white = 2131034201;
        public static final int pop_menu_bg = 2131034202;
        public static final int pop_red_dot = 2131034203;
        public static final int popwindow_background = 2131034204;
        public static final int update_dialog_bg = 2131034230;
    }

    /**
     * Layout ids: 26 constants from 2131230720 to 2131230755. The run breaks after dialog_update
     * (2131230729 to 2131230735) and again after item_pop_menu (2131230735 to 2131230741); the
     * values from notification_action onward are consecutive.
     */
    public static final class LayoutRes {
        /**
         * bizgame_game_login, bizgame_game_quick_login and bizgame_game_register have namesakes in
         * StringRes that hold unrelated numbers, so a layout constant and a string constant with
         * the same name can't be swapped.
         */
        public static final int bizgame_game_login = 2131230720;
        public static final int bizgame_game_quick_login = 2131230721;
        public static final int bizgame_game_register = 2131230722;
        public static final int bizgame_game_reset_password = 2131230723;
        public static final int bizgame_login_adapter_select_data_item = 2131230724;
        public static final int bizgame_login_layout_top_has_back_title = 2131230725;
        public static final int bizgame_login_layout_top_title = 2131230726;
        public static final int bizgame_login_select_question_popupwindows = 2131230727;
        public static final int dialog_prompt = 2131230728;
        public static final int dialog_update = 2131230729;
        public static final int item_pop_menu = 2131230735;
        public static final int notification_action = 2131230741;
        public static final int notification_action_tombstone = 2131230742;
        public static final int notification_media_action = 2131230743;
        public static final int notification_media_cancel_action = 2131230744;
        public static final int notification_template_big_media = 2131230745;
        public static final int notification_template_big_media_custom = 2131230746;
        public static final int notification_template_big_media_narrow = 2131230747;
        public static final int notification_template_big_media_narrow_custom = 2131230748;
        public static final int notification_template_custom_big = 2131230749;
        public static final int notification_template_icon_group = 2131230750;
        public static final int notification_template_lines_media = 2131230751;
        public static final int notification_template_media = 2131230752;
        public static final int notification_template_media_custom = 2131230753;
        public static final int notification_template_part_chronometer = 2131230754;
        public static final int notification_template_part_time = 2131230755;
    }

    /**
     * String ids: 31 constants from 2131361792 to 2131361875. Numbers are skipped after app_name,
     * cancel, common_google_play_services_unknown_issue and confirm; the stretch from
     * at_dialog_message to cancel is consecutive.
     */
    public static final class StringRes {
        public static final int app_name = 2131361792;
        public static final int at_dialog_message = 2131361794;
        public static final int at_dialog_title = 2131361795;
        public static final int at_download = 2131361796;
        public static final int at_entrance = 2131361797;
        public static final int at_later = 2131361798;
        public static final int at_more = 2131361799;
        public static final int at_promote = 2131361800;
        public static final int at_share = 2131361801;
        public static final int at_toast_download_complete = 2131361802;
        public static final int at_toast_install_failed = 2131361803;
        /**
         * at_update here and update near the end of this group are two distinct constants with
         * different values.
         */
        public static final int at_update = 2131361804;
        public static final int bizgame_game_login = 2131361805;
        public static final int bizgame_game_quick_login = 2131361806;
        public static final int bizgame_game_register = 2131361807;
        public static final int bizgame_game_reset_pwd = 2131361808;
        public static final int bizgame_game_reset_pwd_title = 2131361809;
        public static final int bizgame_hint_choose_find_way = 2131361810;
        public static final int bizgame_hint_input_answer = 2131361811;
        public static final int bizgame_hint_input_email = 2131361812;
        public static final int bizgame_hint_input_phone_number = 2131361813;
        public static final int bizgame_hint_input_pwd = 2131361814;
        public static final int bizgame_hint_input_pwd_confirm = 2131361815;
        public static final int bizgame_hint_input_question = 2131361816;
        public static final int bizgame_hint_input_username = 2131361817;
        public static final int bizgame_screenshot_save_desc = 2131361818;
        public static final int cancel = 2131361819;
        public static final int common_google_play_services_unknown_issue = 2131361828;
        public static final int confirm = 2131361838;
        public static final int status_bar_notification_info_overflow = 2131361874;
        public static final int update = 2131361875;
    }

    /**
     * View ids, the largest group: 87 constants from 2131099648 to 2131099812. Several names here
     * are short and generic, such as text, title, icon, left, right, top and bottom, so they only
     * read unambiguously when qualified with IdRes.
     */
    public static final class IdRes {
        /**
         * action0 through actions are consecutive. The numbers then jump to answer_edit at
         * 2131099657, and jumps of this kind recur all through the group.
         */
        public static final int action0 = 2131099648;
        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int answer_edit = 2131099657;
        public static final int async = 2131099658;
        public static final int bg_frame = 2131099664;
        public static final int blocking = 2131099665;
        public static final int bottom = 2131099666;
        public static final int btn_cancel = 2131099667;
        public static final int btn_confirm = 2131099668;
        public static final int btn_layout = 2131099669;
        public static final int cancel_action = 2131099670;
        public static final int chronometer = 2131099674;
        public static final int confirm_password_edit = 2131099680;
        public static final int confirm_pwd_open_img = 2131099681;
        public static final int dialog_rela = 2131099684;
        public static final int download_progress = 2131099685;
        public static final int download_text = 2131099686;
        public static final int email_edit = 2131099687;
        public static final int end = 2131099688;
        public static final int end_padder = 2131099689;
        public static final int find_way_edit = 2131099695;
        public static final int find_way_line = 2131099696;
        public static final int find_way_pop = 2131099697;
        public static final int find_way_text = 2131099698;
        public static final int find_way_up_down_image = 2131099699;
        public static final int forever = 2131099700;
        public static final int game_back_img = 2131099701;
        public static final int game_bg_top_img = 2131099702;
        public static final int game_title_text = 2131099703;
        public static final int glide_custom_view_target_tag = 2131099704;
        public static final int icon = 2131099727;
        public static final int icon_group = 2131099729;
        public static final int icon_layout = 2131099730;
        public static final int info = 2131099734;
        public static final int italic = 2131099744;
        public static final int item_data_text = 2131099745;
        public static final int item_touch_helper_previous_elevation = 2131099746;
        public static final int left = 2131099747;
        /**
         * line1 and line3 are adjacent values (2131099750, 2131099751), so there is no line2
         * constant in this group.
         */
        public static final int line1 = 2131099750;
        public static final int line3 = 2131099751;
        public static final int login_btn = 2131099754;
        public static final int media_actions = 2131099756;
        public static final int my_listview = 2131099757;
        public static final int none = 2131099759;
        public static final int normal = 2131099760;
        public static final int notification_background = 2131099761;
        public static final int notification_main_column = 2131099762;
        public static final int notification_main_column_container = 2131099763;
        public static final int password_edit = 2131099764;
        public static final int password_text = 2131099765;
        public static final int phone_number_edit = 2131099767;
        public static final int progress_layout = 2131099769;
        public static final int pwd_confirm_line = 2131099770;
        public static final int pwd_line = 2131099771;
        public static final int pwd_open_img = 2131099772;
        public static final int question_line = 2131099773;
        public static final int question_pop = 2131099774;
        public static final int question_text = 2131099775;
        public static final int question_up_down_image = 2131099776;
        public static final int quick_login_btn = 2131099777;
        public static final int red_dot_view = 2131099780;
        public static final int register_btn = 2131099781;
        public static final int reset_btn = 2131099782;
        public static final int reset_pwd_text = 2131099783;
        public static final int right = 2131099788;
        public static final int right_icon = 2131099791;
        public static final int right_side = 2131099792;
        public static final int save_screenshot_desc_text = 2131099795;
        public static final int start = 2131099797;
        public static final int status_bar_latest_event_content = 2131099798;
        public static final int tag_transition_group = 2131099799;
        public static final int tag_unhandled_key_event_manager = 2131099800;
        public static final int tag_unhandled_key_listeners = 2131099801;
        public static final int text = 2131099802;
        public static final int text2 = 2131099803;
        public static final int time = 2131099804;
        public static final int title = 2131099805;
        public static final int top = 2131099807;
        public static final int tv_promotion_title = 2131099808;
        public static final int tv_update_content = 2131099809;
        public static final int username_edit = 2131099810;
        public static final int username_line = 2131099811;
        public static final int username_text = 2131099812;
    }

    /**
     * Style ids: 14 constants from 2131427338 to 2131427354. The capitalised TextAppearance_ and
     * Widget_ names sort before common_dialog_animstyle because uppercase letters order before
     * lowercase. Values follow that order, with one number skipped before
     * Widget_Compat_NotificationActionContainer and two before common_dialog_animstyle.
     */
    public static final class StyleRes {
        public static final int TextAppearance_Compat_Notification = 2131427338;
        public static final int TextAppearance_Compat_Notification_Info = 2131427339;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427340;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427341;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427342;
        public static final int TextAppearance_Compat_Notification_Media = 2131427343;
        public static final int TextAppearance_Compat_Notification_Time = 2131427344;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427345;
        public static final int TextAppearance_Compat_Notification_Title = 2131427346;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427347;
        public static final int Widget_Compat_NotificationActionContainer = 2131427349;
        public static final int Widget_Compat_NotificationActionText = 2131427350;
        public static final int Widget_Support_CoordinatorLayout = 2131427351;
        public static final int common_dialog_animstyle = 2131427354;
    }
}
