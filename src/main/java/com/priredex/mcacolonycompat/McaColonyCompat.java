/*
 * Converts people in both directions between MCA villagers (the mca:male_villager and
 * mca:female_villager entity types) and MineColonies citizens, on the server, whenever
 * handleConversionRequest is called with a player and an entity id. Hiring stores the villager's
 * full NBT under the "MCAColonyCompat" compound in the new citizen's persistent data, so releasing
 * that citizen can reload the same villager. Releasing stores the colonist's appearance-like NBT
 * keys on the villager, so a later rehire can merge them back into a fresh citizen. Sneak-clicks
 * on either kind of entity are cancelled. Death and level-leave handlers remove dead citizens from
 * colony data, and the static removingCitizen flag makes them skip citizens this class is removing
 * itself.
 */
package com.priredex.mcacolonycompat;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.permissions.Action;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;

/**
 * The mod entry point registered under MOD_ID. All conversion logic is static, so the instance
 * only exists to hold the event listeners.
 */
@Mod(McaColonyCompat.MOD_ID)
public final class McaColonyCompat {
    public static final String MOD_ID = "mca_colony_compat";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registry ids of the only two types isMcaVillager accepts. They also serve as fallback types
     * when a stored or detected type is not registered.
     */
    private static final ResourceLocation MCA_MALE =
            ResourceLocation.fromNamespaceAndPath("mca", "male_villager");

    private static final ResourceLocation MCA_FEMALE =
            ResourceLocation.fromNamespaceAndPath("mca", "female_villager");

    /**
     * Name of the compound kept in each converted entity's persistent data. Both directions read
     * and write all of their bookkeeping under this one key, and the data is saved together with
     * the entity.
     */
    public static final String DATA_ROOT = "MCAColonyCompat";

    /**
     * This key and the next three are written when an MCA villager is hired: its UUID, name, full
     * NBT and type id. restoreOriginalMcaVillager reads them back when the citizen is released.
     */
    private static final String DATA_ORIGINAL_UUID = "OriginalMcaUUID";

    private static final String DATA_ORIGINAL_NAME = "OriginalMcaName";

    private static final String DATA_ORIGINAL_NBT = "OriginalMcaData";

    private static final String DATA_ORIGINAL_TYPE = "OriginalMcaType";

    /**
     * This key and the next two are written when a colonist becomes an MCA villager: its filtered
     * appearance tags, its entity type id, and a flag marking that the chain began as a colonist.
     * convertMcaToColonist copies them forward, so repeated round trips keep them.
     */
    private static final String DATA_MC_APPEARANCE = "OriginalMineColoniesAppearance";

    private static final String DATA_MC_ENTITY_TYPE = "OriginalMineColoniesEntityType";

    private static final String DATA_STARTED_AS_COLONIST = "StartedAsMineColoniesCitizen";

    /**
     * True only while this class is inside a removeCivilian call; onCitizenDeath and
     * onCitizenLeave return early while it is set. Every place that sets it clears it again in a
     * finally block.
     */
    private static boolean removingCitizen = false;

    public McaColonyCompat(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(this);

        modEventBus.addListener(CompatNetworking::registerPayloads);

        LOGGER.info("MCA Colony Integration loaded");
    }

    /**
     * On the server, a sneak right-click on an MCA villager or a colonist is cancelled with
     * SUCCESS, so the target's own interaction does not run. The conversion itself happens only
     * through handleConversionRequest.
     */
    @SubscribeEvent
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        Player player = event.getEntity();

        if (!player.isShiftKeyDown()) {
            return;
        }

        Entity target = event.getTarget();

        // Consume sneak-interactions with convertible entities.
        if (isMcaVillager(target) || target instanceof AbstractEntityCitizen) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Uses the same checks as the specific-interaction handler, so a sneak click is consumed
     * whichever of the two interaction events fires.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        Player player = event.getEntity();

        if (!player.isShiftKeyDown()) {
            return;
        }

        Entity target = event.getTarget();

