// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    /**
     * Mixed element types are accepted here; Minecraft's list refuses a tag of another type.
     */
    public boolean add(Tag tag) {
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public byte getElementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    /**
     * Reads as a new empty compound when the index holds none.
     */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
