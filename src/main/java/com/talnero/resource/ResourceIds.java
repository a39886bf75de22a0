package com.talnero.resource;

/**
 * Constant view ids. Each value must equal the id that the resource table assigns to the same
 * name, or lookups by these ids find nothing.
 */
public final class ResourceIds {

    /**
     * Values rise with the names but are not contiguous, for example 0x7f060007 is followed by
     * 0x7f06000a. A new entry cannot be given the next free number without matching the table.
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
        public static final int async = 0x7f06000a;
        public static final int auto = 0x7f06000b;
        /**
         * BannerAd uses this id to find, and later reuse, the banner container under the
         * activity's content view.
         */
        public static final int banner_view = 0x7f06000c;
        public static final int blocking = 0x7f060011;
        public static final int bottom = 0x7f060012;
        public static final int cancel_action = 0x7f060016;
        public static final int chronometer = 0x7f06001a;
        public static final int dark = 0x7f060023;
        public static final int end = 0x7f060028;
        public static final int end_padder = 0x7f060029;
        public static final int forever = 0x7f060034;
        public static final int icon = 0x7f06004f;
        public static final int icon_group = 0x7f060051;
        public static final int icon_only = 0x7f060053;
        public static final int info = 0x7f060056;
        public static final int italic = 0x7f060060;
        public static final int left = 0x7f060063;
        public static final int light = 0x7f060065;
        public static final int line1 = 0x7f060066;
        public static final int line3 = 0x7f060067;
        public static final int media_actions = 0x7f06006c;
        public static final int none = 0x7f06006f;
        public static final int normal = 0x7f060070;
        public static final int notification_background = 0x7f060071;
        public static final int notification_main_column = 0x7f060072;
        public static final int notification_main_column_container = 0x7f060073;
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
        public static final int wide = 0x7f0600a9;
    }
}
