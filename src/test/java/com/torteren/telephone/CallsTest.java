/*
 * Drives phone calls through three players' clients: dialling from the call app, the callee's
 * incoming screen, accepting, denying and hanging up. The game is started once for the class, so
 * screens and voice groups carry over from test to test. Assertions read the output that act
 * returns, each client's current screen, and the voice chat group that the game reports for each
 * player.
 */
package com.torteren.telephone;

import static com.torteren.telephone.Players.act;
import static com.torteren.telephone.Players.game;
import static com.torteren.telephone.Players.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torteren.telephone.client.gui.CallScreen;
import com.torteren.telephone.client.gui.InCallScreen;
import com.torteren.telephone.client.gui.IncomingCallScreen;
import com.torteren.telephone.network.PacketHandler;

import de.maxhenkel.voicechat.api.Group;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CallsTest {
    /**
     * Runs once for the class, so every test uses the same alice (555-1111), bob (555-2222) and
     * carol (555-3333).
     */
    @BeforeAll
    static void start() throws Exception {
        Players.startWithPhones();
    }

    private static UUID id(String player) {
        return game.serverPlayer(player).getUUID();
    }

    /**
     * A null result means the player is in no voice group.
     */
    private static Group group(String player) {
        return game.voice.getConnectionOf(id(player)).getGroup();
    }

    /**
     * Opens the phone with P, enters the call app, types the digits after the number box's 555-
     * and presses call; for example, dial("alice", "2222") rings bob.
     */
    private static String dial(String player, String digits) {
        return act(player, "key P", Players.CALL_APP, Players.CALL_NUMBER_BOX, "type " + digits, Players.CALL);
    }

    @Test
    void onlyAFullNumberIsDialledAndAnUnheldOneIsUnreachable() {
        // 555-12 is too short, so nothing is dialled: carol stays on the call screen and gets no
        // chat message.
        String shortNumber = dial("carol", "12");
        assertInstanceOf(CallScreen.class, screen("carol"));
        assertFalse(shortNumber.contains("carol chat"), shortNumber);

        // The box still holds 12, so typing 99 makes 555-1299, which no player has registered.
        String unheld = act("carol", Players.CALL_NUMBER_BOX, "type 99", Players.CALL);
        assertTrue(unheld.contains("carol chat: Le numéro 555-1299 est injoignable."), unheld);
    }

    @Test
    void anAcceptedCallJoinsBothInOneIsolatedGroupUntilOneHangsUp() {
        String ringing = dial("alice", "2222");
        // bob holds 555-2222, so his client must now show the incoming call screen.
        assertTrue(ringing.contains("alice chat: Appel en cours vers 555-2222..."), ringing);
        assertTrue(act("bob", "screen").contains("bob: IncomingCallScreen"));

        act("bob", Players.ACCEPT);
        assertInstanceOf(InCallScreen.class, screen("alice"));
        // bob's in-call screen shows the caller's number, alice's 555-1111.
        assertTrue(act("bob", "screen").contains("text \"555-1111\""));
        assertNotNull(group("alice"));
        // Both players share one group id and the group is isolated, so only the two of them hear
        // each other.
        assertEquals(group("alice").getId(), group("bob").getId());
        assertEquals(Group.Type.ISOLATED, group("bob").getType());

        // Hanging up on one side ends the call on both: bob's screen closes and both players leave
        // the group.
        String hungUp = act("alice", Players.HANG_UP);
        assertTrue(hungUp.contains("bob action bar: Appel terminé."), hungUp);
        assertNull(screen("bob"));
        assertNull(group("alice"));
        assertNull(group("bob"));
    }

    @Test
    void aDeniedCallTellsTheCallerAndLaterAnswersAreIgnored() {
        dial("alice", "2222");
        String denied = act("bob", Players.DENY);
        assertTrue(denied.contains("alice chat: Appel refusé par bob"), denied);

        // Makes bob's client current so the packets go out as bob: a late accept and deny for a
        // call that he has already denied.
        Minecraft.setInstance(game.clients.get("bob"));
        PacketDistributor.sendToServer(new PacketHandler.CallAcceptPayload(id("alice")));
        PacketDistributor.sendToServer(new PacketHandler.CallDenyPayload(id("alice")));
        String ignored = act("bob", "screen");
        // No chat or voice output means the server dropped both answers.
        assertFalse(ignored.contains("alice chat"), ignored);
        assertFalse(ignored.contains("voice:"), ignored);
        assertNull(group("bob"));
    }
}
