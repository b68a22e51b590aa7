/*
 * Holds int constants naming the string resources for the action bar, menu shortcut labels, search
 * view and share provider. Code passes these ids to Android resource lookups such as getString
 * instead of the text itself. The class has only static final fields and a private constructor.
 */
package androidx.appcompat;

public final class R$string
{
	public static final int abc_action_bar_home_description = 2131886109;
	public static final int abc_action_bar_up_description = 2131886110;
	public static final int abc_action_menu_overflow_description = 2131886111;
	public static final int abc_action_mode_done = 2131886112;
	public static final int abc_activity_chooser_view_see_all = 2131886113;
	public static final int abc_activitychooserview_choose_application = 2131886114;
	public static final int abc_capital_off = 2131886115;
	public static final int abc_capital_on = 2131886116;
	/**
	 * Each modifier or special key has its own label id, so a shortcut's text is built from one id
	 * per key.
	 */
	public static final int abc_menu_alt_shortcut_label = 2131886117;
	public static final int abc_menu_ctrl_shortcut_label = 2131886118;
	public static final int abc_menu_delete_shortcut_label = 2131886119;
	public static final int abc_menu_enter_shortcut_label = 2131886120;
	public static final int abc_menu_function_shortcut_label = 2131886121;
	public static final int abc_menu_meta_shortcut_label = 2131886122;
	public static final int abc_menu_shift_shortcut_label = 2131886123;
	public static final int abc_menu_space_shortcut_label = 2131886124;
	public static final int abc_menu_sym_shortcut_label = 2131886125;
	public static final int abc_prepend_shortcut_label = 2131886126;
	public static final int abc_search_hint = 2131886127;
	public static final int abc_searchview_description_clear = 2131886128;
	public static final int abc_searchview_description_query = 2131886129;
	public static final int abc_searchview_description_search = 2131886130;
	public static final int abc_searchview_description_submit = 2131886131;
	public static final int abc_searchview_description_voice = 2131886132;
	public static final int abc_shareactionprovider_share_with = 2131886133;
	public static final int abc_shareactionprovider_share_with_application = 2131886134;
	public static final int abc_toolbar_collapse_description = 2131886135;
	/**
	 * Its value is not next to the abc_ run, so refer to each id by name rather than by offset
	 * from another.
	 */
	public static final int search_menu_title = 2131886250;

	/**
	 * Being private, it lets code reach the constants only statically.
	 */
	private R$string() {

		super();
		return;
	}
}
