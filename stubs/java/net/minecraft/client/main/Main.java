/*
 * Stand-in for Minecraft (not available here): the game's start and a console in place of its
 * window. It builds the client (running the mods' client entrypoints), joins a world as the local
 * player, then takes one line at a time from standard input; see the README for the lines.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_338;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7591;

import com.terraformersmc.modmenu.ModMenu;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;

public class Main {
    private static final byte DEATH_STATUS = 3;

    private static class_310 client;
    private static final class_338 chatHud = new class_338();
    private static final class_634 networkHandler = new class_634();
    private static final Map<String, class_1657> players = new HashMap<>();
    private static class_437 screen;

    public static void main(String[] args) throws InterruptedException {
        String gameDir = ".";
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = args[i + 1];
            else if (args[i].equals("--username")) username = args[i + 1];
        }
        start(new File(gameDir), username);

        // The console is read on its own thread; each line, like the other threads' tasks, runs
        // on the client thread, this one.
        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                    String command = line.trim();
                    client.execute(() -> handleLine(command));
                }
            } catch (IOException e) {
                System.out.println("Console closed: " + e);
            }
            client.execute(() -> System.exit(0));
        }, "Console");
        console.setDaemon(true);
        console.start();
        while (true) client.runTasks(1000);
    }

    /** Builds the client in gameDir and joins a world as the local player username. */
    public static class_310 start(File gameDir, String username) {
        gameDir.mkdirs();
        client = new class_310(gameDir, new class_320(username));
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(username);
        client.field_1687.addEntity(client.field_1724);
        players.put(username, client.field_1724);
        System.out.println("Joined a world as " + username);
        return client;
    }

    /** One console line, as a player would give it. */
    public static void handleLine(String line) {
        if (screen != null) {
            if (!screen.handleLine(line)) screen = null;
            return;
        }
        if (line.startsWith("/")) {
            ClientCommandManager.executeCommand(line.substring(1));
            return;
        }
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "chat" -> chatHud.method_44811(class_2561.method_43470(rest), null, class_7591.method_44751());
            case "msg" -> chatHud.method_44811(class_2561.method_43470(rest), null, null);
            case "death" -> death(rest.split(" "));
            case "modmenu" -> {
                screen = ModMenu.createConfigScreen(null);
                if (screen != null) screen.display();
            }
            case "" -> { }
            default -> System.out.println("Unknown line: " + line);
        }
    }

    /** death victim [attacker|none]: the server reports the victim's death (status 3). */
    private static void death(String[] names) {
        if (names[0].isEmpty()) {
            System.out.println("Usage: death <victim> [<attacker>|none]");
            return;
        }
        class_1657 victim = player(names[0]);
        victim.recentDamageSource = names.length < 2 ? null
                : new class_1282(names[1].equals("none") ? null : player(names[1]));
        entityStatus(names[0], DEATH_STATUS);
    }

    /** The server reports status for the player named name. */
    public static void entityStatus(String name, byte status) {
        networkHandler.method_11148(new class_2663(player(name), status));
    }

    private static class_1657 player(String name) {
        return players.computeIfAbsent(name, n -> {
            class_1657 player = new class_1657(n);
            client.field_1687.addEntity(player);
            return player;
        });
    }
}
