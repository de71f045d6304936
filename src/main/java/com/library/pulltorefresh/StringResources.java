/*
 * Maps string names to fixed int ids, with no methods, state or call order; the values rise in
 * declaration order. As static final int fields set from literals, they are inlined into every
 * reader, so a changed value only takes effect in classes rebuilt against it.
 */
package com.library.pulltorefresh;

/** String resource ids. */
public final class StringResources {
    /**
     * Starts a run of 17 consecutive values that ends at action_settings with 2131099664, which is
     * 2131099648 plus 16.
     */
    public static final int abc_action_bar_home_description = 2131099648;

    public static final int abc_action_bar_home_description_format = 2131099649;

    public static final int abc_action_bar_home_subtitle_description_format = 2131099650;

    public static final int abc_action_bar_up_description = 2131099651;

    public static final int abc_action_menu_overflow_description = 2131099652;

    public static final int abc_action_mode_done = 2131099653;

    public static final int abc_activity_chooser_view_see_all = 2131099654;

    public static final int abc_activitychooserview_choose_application = 2131099655;

    public static final int abc_searchview_description_clear = 2131099656;

    public static final int abc_searchview_description_query = 2131099657;

    public static final int abc_searchview_description_search = 2131099658;

    public static final int abc_searchview_description_submit = 2131099659;

    public static final int abc_searchview_description_voice = 2131099660;

    public static final int abc_shareactionprovider_share_with = 2131099661;

    public static final int abc_shareactionprovider_share_with_application = 2131099662;

    public static final int abc_toolbar_collapse_description = 2131099663;

    /**
     * IdResources declares a field with this same name but a different value, so this one must be
     * reached through the StringResources qualifier.
     */
    public static final int action_settings = 2131099664;

    public static final int app_name = 2131099667;

    public static final int hello_world = 2131099696;

    /**
     * The nine pull_to_refresh fields from here down take the consecutive values 2131099734 to
     * 2131099742 in declaration order, after a gap of 38 above hello_world.
     */
    public static final int pull_to_refresh_from_bottom_pull_label = 2131099734;

    public static final int pull_to_refresh_from_bottom_refreshing_label = 2131099735;

    public static final int pull_to_refresh_from_bottom_release_label = 2131099736;

    public static final int pull_to_refresh_net_error_label = 2131099737;

    public static final int pull_to_refresh_no_data_label = 2131099738;

    public static final int pull_to_refresh_no_more_data_label = 2131099739;

    public static final int pull_to_refresh_pull_label = 2131099740;

    public static final int pull_to_refresh_refreshing_label = 2131099741;

    public static final int pull_to_refresh_release_label = 2131099742;
}
