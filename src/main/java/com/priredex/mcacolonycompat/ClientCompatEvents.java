/*
 * Shift-right-clicking an entity on the client opens ConversionScreen instead of the normal
 * interaction, but only for entities that McaColonyCompat.isMcaVillager accepts or that are
 * MineColonies citizens. The handler filters by side, sneaking and target type, then cancels the
 * event and hands the target to openScreen. openScreen builds the screen from the entity's network
 * id, a display name and whether it is an MCA villager.
 */
package com.priredex.mcacolonycompat;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = McaColonyCompat.MOD_ID, value = Dist.CLIENT)
public final class ClientCompatEvents {

    private ClientCompatEvents() {
    }

    @SubscribeEvent
    public static void onInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // The event fires on both logical sides, and only the client copy is intercepted here.
        if (!event.getLevel().isClientSide()) {
            return;
        }

        Player player = event.getEntity();
        if (!player.isShiftKeyDown()) {
            return;
        }

        Entity target = event.getTarget();
        if (!McaColonyCompat.isMcaVillager(target) && !(target instanceof AbstractEntityCitizen)) {
            return;
        }

        // Cancelling with SUCCESS stops the default interaction on the client and reports the
        // click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        openScreen(target);
    }

    private static void openScreen(Entity target) {
        Minecraft minecraft = Minecraft.getInstance();
        // The event can fire once per hand, so a second call finds the screen already open and
        // returns.
        if (minecraft.screen instanceof ConversionScreen) {
            return;
        }

        boolean isMca = McaColonyCompat.isMcaVillager(target);
        String name;
        // Citizens take their name from their citizen data through McaColonyCompat, and other
        // entities use their displayed name.
        if (target instanceof AbstractEntityCitizen citizen) {
            name = McaColonyCompat.getCitizenName(citizen, citizen.getCitizenData());
        } else {
            name = target.getName().getString();
        }

        minecraft.setScreen(new ConversionScreen(target.getId(), name, isMca));
    }
}
