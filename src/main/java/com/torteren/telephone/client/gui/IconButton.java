/*
 * A button with no label that draws one texture over its full bounds; presses go to the given
 * OnPress as with any Button.
 */
package com.torteren.telephone.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Button without a label that draws its icon texture over its whole bounds.
 */
public class IconButton extends Button {
    private final ResourceLocation icon;

    public IconButton(int x, int y, int width, int height, ResourceLocation icon, Button.OnPress onPress) {
        // Component.empty() gives no label text, and the default narration is kept.
        super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
        this.icon = icon;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The texture is sampled from 0,0 and declared as width by height, so the whole image is
        // mapped onto the button at its size.
        guiGraphics.blit(icon, getX(), getY(), 0, 0, width, height, width, height);
    }
}
