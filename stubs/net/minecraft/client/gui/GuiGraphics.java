// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No renderer: keeps a list of each string and texture drawn, with its position, for the stand-in
 * game to print.
 */
public class GuiGraphics {
    private static final Logger LOGGER = LoggerFactory.getLogger(GuiGraphics.class);

    public final List<String> drawn = new ArrayList<>();

    /**
     * Draws nothing in this stub, unlike Minecraft, which fills the rectangle with the colour.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    /**
     * Records the call instead of drawing, and only logs a warning when the texture is not on the
     * classpath.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        if (GuiGraphics.class.getClassLoader().getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) == null) {
            LOGGER.warn("Missing texture {}", texture);
        }
        drawn.add("texture " + texture + " at " + x + "," + y + " " + width + "x" + height);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add("text \"" + text + "\" at " + x + "," + y);
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text.text(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }
}
