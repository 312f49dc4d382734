// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    protected final String namespace;
    protected final List<DeferredHolder<T, ? extends T>> entries = new ArrayList<>();

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    /**
     * The entries are made, registered and bound when the bus posts the event of this registry.
     */
    public void register(IEventBus bus) {
        // Listens again on each call, unlike NeoForge, which throws on a second bus.
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == registry) {
                entries.forEach(entry -> registry.register(entry.getId(), entry.bind()));
            }
        });
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            DeferredItem<I> item = new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespace, name), factory);
            // Keeps a repeated name, unlike NeoForge, which throws on a duplicate registration.
            entries.add(item);
            return item;
        }
    }
}
