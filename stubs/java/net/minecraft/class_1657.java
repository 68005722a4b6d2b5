/* Stand-in for Minecraft (not available here): PlayerEntity. Chat that reaches the player is printed and kept. */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1657 extends class_1297 {
    public final List<String> receivedChat = new CopyOnWriteArrayList<>();
    public class_1282 recentDamageSource;

    public class_1657(String name) {
        super(name);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        receivedChat.add(message.getString());
        System.out.println("[CHAT] " + message.getString());
    }

    public class_1282 method_6081() {
        return recentDamageSource;
    }
}