        if (isMcaVillager(target) || target instanceof AbstractEntityCitizen) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Looks the id up in the player's current level and refuses targets that are gone or more than
     * 8 blocks away. The check compares squared distance with 64: a target 9 blocks away gives 81
     * and is refused. The method then dispatches on the entity kind, and other entities are
     * ignored without a message.
     */
    public static void handleConversionRequest(ServerPlayer player, int entityId) {
        ServerLevel level = player.serverLevel();
        Entity target = level.getEntity(entityId);

        if (target == null) {
            player.displayClientMessage(
                    Component.literal("That person is no longer here."),
                    true
            );
            return;
        }

        if (player.distanceToSqr(target) > 64.0D) {
            player.displayClientMessage(
                    Component.literal("You are too far away."),
                    true
            );
            return;
        }

        // MCA -> MineColonies
        if (isMcaVillager(target)) {
            convertMcaToColonist(player, level, target);
            return;
        }

        // MineColonies -> MCA
        if (target instanceof AbstractEntityCitizen citizen) {
            convertColonistToMca(player, level, citizen);
        }
    }

    // ---------------------------------------------------------------------
    // MCA villager -> MineColonies colonist
    // ---------------------------------------------------------------------

    private static void convertMcaToColonist(
            ServerPlayer player,
            ServerLevel level,
            Entity mca
    ) {
        // Children are refused.
        if (mca instanceof AgeableMob ageable && ageable.isBaby()) {
            player.displayClientMessage(
                    Component.literal("Children cannot be hired."),
                    true
            );
            return;
        }

        // The colony is looked up at the player's position, not the villager's, so the player must
        // stand inside the colony to hire.
        IColony colony = IColonyManager.getInstance().getIColony(
                level,
                player.blockPosition()
        );

        if (colony == null) {
            player.displayClientMessage(
                    Component.literal("You must be inside a colony to hire them."),
                    true
            );
            return;
        }

        // MANAGE_HUTS is the permission checked both for hiring and for releasing.
        if (!colony.getPermissions().hasPermission(player, Action.MANAGE_HUTS)) {
            player.displayClientMessage(
                    Component.literal("You have no rights in this colony."),
                    true
            );
            return;
        }

        String name = mca.getName().getString();

        UUID originalUuid = mca.getUUID();

        ResourceLocation originalType = BuiltInRegistries.ENTITY_TYPE.getKey(mca.getType());

        // The villager's full state is captured before anything is created, so a save failure
        // aborts with nothing changed.
        CompoundTag savedMca = new CompoundTag();

        try {
            mca.saveWithoutId(savedMca);
        } catch (Throwable throwable) {
            LOGGER.error("Failed saving MCA villager {}.", name, throwable);

            player.displayClientMessage(
                    Component.literal("Could not preserve this MCA villager."),
                    false
            );
            return;
        }

        // A villager that was once a colonist carries its earlier appearance, entity type and
        // start flag here. They are read now so that this hire can restore them and pass them on.
        CompoundTag oldRoot =
                mca.getPersistentData().contains(DATA_ROOT)
                        ? mca.getPersistentData().getCompound(DATA_ROOT)
                        : null;

        CompoundTag savedColonistAppearance = null;

        // An empty string means no recorded type; it is never written into the new compound.
        String originalColonistEntityType = "";

        boolean startedAsColonist = false;

        if (oldRoot != null) {
            if (oldRoot.contains(DATA_MC_APPEARANCE)) {
                savedColonistAppearance =
                        oldRoot.getCompound(DATA_MC_APPEARANCE).copy();
            }

            if (oldRoot.contains(DATA_MC_ENTITY_TYPE)) {
                originalColonistEntityType =
                        oldRoot.getString(DATA_MC_ENTITY_TYPE);
            }

            startedAsColonist =
                    oldRoot.getBoolean(DATA_STARTED_AS_COLONIST);
        }

        // Position and facing are read before spawning, because the villager is moved onto the new
        // citizen later.
        double x = mca.getX();
        double y = mca.getY();
        double z = mca.getZ();
        float yaw = mca.getYRot();
        float pitch = mca.getXRot();

        ICitizenData newCitizen;

        // Creates the citizen record and its entity in the colony. If this throws or returns null,
        // the villager has not been touched yet, so returning simply leaves it in place.
        try {
            newCitizen = colony.getCitizenManager().spawnOrCreateCivilian(
                    null,
                    colony.getWorld(),
                    new ArrayList<>(),
                    true
            );
        } catch (Throwable throwable) {
            LOGGER.error("Failed creating MineColonies citizen.", throwable);
            player.displayClientMessage(
                    Component.literal("The colony could not hire this villager."),
                    false
            );
            return;
        }

        if (newCitizen == null) {
            player.displayClientMessage(
                    Component.literal("The colony could not create a worker."),
                    false
            );
            return;
        }

        // A naming failure is only logged; the custom name set on the entity below still shows the
        // name.
        try {
            newCitizen.setName(name);
        } catch (Throwable throwable) {
            LOGGER.warn("Could not assign MineColonies name {}.", name, throwable);
        }

        Optional<AbstractEntityCitizen> optionalEntity = newCitizen.getEntity();

        // Without an entity, the new record is removed again, so the colony does not keep a
        // citizen that has no body.
        if (optionalEntity.isEmpty()) {
            cleanupPartiallyCreatedCitizen(colony, newCitizen);

            player.displayClientMessage(
                    Component.literal("The worker entity could not be created."),
                    false
            );
            return;
        }

        AbstractEntityCitizen citizenEntity = optionalEntity.get();

        // The citizen takes the villager's exact position and facing, with no leftover motion.
        citizenEntity.teleportTo(x, y, z);
        citizenEntity.setYRot(yaw);
        citizenEntity.setXRot(pitch);
        citizenEntity.setDeltaMovement(0.0D, 0.0D, 0.0D);
        citizenEntity.setCustomName(Component.literal(name));
        citizenEntity.setCustomNameVisible(false);

        // Put back the appearance/gender/texture fields that MineColonies originally had.
        // This happens only when the villager originally came from MineColonies.
        if (startedAsColonist && savedColonistAppearance != null) {
            // The NBT reload can change name fields, so the custom name and the record name are
            // set again afterwards. This way the villager's name is the one that sticks.
            applyMineColoniesAppearance(citizenEntity, savedColonistAppearance);

            citizenEntity.setCustomName(Component.literal(name));
            citizenEntity.setCustomNameVisible(false);

            try {
                newCitizen.setName(name);
            } catch (Throwable ignored) {
            }

            LOGGER.info("Restored MineColonies appearance for {}.", name);
        }

        // This fresh compound replaces any earlier DATA_ROOT on the citizen. Earlier colonist
        // fields are carried over only when stored appearance existed, and in that case the
        // started-as-colonist flag is written as true.
        CompoundTag compat = new CompoundTag();
        compat.putUUID(DATA_ORIGINAL_UUID, originalUuid);
        compat.putString(DATA_ORIGINAL_NAME, name);
        compat.putString(DATA_ORIGINAL_TYPE, originalType.toString());
        // A copy is stored so that later changes to savedMca cannot reach the citizen's data.
        compat.put(DATA_ORIGINAL_NBT, savedMca.copy());

        if (savedColonistAppearance != null) {
            compat.put(DATA_MC_APPEARANCE, savedColonistAppearance.copy());
            compat.putBoolean(DATA_STARTED_AS_COLONIST, true);

            if (originalColonistEntityType != null && !originalColonistEntityType.isBlank()) {
                compat.putString(DATA_MC_ENTITY_TYPE, originalColonistEntityType);
            }
        }

        citizenEntity.getPersistentData().put(DATA_ROOT, compat);

        // Only remove the MCA entity after everything else succeeded.
        mca.discard();

        LOGGER.info(
                "Hired MCA villager {} ({}) as MineColonies citizen {}.",
                name,
                originalUuid,
                newCitizen.getId()
        );
    }

