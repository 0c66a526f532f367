package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's screen: a title, its buttons, drawing, and clicks on the buttons. */
public abstract class Screen {
    protected final Component title;
    protected final Font font = new Font();
    public int width;
    public int height;
    private final List<Button> buttons = new ArrayList<>();
    private Minecraft minecraft;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Lays the screen out for a GUI of this size; runs again on a resize. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T button) {
        buttons.add(button);
        return button;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /** Draws the background, then the buttons over it. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Button button : buttons) {
            button.render(graphics, font);
        }
    }

    /** Presses the button under the pointer, if any. */
    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        for (Button button : buttons) {
            if (button.isMouseOver(mouseX, mouseY)) {
                button.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }
}
