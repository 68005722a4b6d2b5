package com.sybenex.killclipper.mixin;

import com.sybenex.killclipper.KillClipperManager;
import com.sybenex.killclipper.config.ConfigManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to intercept chat messages on the client
 */
@Mixin(class_338.class)
public class ChatHudMixin {

    // “victim was slain by killer”
    private static final java.util.regex.Pattern VANILLA =
            java.util.regex.Pattern.compile("☠\\s+(\\S+)\\s+was slain by\\s+(\\S+)", java.util.regex.Pattern.CASE_INSENSITIVE);

    // “killer has killed victim”
    private static final java.util.regex.Pattern HAS_KILLED =
            java.util.regex.Pattern.compile("☠\\s+(\\S+)\\s+has killed\\s+(\\S+)", java.util.regex.Pattern.CASE_INSENSITIVE);


    // “killer better than victim”
    private static final java.util.regex.Pattern BETTER_THAN =
            java.util.regex.Pattern.compile("☠\\s+(\\S+)\\s+better than\\s+(\\S+)", java.util.regex.Pattern.CASE_INSENSITIVE);


    // “victim was killed by killer”, optionally with a symbol before the killer name
    private static final java.util.regex.Pattern WAS_KILLED =
            java.util.regex.Pattern.compile("☠\\s+(\\S+)\\s+was killed by\\s+\\p{So}?\\s*(\\S+)",
                    java.util.regex.Pattern.CASE_INSENSITIVE);


    /**
     * Injecting at HEAD sees every message before it is added, without cancelling it.
     */
    @Inject(method = "addMessage(Lnet/minecraft/text/Text;Lnet/minecraft/network/message/MessageSignatureData;Lnet/minecraft/client/gui/hud/MessageIndicator;)V", at = @At("HEAD"))
    private void onAddMessage(class_2561 message, class_7469 signatureData, class_7591 indicator, CallbackInfo ci) {
        ConfigManager config = KillClipperManager.getInstance().getConfigManager();

        if (config.getKillListeningType() != ConfigManager.KillListeningType.Chat) return;

        if (message == null) return;
        // only system messages can be death messages
        if (indicator == null || indicator != class_7591.method_44751()) return;

        // getString flattens styled text, so colours and formatting never reach the patterns.
        String msg = message.getString();
        if (msg == null || msg.isEmpty()) return;

        String victim = null;
        String killer = null;

        java.util.regex.Matcher m;


        // victim slain by killer
        m = VANILLA.matcher(msg);

        // The patterns are tried in order and the first hit wins. The group order differs: VANILLA
        // and WAS_KILLED capture the victim first, while HAS_KILLED and BETTER_THAN capture the
        // killer first.
        if (m.find()) {
            victim = m.group(1);
            killer = m.group(2);

        } else {
            // killer has killed victim
            m = HAS_KILLED.matcher(msg);
            if (m.find()) {
                killer = m.group(1);
                victim = m.group(2);

            } else {
                // “killer better than victim”
                m = BETTER_THAN.matcher(msg);
                if (m.find()) {
                    killer = m.group(1);
                    victim = m.group(2);
                } else {
                    // “victim was killed by killer”
                    m = WAS_KILLED.matcher(msg);
                    if (m.find()) {
                        victim = m.group(1);
                        killer = m.group(2);
                    } else {
                        // not a kill message we care about
                        return;
                    }
                }
            }
        }

        // Every pattern's groups are \S+, so a successful find always sets both names.
        if (victim == null || killer == null) return;

        // only count kills made by this client
        class_310 client = class_310.method_1551();
        // Returns until a player and session exist, for example on the title screen.
        if (client == null || client.field_1724 == null || client.method_1548() == null) return;
        // The comparison is case-insensitive, but captured names keep any punctuation attached to
        // them, so "Steve!" would not equal "Steve".
        String name = client.method_1548().method_1676();

        // client killed someone
        if (killer.equalsIgnoreCase(name)) {
            KillClipperManager.getInstance().handleKill(victim);
        }
    }
}
