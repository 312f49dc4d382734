/*
 * Shows an incoming-call panel with the caller's contact name and two buttons, accept and deny.
 * Each button sends a payload carrying the caller's UUID to the server and then closes the screen,
 * so this screen answers a call once. The name shown is a reverse lookup of the caller's number in
 * the local player's phone contacts, and it is redone every frame.
 */
package com.torteren.telephone.client.gui;

import com.torteren.telephone.Phonemod;
import com.torteren.telephone.network.PacketHandler;

import java.util.UUID;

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

public class IncomingCallScreen extends Screen {
    private static final ResourceLocation ICON_ACCEPT = ResourceLocation.fromNamespaceAndPath("phonemod", "textures/gui/icon_call_accept.png");
    private static final ResourceLocation ICON_DENY = ResourceLocation.fromNamespaceAndPath("phonemod", "textures/gui/icon_call_end.png");

    private final String callerName;
    private final String callerNumber;
    /**
     * The only caller data sent to the server, in both the accept and the deny payload. The number
     * is used just for display.
     */
    private final UUID callerId;

    public IncomingCallScreen(String callerName, String callerNumber, UUID callerId) {
        super(Component.translatable("screen.phonemod.incoming_call"));
        this.callerName = callerName;
        this.callerNumber = callerNumber;
        this.callerId = callerId;
    }

    @Override
    protected void init() {
        super.init();
        // Uses the same bottom-right anchor as the other phone screens. Accept (offset 25) and
        // deny (offset 105) are each 48 px wide, leaving a 32 px gap between 73 and 105.
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;

        // Accept
        addRenderableWidget(new IconButton(x + 25, y + 210, 48, 48, ICON_ACCEPT,
            (button) -> {
                PacketDistributor.sendToServer(new PacketHandler.CallAcceptPayload(callerId));
                // Closing straight after sending means a second click on this screen cannot send a
                // second answer.
                onClose();
            }));

        // Deny
        addRenderableWidget(new IconButton(x + 105, y + 210, 48, 48, ICON_DENY,
            (button) -> {
                // Deny carries the same UUID as accept, so the server gets the same caller
                // identity either way.
                PacketDistributor.sendToServer(new PacketHandler.CallDenyPayload(callerId));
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

        // Draws both buttons and calls the empty renderBackground, which keeps the panel drawn
        // above visible.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.drawCenteredString(this.font, "Appel Entrant", x + PhoneScreen.WIDTH / 2, y + 60, 0xFFFFFF);
        
        // Resolved again each frame, so a change to the phone's contacts shows up on the next
        // frame.
        String displayName = getContactName(callerNumber);
        guiGraphics.drawCenteredString(this.font, displayName, x + PhoneScreen.WIDTH / 2, y + 100, 0xFFFFFF);
    }

    /**
     * Phone search order is main hand, off hand, then each inventory slot by index. The number is
     * matched against the values of the Contacts compound, which maps names to numbers, and the
     * first matching key is returned. With no player, no phone or no match, the number comes back
     * unchanged.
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
        // Returning false keeps a singleplayer world running while the call is waiting for an
        // answer.
        return false;
    }
}
