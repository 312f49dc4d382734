/*
 * Chat view for one contact, keyed by phone number. History is read from the phone stack's
 * "Messages" compound, where each number maps to a list of compounds holding sender, content and
 * timestamp. Pressing Enter sends a payload to the server, appends the message locally with sender
 * "me", and reloads the list. `render` draws the phone frame, the widgets, the contact's name and
 * then the message bubbles below it.
 */
package com.torteren.telephone.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class ConversationScreen extends Screen {
    private final Screen parent;
    private final String contactNumber;
    private final String contactName;
    private net.minecraft.client.gui.components.EditBox messageBox;

    /**
     * `timestamp` is loaded but not used by the rendering here.
     */
    private record MessageEntry(String sender, String content, long timestamp) {}
    private final java.util.List<MessageEntry> messages = new java.util.ArrayList<>();

    public ConversationScreen(Screen parent, String number, String name) {
        super(Component.translatable("screen.phonemod.conversation", name));
        this.parent = parent;
        this.contactNumber = number;
        this.contactName = name;
    }

    @Override
    protected void init() {
        super.init();
        // Loading in `init` means a resize, which re-runs `init`, also reloads the history from
        // the stack.
        loadMessages();

        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;

        this.addRenderableWidget(Button.builder(Component.literal("<"), b -> this.minecraft.setScreen(parent))
                .bounds(x + 30, y + 55, 20, 20).build());

        // The input sits 55 pixels above the bottom of the phone panel, below the chat area that
        // starts at y + 85.
        this.messageBox = new net.minecraft.client.gui.components.EditBox(this.font, x + 25, y + PhoneScreen.HEIGHT - 55, 130, 20, Component.literal("Message"));
        this.messageBox.setMaxLength(50);
        this.addRenderableWidget(messageBox);
    }

    private void sendMessage() {
        String text = messageBox.getValue();
        // An empty box sends nothing and changes nothing.
        if (text.isEmpty()) return;

        // The payload is sent before the phone lookup, so the server receives the message even
        // when no phone is found locally. In that case the box is not cleared.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.torteren.telephone.network.PacketHandler.SendMessagePayload(contactNumber, text));

        // Local update
        net.minecraft.world.item.ItemStack phone = getPhoneStack();
        if (!phone.isEmpty()) {
            net.minecraft.nbt.CompoundTag tag = phone.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
            net.minecraft.nbt.CompoundTag messages = tag.getCompound("Messages");
            // `getList` returns an empty list when the number has no history yet, so the first
            // message starts a new list. The list is put back below.
            net.minecraft.nbt.ListTag list = messages.getList(contactNumber, net.minecraft.nbt.Tag.TAG_COMPOUND);

            net.minecraft.nbt.CompoundTag msg = new net.minecraft.nbt.CompoundTag();
            // "me" is the marker that `renderChatHistory` compares against to right-align the
            // bubble.
            msg.putString("sender", "me");
            msg.putString("content", text);
            msg.putLong("timestamp", System.currentTimeMillis());
            list.add(msg);

            messages.put(contactNumber, list);
            tag.put("Messages", messages);
            phone.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));

            // Reloading from the stack makes the display match exactly what was stored.
            loadMessages();
            messageBox.setValue("");
        }
    }

    private void loadMessages() {
        messages.clear();
        net.minecraft.world.item.ItemStack phone = getPhoneStack();
        if (!phone.isEmpty()) {
            net.minecraft.nbt.CompoundTag tag = phone.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
            if (tag.contains("Messages")) {
                net.minecraft.nbt.CompoundTag allMessages = tag.getCompound("Messages");
                if (allMessages.contains(contactNumber)) {
                    // The type argument keeps only compound entries, matching what `sendMessage`
                    // writes.
                    net.minecraft.nbt.ListTag list = allMessages.getList(contactNumber, net.minecraft.nbt.Tag.TAG_COMPOUND);
                    for (int i = 0; i < list.size(); i++) {
                        net.minecraft.nbt.CompoundTag msg = list.getCompound(i);
                        messages.add(new MessageEntry(msg.getString("sender"), msg.getString("content"), msg.getLong("timestamp")));
                    }
                }
            }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter is handled before `super`, so the text box never receives it. Both the main and
        // keypad Enter keys send.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            sendMessage();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;
        g.fill(x, y, x + PhoneScreen.WIDTH, y + PhoneScreen.HEIGHT, 0xFF222222);
        g.renderOutline(x, y, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, 0xFF000000);
        g.blit(PhoneScreen.TEXTURE, x, y, 0, 0, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, PhoneScreen.WIDTH, PhoneScreen.HEIGHT);

        super.render(g, mouseX, mouseY, pt);

        g.drawCenteredString(this.font, contactName, x + 90, y + 60, 0xFFFFFF);

        renderChatHistory(g, x, y);
    }

    /**
     * Each message is wrapped to 130 pixels. A bubble is 10 pixels per line plus 8, and the next
     * one starts 4 pixels lower. For example, a two-line message gives a 28-pixel bubble and moves
     * `currentY` down by 32. The width is the widest line plus 8.
     */
    private void renderChatHistory(net.minecraft.client.gui.GuiGraphics g, int x, int y) {
        int startY = y + 85;
        int chatHeight = 170;
        int currentY = startY;
        int maxWidth = 130;

        for (MessageEntry msg : messages) {
            boolean isMe = msg.sender.equals("me");
            java.util.List<net.minecraft.util.FormattedCharSequence> lines = this.font.split(Component.literal(msg.content), maxWidth);

            int bubbleHeight = lines.size() * 10 + 8;
            int bubbleWidth = 0;
            for (net.minecraft.util.FormattedCharSequence line : lines) bubbleWidth = Math.max(bubbleWidth, this.font.width(line));
            bubbleWidth += 8;

            // Own messages hug the right side, 25 pixels in from the panel edge; others start 25
            // pixels from the left.
            int bx = isMe ? x + PhoneScreen.WIDTH - bubbleWidth - 25 : x + 25;
            int color = isMe ? 0xFF007ACC : 0xFF444444;

            g.fill(bx, currentY, bx + bubbleWidth, currentY + bubbleHeight, color);
            int ty = currentY + 4;
            for (net.minecraft.util.FormattedCharSequence line : lines) {
                g.drawString(this.font, line, bx + 4, ty, 0xFFFFFFFF);
                ty += 10;
            }

            currentY += bubbleHeight + 4;
            // History is drawn from the start of the list. The bubble that crosses the 170-pixel
            // limit is still drawn in full, and any later messages are not drawn.
            if (currentY > startY + chatHeight) break;
        }
    }

    @Override
    public void renderBackground(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float pt) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Same lookup order as in `ContactsScreen`: main hand, offhand, then the inventory's `items`
     * list. It returns the live stack, or `EMPTY`.
     */
    private net.minecraft.world.item.ItemStack getPhoneStack() {
        if (this.minecraft.player == null) return net.minecraft.world.item.ItemStack.EMPTY;
        if (this.minecraft.player.getMainHandItem().getItem() == com.torteren.telephone.Phonemod.PHONE.get()) return this.minecraft.player.getMainHandItem();
        if (this.minecraft.player.getOffhandItem().getItem() == com.torteren.telephone.Phonemod.PHONE.get()) return this.minecraft.player.getOffhandItem();
        for (net.minecraft.world.item.ItemStack stack : this.minecraft.player.getInventory().items) {
            if (stack.getItem() == com.torteren.telephone.Phonemod.PHONE.get()) return stack;
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }
}
