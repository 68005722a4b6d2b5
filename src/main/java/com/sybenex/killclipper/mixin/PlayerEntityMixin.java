/*
 * Watches entity status packets with code 3 and, only in Packet listening mode, reports a kill
 * when a player other than the local one dies with the local player as the attacker. It reads the
 * dying player's damage source and its attacker as the client currently holds them. If either is
 * missing, it logs advice to switch to Chat mode and reports nothing. The victim's display name
 * string is passed to handleKill.
 */
package com.sybenex.killclipper.mixin;

import com.sybenex.killclipper.KillClipperManager;
import com.sybenex.killclipper.config.ConfigManager;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepting death event via entity status packet
 */
@Mixin(class_634.class)
public abstract class PlayerEntityMixin {
    @Inject(method = "onEntityStatus", at = @At("HEAD"))
    private void onDeath(class_2663 packet, CallbackInfo ci) {
        // status 3 = entity death
        if (packet.method_11470() != 3) return;

        class_310 mc = class_310.method_1551();

        ConfigManager config = KillClipperManager.getInstance().getConfigManager();

        // Without field_1687 the packet cannot be resolved to an entity, so the packet is skipped.
        if (mc.field_1687 == null) return;
        if (config.getKillListeningType() != ConfigManager.KillListeningType.Packet) return;

        class_1297 entity = packet.method_11469(mc.field_1687);
        if (!(entity instanceof class_1657 player)) return;
        // The local player's own death is never counted as a kill.
        if (player == mc.field_1724) return;

        class_1282 source = player.method_6081();

        // The server may not send this data; the method logs and returns, so no kill is reported.
        if (source == null) {
            KillClipperManager.getInstance().logInfo("[KillClipper] No damage source provided by server. Packet-based kill detection is unreliable here. its recommended: switch to Kill Listening Type to CHAT.");
            return;
        }

        class_1297 attacker = source.method_5529();
        if (attacker == null) {
            KillClipperManager.getInstance().logInfo("[KillClipper] Server did not send attacker entity. Packet-based kill detection is unreliable here. its recommended: switch to Kill Listening Type to CHAT.");
            return;
        }

        // An identity comparison: only the local player object itself counts as the killer.
        if (attacker == mc.field_1724) {
            KillClipperManager.getInstance().handleKill(entity.method_5477().getString());
        }
    }
}
