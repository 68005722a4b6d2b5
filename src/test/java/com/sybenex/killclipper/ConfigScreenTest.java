/*
 * Drives the Mod Menu config screen from the console. "modmenu" opens it and prints numbered
 * entries, "set n value" and "reset n" edit them, and "save" or "cancel" end the session. Entries
 * 1 to 6 are the delay, listening type, OBS host, port, password and recordings folder. A new
 * ConfigManager then reads the file to show which edits were written.
 */
package com.sybenex.killclipper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybenex.killclipper.config.ConfigManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The config screen that Mod Menu opens from the mod's modmenu entrypoint, used from the console. */
class ConfigScreenTest {
    /**
     * This needs to be a folder that exists, because StartTest shows a missing folder being read
     * from the file as an empty path.
     */
    private static final String RECORDINGS = "/tmp";

    @BeforeAll
    static void startGame() throws Exception {
        // These are the starting values the screen must list: delay 9 and host obs.lan.
        TestGame.start("{\"obs_host\": \"obs.lan\", \"recordings_path\": \"" + RECORDINGS + "\", \"kill_delay_seconds\": 9}");
    }

    @Test
    void savedEntriesReachTheConfigFile() throws Exception {
        String folder = Files.createTempDirectory("clips").toString();
        String screen = TestGame.console("modmenu");
        assertTrue(screen.contains("1. Delay After Kill (seconds): 9") && screen.contains("3. OBS Host: obs.lan"), screen);

        // 21 is above 20, the largest delay StartTest shows being kept, and 65536 is above the
        // highest port, 65535. So both values are refused, and the refusals are printed.
        String refused = TestGame.console("set 1 21", "set 4 65536");
        assertTrue(refused.contains("Refused for Delay After Kill (seconds)") && refused.contains("Refused for OBS Port"), refused);
        // Every entry gets a valid value before save; 12 lies inside the kept range of 3 to 20.
        TestGame.console("set 1 12", "set 2 Chat", "set 3 127.0.0.1", "set 4 4460", "set 5 pw", "set 6 " + folder, "save");

        ConfigManager loaded = new ConfigManager();
        assertEquals(12, loaded.getKillDelaySeconds());
        assertEquals(ConfigManager.KillListeningType.Chat, loaded.getKillListeningType());
        assertEquals("127.0.0.1", loaded.getObsHost());
        assertEquals(4460, loaded.getObsPort());
        assertEquals("pw", loaded.getObsPassword());
        assertEquals(folder, loaded.getRecordingsPath());
    }

    @Test
    void invalidHostAndFolderAreNotTakenAndResetGivesTheDefaults() throws Exception {
        ConfigManager config = KillClipperManager.getInstance().getConfigManager();
        String host = config.getObsHost();
        String path = config.getRecordingsPath();
        // A blank host and a missing folder are not taken, so saving keeps the values the config
        // had before.
        TestGame.console("modmenu", "set 3  ", "set 6 " + new File(TestGame.dir, "missing"), "save");
        ConfigManager loaded = new ConfigManager();
        assertEquals(host, loaded.getObsHost());
        assertEquals(path, loaded.getRecordingsPath());

        String screen = TestGame.console("modmenu", "reset 1", "reset 2");
        // Leaves the screen without saving, so the reset defaults never reach the file.
        TestGame.console("cancel");
        assertTrue(screen.contains("1. Delay After Kill (seconds): 7") && screen.contains("2. Kill Listening Type: Chat"), screen);
    }
}
