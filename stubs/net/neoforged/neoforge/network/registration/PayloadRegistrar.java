package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Stand-in for NeoForge's payload registrar. */
public final class PayloadRegistrar {

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        // The handler then runs synchronously inside sendToServer, not queued server-side.
        PacketDistributor.registerServerbound(type, codec, handler);
        return this;
    }
}
