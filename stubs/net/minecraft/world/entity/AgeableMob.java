package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** Stand-in for the game's mob that grows up: a negative age is a baby. */
public abstract class AgeableMob extends Mob {
    private int age;

    protected AgeableMob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isBaby() {
        return age < 0;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
    }
}
