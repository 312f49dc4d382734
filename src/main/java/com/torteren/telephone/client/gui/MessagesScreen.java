/*
 * Lists the phone's conversations, one row per key of the Messages compound on the phone item.
 * Each key is a number, shown as a contact name when one matches. init fills the list, so it is
 * rebuilt every time the screen is set up again, including when a child screen returns here.
 * Clicking a row opens that conversation; clicking its "x" sends a removal request and drops the
 * row locally. "<" returns to the parent and "+" opens the contacts screen with this one as
 * parent. render and mouseClicked each compute the same row geometry.
 */
package com.torteren.telephone.client.gui;

import com.torteren.telephone.Phonemod;
import com.torteren.telephone.network.PacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;

public class MessagesScreen extends Screen {
    private final Screen parent;
    /**
     * Conversation numbers, in the order the Messages tag yields its keys. Index i is row i for
     * both drawing and hit-testing.
     */
    private final List<String> conversations = new ArrayList<>();

    public MessagesScreen(Screen parent) {
        super(Component.translatable("screen.phonemod.messages"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Runs before the widgets are added, so the list is ready for the first render.
        loadConversations();
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;

        addRenderableWidget(Button.builder(Component.literal("<"), (button) -> 
            this.minecraft.setScreen(this.parent)
        ).bounds(x + 30, y + 55, 20, 20).build());

        // Bouton pour nouveau message
        addRenderableWidget(Button.builder(Component.literal("+"), (button) -> 
            this.minecraft.setScreen(new ContactsScreen(this))
        ).bounds(x + PhoneScreen.WIDTH - 50, y + 55, 20, 20).build());
    }

    private void loadConversations() {
        // Cleared first because init runs again after a resize or on return from a child screen;
        // without this, each number would be listed twice.
        conversations.clear();
        ItemStack stack = getPhoneStack();
        if (!stack.isEmpty()) {
            // With no custom data, getOrDefault gives an empty tag, so the contains check just
            // fails and the list stays empty.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (tag.contains("Messages")) {
                CompoundTag msgTag = tag.getCompound("Messages");
                for (String key : msgTag.getAllKeys()) {
                    conversations.add(key);
                }
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;

        guiGraphics.fill(x, y, x + PhoneScreen.WIDTH, y + PhoneScreen.HEIGHT, 0xFF222222);
        guiGraphics.renderOutline(x, y, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, 0xFF000000);
        guiGraphics.blit(PhoneScreen.TEXTURE, x, y, 0, 0, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, PhoneScreen.WIDTH, PhoneScreen.HEIGHT);
        
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.drawCenteredString(this.font, "Messages", x + PhoneScreen.WIDTH / 2, y + 60, 0xFFFFFF);

        renderConversationList(guiGraphics, x, y, mouseX, mouseY);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    private void renderConversationList(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY) {
        // The first row is 85 px below the panel top and each row is 24 px, so row 2 starts at y +
        // 85 + 48 = y + 133. mouseClicked uses the same numbers.
        int startY = y + 85;
        int itemHeight = 24;

        if (conversations.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, "Aucune conversation", x + PhoneScreen.WIDTH / 2, y + 150, 0xAAAAAA);
            return;
        }

        for (int i = 0; i < conversations.size(); i++) {
            String number = conversations.get(i);
            int itemY = startY + (i * itemHeight);
            
            // The right edge is inclusive and the bottom edge exclusive, so two adjacent rows
            // never highlight at once.
            boolean isHovered = mouseX >= x + 25 && mouseX <= x + PhoneScreen.WIDTH - 25 &&
                               mouseY >= itemY && mouseY < itemY + itemHeight;

            int color = isHovered ? 0xFF444444 : 0xFF333333;
            // The fill stops 2 px short of the next row, which leaves a thin gap between rows.
            guiGraphics.fill(x + 25, itemY, x + PhoneScreen.WIDTH - 25, itemY + itemHeight - 2, color);
            
            // Afficher le nom du contact si possible 
            String displayName = getContactName(number);
            guiGraphics.drawString(this.font, displayName, x + 30, itemY + 8, 0xFFFFFF);
            
            // Bouton de suppression 
            boolean isDeleteHovered = mouseX >= x + PhoneScreen.WIDTH - 45 && mouseX <= x + PhoneScreen.WIDTH - 30 &&
                                     mouseY >= itemY + 4 && mouseY <= itemY + 16;
            // The box tested just above runs from x + 135 to x + 150 and from 4 to 16 px into the
            // row, around the "x" drawn at x + 140. It lies inside the row's own box.
            int deleteColor = isDeleteHovered ? 0xFFFF0000 : 0xFFAAAAAA;
            guiGraphics.drawString(this.font, "x", x + PhoneScreen.WIDTH - 40, itemY + 8, deleteColor);
        }
    }

    /**
     * Finds the phone through getPhoneStack and returns the first Contacts key whose value equals
     * the number, or else the number. It is called for each row on each frame.
     */
    private String getContactName(String number) {
        ItemStack stack = getPhoneStack();
        if (!stack.isEmpty() && stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            if (tag.contains("Contacts")) {
                CompoundTag contacts = tag.getCompound("Contacts");
                for (String key : contacts.getAllKeys()) {
                    if (contacts.getString(key).equals(number)) return key;
                }
            }
        }
        return number;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Lets the "<" and "+" buttons take the click first.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;
        int startY = y + 85;
        int itemHeight = 24;

        for (int i = 0; i < conversations.size(); i++) {
            int itemY = startY + (i * itemHeight);

            // Si clic sur la suppression
            if (mouseX >= x + PhoneScreen.WIDTH - 45 && mouseX <= x + PhoneScreen.WIDTH - 30 &&
                mouseY >= itemY + 4 && mouseY <= itemY + 16) {
                
                String number = conversations.get(i);
                PacketDistributor.sendToServer(new PacketHandler.RemoveConversationPayload(number));
                // The row disappears at once, without rereading the item. The next init reads the
                // item again, so what is listed then depends on the item's data.
                conversations.remove(i);
                // Returning right after the removal keeps the loop from going on over indexes that
                // have just shifted.
                return true;
            }

            // Sinon, ouvrir la conversation
            if (mouseX >= x + 25 && mouseX <= x + PhoneScreen.WIDTH - 25 &&
                mouseY >= itemY && mouseY < itemY + itemHeight) {
                String number = conversations.get(i);
                String name = getContactName(number);
                this.minecraft.setScreen(new ConversationScreen(this, number, name));
                return true;
            }
        }

        // Clicks outside every row and button are left unhandled.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Checks the main hand, then the off hand, then the main inventory list in order. Returns
     * EMPTY when there is no player or no phone.
     */
    private ItemStack getPhoneStack() {
        if (this.minecraft.player == null) return ItemStack.EMPTY;
        if (this.minecraft.player.getMainHandItem().is(Phonemod.PHONE.get())) return this.minecraft.player.getMainHandItem();
        if (this.minecraft.player.getOffhandItem().is(Phonemod.PHONE.get())) return this.minecraft.player.getOffhandItem();
        for (ItemStack stack : this.minecraft.player.getInventory().items) {
            if (stack.is(Phonemod.PHONE.get())) return stack;
        }
        return ItemStack.EMPTY;
    }
}
