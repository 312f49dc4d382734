/*
 * Shows the active-call panel in the window's bottom-right corner, with a running mm:ss timer and
 * the other party's contact name. It has one button, which reports the hang-up to the server and
 * closes the screen. The timer counts from when this screen object was built, not from a time the
 * server supplies. On every frame the name is looked up in the contacts stored on the first phone
 * the local player carries; if that fails, the raw number is shown.
 */
package com.torteren.telephone.client.gui;

import com.torteren.telephone.Phonemod;
import com.torteren.telephone.network.PacketHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class InCallScreen extends Screen {
    private static final ResourceLocation ICON_END_CALL = ResourceLocation.fromNamespaceAndPath("phonemod", "textures/gui/icon_call_end.png");

    private final String otherPlayerName;
    private final String otherPlayerNumber;
    /**
     * Wall-clock milliseconds at construction. render subtracts this from the current time on
     * every frame to get the elapsed call time.
     */
    private final long startTime;

    public InCallScreen(String otherPlayerName, String otherPlayerNumber) {
        super(Component.translatable("screen.phonemod.in_call"));
        this.otherPlayerName = otherPlayerName;
        this.otherPlayerNumber = otherPlayerNumber;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void init() {
        super.init();
        // Anchors the 180x320 panel 10 px from the bottom-right corner; a 640x360 window gives x =
        // 450, y = 30. render repeats this formula, so the two must stay in step.
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;

        // The button is 48 px wide at offset 66, so its centre is at 66 + 24 = 90, the middle of
        // the 180 px panel.
        addRenderableWidget(new IconButton(x + 66, y + 210, 48, 48, ICON_END_CALL,
            (button) -> {
                PacketDistributor.sendToServer(new PacketHandler.CallEndPayload());
                // Runs after the payload is sent; it leaves the player with no screen open.
                onClose();
            }));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;

        guiGraphics.fill(x, y, x + PhoneScreen.WIDTH, y + PhoneScreen.HEIGHT, 0xFF222222);
        guiGraphics.renderOutline(x, y, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, 0xFF000000);
        guiGraphics.blit(PhoneScreen.TEXTURE, x, y, 0, 0, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, PhoneScreen.WIDTH, PhoneScreen.HEIGHT);

        // super.render draws the button over the panel. It also calls renderBackground, which is
        // emptied below so it does not cover the panel just drawn.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        long durationSeconds = (System.currentTimeMillis() - startTime) / 1000;
        // Splits whole seconds into minutes and seconds: 125 s gives "02:05". Minutes never wrap
        // into hours, so 3700 s shows as "61:40".
        String timeString = String.format("%02d:%02d", durationSeconds / 60, durationSeconds % 60);

        guiGraphics.drawCenteredString(this.font, "En appel avec", x + PhoneScreen.WIDTH / 2, y + 60, 0xFFFFFF);
        
        String displayName = getContactName(otherPlayerNumber);
        guiGraphics.drawCenteredString(this.font, displayName, x + PhoneScreen.WIDTH / 2, y + 80, 0x55FF55);
        
        guiGraphics.drawCenteredString(this.font, timeString, x + PhoneScreen.WIDTH / 2, y + 120, 0xFFFFFF);
    }

    /**
     * Takes the main hand, then the off hand, then every inventory slot in index order, and uses
     * the first phone found. Contacts maps a name to a number, so the number is matched against
     * the values and the key is returned. If two names share a number, the key the tag iterates
     * first wins. With no player, no phone, no data or no match, the number itself is returned.
     */
    private String getContactName(String number) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return number;
        ItemStack stack = ItemStack.EMPTY;
        if (player.getItemInHand(InteractionHand.MAIN_HAND).is(Phonemod.PHONE.get())) {
            stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        } else if (player.getItemInHand(InteractionHand.OFF_HAND).is(Phonemod.PHONE.get())) {
            stack = player.getItemInHand(InteractionHand.OFF_HAND);
        } else {
            for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
                ItemStack s = player.getInventory().getItem(i);
                if (s.is(Phonemod.PHONE.get())) {
                    stack = s;
                    break;
                }
            }
        }
        if (!stack.isEmpty() && stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            if (tag.contains("Contacts")) {
                CompoundTag contacts = tag.getCompound("Contacts");
                for (String key : contacts.getAllKeys()) {
                    if (contacts.getString(key).equals(number)) {
                        return key;
                    }
                }
            }
        }
        return number;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
