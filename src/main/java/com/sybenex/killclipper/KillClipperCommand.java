/*
 * Registers the /killclipper client command with Fabric and sends each form to the ConfigManager
 * reached through KillClipperManager.getInstance(). The bare form prints getConfigSummary().
 * "config <ip> <port> [password]" goes to setObsConfig, and "recordings <path>" goes to
 * setRecordingsPath. Each setter answers with a boolean, which reply turns into a green chat line
 * and result 1, or a red error and result 0.
 */
package com.sybenex.killclipper;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.sybenex.killclipper.config.ConfigManager;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

/**
 * The /killclipper client command that the mod's messages point to: without arguments it shows the
 * settings, and its config and recordings forms change them.
 */
public class KillClipperCommand {

    /**
     * This only subscribes to the registration event, and the tree is built each time the event
     * fires with a dispatcher. It must therefore run before Fabric fires that event.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                literal("killclipper")
                        .executes(context -> {
                            context.getSource().sendFeedback(class_2561.method_43470(config().getConfigSummary()));
                            return 1;
                        })
                        .then(literal("config")
                                .then(argument("ip", StringArgumentType.word())
                                        .then(argument("port", IntegerArgumentType.integer())
                                                .executes(context -> setObsConfig(context, null))
                                                .then(argument("password", StringArgumentType.greedyString())
                                                        .executes(context -> setObsConfig(context,
                                                                StringArgumentType.getString(context, "password")))))))
                        .then(literal("recordings")
                                .then(argument("path", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            // The greedy argument keeps spaces, so a folder such
                                            // as "OBS clips" arrives whole.
                                            String path = StringArgumentType.getString(context, "path");
                                            return reply(context, config().setRecordingsPath(path),
                                                    "Recordings path set to " + path,
                                                    "Not a folder: " + path);
                                        })))));
    }

    /**
     * password is null when the line ended after the port, and otherwise holds the rest of the
     * line. For example, "config localhost 4455 se cret" passes "se cret".
     */
    private static int setObsConfig(CommandContext<FabricClientCommandSource> context, String password) {
        // The integer argument has no bounds, so a port such as 70000 reaches setObsConfig, and
        // its false answer is the only check.
        boolean saved = config().setObsConfig(StringArgumentType.getString(context, "ip"),
                IntegerArgumentType.getInteger(context, "port"), password);
        return reply(context, saved, "OBS settings saved", "OBS settings not saved: the host or port is invalid");
    }

    private static int reply(CommandContext<FabricClientCommandSource> context, boolean success, String done, String failed) {
        if (success) {
            context.getSource().sendFeedback(class_2561.method_43470("\u00a76[KillClipper] \u00a7a" + done));
            return 1;
        }
        context.getSource().sendError(class_2561.method_43470("\u00a76[KillClipper] \u00a7c" + failed));
        return 0;
    }

    private static ConfigManager config() {
        // The manager is looked up on each call rather than kept in a field, so every command acts
        // on the config the manager holds at that moment.
        return KillClipperManager.getInstance().getConfigManager();
    }
}
