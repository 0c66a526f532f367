package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stand-in for NeoForge's sending of payloads and the client's connection to the integrated server:
 * a payload goes through its registered codec and a netty buffer to its handler, with the server player.
 */
public final class PacketDistributor {
    private static final Map<ResourceLocation, Serverbound<?>> SERVERBOUND = new HashMap<>();
    private static ServerPlayer serverPlayer;

    private record Serverbound<T>(StreamCodec<? super ByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        void deliver(CustomPacketPayload payload, ServerPlayer player) {
            ByteBuf wire = Unpooled.buffer();
            @SuppressWarnings("unchecked")
            T sent = (T) payload;
            codec.encode(wire, sent);
            T received = codec.decode(wire);
            handler.accept(received, () -> player);
        }
    }

    private PacketDistributor() {
    }

    public static <T extends CustomPacketPayload> void registerServerbound(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        SERVERBOUND.put(type.id(), new Serverbound<>(codec, handler));
    }

    /** Joins the client to the server, where this player stands for it. */
    public static void connect(ServerPlayer player) {
        serverPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Serverbound<?> serverbound = SERVERBOUND.get(payload.type().id());
        if (serverbound == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        serverbound.deliver(payload, serverPlayer);
    }
}
