package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for MineColonies' citizen entity, type minecolonies:citizen: tied to its record and colony, with
 * a gender and a texture chosen at random and kept in its saved data.
 */
public class AbstractEntityCitizen extends LivingEntity {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("minecolonies", "citizen");
    private static final int TEXTURES = 16;

    private final ICitizenData citizenData;
    private final IColony colony;
    private boolean female = ThreadLocalRandom.current().nextBoolean();
    private int texture = ThreadLocalRandom.current().nextInt(TEXTURES);

    public AbstractEntityCitizen(Level level, ICitizenData citizenData, IColony colony) {
        super(BuiltInRegistries.ENTITY_TYPE.get(ID), level);
        this.citizenData = citizenData;
        this.colony = colony;
    }

    /** Registers the citizen's type, as MineColonies does when it loads; citizens come from their colony only. */
    public static void register() {
        BuiltInRegistries.ENTITY_TYPE.register(ID, new EntityType<>(null, "entity.minecolonies.citizen"));
    }

    public ICitizenData getCitizenData() {
        return citizenData;
    }

    public ColonyHandler getCitizenColonyHandler() {
        return () -> colony;
    }

    public boolean isFemale() {
        return female;
    }

    public int getTexture() {
        return texture;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Female", female);
        tag.putInt("Texture", texture);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        female = tag.getBoolean("Female");
        texture = tag.getInt("Texture");
    }

    public interface ColonyHandler {
        IColony getColony();
    }
}
