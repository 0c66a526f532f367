package net.minecraft.world.level;

/** Stand-in for the game's level; the client's level and the server's level differ by this flag. */
public class Level {
    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }
}
