// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

/**
 * One game client; the stand-in game runs one per player and makes current the one that acts.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private final User user;
    private final int width;
    private final int height;

    public Minecraft(User user, int width, int height) {
        this.user = user;
        this.width = width;
        this.height = height;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    public User getUser() {
        return user;
    }

    /**
     * Only stores and inits the screen; Minecraft also calls removed() on the old one.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }
}
