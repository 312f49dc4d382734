/*
 * Checks that P opens the phone only when the player has one, and that P typed into a focused text
 * box leaves the open screen as it is.
 */
package com.torteren.telephone;

import static com.torteren.telephone.Players.act;
import static com.torteren.telephone.Players.screen;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torteren.telephone.client.gui.PhoneScreen;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class OpenPhoneTest {
    @Test
    void pOpensThePhoneOnlyWithOneInTheInventoryAndOnlyInGame() throws Exception {
        Players.start("alice");

        // There is no phone in the inventory yet, so no screen opens.
        act("alice", "key P");
        assertNull(screen("alice"));

        act("alice", "give", "key P");
        Screen phone = screen("alice");
        assertInstanceOf(PhoneScreen.class, phone);

        // With the name box focused, P is typed as text, so the same screen stays open.
        act("alice", Players.NAME_BOX, "key P");
        assertSame(phone, screen("alice"));
    }
}
