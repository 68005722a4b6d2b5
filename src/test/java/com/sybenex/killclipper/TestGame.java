package com.sybenex.killclipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** The game stand-in with the mod, started once in each test JVM, as its README command starts it. */
final class TestGame {
    static final String PLAYER = "Steve";
    static File dir;
    /** What the console printed while the game started. */
    static String startOutput;

    /** Starts the game in a new game dir, holding configJson as killclipper_config.json if given. */
    static synchronized class_310 start(String configJson) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("killclipper-game").toFile();
            if (configJson != null) writeConfig(configJson);
            startOutput = capture(() -> Main.start(dir, PLAYER));
        }
        return class_310.method_1551();
    }

    static void writeConfig(String json) throws IOException {
        Files.writeString(new File(dir, "killclipper_config.json").toPath(), json);
    }

    static List<String> chat() {
        return class_310.method_1551().field_1724.receivedChat;
    }

    /** Waits for a chat line from index from on that contains text, and gives it. */
    static String awaitChat(int from, String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            List<String> chat = chat();
            for (String line : chat.subList(from, chat.size())) {
                if (line.contains(text)) return line;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No chat line with '" + text + "' in " + chat().subList(from, chat().size()));
    }

    /** What the console printed while the lines ran. */
    static String console(String... lines) {
        return capture(() -> {
            for (String line : lines) Main.handleLine(line);
        });
    }

    private static String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
