/* Stand-in for Minecraft (not available here): MessageIndicator. */
package net.minecraft;

public class class_7591 {
    private static final class_7591 SYSTEM = new class_7591();

    public static class_7591 method_44751() {
        return SYSTEM;
    }
}
