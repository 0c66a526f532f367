package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/** Stand-in for the game client: the open screen on a GUI of fixed size. */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int GUI_WIDTH = 400;
    private static final int GUI_HEIGHT = 240;

    public Screen screen;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens a screen, laid out for the GUI's size, or closes the open one with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
