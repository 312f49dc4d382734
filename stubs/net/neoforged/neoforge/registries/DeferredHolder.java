// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    protected DeferredHolder(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public ResourceLocation getId() {
        return id;
    }

    /**
     * Throws until the registry event has bound the value.
     */
    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Trying to access unbound value: " + id);
        }
        return value;
    }

    T bind() {
        value = factory.get();
        return value;
    }
}
