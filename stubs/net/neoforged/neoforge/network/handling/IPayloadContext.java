package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's context of a received payload: who sent it. */
public interface IPayloadContext {
    Player player();
}
