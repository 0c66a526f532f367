package com.minecolonies.api.colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for MineColonies' colony manager: the colonies, and which one holds a position. */
public final class IColonyManager {
    private static final IColonyManager INSTANCE = new IColonyManager();
    private final List<IColony> colonies = new ArrayList<>();

    private IColonyManager() {
    }

    public static IColonyManager getInstance() {
        return INSTANCE;
    }

    public IColony createColony(ServerLevel world, BlockPos center, int radius, Player owner) {
        IColony colony = new IColony(colonies.size() + 1, world, center, radius, owner);
        colonies.add(colony);
        return colony;
    }

    public List<IColony> getColonies(Level level) {
        return colonies.stream().filter(colony -> colony.getWorld() == level).toList();
    }

    /** The colony in this level whose area holds the position, or null. */
    public IColony getIColony(Level level, BlockPos pos) {
        for (IColony colony : getColonies(level)) {
            if (colony.holds(pos)) {
                return colony;
            }
        }
        return null;
    }
}
