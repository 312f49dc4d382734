// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /**
     * The receiving side's player.
     */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
