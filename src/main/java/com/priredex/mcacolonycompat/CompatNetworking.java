/*
 * One client-to-server payload is set up here: a ConversionRequest carrying only an entity id.
 * ConversionScreen sends it, and on the server the handler passes the sending player and the id to
 * McaColonyCompat.handleConversionRequest. registerPayloads must be called with the registration
 * event, or the payload type is unknown and cannot be sent.
 */
package com.priredex.mcacolonycompat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class CompatNetworking {

    private CompatNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The string "1" is this channel's protocol version, and client and server register the
        // same value.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(ConversionRequest.TYPE, ConversionRequest.STREAM_CODEC, CompatNetworking::handleConversionRequest);
    }

    private static void handleConversionRequest(ConversionRequest payload, IPayloadContext context) {
        // Contexts whose player is not a ServerPlayer are dropped without any reply.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        McaColonyCompat.handleConversionRequest(player, payload.entityId());
    }

    public record ConversionRequest(int entityId) implements CustomPacketPayload {
        /**
         * The payload is identified by the mod id plus the path "conversion_request", and both
         * sides use this same TYPE.
         */
        public static final CustomPacketPayload.Type<ConversionRequest> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(McaColonyCompat.MOD_ID, "conversion_request")
        );

        /**
         * The id is written as a VarInt, so 100 takes one byte and 300 takes two.
         */
        public static final StreamCodec<ByteBuf, ConversionRequest> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ConversionRequest::entityId,
            ConversionRequest::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
