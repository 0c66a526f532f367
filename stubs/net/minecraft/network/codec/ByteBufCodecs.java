/*
 * Only the VarInt codec exists in this stub, unlike the game's ByteBufCodecs, which also defines
 * codecs for other types.
 */
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

/** Stand-in for the game's buffer codecs. */
public final class ByteBufCodecs {

    /** Seven bits a byte, the high bit set while more follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            int shift = 0;
            byte read;
            do {
                if (shift >= 35) {
                    throw new IllegalArgumentException("VarInt too big");
                }
                read = buffer.readByte();
                value |= (read & 0x7F) << shift;
                shift += 7;
            } while ((read & 0x80) != 0);
            return value;
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int rest = value;
            while ((rest & ~0x7F) != 0) {
                buffer.writeByte((rest & 0x7F) | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte(rest);
        }
    };

    private ByteBufCodecs() {
    }
}
