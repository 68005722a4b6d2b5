/*
 * Checks both kill listening modes against chat and death events fed in from the console, with
 * Steve as the local player. Each test compares the victims named in the "Detected kill on" lines
 * added since that test began.
 */
package com.sybenex.killclipper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybenex.killclipper.config.ConfigManager.KillListeningType;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KillDetectionTest {

    @BeforeAll
    static void startGame() throws Exception {
        TestGame.start(null);
    }

    /**
     * JUnit makes a new instance for each test method, so this count is taken fresh as each test
     * starts.
     */
    private final int chatBefore = TestGame.chat().size();

    private static void listenTo(KillListeningType type) {
        KillClipperManager.getInstance().getConfigManager().setKillListeningType(type);
    }

    /** The victims of the kills detected since the test began. */
    private List<String> detected() {
        // 17 is the length of "Detected kill on ", so the victim is the rest of the line after it.
        return TestGame.chatSince(chatBefore).stream().filter(line -> line.contains("Detected kill on "))
                .map(line -> line.substring(line.indexOf("Detected kill on ") + 17)).collect(Collectors.toList());
    }

    @Test
    void chatModeDetectsTheLocalPlayersKillsInSystemMessages() {
        listenTo(KillListeningType.Chat);
        // Each line names Steve as the killer in a different form, including lower-case "steve"
        // and a "⚔" before the name, and each one counts.
        TestGame.console("chat ☠ Alex was slain by Steve", "chat ☠ Steve has killed Bea",
                "chat ☠ steve better than Cid", "chat ☠ Dan was killed by ⚔ Steve");
        assertEquals(List.of("Alex", "Bea", "Cid", "Dan"), detected());

        // A player message instead of a system message counts for nothing, as do another player's
        // kill and Steve's own death. Once Packet mode is on, chat lines are ignored.
        TestGame.console("msg ☠ Eve was slain by Steve", "chat ☠ Fay was slain by Herobrine",
                "chat ☠ Steve was slain by Gus");
        listenTo(KillListeningType.Packet);
        TestGame.console("chat ☠ Hal was slain by Steve");
        assertEquals(List.of("Alex", "Bea", "Cid", "Dan"), detected());
    }

    @Test
    void packetModeDetectsDeathsWhoseAttackerIsTheLocalPlayer() throws Exception {
        listenTo(KillListeningType.Chat);
        TestGame.console("death Ivy Steve");
        listenTo(KillListeningType.Packet);
        // An entity status for Ivy, sent after her death in Chat mode, does not turn that death
        // into a kill.
        Main.entityStatus("Ivy", (byte) 2);
        // Jon dies to another attacker and Steve is the one who dies here, so neither line counts.
        TestGame.console("death Jon Herobrine", "death Steve Kim");
        assertTrue(detected().isEmpty(), detected().toString());

        TestGame.console("death Lee Steve");
        assertEquals(List.of("Lee"), detected());

        // A death without a damage source, and one whose attacker is "none", each print a notice
        // and detect nothing.
        TestGame.console("death Mia", "death Ned none");
        TestGame.awaitChat(chatBefore, "No damage source provided by server");
        TestGame.awaitChat(chatBefore, "Server did not send attacker entity");
        assertEquals(List.of("Lee"), detected());
    }
}
