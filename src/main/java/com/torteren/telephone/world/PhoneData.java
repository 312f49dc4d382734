/*
 * Keeps a map from phone number to player name as saved world data under a "Numbers" compound tag.
 * get always uses the overworld's storage, so every dimension shares one instance, created empty
 * or built by load on first access. addNumber marks the data dirty so save writes it with the next
 * world save.
 */
package com.torteren.telephone.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class PhoneData extends SavedData {
    private static final String DATA_NAME = "phonemod_data";

    // Map phone number -> player name
    private final Map<String, String> numberToPlayer = new HashMap<>();

    public static PhoneData get(ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        return storage.computeIfAbsent(new SavedData.Factory<>(PhoneData::new, PhoneData::load, null), DATA_NAME);
    }

    public static PhoneData load(CompoundTag tag, HolderLookup.Provider provider) {
        PhoneData data = new PhoneData();

        // A missing "Numbers" tag, as in a new world, yields an empty map rather than an error.
        if (tag.contains("Numbers")) {
            CompoundTag numbers = tag.getCompound("Numbers");
            for (String key : numbers.getAllKeys()) {
                data.numberToPlayer.put(key, numbers.getString(key));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag numbers = new CompoundTag();
        for (Map.Entry<String, String> entry : numberToPlayer.entrySet()) {
            numbers.putString(entry.getKey(), entry.getValue());
        }
        tag.put("Numbers", numbers);
        return tag;
    }

    public boolean hasNumber(String number) {
        return numberToPlayer.containsKey(number);
    }

    public void addNumber(String number, String playerName) {
        // An existing number is overwritten, so the last player registered wins; callers can check
        // hasNumber first.
        numberToPlayer.put(number, playerName);
        setDirty();
    }

    public String getPlayerName(String number) {
        // Returns null for an unregistered number.
        return numberToPlayer.get(number);
    }
}
