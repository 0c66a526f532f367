package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

/** Stand-in for the game's entity type: a factory and the translation key of unnamed entities. */
public final class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final String descriptionId;

    /** A null factory makes a type that cannot be created on demand, like the player's. */
    public EntityType(BiFunction<EntityType<T>, Level, T> factory, String descriptionId) {
        this.factory = factory;
        this.descriptionId = descriptionId;
    }

    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
