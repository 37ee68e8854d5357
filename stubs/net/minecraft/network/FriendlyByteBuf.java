// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: a growable byte buffer read back in write order.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int writeIndex;
    private int readIndex;

    private void put(int b) {
        if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writeIndex++] = (byte) b;
    }

    public void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) put(value >>> shift);
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (bytes[readIndex++] & 0xFF);
        return value;
    }

    public void writeBoolean(boolean value) { put(value ? 1 : 0); }

    public boolean readBoolean() { return bytes[readIndex++] != 0; }

    /** writeVarInt: 7 bits a byte, high bit set while more bytes follow. */
    public void m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            put((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put(value);
    }

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[readIndex++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
}
