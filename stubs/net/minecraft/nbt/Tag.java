// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}
