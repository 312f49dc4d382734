/*
 * Dialling screen drawn in the bottom-right corner over the phone texture. It holds a number field
 * that only accepts "555-" followed by at most four digits. The call button sends a call request
 * to the server only when the number is complete, then returns to the parent screen. Closing, by
 * button or Escape, restores the parent given at construction.
 */
package com.torteren.telephone.client.gui;

import com.torteren.telephone.network.PacketHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class CallScreen extends Screen {
    private final Screen parent;
    private EditBox numberBox;

    public CallScreen(Screen parent) {
        super(Component.translatable("screen.phonemod.call"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Anchors the phone panel 10 pixels from the bottom-right corner. `render` repeats this
        // formula, so the widgets line up with the drawn frame.
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;
        int w = 130;
        int startX = x + (PhoneScreen.WIDTH - w) / 2;
        this.numberBox = new EditBox(this.font, startX, y + 100, w, 20, Component.literal("Numéro"));
        this.numberBox.setMaxLength(8);
        this.numberBox.setValue("555-");
        // The filter rejects any edit that breaks the prefix, exceeds 8 characters or adds a
        // non-digit. For example "555-12a" and "55-1" are refused. `substring(4)` is reached only
        // after `startsWith` has proved the length is at least 4.
        this.numberBox.setFilter((s) -> s.startsWith("555-") && s.length() <= 8 && s.substring(4).matches("[0-9]*"));
        this.addRenderableWidget(this.numberBox);

        this.addRenderableWidget(Button.builder(Component.literal("Appeler"), b -> {
            String num = numberBox.getValue();
            // Eight characters means the prefix plus exactly four digits. A partial number such as
            // "555-123" is ignored silently.
            if (num.length() == 8) {
                PacketDistributor.sendToServer(new PacketHandler.CallRequestPayload(num));
                // Goes back to the parent screen through `onClose` instead of closing every
                // screen.
                this.onClose();
            }
        }).bounds(x + 40, y + 140, 100, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Retour"), b -> this.onClose())
                .bounds(x + 40, y + 260, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;
        g.fill(x, y, x + PhoneScreen.WIDTH, y + PhoneScreen.HEIGHT, 0xFF222222);
        g.renderOutline(x, y, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, 0xFF000000);
        g.blit(PhoneScreen.TEXTURE, x, y, 0, 0, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, PhoneScreen.WIDTH, PhoneScreen.HEIGHT);

        // The frame is drawn first so the widgets appear on top of it, and the title is drawn last
        // so it sits over both.
        super.render(g, mouseX, mouseY, pt);
        g.drawCenteredString(this.font, "Appel", x + 90, y + 60, 0xFFFFFF);
    }

    /**
     * Left empty to skip the default dimmed or blurred background, so the world stays visible
     * around the phone.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float pt) {
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }



    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
