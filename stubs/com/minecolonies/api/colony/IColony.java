/*
 * A final class here, where MineColonies' IColony is an interface; its area is a block square, not
 * claimed chunks.
 */
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.permissions.IPermissions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Stand-in for a MineColonies colony: a square area around its centre, its founder's rights, and its citizens. */
public final class IColony {
    private final int id;
    private final ServerLevel world;
    private final BlockPos center;
    private final int radius;
    private final IPermissions permissions;
    private final CitizenManager citizenManager = new CitizenManager(this);

    IColony(int id, ServerLevel world, BlockPos center, int radius, Player owner) {
        this.id = id;
        this.world = world;
        this.center = center;
        this.radius = radius;
        this.permissions = new IPermissions(owner.getUUID());
    }

    public int getID() {
        return id;
    }

    public ServerLevel getWorld() {
        return world;
    }

    public BlockPos getCenter() {
        return center;
    }

    public IPermissions getPermissions() {
        return permissions;
    }

    public CitizenManager getCitizenManager() {
        return citizenManager;
    }

    boolean holds(BlockPos pos) {
        return Math.abs(pos.x() - center.x()) <= radius && Math.abs(pos.z() - center.z()) <= radius;
    }
}
