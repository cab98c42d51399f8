/*
 * Declares public static final int constants, one for each abc_ or support_ layout name, for code
 * that refers to those layouts by number. The class has no methods and no state. Because these are
 * compile-time constants, their values are copied into any class compiled against them, so a
 * changed value here reaches callers only when they are rebuilt. From abc_action_bar_decor through
 * abc_search_view, the values rise by exactly one per name.
 */
package android.support.v7.b;

public final class h
{
  public static final int abc_action_bar_decor = 2130903040;
  public static final int abc_action_bar_decor_include = 2130903041;
  public static final int abc_action_bar_decor_overlay = 2130903042;
  public static final int abc_action_bar_home = 2130903043;
  public static final int abc_action_bar_tab = 2130903044;
  public static final int abc_action_bar_tabbar = 2130903045;
  public static final int abc_action_bar_title_item = 2130903046;
  public static final int abc_action_bar_view_list_nav_layout = 2130903047;
  public static final int abc_action_menu_item_layout = 2130903048;
  public static final int abc_action_menu_layout = 2130903049;
  public static final int abc_action_mode_bar = 2130903050;
  public static final int abc_action_mode_close_item = 2130903051;
  public static final int abc_activity_chooser_view = 2130903052;
  public static final int abc_activity_chooser_view_include = 2130903053;
  public static final int abc_activity_chooser_view_list_item = 2130903054;
  public static final int abc_expanded_menu_layout = 2130903055;
  public static final int abc_list_menu_item_checkbox = 2130903056;
  public static final int abc_list_menu_item_icon = 2130903057;
  public static final int abc_list_menu_item_layout = 2130903058;
  public static final int abc_list_menu_item_radio = 2130903059;
  public static final int abc_popup_menu_item_layout = 2130903060;
  public static final int abc_screen = 2130903061;
  public static final int abc_search_dropdown_item_icons_2line = 2130903062;
  public static final int abc_search_view = 2130903063;
  /**
   * This value does not continue the run of consecutive values above, so it cannot be worked out
   * from its neighbours.
   */
  public static final int support_simple_spinner_dropdown_item = 2130903079;
}
