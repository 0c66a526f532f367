package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Stand-in for NeoForge's right-click events on an entity; a cancelled one carries the result to use. */
public abstract class PlayerInteractEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final Entity target;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, Entity target) {
        this.player = player;
        this.target = target;
    }

    public Player getEntity() {
        return player;
    }

    /** The side's level: the client's or the server's, as the player's. */
    public Level getLevel() {
        return player.level();
    }

    public Entity getTarget() {
        return target;
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    /** Posted first, for the exact spot that was clicked. */
    public static final class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Player player, Entity target) {
            super(player, target);
        }
    }

    /** Posted when the specific event was not cancelled. */
    public static final class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player, Entity target) {
            super(player, target);
        }
    }
}
