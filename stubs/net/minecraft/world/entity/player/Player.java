// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final Level level;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    protected Player(Level level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public Level level() {
        return level;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public Component getName() {
        return Component.literal(profile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }
}
