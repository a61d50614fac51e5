/*
 * Maps three drawable names to int identifiers held as public static fields.
 */
package androidx.core;

public final class R$drawable {
    public static int ic_call_answer = 0x7f0800b7;
    public static int ic_call_answer_video = 0x7f0800b9;
    public static int ic_call_decline = 0x7f0800bb;
}
