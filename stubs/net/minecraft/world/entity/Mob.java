package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;

/** Stand-in for the game's mob. */
public abstract class Mob extends LivingEntity {

    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** The game's spawn set-up (gear, variants); these stand-in mobs have none to choose. */
    public void finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, Object spawnGroupData) {
    }
}
