package com.torteren.telephone;

import com.torteren.telephone.item.PhoneItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point, loaded on both sides; PhonemodClient is its client-only half.
 */
@Mod("phonemod")
public class Phonemod {
    public static final String MODID = "phonemod";
    public static final Logger LOGGER = LoggerFactory.getLogger(Phonemod.class);

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Unbound until the item registry event; get() throws before that.
     */
    public static final DeferredItem<PhoneItem> PHONE = ITEMS.register("phone", () -> new PhoneItem(new Item.Properties()));

    public Phonemod(IEventBus modEventBus, ModContainer modContainer) {
        // Attaches the item register to the mod bus; without this the phone is never registered
        // and PHONE stays unbound.
        ITEMS.register(modEventBus);
    }
}
