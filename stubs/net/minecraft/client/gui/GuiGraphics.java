package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's renderer: it prints what is drawn and where. */
public final class GuiGraphics {

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        System.out.printf("fill %d,%d to %d,%d #%08X%n", x1, y1, x2, y2, colour);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        System.out.printf("text \"%s\" centred at %d,%d #%06X%n", text.getString(), x, y, colour);
    }
}
