// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
}
