/* Stand-in for Fabric API (not available here): builds client commands and runs a command line that
 * the player typed through the dispatcher that the mods registered into, answering in chat. */
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7157;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static void executeCommand(String command) {
        // Registers commands once, on the first command run, where Fabric API registers them on
        // joining a world.
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        }
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(class_2561 message) {
                class_310.method_1551().field_1724.method_7353(message, false);
            }

            @Override
            public void sendError(class_2561 message) {
                // The error goes out unchanged here, where Fabric API makes it red.
                class_310.method_1551().field_1724.method_7353(message, false);
            }
        };
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470("\u00a7c" + e.getMessage()));
        }
    }
}
