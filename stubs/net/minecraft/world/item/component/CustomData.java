// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/**
 * Immutable: it keeps its own copy of the tag and hands out copies.
 */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
