package net.minecraft.nbt;

/** Stand-in for the game's NBT tag: a compound or a single value. */
public interface Tag {
    int TAG_COMPOUND = 10;
    int TAG_ANY_NUMERIC = 99;

    int getId();

    Tag copy();

    String getAsString();
}
