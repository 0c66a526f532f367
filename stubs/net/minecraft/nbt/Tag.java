package net.minecraft.nbt;

/** Stand-in for the game's NBT tag: a compound or a single value. */
public interface Tag {
    int TAG_COMPOUND = 10;

    int getId();

    Tag copy();

    String getAsString();
}
