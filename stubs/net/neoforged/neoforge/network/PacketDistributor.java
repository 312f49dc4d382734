// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    /**
     * Set by the stand-in game: sends a payload to that player's client, or to the server when the
     * player is null.
     */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> network;

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayer(null, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        network.accept(player, payload);
        for (CustomPacketPayload other : payloads) {
            network.accept(player, other);
        }
    }
}
