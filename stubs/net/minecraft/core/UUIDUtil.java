// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.core;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class UUIDUtil {
    public static final StreamCodec<FriendlyByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> buf.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));
}
