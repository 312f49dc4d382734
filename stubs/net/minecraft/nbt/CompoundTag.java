// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A missing key, or one of another type, reads as "", false, 0, or a new empty compound or list
 * that is not stored.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public Tag put(String key, Tag tag) {
        // A null tag is stored here; Minecraft throws.
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public void putLong(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof ByteTag tag && tag.value() != 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof LongTag tag ? tag.value() : 0L;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /**
     * Gives the stored list only when it is empty or holds elements of the asked type.
     */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag tag && (tag.isEmpty() || tag.getElementType() == type) ? tag : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        // Keys come in hash order here; Minecraft sorts them, so the text may differ.
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quoteAndEscape(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
