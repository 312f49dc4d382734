/*
 * Round-trips the table of numbers to players through save and load, and checks that loading a tag
 * with no numbers gives an empty table.
 */
package com.torteren.telephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torteren.telephone.world.PhoneData;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class PhoneDataTest {
    @Test
    void whatSaveWritesLoadReadsBackAndNoNumbersLoadsAnEmptyTable() {
        PhoneData data = new PhoneData();
        data.addNumber("555-1234", "alice");
        // Adding a number marks the data dirty, so the world saves it.
        assertTrue(data.isDirty());

        PhoneData loaded = PhoneData.load(data.save(new CompoundTag(), null), null);
        assertEquals("alice", loaded.getPlayerName("555-1234"));
        assertFalse(PhoneData.load(new CompoundTag(), null).hasNumber("555-1234"));
    }
}
