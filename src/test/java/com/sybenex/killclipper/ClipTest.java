/*
 * End-to-end kill tests, where a kill comes from a console "death" line or from handleKill. Each
 * kill must lead the mod to save OBS's replay buffer with the shared password and move the replay
 * out of the recordings folder into KillClipper/<victim> under the game dir. The kill then ends
 * with a "Clip saved" line or a red chat line. The tests run in @Order because they share one
 * ObsStudio server, one game and its config, and the last test leaves that config with a wrong
 * port and an empty recordings path.
 */
package com.sybenex.killclipper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybenex.killclipper.config.ConfigManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import obs.ObsStudio;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Kills through the mod's path to OBS (the stand-in, with a password) and on to the victim's folder. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClipTest {
    /**
     * These fields are shared by all four ordered tests. port is kept so that test 4 can point the
     * config back at the running server with a wrong password.
     */
    private static File recordings;
    private static ObsStudio obs;
    private static int port;

    @BeforeAll
    static void startObsAndGame() throws Exception {
        // This folder serves as OBS's output folder. Test 1 checks that it ends empty, which shows
        // the replay was moved out rather than copied.
        recordings = Files.createTempDirectory("obs-recordings").toFile();
        // ServerSocket(0) lets the system pick an unused port, and the socket is closed again
        // before ObsStudio binds that port.
        port = freePort();
        obs = new ObsStudio(port, "hunter2", recordings, true);
        obs.start();
        // TestGame.start writes this config only on the JVM's first start. Three seconds is the
        // lowest kill delay that StartTest shows being kept.
        TestGame.start(("{\"obs_port\": %d, \"obs_password\": \"hunter2\", \"recordings_path\": \"%s\","
                + " \"kill_delay_seconds\": 3}").formatted(port, recordings.getPath()));
    }

    @AfterAll
    static void stopObs() throws Exception {
        obs.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Kills victim and gives the line that ends the kill's processing, after the chat still due. */
    private static String kill(String victim) throws Exception {
        // This lets chat still due from an earlier kill land before from is taken, so awaitChat
        // cannot return that older "Clip saved" line as this kill's outcome.
        class_310.method_1551().runTasks(100);
        int from = TestGame.chat().size();
        KillClipperManager.getInstance().handleKill(victim);
        return TestGame.awaitChat(from, "Clip saved", "\u00a7c");
    }

    @Test
    @Order(1)
    void killEndsWithObsReplayInTheVictimsFolder() throws Exception {
        int from = TestGame.chat().size();
        // The kill goes in through kill detection (Steve, the local player, kills Alex) rather
        // than handleKill, so the whole path from death to clip is covered.
        TestGame.console("death Alex Steve");
        String outcome = TestGame.awaitChat(from, "Clip saved", "\u00a7c");
        File[] clips = new File(TestGame.dir, "KillClipper/Alex").listFiles();
        assertEquals(1, clips.length, outcome);
        assertTrue(outcome.endsWith("Clip saved: " + clips[0].getAbsolutePath()), outcome);
        // The clip keeps OBS's own "Replay" name, with only digits, dashes and spaces after it.
        assertTrue(clips[0].getName().matches("Replay [-0-9 ]+\\.mkv"), clips[0].getName());
        assertEquals(0, recordings.list().length);
    }

    @Test
    @Order(2)
    void clipsLandWithoutOverwritingOrLeavingTheClipFolder() throws Exception {
        File folder = new File(TestGame.dir, "KillClipper/Zed");
        int from = TestGame.chat().size();
        KillClipperManager.getInstance().handleKill("Zed");
        File[] replays = recordings.listFiles();
        // Polls OBS's folder every 20 ms, up to 1000 times, until the saved replay appears there.
        for (int i = 0; replays.length == 0 && i < 1000; i++, replays = recordings.listFiles()) Thread.sleep(20);
        assertEquals(1, replays.length, TestGame.chatSince(from).toString());
        folder.mkdirs();
        // A same-named file already in the victim's folder forces the move to rename. "X.mkv" must
        // land as "X_1.mkv", and the earlier clip stays in place.
        Files.writeString(new File(folder, replays[0].getName()).toPath(), "an earlier clip");
        String outcome = TestGame.awaitChat(from, "Clip saved", "\u00a7c");
        assertTrue(new File(folder, replays[0].getName().replace(".mkv", "_1.mkv")).isFile(), outcome);

        // Each '.', '/' and ':' in the victim's name becomes '~'. So "../a.b/c:d" gives the folder
        // "~~~a~b~c~d" inside KillClipper instead of a path climbing out of it.
        assertTrue(kill("../a.b/c:d").contains("Clip saved"));
        assertEquals(1, new File(TestGame.dir, "KillClipper/~~~a~b~c~d").list().length);
    }

    @Test
    @Order(3)
    void killsSideBySideEachGetTheirOwnClipAndChatOnTheClientThread() throws Exception {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        Set<Thread> chatThreads = ConcurrentHashMap.newKeySet();
        // The fresh player has its own empty chat list, which is why the awaits below search from
        // index 0. It also records the thread of every chat call.
        client.field_1724 = new class_746("Steve") {
            @Override
            public void method_7353(class_2561 message, boolean overlay) {
                chatThreads.add(Thread.currentThread());
                super.method_7353(message, overlay);
            }
        };
        try {
            KillClipperManager.getInstance().handleKill("Ann");
            KillClipperManager.getInstance().handleKill("Ben");
            String ann = TestGame.awaitChat(0, "KillClipper/Ann/", "\u00a7c");
            String ben = TestGame.awaitChat(0, "KillClipper/Ben/", "\u00a7c");
            assertTrue(ann.contains("Clip saved") && ben.contains("Clip saved"), TestGame.chatSince(0).toString());
            assertEquals(1, new File(TestGame.dir, "KillClipper/Ann").list().length);
            assertEquals(1, new File(TestGame.dir, "KillClipper/Ben").list().length);
            // The test thread is the one running client tasks inside awaitChat, so this shows that
            // no chat call for either kill came from any other thread.
            assertEquals(Set.of(Thread.currentThread()), chatThreads);
        } finally {
            // Restores the original player so that later tests read the game's usual chat list
            // again.
            client.field_1724 = player;
        }
    }

    @Test
    @Order(4)
    void failedKillsEndWithTheModsAdvice() throws Exception {
        ConfigManager config = KillClipperManager.getInstance().getConfigManager();
        // With the buffer off, saving the replay fails and the kill ends with that error.
        obs.setBufferActive(false);
        assertTrue(kill("Bo").contains("Failed to save replay buffer"));
        obs.setBufferActive(true);

        config.setObsConfig("localhost", port, "wrong");
        assertTrue(kill("Fi").contains("Failed to connect to OBS WebSocket"));

        // A fresh free port has no server behind it, so connecting fails just as it does with the
        // wrong password.
        config.setObsConfig("localhost", freePort(), "hunter2");
        assertTrue(kill("Cy").contains("Failed to connect to OBS WebSocket"));

        // writeConfig replaces the whole file, so every other setting goes back to whatever
        // loadConfig gives for a missing key.
        TestGame.writeConfig("{\"recordings_path\": \"\"}");
        config.loadConfig();
        assertTrue(kill("Di").contains("OBS not configured!"));

        int from = TestGame.chat().size();
        // A second kill on the same victim, straight after the first, must not add a second
        // detection line.
        KillClipperManager.getInstance().handleKill("Ed");
        KillClipperManager.getInstance().handleKill("Ed");
        assertEquals(1, TestGame.chatSince(from).stream().filter(line -> line.contains("Detected kill on Ed")).count());
    }
}
