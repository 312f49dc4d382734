// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A text box whose cursor stays at the end: an edit is kept only when the filter accepts the new
 * value and the maximum length holds.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        }
    }

    public String getValue() {
        return value;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    private void edit(String text) {
        if (text.length() <= maxLength && filter.test(text)) {
            value = text;
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused()) {
            return false;
        }
        edit(value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled in this stub; Minecraft's EditBox also handles delete, the
        // arrow keys, home, end, select-all and copy and paste.
        if (!isFocused() || keyCode != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            edit(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the text or hint is drawn here, with no border, background or cursor as Minecraft
        // draws.
        String shown = value.isEmpty() && hint != null ? hint.getString() : value;
        if (!shown.isEmpty()) {
            guiGraphics.drawString(font, shown, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
        }
    }
}
