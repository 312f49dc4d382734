/*
 * Contacts app with three modes chosen by `isAddingContact` and `selectedContact`: the list, the
 * add form and one contact's details. `init` adds the back button, then builds the widgets for the
 * current mode. Each mode change calls `rebuildWidgets`, which re-runs `init` and so reloads
 * `contacts` from the phone stack's custom data. Adding and deleting send a payload to the server
 * and also edit the stack's "Contacts" compound (name to number) directly, so the reloaded list
 * shows the change straight away. List rows are not widgets: `render` draws them and
 * `mouseClicked` hit-tests them using the same geometry.
 */
package com.torteren.telephone.client.gui;

import com.torteren.telephone.network.PacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ContactsScreen extends Screen {
    private final Screen parent;
    private EditBox nameBox;
    private EditBox numberBox;

    /**
     * Add mode takes precedence over a selected contact in both `init` and `render`.
     */
    private boolean isAddingContact = false;
    private ContactEntry selectedContact = null;

    /**
     * The name is also the key in the stored "Contacts" compound, so two entries with the same
     * name cannot coexist.
     */
    private record ContactEntry(String name, String number) {
    }

    private final List<ContactEntry> contacts = new ArrayList<>();

    public ContactsScreen(Screen parent) {
        super(Component.translatable("screen.phonemod.contacts"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Reloading here means every `rebuildWidgets` call refreshes the list from the current
        // phone stack.
        loadContacts();

        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;

        // Steps back one level at a time: from the form or the details to the list, and from the
        // list to the parent screen.
        this.addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            if (isAddingContact) {
                isAddingContact = false;
                this.rebuildWidgets();
            } else if (selectedContact != null) {
                selectedContact = null;
                this.rebuildWidgets();
            } else {
                this.minecraft.setScreen(parent);
            }
        }).bounds(x + 30, y + 55, 20, 20).build());

        if (isAddingContact) {
            initAddContact(x, y);
        } else if (selectedContact != null) {
            initContactDetails(x, y);
        } else {
            initContactList(x, y);
        }
    }

    private void initAddContact(int x, int y) {
        // The typed name becomes the compound key when saved. Saving an existing name replaces
        // that contact's number.
        this.nameBox = new EditBox(this.font, x + 20, y + 100, 140, 20, Component.literal("Nom"));
        this.nameBox.setMaxLength(16);
        this.nameBox.setHint(Component.literal("Nom du contact"));
        this.addRenderableWidget(nameBox);

        // Unlike the dialling screen, this field has no filter; it is only prefilled with the
        // prefix and limited to 16 characters.
        this.numberBox = new EditBox(this.font, x + 20, y + 130, 140, 20, Component.literal("Numéro"));
        this.numberBox.setMaxLength(16);
        this.numberBox.setValue("555-");
        this.numberBox.setHint(Component.literal("Numéro de téléphone"));
        this.addRenderableWidget(numberBox);

        this.addRenderableWidget(Button.builder(Component.literal("Sauvegarder"), b -> {
            String name = nameBox.getValue();
            String number = numberBox.getValue();
            System.out.println("DEBUG: Tentative de sauvegarde du contact: " + name + " - " + number);

            // The number field starts as "555-", so in practice only an empty name, or a number
            // the user has fully erased, blocks saving.
            if (!name.isEmpty() && !number.isEmpty()) {
                // 1. Envoyer au serveur
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new PacketHandler.AddContactPayload(name, number));
                System.out.println("DEBUG: Paquet envoyé au serveur");

                // 2. Mettre à jour les données locales
                net.minecraft.world.item.ItemStack phone = getPhoneStack();
                if (!phone.isEmpty()) {
                    // `copyTag` gives a working copy, or an empty tag when the stack has no custom
                    // data. Edits reach the item only through the `phone.set` call below.
                    net.minecraft.nbt.CompoundTag tag = phone.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
                    // `getCompound` yields a new empty compound when "Contacts" is missing, which
                    // is why it is put back into `tag` afterwards.
                    net.minecraft.nbt.CompoundTag contacts = tag.getCompound("Contacts");
                    contacts.putString(name, number);
                    tag.put("Contacts", contacts);
                    phone.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
                    System.out.println("DEBUG: Données locales mises à jour: " + contacts.toString());
                } else {
                    System.out.println("DEBUG: Pas de téléphone trouvé pour la mise à jour locale");
                }

                // Returning to list mode, then rebuilding, reloads `contacts` from the stack that
                // was just updated.
                isAddingContact = false;
                this.rebuildWidgets();
            }
        }).bounds(x + 40, y + 160, 100, 20).build());
    }

    private void initContactDetails(int x, int y) {
        this.addRenderableWidget(Button.builder(Component.literal("Appeler"), b -> {
            // This button exists only in details mode, where `selectedContact` is set. It sends
            // the request and leaves this screen open.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new PacketHandler.CallRequestPayload(selectedContact.number));
        }).bounds(x + 40, y + 140, 100, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Message"), b -> {
            if (selectedContact != null) {
                // Passing this screen as the parent makes the conversation's back button return to
                // these details.
                this.minecraft.setScreen(new ConversationScreen(this, selectedContact.number, selectedContact.name));
            }
        }).bounds(x + 40, y + 170, 100, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Supprimer"), b -> {
            if (selectedContact != null) {
                String name = selectedContact.name;
                // 1. Envoyer au serveur
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new PacketHandler.RemoveContactPayload(name));
                
                // 2. Supprimer localement
                net.minecraft.world.item.ItemStack phone = getPhoneStack();
                if (!phone.isEmpty()) {
                    net.minecraft.nbt.CompoundTag tag = phone.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
                    net.minecraft.nbt.CompoundTag contacts = tag.getCompound("Contacts");
                    // The stack is rewritten only when the name is actually stored. The server
                    // payload has already been sent either way.
                    if (contacts.contains(name)) {
                        contacts.remove(name);
                        tag.put("Contacts", contacts);
                        phone.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
                    }
                }

                // Clears the selection so that the rebuild shows the reloaded list without the
                // deleted entry.
                selectedContact = null;
                this.rebuildWidgets();
            }
        }).bounds(x + 40, y + 200, 100, 20).build());
    }

    private void initContactList(int x, int y) {
        // Sits in the top-right of the panel, mirroring the back button on the left.
        this.addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            isAddingContact = true;
            this.rebuildWidgets();
        }).bounds(x + PhoneScreen.WIDTH - 50, y + 55, 20, 20).build());
    }

    /**
     * Entries are added in the order `getAllKeys` yields them. Without a phone, or without a
     * "Contacts" compound, the list stays empty.
     */
    private void loadContacts() {
        contacts.clear();
        net.minecraft.world.item.ItemStack phone = getPhoneStack();
        if (!phone.isEmpty()) {
            System.out.println("DEBUG LOAD: Phone found, loading contacts...");
            net.minecraft.nbt.CompoundTag tag = phone.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
            if (tag.contains("Contacts")) {
                net.minecraft.nbt.CompoundTag contactsTag = tag.getCompound("Contacts");
                for (String key : contactsTag.getAllKeys()) {
                    contacts.add(new ContactEntry(key, contactsTag.getString(key)));
                }
            }
        } else {
            System.out.println("DEBUG LOAD: No phone found in inventory!");
        }
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = this.width - PhoneScreen.WIDTH - 10;
        int y = this.height - PhoneScreen.HEIGHT - 10;
        g.fill(x, y, x + PhoneScreen.WIDTH, y + PhoneScreen.HEIGHT, 0xFF222222);
        g.renderOutline(x, y, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, 0xFF000000);
        g.blit(PhoneScreen.TEXTURE, x, y, 0, 0, PhoneScreen.WIDTH, PhoneScreen.HEIGHT, PhoneScreen.WIDTH, PhoneScreen.HEIGHT);

        super.render(g, mouseX, mouseY, pt);

        // Add mode shows "Ajouter", details mode shows the contact's name, and the list shows
        // "Contacts".
        String title = isAddingContact ? "Ajouter" : (selectedContact != null ? selectedContact.name : "Contacts");
        g.drawCenteredString(this.font, title, x + 90, y + 60, 0xFFFFFF);

        if (isAddingContact) {
            // Rendu du formulaire géré par les widgets
        } else if (selectedContact != null) {
            renderContactDetails(g, x, y);
        } else {
            renderContactList(g, x, y, mouseX, mouseY);
        }
    }

    /**
     * Row i starts at y + 85 + 24·i; for example the third row (i = 2) starts at y + 133.
     * `mouseClicked` repeats these constants and the x margins, so changing one without the other
     * misaligns clicks.
     */
    private void renderContactList(net.minecraft.client.gui.GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        int startY = y + 85;
        int itemHeight = 24;

        if (contacts.isEmpty()) {
            // With no contacts the placeholder is drawn and no rows are drawn.
            g.drawCenteredString(this.font, "Aucun contact", x + 90, y + 150, 0xAAAAAA);
            return;
        }

        for (int i = 0; i < contacts.size(); i++) {
            ContactEntry contact = contacts.get(i);
            int itemY = startY + i * itemHeight;

            // Fond de l'item (surligné si survolé)
            boolean hovered = mouseX >= x + 25 && mouseX <= x + PhoneScreen.WIDTH - 25 && mouseY >= itemY && mouseY < itemY + itemHeight;
            // A row is highlighted when the mouse is over its full 24-pixel band. The fill stops 2
            // pixels short, leaving a gap between rows.
            int bgColor = hovered ? 0xFF444444 : 0xFF333333;
            g.fill(x + 25, itemY, x + PhoneScreen.WIDTH - 25, itemY + itemHeight - 2, bgColor);

            // Texte
            g.drawString(this.font, contact.name, x + 30, itemY + 2, 0xFFFFFF);
            // The name goes on the first text line and the number 10 pixels below it, in a dimmer
            // colour.
            g.drawString(this.font, contact.number, x + 30, itemY + 12, 0xAAAAAA);
        }
    }

    private void renderContactDetails(net.minecraft.client.gui.GuiGraphics g, int x, int y) {
        g.drawCenteredString(this.font, selectedContact.number, x + 90, y + 100, 0xAAAAAA);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets are tried first, so a button overlapping a row takes the click.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        // Rows are clickable only in list mode. In the other modes they are not drawn, so clicks
        // there fall through to return false.
        if (!isAddingContact && selectedContact == null) {
            int x = this.width - PhoneScreen.WIDTH - 10;
            int y = this.height - PhoneScreen.HEIGHT - 10;
            int startY = y + 85;
            int itemHeight = 24;

            for (int i = 0; i < contacts.size(); i++) {
                int itemY = startY + i * itemHeight;
                // The x test includes both edges, while the y test is half-open, so a click on a
                // row boundary selects the lower row.
                if (mouseX >= x + 25 && mouseX <= x + PhoneScreen.WIDTH - 25 && mouseY >= itemY && mouseY < itemY + itemHeight) {
                    selectedContact = contacts.get(i);
                    // Rebuilding switches to details mode, which replaces the "+" button with the
                    // Call, Message and Delete buttons.
                    this.rebuildWidgets();
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float pt) {
        // No blur
    }

    /**
     * Looks in the main hand, then the offhand, then the `items` list of the inventory, and
     * returns the first phone found. The returned stack is the player's own stack, so `set` on it
     * changes the item in place. `EMPTY` tells callers to skip the local update.
     */
    private net.minecraft.world.item.ItemStack getPhoneStack() {
        if (this.minecraft.player == null) return net.minecraft.world.item.ItemStack.EMPTY;

        if (this.minecraft.player.getMainHandItem().getItem() == com.torteren.telephone.Phonemod.PHONE.get()) {
            return this.minecraft.player.getMainHandItem();
        }
        if (this.minecraft.player.getOffhandItem().getItem() == com.torteren.telephone.Phonemod.PHONE.get()) {
            return this.minecraft.player.getOffhandItem();
        }
        for (net.minecraft.world.item.ItemStack stack : this.minecraft.player.getInventory().items) {
            if (stack.getItem() == com.torteren.telephone.Phonemod.PHONE.get()) {
                return stack;
            }
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }
}
