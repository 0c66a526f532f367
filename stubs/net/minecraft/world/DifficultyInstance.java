package net.minecraft.world;

/** Stand-in for the game's local difficulty; nothing in this setup reads it. */
public final class DifficultyInstance {
}
