/*
 * Checks messaging between phones: sending from a conversation opened through a contact, the copy
 * kept by each side, the chat notice to the recipient, and deleting a conversation. In the
 * Messages compound, each key is the other party's number, and its list holds compounds with a
 * sender and a content.
 */
package com.torteren.telephone;

import static com.torteren.telephone.Players.act;
import static com.torteren.telephone.Players.addContact;
import static com.torteren.telephone.Players.phone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessagesTest {
    @BeforeAll
    static void start() throws Exception {
        Players.startWithPhones();
    }

    /**
     * Opens a new conversation with that contact from the home screen.
     */
    private static void openConversation(String player, String name, String number) {
        act(player, Players.CONTACTS_APP);
        addContact(player, name, number);
        // The first row opens the new contact's details, MESSAGE opens the conversation and
        // MESSAGE_BOX focuses its input.
        act(player, Players.FIRST_ROW, Players.MESSAGE, Players.MESSAGE_BOX);
    }

    @Test
    void aMessageIsKeptBySenderAndDeliveredToTheNumbersHolder() {
        openConversation("alice", "Bob", "2222");
        // Enter on an empty box sends nothing: bob gets no notice, and alice's phone gets no
        // Messages tag at all.
        String empty = act("alice", "key ENTER");
        assertFalse(empty.contains("bob chat"), empty);
        assertFalse(phone("alice").contains("Messages"));

        String sent = act("alice", "type Salut Bob", "key ENTER");
        assertTrue(sent.contains("bob chat: Nouveau message de Alice (555-1111)"), sent);
        // List type 10 is the NBT compound tag; the sender's copy is stored under the recipient's
        // number, with the sender "me".
        CompoundTag mine = phone("alice").getCompound("Messages").getList("555-2222", 10).getCompound(0);
        assertEquals("me", mine.getString("sender"));
        assertEquals("Salut Bob", mine.getString("content"));
        // The recipient stores it under the sender's number, with that number as the sender.
        ListTag received = phone("bob").getCompound("Messages").getList("555-1111", 10);
        assertEquals(1, received.size());
        assertEquals("555-1111", received.getCompound(0).getString("sender"));
        assertEquals("Salut Bob", received.getCompound(0).getString("content"));

        // bob has no contact for 555-1111, so his list shows the raw number.
        assertTrue(act("bob", Players.MESSAGES_APP).contains("text \"555-1111\""));
        act("bob", Players.ADD); // the + of Messages opens the contacts
        addContact("bob", "Alice", "1111");
        String listed = act("bob", Players.BACK);
        // Once bob saves alice as a contact, back in the list the conversation is named Alice.
        assertTrue(listed.contains("text \"Alice\" at 694,243"), listed);
        assertTrue(act("bob", Players.FIRST_ROW).contains("text \"Salut Bob\""));
    }

    @Test
    void aMessageToAnUnheldNumberStaysWithTheSenderUntilItsConversationIsDeleted() {
        openConversation("carol", "Dave", "4444");
        String sent = act("carol", "type Allo", "key ENTER");
        // No player holds 555-4444, so no one gets a notice, but carol keeps her copy.
        assertFalse(sent.contains(" chat: Nouveau message"), sent);
        assertEquals("Allo", phone("carol").getCompound("Messages").getList("555-4444", 10).getCompound(0).getString("content"));
        assertFalse(phone("alice").getCompound("Messages").contains("555-3333"));
        assertFalse(phone("bob").getCompound("Messages").contains("555-3333"));

        // Escape closes the phone, and P reopens it before the messages app; deleting the only
        // conversation removes its key.
        act("carol", "key ESCAPE", "key P", Players.MESSAGES_APP, Players.DELETE_FIRST_CONVERSATION);
        assertFalse(phone("carol").getCompound("Messages").contains("555-4444"));
    }
}
