package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/** Stand-in for the game's server level: the entities in it, by network id. */
public final class ServerLevel extends Level {
    public final Random random = new Random();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public ServerLevel() {
        super(false);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return entities.values();
    }

    /** Refuses an entity whose UUID is already in the level, as the game does. */
    public boolean addFreshEntity(Entity entity) {
        for (Entity present : entities.values()) {
            if (present.getUUID().equals(entity.getUUID())) {
                return false;
            }
        }
        // No join event is posted here, unlike NeoForge's entity join event.
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Ignores pos; the game computes this from difficulty and time there.
        return new DifficultyInstance();
    }
}
