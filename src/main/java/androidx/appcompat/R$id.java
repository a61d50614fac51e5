/*
 * Maps the names of views used in action bars, menus, dialog panels and scroll indicators to
 * integer resource IDs. Each ID is a public static field of a final holder class, and the class
 * has no logic or shared state.
 */
package androidx.appcompat;

/**
 * The class is final and declares no constructor, so it only serves as a namespace for the ID
 * fields below.
 */
public final class R$id {
    /**
     * Fields are static but not final, so they aren't compile-time constants. Each read fetches
     * the current value rather than being inlined into the calling class.
     */
    public static int action_bar = 0x7f0a0031;
    public static int action_bar_activity_content = 0x7f0a0032;
    public static int action_bar_container = 0x7f0a0033;
    public static int action_bar_subtitle = 0x7f0a0036;
    public static int action_bar_title = 0x7f0a0037;
    public static int action_context_bar = 0x7f0a0039;
    public static int action_menu_presenter = 0x7f0a003f;
    public static int action_mode_bar_stub = 0x7f0a0041;
    public static int action_mode_close_button = 0x7f0a0042;
    public static int alertTitle = 0x7f0a0052;
    public static int buttonPanel = 0x7f0a0071;
    /**
     * No two fields in this class share a value, so each name identifies one distinct view ID.
     */
    public static int content = 0x7f0a0098;
    public static int contentPanel = 0x7f0a0099;
    public static int custom = 0x7f0a00a1;
    public static int customPanel = 0x7f0a00a2;
    public static int decor_content_parent = 0x7f0a00aa;
    public static int edit_query = 0x7f0a00d2;
    public static int group_divider = 0x7f0a0107;
    public static int message = 0x7f0a0154;
    public static int parentPanel = 0x7f0a019c;
    public static int scrollIndicatorDown = 0x7f0a01d3;
    public static int scrollIndicatorUp = 0x7f0a01d4;
    public static int scrollView = 0x7f0a01d5;
    public static int shortcut = 0x7f0a01eb;
    public static int spacer = 0x7f0a01f7;
    public static int split_action_bar = 0x7f0a01fb;
    public static int submenuarrow = 0x7f0a0210;
    public static int textSpacerNoButtons = 0x7f0a022d;
    public static int textSpacerNoTitle = 0x7f0a022e;
    public static int title = 0x7f0a024a;
    public static int titleDividerNoCustom = 0x7f0a024b;
    public static int title_template = 0x7f0a024c;
    public static int topPanel = 0x7f0a0253;
}
