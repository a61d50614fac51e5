/*
 * Holds three integer IDs named as view tags, stored as public static non-final fields.
 */
package androidx.fragment;

public final class R$id {
    public static int fragment_container_view_tag = 0x7f0a00fe;
    public static int special_effects_controller_view_tag = 0x7f0a01f8;
    public static int visible_removing_fragment_view_tag = 0x7f0a0283;
}
