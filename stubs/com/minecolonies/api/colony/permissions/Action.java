package com.minecolonies.api.colony.permissions;

/** Stand-in for MineColonies' actions in a colony that need a right. */
public enum Action {
    MANAGE_HUTS
}
