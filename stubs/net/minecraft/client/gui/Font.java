// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A font of fixed width: every character takes 6 GUI units.
 */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /**
     * Wraps the text into lines no wider than maxWidth, breaking at the last space that fits, or
     * inside a word too long for one line.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        // maxWidth 100 fits 16 characters here; Minecraft measures each glyph's own width.
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        while (rest.length() > max) {
            int cut = rest.lastIndexOf(' ', max);
            if (cut <= 0) {
                cut = max;
            }
            lines.add(new FormattedCharSequence(rest.substring(0, cut)));
            rest = rest.substring(rest.charAt(cut) == ' ' ? cut + 1 : cut);
        }
        lines.add(new FormattedCharSequence(rest));
        return lines;
    }
}
