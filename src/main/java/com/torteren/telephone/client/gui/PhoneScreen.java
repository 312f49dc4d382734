/*
 * The phone's main screen, in one of two modes chosen in init. If the phone item lacks a true
 * PhoneSetup flag, it shows a setup form for name, number and password; otherwise it shows a home
 * grid of three icons that open the contacts, messages and call screens. The setup button sends
 * the three values to the server and rebuilds the widgets in home mode. render draws the panel and
 * the labels for whichever mode isSetup picks, repeating init's layout numbers. The other phone
 * screens in this package reuse TEXTURE, WIDTH and HEIGHT for their own panel.
 */
package com.torteren.telephone.client.gui;

import com.torteren.telephone.Phonemod;
import com.torteren.telephone.network.PacketHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class PhoneScreen extends Screen {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("phonemod", "textures/gui/phone.png");
    private static final ResourceLocation ICON_CONTACTS = ResourceLocation.fromNamespaceAndPath("phonemod", "textures/gui/icon_contacts.png");
    private static final ResourceLocation ICON_MESSAGES = ResourceLocation.fromNamespaceAndPath("phonemod", "textures/gui/icon_messages.png");
    private static final ResourceLocation ICON_CALLS = ResourceLocation.fromNamespaceAndPath("phonemod", "textures/gui/icon_calls.png");

    /**
     * Panel size in GUI pixels. Each phone screen anchors itself at width - WIDTH - 10, height -
     * HEIGHT - 10.
     */
    public static final int WIDTH = 180;
    public static final int HEIGHT = 320;

    /**
     * These four fields are set only when the form is built; in home mode they stay null. Only the
     * setup button's handler reads them.
     */
    private EditBox nameBox;
    private EditBox numberBox;
    private EditBox passwordBox;
    private Button setupButton;
    /**
     * Only a local view flag; init raises it from the item but never lowers it.
     */
    private boolean isSetup = false;

    public PhoneScreen() {
        super(Component.translatable("screen.phonemod.phone"));
    }

    @Override
    protected void init() {
        super.init();
        int x = this.width - WIDTH - 10;
        int y = this.height - HEIGHT - 10;

        if (this.minecraft != null && this.minecraft.player != null) {
            ItemStack stack = ItemStack.EMPTY;
            // Uses the main hand, then the off hand, then the first phone in the main inventory
            // list.
            if (this.minecraft.player.getMainHandItem().is(Phonemod.PHONE.get())) {
                stack = this.minecraft.player.getMainHandItem();
            } else if (this.minecraft.player.getOffhandItem().is(Phonemod.PHONE.get())) {
                stack = this.minecraft.player.getOffhandItem();
            } else {
                for (ItemStack s : this.minecraft.player.getInventory().items) {
                    if (s.is(Phonemod.PHONE.get())) {
                        stack = s;
                        break;
                    }
                }
            }

            if (!stack.isEmpty() && stack.has(DataComponents.CUSTOM_DATA)) {
                CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
                // The key must be present and true; an absent or false flag leaves isSetup
                // unchanged.
                if (tag.contains("PhoneSetup") && tag.getBoolean("PhoneSetup")) {
                    this.isSetup = true;
                }
            }
        }

        if (!this.isSetup) {
            // Initialisation de l'setup
            int boxWidth = 130;
            // (180 - 130) / 2 = 25, so the boxes run from x + 25 to x + 155, centred in the panel.
            int startX = x + (WIDTH - boxWidth) / 2;
            
            nameBox = new EditBox(font, startX, y + 100, boxWidth, 20, Component.literal("Nom"));
            nameBox.setMaxLength(20);
            addRenderableWidget(nameBox);

            numberBox = new EditBox(font, startX, y + 140, boxWidth, 20, Component.literal("Numéro"));
            numberBox.setMaxLength(8);
            numberBox.setValue("555-");
            // Rejects any edit that breaks the "555-" prefix, goes past 8 characters or puts a
            // non-digit after the prefix. The box therefore always holds "555-" plus 0 to 4
            // digits, and the prefix cannot be deleted.
            numberBox.setFilter(s -> s.startsWith("555-") && s.length() <= 8 && s.substring(4).matches("[0-9]*"));
            addRenderableWidget(numberBox);

            passwordBox = new EditBox(font, startX, y + 180, boxWidth, 20, Component.literal("Mot de passe"));
            passwordBox.setMaxLength(10);
            addRenderableWidget(passwordBox);

            setupButton = Button.builder(Component.literal("Configurer"), (button) -> {
                String name = nameBox.getValue();
                String number = numberBox.getValue();
                String password = passwordBox.getValue();
                // A length of 8 means exactly four digits, as in "555-1234". If any check fails,
                // nothing is sent and no message is shown.
                if (!name.isEmpty() && number.length() == 8 && !password.isEmpty()) {
                    PacketDistributor.sendToServer(new PacketHandler.PhoneSetupPayload(name, number, password));
                    // Switches to the home view at once without waiting for the server; init
                    // keeps the flag although the item's data has not arrived yet.
                    this.isSetup = true;
                    // Clears all widgets and runs init again. With the flag now raised, init takes
                    // the home branch, so the form boxes and button are removed.
                    this.rebuildWidgets(); 
                }
            }).bounds(x + 40, y + 220, 100, 20).build();
            addRenderableWidget(setupButton);
        } else {
            // Initialise l'accueil du téléphone
            // Boutons de l'accueil du téléphone.
            int buttonWidth = 32;
            int buttonHeight = 32;
            int spacing = 20;
            // Contacts goes at x + 48 and messages at x + 100 (48 + 32 + 20), both at y + 80.
            // Calls goes below contacts at y + 132. render repeats these constants to place the
            // labels.
            int startX = x + 48;
            int startY = y + 80;

            // contacts
            addRenderableWidget(new IconButton(startX, startY, buttonWidth, buttonHeight, ICON_CONTACTS, 
                (button) -> this.minecraft.setScreen(new ContactsScreen(this))));

            // messages
            addRenderableWidget(new IconButton(startX + buttonWidth + spacing, startY, buttonWidth, buttonHeight, ICON_MESSAGES, 
                (button) -> this.minecraft.setScreen(new MessagesScreen(this))));

            // appel
            addRenderableWidget(new IconButton(startX, startY + buttonHeight + spacing, buttonWidth, buttonHeight, ICON_CALLS, 
                (button) -> this.minecraft.setScreen(new CallScreen(this))));
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Unlike the other phone screens, this one draws the default background first.
        // super.render later calls the empty override, so the background is drawn once, beneath
        // the panel.
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);

        int x = this.width - WIDTH - 10;
        int y = this.height - HEIGHT - 10;

        // Rendu de l'arrière plan
        guiGraphics.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF222222);
        guiGraphics.renderOutline(x, y, WIDTH, HEIGHT, 0xFF000000);
        // The dark fill stays visible through any transparent pixels of the texture drawn over it.
        guiGraphics.blit(TEXTURE, x, y, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        if (!this.isSetup) {
            // Rendu de l'écran de setup
            int startX = x + 25;
            guiGraphics.drawCenteredString(this.font, "Configuration", x + WIDTH / 2, y + 70, 0xFFFFFF);
            
            // Each label sits 10 px above its box (90 vs 100, 130 vs 140, 170 vs 180), at x + 30,
            // 5 px inside the box's left edge.
            guiGraphics.drawString(this.font, "Nom", startX + 5, y + 90, 0xFFFFFF);
            guiGraphics.drawString(this.font, "Numéro", startX + 5, y + 130, 0xFFFFFF);
            guiGraphics.drawString(this.font, "Mot de passe", startX + 5, y + 170, 0xFFFFFF);
        } else {
            // rendu de l'accueil
            guiGraphics.drawCenteredString(this.font, "Accueil", x + WIDTH / 2, y + 60, 0xFFFFFF);
            
            // Textes pour les icônes de l'accueil
            int buttonWidth = 32;
            int buttonHeight = 32;
            int spacing = 20;
            int startX = x + 48;
            int startY = y + 80;

            // Each label is 2 px below its icon: "Contact" at y + 114 centred on x + 64, "Message"
            // centred on x + 116, and "Appel" at y + 166.
            guiGraphics.drawCenteredString(this.font, "Contact", startX + buttonWidth / 2, startY + buttonHeight + 2, 0xFFFFFF);
            guiGraphics.drawCenteredString(this.font, "Message", startX + buttonWidth + spacing + buttonWidth / 2, startY + buttonHeight + 2, 0xFFFFFF);
            guiGraphics.drawCenteredString(this.font, "Appel", startX + buttonWidth / 2, startY + buttonHeight + spacing + buttonHeight + 2, 0xFFFFFF);
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the phone is open.
        return false;
    }
}
