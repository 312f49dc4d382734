// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The payloads that may travel each way, by type id, with their codec and handler.
 */
public class PayloadRegistrar {
    public final Map<ResourceLocation, Handler<?>> toServer = new HashMap<>();
    public final Map<ResourceLocation, Handler<?>> toClient = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        toServer.put(type.id(), new Handler<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        toClient.put(type.id(), new Handler<>(codec, handler));
        return this;
    }

    public record Handler<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
