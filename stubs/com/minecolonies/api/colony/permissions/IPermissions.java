package com.minecolonies.api.colony.permissions;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in for a MineColonies colony's permissions: its founder may do everything, others nothing. */
public final class IPermissions {
    private final UUID owner;

    public IPermissions(UUID owner) {
        this.owner = owner;
    }

    public boolean hasPermission(Player player, Action action) {
        return player.getUUID().equals(owner);
    }
}
