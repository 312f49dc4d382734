// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    /**
     * Shows a message in the chat, or in the action bar when the flag is true.
     */
    private final BiConsumer<Component, Boolean> display;

    public LocalPlayer(Level level, GameProfile profile, BiConsumer<Component, Boolean> display) {
        super(level, profile);
        this.display = display;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        display.accept(message, actionBar);
    }
}
