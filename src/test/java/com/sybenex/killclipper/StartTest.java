/*
 * Checks that the mod's client entrypoint ran at game start. It also checks how ConfigManager
 * reads killclipper_config.json from the game dir, keeping valid values and replacing invalid
 * ones.
 */
package com.sybenex.killclipper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybenex.killclipper.config.ConfigManager;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    @BeforeAll
    static void startGame() throws Exception {
        TestGame.start(null);
    }

    @Test
    void gameStartRunsTheModsClientEntrypoint() {
        assertTrue(TestGame.startOutput.contains("[KillClipper] Initializing KillClipper mod"), TestGame.startOutput);
        assertTrue(TestGame.startOutput.contains("[KillClipper] Initialization complete"), TestGame.startOutput);
        // The mod creates its KillClipper folder under the game dir while starting.
        assertTrue(new File(TestGame.dir, "KillClipper").isDirectory());
    }

    @Test
    void configFileInTheGameDirIsLoaded() throws Exception {
        // Out-of-range delays are clamped: 50 reads as 20 here, and 1 reads as 3 below.
        TestGame.writeConfig("{\"kill_delay_seconds\": 50, \"kill_listening_type\": \"Chat\"}");
        ConfigManager config = new ConfigManager();
        assertEquals(20, config.getKillDelaySeconds());
        assertEquals(ConfigManager.KillListeningType.Chat, config.getKillListeningType());

        TestGame.writeConfig("{\"kill_delay_seconds\": 1, \"kill_listening_type\": \"chat\"}");
        config = new ConfigManager();
        assertEquals(3, config.getKillDelaySeconds());
        // The listening type must match the enum's case, so "chat" falls back to Packet.
        assertEquals(ConfigManager.KillListeningType.Packet, config.getKillListeningType());

        // A port that is not a number falls back to 4455, and a recordings folder that does not
        // exist is read as "". A valid host is kept.
        TestGame.writeConfig("{\"obs_host\": \"obs.lan\", \"obs_port\": \"high\", \"recordings_path\": \"/clips\"}");
        config = new ConfigManager();
        assertEquals("obs.lan", config.getObsHost());
        assertEquals(4455, config.getObsPort());
        assertEquals("", config.getRecordingsPath());
    }
}
