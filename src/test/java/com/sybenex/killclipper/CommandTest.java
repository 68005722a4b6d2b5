/*
 * Types /killclipper lines on the game console and reads the command's answer in chat. A new
 * ConfigManager after each change shows what reached the config file, and refused input must leave
 * that file as it was.
 */
package com.sybenex.killclipper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybenex.killclipper.config.ConfigManager;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /killclipper command, typed on the game's console and run by the client command dispatcher. */
class CommandTest {

    @BeforeAll
    static void startGame() throws Exception {
        TestGame.start(null);
    }

    /** What the command answered in chat. */
    private static String run(String command) {
        // Taking the chat size before the line lets run return only the answer to this one
        // command.
        int from = TestGame.chat().size();
        TestGame.console(command);
        return String.join("\n", TestGame.chatSince(from));
    }

    @Test
    void configSavesTheObsSettingsAndTheSummaryShowsThem() {
        assertTrue(run("/killclipper config 127.0.0.1 4460").contains("OBS settings saved"));
        // A config line with only ip and port passes a null password, which the summary shows as
        // Not set.
        assertTrue(run("/killclipper").contains("OBS Port: \u00a7f4460\n\u00a77OBS Password: \u00a7fNot set"));
        assertTrue(run("/killclipper config localhost 4455 se cret").contains("OBS settings saved"));
        assertTrue(run("/killclipper").contains("OBS Host: \u00a7flocalhost\n\u00a77OBS Port: \u00a7f4455\n\u00a77OBS Password: \u00a7f****"));
        // The greedy password keeps its inner space on disk, while the summary masks it as ****.
        assertEquals("se cret", new ConfigManager().getObsPassword());

        // 70000 is above the highest TCP port, 65535, so setObsConfig answers false.
        assertTrue(run("/killclipper config localhost 70000").contains("\u00a7cOBS settings not saved"));
        assertTrue(run("/killclipper config localhost port").contains("Invalid integer 'port'"));
        assertTrue(run("/killclipper config localhost").contains("Unknown or incomplete command"));
        // None of the three refused lines replaced the port 4455 saved earlier.
        assertEquals(4455, new ConfigManager().getObsPort());
    }

    @Test
    void recordingsTakesAnExistingFolderOnly() {
        File folder = new File(TestGame.dir, "OBS clips");
        folder.mkdirs();
        assertTrue(run("/killclipper recordings " + folder).contains("\u00a7aRecordings path set"));
        assertTrue(run("/killclipper recordings " + folder + "2").contains("\u00a7cNot a folder"));
        // The second path names no folder, so the first one stays saved.
        assertEquals(folder.getPath(), new ConfigManager().getRecordingsPath());
    }
}
