// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Item {
    public Item(Properties properties) {
    }

    /**
     * "item.namespace.path" from the id the item is registered under.
     */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // An unregistered item throws here; Minecraft names it after air.
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public static class Properties {
    }
}
