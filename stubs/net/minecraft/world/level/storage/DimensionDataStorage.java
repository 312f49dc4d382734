// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /**
     * The saved tags by name; on disk they would be one file each.
     */
    public final Map<String, CompoundTag> stored = new TreeMap<>();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };

    /**
     * One instance per name: read by the deserializer when a tag is stored under that name, else
     * made by the constructor.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // Ignores the factory's DataFixTypes and reads no file, unlike Minecraft, which loads and
        // fixes the tag from disk.
        return (T) cache.computeIfAbsent(name, n -> stored.containsKey(n)
                ? factory.deserializer().apply(stored.get(n).copy(), registries)
                : factory.constructor().get());
    }

    /**
     * Stores the tag that each dirty entry saves.
     */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                stored.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }
}
