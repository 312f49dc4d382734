/*
 * Exercises the contacts app by clicks: adding, listing, opening and deleting a contact, and
 * calling one from its details. Results are checked in the printed output and in the Contacts tag
 * of the phone's custom data on the server.
 */
package com.torteren.telephone;

import static com.torteren.telephone.Players.act;
import static com.torteren.telephone.Players.addContact;
import static com.torteren.telephone.Players.phone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torteren.telephone.client.gui.IncomingCallScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContactsTest {
    @BeforeAll
    static void start() throws Exception {
        Players.startWithPhones();
    }

    @Test
    void aContactIsAddedListedOpenedAndDeleted() {
        act("carol", Players.CONTACTS_APP);
        String added = addContact("carol", "Dave", "4444");
        assertTrue(added.contains("carol chat: Contact ajouté : Dave"), added);
        // After saving, the list is shown again, ending with the contact's name and, 10 units
        // below it, the full number.
        assertTrue(added.endsWith("text \"Dave\" at 694,237\n  text \"555-4444\" at 694,247\n"), added);
        // Contacts are stored as name to full number, with the 555- included.
        assertEquals("555-4444", phone("carol").getCompound("Contacts").getString("Dave"));

        // The first row opens the contact's details, which offer Supprimer to delete it.
        assertTrue(act("carol", Players.FIRST_ROW).contains("text \"Supprimer\""));

        String deleted = act("carol", Players.DELETE);
        assertTrue(deleted.contains("carol chat: Contact supprimé : Dave"), deleted);
        assertTrue(deleted.contains("text \"Aucun contact\""), deleted);
        assertFalse(phone("carol").getCompound("Contacts").contains("Dave"));
    }

    @Test
    void callingAContactFromItsDetailsRingsThem() {
        act("alice", Players.CONTACTS_APP);
        addContact("alice", "Bob", "2222");
        // The first row opens Bob's details, and CALL there dials his stored 555-2222.
        String called = act("alice", Players.FIRST_ROW, Players.CALL);

        assertTrue(called.contains("alice chat: Appel en cours vers 555-2222..."), called);
        assertInstanceOf(IncomingCallScreen.class, Players.screen("bob"));
    }
}
