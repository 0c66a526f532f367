package com.minecolonies.api.colony;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for MineColonies' citizen manager: a colony's citizen records, each with its citizen entity. */
public final class CitizenManager {
    private final IColony colony;
    private final Map<Integer, ICitizenData> citizens = new LinkedHashMap<>();
    private int nextId = 1;

    CitizenManager(IColony colony) {
        this.colony = colony;
    }

    public Collection<ICitizenData> getCitizens() {
        return citizens.values();
    }

    /**
     * Creates a record and spawns its citizen at the colony's centre; every caller here passes no record
     * and no spawn points. The citizen stays unspawned when the level refuses it.
     */
    public ICitizenData spawnOrCreateCivilian(ICitizenData data, ServerLevel world, List<BlockPos> spawnPoints, boolean force) {
        ICitizenData citizen = new ICitizenData(nextId++);
        citizens.put(citizen.getId(), citizen);
        BlockPos at = colony.getCenter();
        AbstractEntityCitizen entity = new AbstractEntityCitizen(world, citizen, colony);
        entity.moveTo(at.x() + 0.5D, at.y(), at.z() + 0.5D, 0.0F, 0.0F);
        if (world.addFreshEntity(entity)) {
            citizen.setEntity(entity);
        }
        return citizen;
    }

    public void removeCivilian(ICitizenData data) {
        citizens.remove(data.getId());
    }
}
