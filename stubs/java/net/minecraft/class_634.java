/* Stand-in for Minecraft (not available here): ClientPlayNetworkHandler; the game applies nothing of an entity status. */
package net.minecraft;

public class class_634 {
    public void method_11148(class_2663 packet) {
    }
}
