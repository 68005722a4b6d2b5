/* Stand-in for Minecraft (not available here): ChatHud: shows each message on the console. */
package net.minecraft;

public class class_338 {
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        System.out.println("[CHAT] " + message.getString());
    }
}