    // ---------------------------------------------------------------------
    // MineColonies colonist -> MCA villager
    // ---------------------------------------------------------------------

    private static void convertColonistToMca(
            ServerPlayer player,
            ServerLevel level,
            AbstractEntityCitizen citizen
    ) {
        // Both the citizen record and its colony are required, because the record is removed from
        // that colony at the end.
        ICitizenData citizenData = citizen.getCitizenData();
        IColony colony = citizen.getCitizenColonyHandler().getColony();

        if (citizenData == null || colony == null) {
            player.displayClientMessage(
                    Component.literal("This colonist is not properly attached to a colony."),
                    false
            );
            return;
        }

        if (!colony.getPermissions().hasPermission(player, Action.MANAGE_HUTS)) {
            player.displayClientMessage(
                    Component.literal("You have no rights in this colony."),
                    true
            );
            return;
        }

        String colonistName = getCitizenName(citizen, citizenData);

        // The colonist's full NBT has two uses: its appearance subset is kept for a later rehire,
        // and it supplies the gender when a fresh villager has to be made.
        CompoundTag colonistEntityNbt = new CompoundTag();

        try {
            citizen.saveWithoutId(colonistEntityNbt);
        } catch (Throwable throwable) {
            LOGGER.error("Failed saving MineColonies appearance for {}.", colonistName, throwable);

            player.displayClientMessage(
                    Component.literal("Could not preserve this colonist's appearance."),
                    false
            );
            return;
        }

        CompoundTag appearanceData = extractMineColoniesAppearance(colonistEntityNbt);

        ResourceLocation colonistType = BuiltInRegistries.ENTITY_TYPE.getKey(citizen.getType());

        double x = citizen.getX();
        double y = citizen.getY();
        double z = citizen.getZ();

        float yaw = citizen.getYRot();
        float pitch = citizen.getXRot();

        CompoundTag persistent = citizen.getPersistentData();

        Entity restored;

        // A colonist that was hired from an MCA villager, and still has that villager's NBT, gets
        // the same villager back. Any other colonist becomes a new villager whose gender is
        // detected or, failing that, random.
        if (persistent.contains(DATA_ROOT)) {
            CompoundTag existingCompat = persistent.getCompound(DATA_ROOT);

            if (existingCompat.contains(DATA_ORIGINAL_NBT)) {
                restored = restoreOriginalMcaVillager(
                        level,
                        existingCompat,
                        x,
                        y,
                        z,
                        yaw,
                        pitch
                );
            } else {
                restored = createFreshMcaVillager(
                        level,
                        colonistEntityNbt,
                        x,
                        y,
                        z,
                        yaw,
                        pitch
                );
            }
        } else {
            restored = createFreshMcaVillager(
                    level,
                    colonistEntityNbt,
                    x,
                    y,
                    z,
                    yaw,
                    pitch
            );
        }

        // A null result means nothing was spawned and the colonist is untouched.
        if (restored == null) {
            player.displayClientMessage(
                    Component.literal("Could not create the MCA resident."),
                    false
            );
            return;
        }

        // The colonist's current name wins over the name stored with the villager, so a rename
        // made while the colonist worked is kept.
        restored.setCustomName(Component.literal(colonistName));
        restored.setCustomNameVisible(false);

        // Any DATA_ROOT loaded along with a restored villager is copied and extended rather than
        // replaced, so its earlier fields remain.
        CompoundTag compat =
                restored.getPersistentData().contains(DATA_ROOT)
                        ? restored.getPersistentData().getCompound(DATA_ROOT).copy()
                        : new CompoundTag();

        compat.putBoolean(DATA_STARTED_AS_COLONIST, true);
        compat.put(DATA_MC_APPEARANCE, appearanceData.copy());

        if (colonistType != null) {
            compat.putString(DATA_MC_ENTITY_TYPE, colonistType.toString());
        }

        restored.getPersistentData().put(DATA_ROOT, compat);

        // The villager is spawned before the citizen record is removed. If spawning fails, the
        // colonist stays exactly as it was.
        if (!level.addFreshEntity(restored)) {
            player.displayClientMessage(
                    Component.literal("Could not spawn the MCA resident."),
                    false
            );
            return;
        }

        // If removing the record fails, the newly spawned villager is discarded again, so the
        // person is not duplicated.
        try {
            removingCitizen = true;
            colony.getCitizenManager().removeCivilian(citizenData);
        } catch (Throwable throwable) {
            LOGGER.error("Failed removing converted MineColonies citizen {}.", colonistName, throwable);

            restored.discard();

            player.displayClientMessage(
                    Component.literal("Could not remove the old colony citizen record."),
                    false
            );
            return;
        } finally {
            removingCitizen = false;
        }

        // Remove the old colonist entity after data has successfully moved.
        citizen.discard();

        LOGGER.info(
                "Converted MineColonies citizen {} ({}) into MCA resident {}.",
                colonistName,
                citizenData.getId(),
                restored.getUUID()
        );
    }

