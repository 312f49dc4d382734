/*
 * Client-only entry point for the phone mod. Its constructor registers NeoForge's generated config
 * screen. On the mod bus it registers the open-phone key mapping and logs the user name at client
 * setup. On the game bus, `ClientEvents` checks that same key on every key event and opens
 * `PhoneScreen` only when the player carries a phone item. The static `openIncomingCall` and
 * `openInCall` helpers give network handlers a way to open call screens without naming client
 * classes. The key must be registered through `registerKeys` before its presses can be read in
 * `onKeyInput`.
 */
package com.torteren.telephone;

import com.mojang.blaze3d.platform.InputConstants;
import com.torteren.telephone.client.gui.InCallScreen;
import com.torteren.telephone.client.gui.IncomingCallScreen;
import com.torteren.telephone.client.gui.PhoneScreen;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

@Mod(value = "phonemod", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "phonemod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class PhonemodClient {
    /**
     * One shared instance, active only in game, bound to the P keysym by default. Both
     * `registerKeys` and `onKeyInput` must use this same object so that the registered binding is
     * the one being polled.
     */
    public static final KeyMapping OPEN_PHONE_KEY = new KeyMapping(
            "key.phonemod.open_phone",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_P,
            "key.categories.phonemod"
    );

    public PhonemodClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Runs on the mod bus, which the outer class subscribes to. Without this registration the
        // binding does not show in the controls menu.
        event.register(OPEN_PHONE_KEY);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        Phonemod.LOGGER.info("HELLO FROM CLIENT SETUP");
        Phonemod.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }

    /**
     * Opens the screens of the call payloads; their handlers call these so that the common
     * PacketHandler names no client class, which a dedicated server does not have.
     */
    public static void openIncomingCall(String callerName, String callerNumber, UUID callerId) {
        Minecraft.getInstance().setScreen(new IncomingCallScreen(callerName, callerNumber, callerId));
    }

    /**
     * Replaces whatever screen is open and keeps no parent, so closing it does not return to an
     * earlier phone screen.
     */
    public static void openInCall(String otherPlayerName, String otherPlayerNumber) {
        Minecraft.getInstance().setScreen(new InCallScreen(otherPlayerName, otherPlayerNumber));
    }

    /**
     * Listens on the game bus, unlike the outer class, because key input events are posted there
     * rather than on the mod bus.
     */
    @EventBusSubscriber(modid = "phonemod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // `consumeClick` returns true once for each pending press and uses it up, so a press
            // opens the phone at most once.
            if (OPEN_PHONE_KEY.consumeClick()) {
                Minecraft minecraft = Minecraft.getInstance();
                // `player` is null outside a world, for example on the title screen, so the key
                // does nothing there.
                if (minecraft.player != null) {
                    // Recherche physique du téléphone avec une boucle classique
                    boolean hasPhone = false;
                    // Scans every slot reported by `getContainerSize`, not only the hotbar or held
                    // items, and stops at the first phone found.
                    for (int i = 0; i < minecraft.player.getInventory().getContainerSize(); i++) {
                        if (minecraft.player.getInventory().getItem(i).getItem() == Phonemod.PHONE.get()) {
                            hasPhone = true;
                            break;
                        }
                    }

                    // Without a phone the press has already been consumed, so the key has no
                    // effect.
                    if (hasPhone) {
                        minecraft.setScreen(new PhoneScreen());
                    }
                }
            }
        }
    }
}
