package net.minecraft.world.entity;

/** Stand-in for the game's reason a mob spawns. */
public enum MobSpawnType {
    COMMAND
}