    // ---------------------------------------------------------------------
    // MCA creation / restoration
    // ---------------------------------------------------------------------

    private static Entity createFreshMcaVillager(
            ServerLevel level,
            CompoundTag colonistNbt,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
        // The gender is taken from the colonist's NBT when it can be detected; otherwise it is a
        // coin flip. If the chosen type is not registered, the male type and then the female type
        // are tried. The method returns null when neither is registered.
        Boolean female = detectFemaleFromMineColonies(colonistNbt);

        ResourceLocation id;

        if (female != null) {
            id = female ? MCA_FEMALE : MCA_MALE;

            LOGGER.info(
                    "Detected MineColonies gender as {}.",
                    female ? "female" : "male"
            );
        } else {
            id = level.random.nextBoolean() ? MCA_MALE : MCA_FEMALE;

            LOGGER.debug("Could not detect MineColonies gender; using random MCA gender.");
        }

        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(MCA_MALE)) {
                id = MCA_MALE;
            } else if (BuiltInRegistries.ENTITY_TYPE.containsKey(MCA_FEMALE)) {
                id = MCA_FEMALE;
            } else {
                return null;
            }
        }

        EntityType<?> type =
                BuiltInRegistries.ENTITY_TYPE.get(id);

        // create can return null, and the caller reports that as a failed conversion.
        Entity entity = type.create(level);

        if (entity == null) {
            return null;
        }

        // The entity is positioned first, because the difficulty passed to finalizeSpawn is read
        // at its block position.
        entity.moveTo(x, y, z, yaw, pitch);

        if (entity instanceof Mob mob) {
            // COMMAND spawn type, with no extra spawn data, lets the mob run its normal initial
            // setup.
            mob.finalizeSpawn(
                    level,
                    level.getCurrentDifficultyAt(entity.blockPosition()),
                    MobSpawnType.COMMAND,
                    null
            );
        }

        // Age 0 makes the new villager an adult, in line with children being refused for hire.
        if (entity instanceof AgeableMob ageable) {
            ageable.setAge(0);
        }

        entity.setNoGravity(false);
        entity.setInvulnerable(false);

        return entity;
    }

    private static Entity restoreOriginalMcaVillager(
            ServerLevel level,
            CompoundTag compat,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
        // Rebuilds the hired villager from its saved NBT. A missing stored UUID is replaced by a
        // random one. A missing, unparsable or unregistered stored type falls back to a random MCA
        // gender.
        CompoundTag savedMca = compat.getCompound(DATA_ORIGINAL_NBT).copy();

        UUID originalUuid = compat.hasUUID(DATA_ORIGINAL_UUID)
                ? compat.getUUID(DATA_ORIGINAL_UUID)
                : UUID.randomUUID();

        String originalName = compat.getString(DATA_ORIGINAL_NAME);

        ResourceLocation typeId = null;

        if (compat.contains(DATA_ORIGINAL_TYPE)) {
            typeId = ResourceLocation.tryParse(compat.getString(DATA_ORIGINAL_TYPE));
        }

        if (typeId == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)) {
            typeId = level.random.nextBoolean() ? MCA_MALE : MCA_FEMALE;
        }

        EntityType<?> type =
                BuiltInRegistries.ENTITY_TYPE.get(typeId);

        Entity restored = type.create(level);

        if (restored == null) {
            return null;
        }

        try {
            // A load failure returns null, so the caller reports the failure and keeps the
            // colonist.
            restored.load(savedMca);
        } catch (Throwable throwable) {
            LOGGER.error("Failed loading stored MCA NBT for {}.", originalName, throwable);
            return null;
        }

        // The UUID is set after load so that the stored original id is the one the villager ends
        // up with.
        restored.setUUID(originalUuid);

        if (originalName != null && !originalName.isBlank()) {
            restored.setCustomName(Component.literal(originalName));
            restored.setCustomNameVisible(false);
        }

        // The position comes from the colonist and overrides the one inside the saved NBT.
        restored.moveTo(x, y, z, yaw, pitch);

        restored.setNoGravity(false);

        return restored;
    }

    // ---------------------------------------------------------------------
    // MineColonies appearance copying
    // ---------------------------------------------------------------------

    private static CompoundTag extractMineColoniesAppearance(CompoundTag source) {
        // First copies every top-level key whose lowercased name passes isAppearanceKey. It then
        // recurses into each nested compound and stores any non-empty result under the same key. A
        // matching key whose value is a compound is first copied whole and then replaced by its
        // filtered subset: a key "Model" holding {Id, Texture} ends up as {Texture}, while one
        // with no matching subkeys stays whole. Lists are not searched.
        CompoundTag result = new CompoundTag();

        Set<String> keys = source.getAllKeys();

        for (String key : keys) {
            String lower = key.toLowerCase(Locale.ROOT);

            if (isAppearanceKey(lower)) {
                Tag tag = source.get(key);

                if (tag != null) {
                    result.put(key, tag.copy());
                }
            }
        }

        // Also search nested compounds recursively.
        for (String key : keys) {
            Tag tag = source.get(key);

            if (tag instanceof CompoundTag nested) {
                CompoundTag nestedAppearance = extractMineColoniesAppearance(nested);

                if (!nestedAppearance.isEmpty()) {
                    result.put(key, nestedAppearance);
                }
            }
        }

        LOGGER.debug("Saved MineColonies appearance keys: {}", result.getAllKeys());

        return result;
    }

    /**
     * Saves the citizen's current NBT, overlays the stored appearance on it, and loads the result
     * back. If the save fails, the citizen is left unchanged.
     */
    private static void applyMineColoniesAppearance(
            AbstractEntityCitizen citizen,
            CompoundTag appearance
    ) {
        CompoundTag current = new CompoundTag();

        try {
            citizen.saveWithoutId(current);
        } catch (Throwable throwable) {
            LOGGER.error("Could not read newly-created citizen NBT.", throwable);
            return;
        }

        mergeAppearanceTags(current, appearance);

        try {
            citizen.load(current);
        } catch (Throwable throwable) {
            LOGGER.error("Could not restore MineColonies appearance.", throwable);
        }
    }

    /**
     * Merges appearance into destination recursively. A compound is merged key by key into the
     * destination's compound under the same key, or into a new one if there is none. Any other tag
     * replaces the destination value with a copy. Keys present only in destination are kept.
     */
    private static void mergeAppearanceTags(
            CompoundTag destination,
            CompoundTag appearance
    ) {
        for (String key : appearance.getAllKeys()) {
            Tag sourceTag = appearance.get(key);

            if (sourceTag == null) {
                continue;
            }

            if (sourceTag instanceof CompoundTag sourceCompound) {
                CompoundTag destinationCompound =
                        destination.contains(key, Tag.TAG_COMPOUND)
                                ? destination.getCompound(key)
                                : new CompoundTag();

                mergeAppearanceTags(destinationCompound, sourceCompound);

                destination.put(key, destinationCompound);
            } else {
                destination.put(key, sourceTag.copy());
            }
        }
    }

    /**
     * Expects an already lowercased key and matches substrings, so any key containing "female"
     * also matches "male".
     */
    private static boolean isAppearanceKey(String key) {
        return key.contains("texture")
                || key.contains("skin")
                || key.contains("model")
                || key.contains("gender")
                || key.contains("female")
                || key.contains("male")
                || key.contains("style")
                || key.contains("hair")
                || key.contains("face")
                || key.contains("body")
                || key.contains("render")
                || key.contains("variant")
                || key.contains("appearance");
    }

    /**
     * Returns the first verdict found, in the tag's own key order, and searches nested compounds
     * depth-first; null means undecided. A numeric key containing "female" is read as a boolean,
     * where non-zero means true. A key containing "gender", or a key equal to "sex", is judged by
     * its string form: "female", "f" or "1" give true, and then "male", "m" or "0" give false. The
     * female test has to come first, because "female" contains "male".
     */
    private static Boolean detectFemaleFromMineColonies(CompoundTag source) {
        for (String key : source.getAllKeys()) {
            String lower = key.toLowerCase(Locale.ROOT);

            Tag tag = source.get(key);

            if (lower.contains("female") && source.contains(key, Tag.TAG_ANY_NUMERIC)) {
                try {
                    return source.getBoolean(key);
                } catch (Throwable ignored) {
                }
            }

            if (lower.contains("gender") || lower.equals("sex")) {
                String value = tag == null ? "" : tag.getAsString().toLowerCase(Locale.ROOT);

                if (value.contains("female") || value.equals("f") || value.equals("1")) {
                    return true;
                }

                if (value.contains("male") || value.equals("m") || value.equals("0")) {
                    return false;
                }
            }

            if (tag instanceof CompoundTag nested) {
                Boolean result = detectFemaleFromMineColonies(nested);

                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    public static String getCitizenName(
            AbstractEntityCitizen citizen,
            ICitizenData citizenData
    ) {
        // Uses the citizen record's name first and the entity's display name second. Blank values
        // and the raw key "entity.minecolonies.citizen" are skipped, and "Colonist" is the last
        // fallback.
        if (citizenData != null) {
            String name = citizenData.getName();

            if (name != null
                    && !name.isBlank()
                    && !name.equals("entity.minecolonies.citizen")) {
                return name;
            }
        }

        String entityName = citizen.getName().getString();

        if (entityName != null
                && !entityName.isBlank()
                && !entityName.equals("entity.minecolonies.citizen")) {
            return entityName;
        }

        return "Colonist";
    }

    /**
     * Matches the registry id exactly against the two MCA types; no other villager type counts.
     */
    public static boolean isMcaVillager(Entity entity) {
        ResourceLocation id =
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());

        return MCA_MALE.equals(id)
                || MCA_FEMALE.equals(id);
    }

    /**
     * Removes a citizen record while the guard flag is set. Errors are only logged, because the
     * caller is already reporting a failure.
     */
    private static void cleanupPartiallyCreatedCitizen(
            IColony colony,
            ICitizenData citizen
    ) {
        try {
            removingCitizen = true;
            colony.getCitizenManager().removeCivilian(citizen);
        } catch (Throwable throwable) {
            LOGGER.error("Failed cleaning partially-created citizen.", throwable);
        } finally {
            removingCitizen = false;
        }
    }

    // ---------------------------------------------------------------------
    // MineColonies death/removal
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public void onCitizenDeath(LivingDeathEvent event) {
        // Removes a dying citizen's record from its colony, unless this class is itself in the
        // middle of a removal.
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof AbstractEntityCitizen citizen)) {
            return;
        }

        if (removingCitizen) {
            return;
        }

        ICitizenData citizenData = citizen.getCitizenData();

        IColony colony = citizen.getCitizenColonyHandler().getColony();

        if (citizenData == null || colony == null) {
            return;
        }

        try {
            removingCitizen = true;

            colony.getCitizenManager().removeCivilian(citizenData);

            LOGGER.info(
                    "Removed dead citizen {} ({}) from colony data.",
                    getCitizenName(citizen, citizenData),
                    citizenData.getId()
            );
        } catch (Throwable throwable) {
            LOGGER.error("Failed removing dead MineColonies citizen.", throwable);
        } finally {
            removingCitizen = false;
        }
    }

    /**
     * Removes the record of a citizen that leaves the level while dead. A citizen that leaves
     * alive returns early, which includes the discard at the end of convertColonistToMca.
     */
    @SubscribeEvent
    public void onCitizenLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof AbstractEntityCitizen citizen)) {
            return;
        }

        // Only citizens that leave the level dead are cleaned up; isAlive is false for any removal.
        if (!citizen.isDeadOrDying()) {
            return;
        }

        if (removingCitizen) {
            return;
        }

        ICitizenData citizenData = citizen.getCitizenData();

        IColony colony = citizen.getCitizenColonyHandler().getColony();

        if (citizenData == null || colony == null) {
            return;
        }

        try {
            removingCitizen = true;

            colony.getCitizenManager().removeCivilian(citizenData);
        } catch (Throwable throwable) {
            LOGGER.error("Failed cleaning dead MineColonies citizen.", throwable);
        } finally {
            removingCitizen = false;
        }
    }
}
