package net.mca;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for MCA's villager, registered as mca:male_villager and mca:female_villager. */
public final class McaVillager extends AgeableMob {

    private McaVillager(EntityType<McaVillager> type, Level level) {
        super(type, level);
    }

    /** Registers both villager types, as MCA does when it loads. */
    public static void register() {
        for (String gender : new String[] {"male", "female"}) {
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("mca", gender + "_villager"),
                    new EntityType<McaVillager>(McaVillager::new, "entity.mca." + gender + "_villager"));
        }
    }
}
