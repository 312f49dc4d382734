/*
 * Checks the phone setup form. A complete form stores the name, number, password and a setup flag
 * in the phone's custom data, renames the item and registers the number in the world's phone data.
 * An incomplete form sends nothing, and a number that is already registered is refused. Four
 * players share one game, and each test uses a different player.
 */
package com.torteren.telephone;

import static com.torteren.telephone.Players.act;
import static com.torteren.telephone.Players.game;
import static com.torteren.telephone.Players.phone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torteren.telephone.world.PhoneData;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SetupTest {
    @BeforeAll
    static void start() throws Exception {
        Players.start("alice", "bob", "carol", "dave");
    }

    @Test
    void aCompleteFormSetsUpThePhoneAndShowsTheHomeScreenAtOnce() {
        String configured = Players.setUp("alice", "Alice", "1234");
        // Only alice's last printed screen is checked, so the home screen (Accueil) must appear
        // right after configuring.
        assertTrue(configured.substring(configured.lastIndexOf("alice: ")).contains("text \"Accueil\""), configured);
        assertTrue(act("alice", "screen").contains("text \"Accueil\""));

        CompoundTag tag = phone("alice");
        assertEquals("Alice", tag.getString("PhoneName"));
        assertEquals("555-1234", tag.getString("PhoneNumber"));
        assertEquals("secret", tag.getString("PhonePassword"));
        assertTrue(tag.getBoolean("PhoneSetup"));
        // The item's name is built from the phone name.
        assertEquals("Téléphone de Alice", game.serverPlayer("alice").getInventory().getItem(0).get(DataComponents.CUSTOM_NAME).getString());
        // The world's data maps the number to the player's name, not to the phone name.
        assertEquals("alice", PhoneData.get(game.server.overworld()).getPlayerName("555-1234"));
    }

    @Test
    void theNumberKeepsItsPrefixAndDigitsAndAnIncompleteFormSendsNothing() {
        // The five backspaces leave the 555- prefix, which the box keeps. From 12a3456 the letter
        // is dropped and only four digits fit, giving 555-1234.
        String typed = act("bob", "give", "key P", Players.NUMBER_BOX, "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "key BACKSPACE", "type 12a3456", Players.NAME_BOX, "type Bob", Players.CONFIGURE);

        assertTrue(typed.substring(typed.lastIndexOf("bob: ")).contains("text \"555-1234\""), typed);
        // No password was typed, so the form stays on Configuration and nothing is sent, hence no
        // PhoneSetup flag.
        assertTrue(typed.substring(typed.lastIndexOf("bob: ")).contains("text \"Configuration\""), typed);
        assertFalse(phone("bob").contains("PhoneSetup"));
    }

    @Test
    void aNumberThatAnotherPlayerRegisteredIsRefused() {
        Players.setUp("carol", "Carol", "5678");
        String taken = Players.setUp("dave", "Dave", "5678");

        // dave is told that carol's 555-5678 is taken, his phone stays unset, and the number still
        // maps to carol.
        assertTrue(taken.contains("dave chat: Le numéro 555-5678 est déjà attribué."), taken);
        assertFalse(phone("dave").contains("PhoneSetup"));
        assertEquals("carol", PhoneData.get(game.server.overworld()).getPlayerName("555-5678"));
    }
}
