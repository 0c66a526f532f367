package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Stand-in for the game's living entity: it has health, and it dies. */
public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /** Dies as in the game: the death event is posted, then the body leaves the level. */
    public void kill() {
        setHealth(0.0F);
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
        discard();
    }
}
