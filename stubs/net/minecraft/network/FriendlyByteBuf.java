// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A growing byte buffer, written at its end and read from its start.
 */
public class FriendlyByteBuf {
    private ByteBuffer data = ByteBuffer.allocate(64);
    private int readerIndex;

    private ByteBuffer room(int bytes) {
        if (data.remaining() < bytes) {
            data = ByteBuffer.allocate((data.capacity() + bytes) * 2).put(data.flip());
        }
        return data;
    }

    private int read(int bytes) {
        if (readerIndex + bytes > data.position()) {
            throw new IndexOutOfBoundsException("Read of " + bytes + " bytes past the end of the buffer");
        }
        readerIndex += bytes;
        return readerIndex - bytes;
    }

    public FriendlyByteBuf writeLong(long value) {
        room(8).putLong(value);
        return this;
    }

    public long readLong() {
        return data.getLong(read(8));
    }

    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length goes as a four-byte int here, where Minecraft writes a VarInt and caps
        // strings at 32767 characters.
        room(4 + bytes.length).putInt(bytes.length).put(bytes);
        return this;
    }

    public String readUtf() {
        int length = data.getInt(read(4));
        return new String(data.array(), read(length), length, StandardCharsets.UTF_8);
    }
}
