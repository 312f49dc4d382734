package com.torteren.telephone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;
import standin.Game;

/**
 * The stand-in game, loaded once per test JVM (Surefire forks one per test class), driven by the
 * players' commands.
 */
final class Players {
    // Where the phone's widgets are in the 854x480 window, the frame's corner being at 664,150.
    static final String NAME_BOX = "click 700 255";
    static final String NUMBER_BOX = "click 700 295";
    static final String PASSWORD_BOX = "click 700 335";
    static final String CONFIGURE = "click 750 375";
    static final String CONTACTS_APP = "click 720 240";
    static final String MESSAGES_APP = "click 770 240";
    static final String CALL_APP = "click 720 290";
    static final String BACK = "click 700 210";
    static final String ADD = "click 800 210";
    /**
     * Same spot as NAME_BOX and CALL_NUMBER_BOX; the screen shown decides which widget it hits.
     */
    static final String CONTACT_NAME_BOX = "click 700 255";
    static final String CONTACT_NUMBER_BOX = "click 700 285";
    static final String SAVE = "click 750 315";
    static final String FIRST_ROW = "click 700 240";
    static final String DELETE_FIRST_CONVERSATION = "click 805 245";
    static final String CALL_NUMBER_BOX = "click 700 255";
    static final String CALL = "click 750 295";
    static final String MESSAGE = "click 750 325";
    static final String DELETE = "click 750 355";
    static final String MESSAGE_BOX = "click 700 420";
    static final String ACCEPT = "click 700 380";
    static final String DENY = "click 790 380";
    static final String HANG_UP = "click 750 380";

    /**
     * One buffer for all output; act resets it, so each call returns only what its own actions
     * printed.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Game game;

    static void start(String... names) throws Exception {
        // Replaces any earlier game; autoflush pushes each printed line into the buffer at once.
        game = new Game(new PrintStream(OUT, true, StandardCharsets.UTF_8), names);
    }

    /**
     * Starts alice, bob and carol, their phones set up as 555-1111, 555-2222 and 555-3333.
     */
    static void startWithPhones() throws Exception {
        start("alice", "bob", "carol");
        setUp("alice", "Alice", "1111");
        setUp("bob", "Bob", "2222");
        setUp("carol", "Carol", "3333");
    }

    /**
     * Runs the player's actions as game commands and returns what they printed.
     */
    static String act(String player, String... actions) {
        OUT.reset();
        // Every command is prefixed with the player's name, so it acts on that player's client.
        Arrays.stream(actions).forEach(action -> game.run(player + " " + action));
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /**
     * Gives the player a phone and sends its setup form with that name and number 555-DIGITS.
     */
    static String setUp(String player, String phoneName, String digits) {
        // The number box starts at 555-, so four digits complete it; the password is always
        // secret.
        return act(player, "give", "key P", NAME_BOX, "type " + phoneName, NUMBER_BOX, "type " + digits,
                PASSWORD_BOX, "type secret", CONFIGURE);
    }

    /**
     * Adds a contact from the contacts list, which is left shown.
     */
    static String addContact(String player, String name, String number) {
        return act(player, ADD, CONTACT_NAME_BOX, "type " + name, CONTACT_NUMBER_BOX, "type " + number, SAVE);
    }

    /**
     * The custom data of the player's phone on the server.
     */
    static CompoundTag phone(String player) {
        // Reads slot 0, where give puts the phone; an item without custom data gives an empty tag.
        return game.serverPlayer(player).getInventory().getItem(0).getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    static Screen screen(String player) {
        return game.clients.get(player).screen;
    }
}
