/*
 * A confirmation screen for converting one entity, opened by ClientCompatEvents. The flag chooses
 * the wording: MCA villagers are offered hiring as colony workers, and colonists are offered
 * conversion to MCA residents. Confirming sends a ConversionRequest with the stored entity id and
 * closes the screen, and Cancel only closes it. The screen does not pause the game.
 */
package com.priredex.mcacolonycompat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ConversionScreen extends Screen {

    /**
     * These values are captured when the screen opens, and only the entity id is sent to the
     * server.
     */
    private final int targetEntityId;
    private final String targetName;
    private final boolean targetIsMca;

    public ConversionScreen(int targetEntityId, String targetName, boolean targetIsMca) {
        super(Component.literal(targetIsMca ? "Hire Resident" : "Convert Colonist"));
        this.targetEntityId = targetEntityId;
        this.targetName = targetName;
        this.targetIsMca = targetIsMca;
    }

    @Override
    protected void init() {
        super.init();
        // All positions are offsets from the centre. On a 427x240 scaled window the centre is
        // (213, 120), so the action button spans x 113 to 313 at y 138 to 158, and Cancel sits at
        // y 164 to 184.
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        String actionText = targetIsMca ? "Hire as Colony Worker" : "Convert to MCA Resident";
        addRenderableWidget(Button.builder(Component.literal(actionText), button -> confirmConversion())
            .bounds(centerX - 100, centerY + 18, 200, 20)
            .build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
            .bounds(centerX - 100, centerY + 44, 200, 20)
            .build());
    }

    private void confirmConversion() {
        // The request is sent before the screen closes, and the server resolves the id on its own
        // side.
        PacketDistributor.sendToServer(new CompatNetworking.ConversionRequest(targetEntityId));
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, then the buttons, so the text goes on top after it.
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // The title, the name and the description sit above the centre at -62, -38 and -15, so
        // they stay clear of the buttons starting at +18.
        graphics.drawCenteredString(this.font, this.title, centerX, centerY - 62, 0xFFFFFF);
        graphics.drawCenteredString(this.font, Component.literal(targetName), centerX, centerY - 38, 0xFFFFFF);
        Component description = Component.literal(targetIsMca
            ? "This resident will become a MineColonies worker."
            : "This colonist will become an MCA resident.");
        graphics.drawCenteredString(this.font, description, centerX, centerY - 15, 0xA0A0A0);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the screen is open.
        return false;
    }
}
