/*
 * Maps view id names to int identifiers, one public static int field per name. The class has no
 * methods and no instances are needed, so callers read these fields directly wherever an id is
 * wanted. Every value shown is distinct.
 */
package androidx.core;

public final class R$id {
    public static int accessibility_action_clickable_span = 0x7f0a000f;
    /**
     * The thirty-two accessibility_custom_action fields, suffixes 0 to 31, are declared in lexical
     * order of their names, and their values rise in that same order. So the suffix is no fixed
     * offset: _1 is 0x7f0a0011, _10 is 0x7f0a0012, and _2 is 0x7f0a001c. Code that picks an action
     * by index must go through the named fields, not add the index to the value of _0.
     */
    public static int accessibility_custom_action_0 = 0x7f0a0010;
    public static int accessibility_custom_action_1 = 0x7f0a0011;
    public static int accessibility_custom_action_10 = 0x7f0a0012;
    public static int accessibility_custom_action_11 = 0x7f0a0013;
    public static int accessibility_custom_action_12 = 0x7f0a0014;
    public static int accessibility_custom_action_13 = 0x7f0a0015;
    public static int accessibility_custom_action_14 = 0x7f0a0016;
    public static int accessibility_custom_action_15 = 0x7f0a0017;
    public static int accessibility_custom_action_16 = 0x7f0a0018;
    public static int accessibility_custom_action_17 = 0x7f0a0019;
    public static int accessibility_custom_action_18 = 0x7f0a001a;
    public static int accessibility_custom_action_19 = 0x7f0a001b;
    /**
     * Lexical order puts 2 after 19, which is why this value follows that of _19.
     */
    public static int accessibility_custom_action_2 = 0x7f0a001c;
    public static int accessibility_custom_action_20 = 0x7f0a001d;
    public static int accessibility_custom_action_21 = 0x7f0a001e;
    public static int accessibility_custom_action_22 = 0x7f0a001f;
    public static int accessibility_custom_action_23 = 0x7f0a0020;
    public static int accessibility_custom_action_24 = 0x7f0a0021;
    public static int accessibility_custom_action_25 = 0x7f0a0022;
    public static int accessibility_custom_action_26 = 0x7f0a0023;
    public static int accessibility_custom_action_27 = 0x7f0a0024;
    public static int accessibility_custom_action_28 = 0x7f0a0025;
    public static int accessibility_custom_action_29 = 0x7f0a0026;
    public static int accessibility_custom_action_3 = 0x7f0a0027;
    public static int accessibility_custom_action_30 = 0x7f0a0028;
    public static int accessibility_custom_action_31 = 0x7f0a0029;
    public static int accessibility_custom_action_4 = 0x7f0a002a;
    public static int accessibility_custom_action_5 = 0x7f0a002b;
    public static int accessibility_custom_action_6 = 0x7f0a002c;
    public static int accessibility_custom_action_7 = 0x7f0a002d;
    public static int accessibility_custom_action_8 = 0x7f0a002e;
    public static int accessibility_custom_action_9 = 0x7f0a002f;
    /**
     * The tag_ fields use a separate range. It also skips values between tag_state_description and
     * tag_unhandled_key_event_manager, so no tag id can be derived from a neighbouring field by
     * arithmetic.
     */
    public static int tag_accessibility_actions = 0x7f0a0217;
    public static int tag_accessibility_clickable_spans = 0x7f0a0218;
    public static int tag_accessibility_heading = 0x7f0a0219;
    public static int tag_accessibility_pane_title = 0x7f0a021a;
    public static int tag_compat_insets_dispatch = 0x7f0a021b;
    public static int tag_on_apply_window_listener = 0x7f0a021c;
    public static int tag_on_receive_content_listener = 0x7f0a021d;
    public static int tag_on_receive_content_mime_types = 0x7f0a021e;
    public static int tag_screen_reader_focusable = 0x7f0a021f;
    public static int tag_state_description = 0x7f0a0220;
    public static int tag_unhandled_key_event_manager = 0x7f0a0223;
    public static int tag_unhandled_key_listeners = 0x7f0a0224;
    public static int tag_window_insets_animation_callback = 0x7f0a0225;
}
