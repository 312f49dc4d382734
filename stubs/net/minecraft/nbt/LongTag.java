// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
