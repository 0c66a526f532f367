package net.minecraft.client.gui;

/** Stand-in for the game's font; the stand-in renderer prints text rather than drawing glyphs. */
public final class Font {
}
