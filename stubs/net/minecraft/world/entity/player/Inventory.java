// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Slots 0 to 35 are the main inventory (0 to 8 the hotbar), 36 to 39 the armour, 40 the offhand.
 */
public class Inventory {
    public static final int SLOT_OFFHAND = 40;

    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));
    public final List<ItemStack> items = slots.subList(0, 36);
    public int selected;

    public int getContainerSize() {
        return slots.size();
    }

    public ItemStack getItem(int slot) {
        return slots.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        slots.set(slot, stack);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /**
     * Puts the stack in the first free main-inventory slot; false when none is free.
     */
    public boolean add(ItemStack stack) {
        // Nothing merges into matching stacks here, unlike Minecraft, which fills those first.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
