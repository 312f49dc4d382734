// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    /**
     * Unknown ids give null here, not air as in Minecraft.
     */
    public static final Registry<Item> ITEM = new Registry<>();
}
