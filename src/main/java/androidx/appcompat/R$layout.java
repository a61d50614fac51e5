/*
 * Maps the names of layout resources for action bar titles, menu items, popup headers, screens,
 * tooltips and spinner dropdowns to integer resource IDs, held as public static fields of a final
 * class.
 */
package androidx.appcompat;

public final class R$layout {
    /**
     * Like the view IDs, these fields aren't final, so their values are read when used and not
     * copied into callers. All values here are distinct.
     */
    public static int abc_action_bar_title_item = 0x7f0d0000;
    public static int abc_action_menu_item_layout = 0x7f0d0002;
    public static int abc_action_menu_layout = 0x7f0d0003;
    public static int abc_action_mode_close_item_material = 0x7f0d0005;
    public static int abc_cascading_menu_item_layout = 0x7f0d000b;
    public static int abc_dialog_title_material = 0x7f0d000c;
    public static int abc_expanded_menu_layout = 0x7f0d000d;
    public static int abc_list_menu_item_checkbox = 0x7f0d000e;
    public static int abc_list_menu_item_icon = 0x7f0d000f;
    public static int abc_list_menu_item_layout = 0x7f0d0010;
    public static int abc_list_menu_item_radio = 0x7f0d0011;
    public static int abc_popup_menu_header_item_layout = 0x7f0d0012;
    public static int abc_popup_menu_item_layout = 0x7f0d0013;
    public static int abc_screen_simple = 0x7f0d0015;
    public static int abc_screen_simple_overlay_action_mode = 0x7f0d0016;
    public static int abc_screen_toolbar = 0x7f0d0017;
    public static int abc_tooltip = 0x7f0d001b;
    public static int support_simple_spinner_dropdown_item = 0x7f0d00a3;
}
