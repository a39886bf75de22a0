/*
 * Integer resource ids grouped by resource type, so code can name an id without the generated R
 * class; for example, BannerAd tags and finds its container with ViewIds.banner_view. Most tables
 * hold literals, which are compile-time constants copied into callers when they compile, so
 * callers must be rebuilt after a value changes. Anim and Dimen instead take their values from R,
 * so they follow whatever the build generates.
 */
package com.talnero.resource;

import com.talnero.bizgame.R;

public final class ResourceIds {

    /**
     * A lookup by one of these ids finds only a view that carries that exact number, whether it
     * was set with setId, as BannerAd does, or by inflating a layout.
     */
    public static final class ViewIds {
        public static final int action0 = 0x7f060000;
        public static final int action_container = 0x7f060001;
        public static final int action_divider = 0x7f060002;
        public static final int action_image = 0x7f060003;
        public static final int action_text = 0x7f060004;
        public static final int actions = 0x7f060005;
        public static final int adjust_height = 0x7f060006;
        public static final int adjust_width = 0x7f060007;
        public static final int answer_edit = 0x7f060009;
        public static final int async = 0x7f06000a;
        public static final int auto = 0x7f06000b;
        /**
         * BannerAd both assigns this id and searches for it, so it reuses one banner container per
         * content frame as long as no other view carries the same number.
         */
        public static final int banner_view = 0x7f06000c;
        public static final int bg_frame = 0x7f060010;
        public static final int blocking = 0x7f060011;
        public static final int bottom = 0x7f060012;
        public static final int cancel_action = 0x7f060016;
        public static final int chronometer = 0x7f06001a;
        public static final int confirm_password_edit = 0x7f060020;
        public static final int confirm_pwd_open_img = 0x7f060021;
        public static final int dark = 0x7f060023;
        public static final int dialog_rela = 0x7f060024;
        public static final int email_edit = 0x7f060027;
        public static final int end = 0x7f060028;
        public static final int end_padder = 0x7f060029;
        public static final int find_way_edit = 0x7f06002f;
        public static final int find_way_line = 0x7f060030;
        public static final int find_way_pop = 0x7f060031;
        public static final int find_way_text = 0x7f060032;
        public static final int find_way_up_down_image = 0x7f060033;
        public static final int forever = 0x7f060034;
        public static final int game_back_img = 0x7f060035;
        public static final int game_title_text = 0x7f060037;
        public static final int icon = 0x7f06004f;
        public static final int icon_group = 0x7f060051;
        public static final int icon_only = 0x7f060053;
        public static final int info = 0x7f060056;
        public static final int italic = 0x7f060060;
        public static final int item_data_text = 0x7f060061;
        public static final int left = 0x7f060063;
        public static final int light = 0x7f060065;
        public static final int line1 = 0x7f060066;
        public static final int line3 = 0x7f060067;
        public static final int media_actions = 0x7f06006c;
        public static final int my_listview = 0x7f06006d;
        public static final int none = 0x7f06006f;
        public static final int normal = 0x7f060070;
        public static final int notification_background = 0x7f060071;
        public static final int notification_main_column = 0x7f060072;
        public static final int notification_main_column_container = 0x7f060073;
        public static final int password_edit = 0x7f060074;
        public static final int phone_number_edit = 0x7f060077;
        public static final int pwd_open_img = 0x7f06007c;
        public static final int question_line = 0x7f06007d;
        public static final int question_pop = 0x7f06007e;
        public static final int question_text = 0x7f06007f;
        public static final int question_up_down_image = 0x7f060080;
        public static final int register_btn = 0x7f060085;
        public static final int reset_btn = 0x7f060086;
        public static final int right = 0x7f06008c;
        public static final int right_icon = 0x7f06008f;
        public static final int right_side = 0x7f060090;
        public static final int standard = 0x7f060094;
        public static final int start = 0x7f060095;
        public static final int status_bar_latest_event_content = 0x7f060096;
        public static final int tag_transition_group = 0x7f060097;
        public static final int tag_unhandled_key_event_manager = 0x7f060098;
        public static final int tag_unhandled_key_listeners = 0x7f060099;
        public static final int text = 0x7f06009a;
        public static final int text2 = 0x7f06009b;
        public static final int time = 0x7f06009c;
        public static final int title = 0x7f06009d;
        public static final int top = 0x7f06009f;
        public static final int username_edit = 0x7f0600a2;
        public static final int wide = 0x7f0600a9;
    }

    /**
     * Layouts of the login dialogs; the same numbers as AppResources.LayoutRes.
     */
    public static final class Layout {
        public static final int bizgame_game_register = 0x7f080002;
        public static final int bizgame_game_reset_password = 0x7f080003;
        public static final int bizgame_login_adapter_select_data_item = 0x7f080004;
    }

    public static final class Strings {
        /**
         * Names can repeat across tables: bizgame_game_register appears in both Layout and Strings
         * with different values, and the nested class decides which one a caller gets.
         */
        public static final int bizgame_game_register = 0x7f0a000f;
        public static final int bizgame_game_reset_pwd_title = 0x7f0a0011;
        public static final int bizgame_hint_input_email = 0x7f0a0014;
        public static final int bizgame_hint_input_username = 0x7f0a0019;
    }

    public static final class Drawable {
        /**
         * Literal drawable ids, like the tables above; each must be a value the build's resources
         * define for that type, or loading it fails at run time.
         */
        public static final int game_login_eyes_close = 0x7f05002d;
        public static final int game_login_eyes_open = 0x7f05002e;
    }

    /**
     * Window animation styles.
     */
    public static final class AnimStyles {
        public static final int common_dialog_animstyle = 0x7f0b001a;
    }

    /**
     * No table fixes these numbers, so they are the build's own.
     */
    public static final class Anim {
        /**
         * Read from R instead of written out, so these keep the build's current values; R must
         * contain anim entries with these exact names or this class does not compile.
         */
        public static final int end_reverse_anim = R.anim.end_reverse_anim;
        public static final int start_reverse_anim = R.anim.start_reverse_anim;
    }

    public static final class Dimen {
        /**
         * Like Anim, a dimension id taken from R by name rather than a literal.
         */
        public static final int common_dimens_180dp = R.dimen.common_dimens_180dp;
    }
}
