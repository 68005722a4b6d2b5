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
    static File dir;
    /** What the console printed while the game started. */
    static String startOutput;

    /** Starts the game in a new game dir, holding configJson as killclipper_config.json if given. */
    static synchronized class_310 start(String configJson) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("killclipper-game").toFile();
            if (configJson != null) writeConfig(configJson);
            startOutput = capture(() -> Main.start(dir, "Steve"));
        }
        return class_310.method_1551();
    }

    static void writeConfig(String json) throws IOException {
        Files.writeString(new File(dir, "killclipper_config.json").toPath(), json);
    }

    static List<String> chat() {
        return class_310.method_1551().field_1724.receivedChat;
    }

    /** The chat lines from index from on, as they are now. */
    static List<String> chatSince(int from) {
        List<String> chat = List.copyOf(chat());
        return chat.subList(from, chat.size());
    }

    /** Waits for a chat line from index from on that contains one of texts, and gives it. */
    static String awaitChat(int from, String... texts) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (String line : chatSince(from)) {
                for (String text : texts) {
                    if (line.contains(text)) return line;
                }
            }
            class_310.method_1551().runTasks(50);
        }
        throw new AssertionError("No chat line with " + List.of(texts) + " in " + chatSince(from));
    }

    /** What the console printed while it took the lines. */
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
