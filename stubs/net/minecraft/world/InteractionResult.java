package net.minecraft.world;

/** Stand-in for the game's interaction outcome. */
public enum InteractionResult {
    SUCCESS,
    PASS
}
