/*
 * Checks what the mod registers at start-up and that its payload classes link without client
 * classes. The first test compares the item registry, the key mappings and the payload ids in each
 * direction against fixed sets. The second test loads every nested class of PacketHandler through
 * a class loader that refuses client packages.
 */
package com.torteren.telephone;

import static com.torteren.telephone.Players.act;
import static com.torteren.telephone.Players.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torteren.telephone.item.PhoneItem;

import java.net.URLClassLoader;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.junit.jupiter.api.Test;

class LoadingTest {
    /**
     * Turns ids into namespace:path strings, such as phonemod:call_end, so that they compare with
     * the literals.
     */
    private static Set<String> paths(Set<ResourceLocation> ids) {
        return ids.stream().map(ResourceLocation::toString).collect(Collectors.toSet());
    }

    @Test
    void theModRegistersItsItemKeyPayloadsAndConfigScreen() throws Exception {
        Players.start("alice");

        assertInstanceOf(PhoneItem.class, BuiltInRegistries.ITEM.get(ResourceLocation.parse("phonemod:phone")));
        // The registry entry and the DeferredItem must resolve to the same instance.
        assertSame(Phonemod.PHONE.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("phonemod:phone")));
        // Exactly one key mapping is registered: the open phone key.
        assertEquals(List.of(PhonemodClient.OPEN_PHONE_KEY), game.keyMappings.mappings);
        // There are nine client-to-server payloads; adding or renaming one means changing this
        // set.
        assertEquals(Set.of("phonemod:phone_setup", "phonemod:add_contact", "phonemod:remove_contact", "phonemod:remove_conversation",
                "phonemod:send_message", "phonemod:call_request", "phonemod:call_accept", "phonemod:call_deny", "phonemod:call_end"),
                paths(game.payloads.handlers.toServer.keySet()));
        // The three server-to-client payloads.
        assertEquals(Set.of("phonemod:call_incoming", "phonemod:call_started", "phonemod:call_ended"),
                paths(game.payloads.handlers.toClient.keySet()));

        act("alice", "config");
        assertInstanceOf(ConfigurationScreen.class, Players.screen("alice"));
    }

    @Test
    void thePayloadsLinkOnADedicatedServerWithoutClientClasses() throws Exception {
        // A dedicated server has no client classes; the mod's own are loaded from the build's output.
        try (URLClassLoader server = new URLClassLoader(new java.net.URL[] {Phonemod.class.getProtectionDomain().getCodeSource().getLocation()}, null) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // Names in either client package fail as if absent, so a payload that links to a
                // client class throws here.
                if (name.startsWith("net.minecraft.client.") || name.startsWith("com.torteren.telephone.client.")) throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        }) {
            // Passing true runs static initialisers, so a static field or codec that reaches a
            // client class also fails the test.
            for (Class<?> payload : Class.forName("com.torteren.telephone.network.PacketHandler", true, server).getDeclaredClasses()) {
                Class.forName(payload.getName(), true, server);
            }
        }
    }
}
