// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

/**
 * An item with its data components; the values kept are immutable, so a copy shares them.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        // Only a null item is empty here; Minecraft also treats air and a count of zero as empty.
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item item) {
        return this.item == item;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item);
        copy.components.putAll(components);
        return copy;
    }

    /**
     * The custom name if any, else the item's translated name.
     */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.translatable(item.getDescriptionId());
    }
}
