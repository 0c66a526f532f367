/*
 * Exercises the mod end to end through a new Main for each test, since JUnit builds a fresh
 * instance per test method. Villagers come from the mca entity types and colonists from a colony's
 * citizen manager. The player acts by posting sneak-click interaction events on the NeoForge bus
 * and by clicking the dialog the client opens. What the player would see is caught by redirecting
 * System.out, so assertions compare printed action-bar messages and draw calls. Each result is
 * checked in the level's entities, in the colony records and in the data kept under
 * McaColonyCompat.DATA_ROOT.
 */
package com.priredex.mcacolonycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Drives the mod as the stand-in game loads it: events on the game bus, clicks on the dialog. */
class McaColonyCompatTest {
    private final Main game = new Main();
    /**
     * Owned by the server player, so that player has rights here; its radius of 32 around 0,64,0
     * holds the villagers placed at 2,64,1.
     */
    private final IColony colony = IColonyManager.getInstance().createColony(game.level, new BlockPos(0, 64, 0), 32, game.serverPlayer);

    private AgeableMob villager(String gender, String name) {
        // The key is mca:<gender>_villager, so gender must be "male" or "female", the two types
        // McaVillager.register adds.
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("mca", gender + "_villager")).create(game.level);
        // A distinct position, yaw 90 and pitch 10, so hiresAnAdultVillagerInsideAColony can check
        // that the citizen keeps all five values.
        entity.moveTo(2, 64, 1, 90, 10);
        entity.setCustomName(Component.literal(name));
        game.level.addFreshEntity(entity);
        return (AgeableMob) entity;
    }

    private AbstractEntityCitizen colonist() {
        return colonist(colony);
    }

    private AbstractEntityCitizen colonist(IColony of) {
        // orElseThrow fails the test if the level refused the citizen; the citizen appears at the
        // colony centre.
        return of.getCitizenManager().spawnOrCreateCivilian(null, game.level, new ArrayList<>(), true).getEntity().orElseThrow();
    }

    private <T> List<T> all(Class<T> type) {
        // Scans every entity in the level, players included, so callers filter by a class that
        // excludes players.
        return game.level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static PlayerInteractEvent sneakClick(Player player, Entity target, boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        // Returns the posted event so callers can read its cancellation; the shift state stays on
        // the player afterwards.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, target));
    }

    /** What the player sees while the action runs: messages and drawn screens. */
    private static String seen(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once.
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a throwing action does not leave later output captured.
            System.setOut(out);
        }
        return bytes.toString();
    }

    private static String drawn() {
        // Throws NullPointerException when no screen is open.
        return seen(() -> Minecraft.getInstance().screen.render(new GuiGraphics(), 0, 0, 0.0F));
    }

    /** Opens the dialog on the client and presses its confirm button. */
    private String confirm(Entity target) {
        // Only the client player clicks here; the conversion follows from pressing the button.
        sneakClick(game.clientPlayer, target, true);
        // Only output from the button press is returned. The tests click 200,145 for confirm and
        // 200,170 for cancel.
        return seen(() -> Minecraft.getInstance().screen.mouseClicked(200, 145, 0));
    }

    @Test
    void hiresAnAdultVillagerInsideAColony() {
        AgeableMob villager = villager("female", "Alice");
        confirm(villager);

        // Confirming also closes the dialog.
        assertNull(Minecraft.getInstance().screen);
        assertFalse(all(AgeableMob.class).contains(villager));
        AbstractEntityCitizen citizen = all(AbstractEntityCitizen.class).get(0);
        assertEquals("Alice", citizen.getName().getString());
        assertEquals("Alice", colony.getCitizenManager().getCitizens().iterator().next().getName());
        // Equals the values set in villager(): 2, 64, 1, yaw 90, pitch 10.
        assertEquals(List.of(2.0, 64.0, 1.0, 90.0, 10.0), List.of(citizen.getX(), citizen.getY(), citizen.getZ(), (double) citizen.getYRot(), (double) citizen.getXRot()));
        CompoundTag kept = citizen.getPersistentData().getCompound(McaColonyCompat.DATA_ROOT);
        assertEquals(villager.getUUID(), kept.getUUID("OriginalMcaUUID"));
        assertEquals("mca:female_villager", kept.getString("OriginalMcaType"));
        // Only the key sets are compared, not the saved values.
        assertEquals(villager.saveWithoutId(new CompoundTag()).getAllKeys(), kept.getCompound("OriginalMcaData").getAllKeys());
    }

    @Test
    void sneakClickOpensOneDialogOnTheClientAndTheServerConsumesIt() {
        AgeableMob villager = villager("male", "Bob");
        AbstractEntityCitizen citizen = colonist();
        citizen.getCitizenData().setName("Carla");

        // A cancelled client event shows the mod took the click.
        assertTrue(sneakClick(game.clientPlayer, villager, true).isCanceled());
        ConversionScreen dialog = assertInstanceOf(ConversionScreen.class, Minecraft.getInstance().screen);
        String hire = drawn();
        assertTrue(hire.contains("\"Hire Resident\"") && hire.contains("\"Bob\""));
        // Every fill starting at 0,0, the background, must be printed before the first text, so
        // the background cannot cover the labels.
        assertTrue(hire.lastIndexOf("fill 0,0") < hire.indexOf("text"));
        // A sneak-click while a dialog is open keeps that same dialog rather than opening another.
        sneakClick(game.clientPlayer, citizen, true);
        assertSame(dialog, Minecraft.getInstance().screen);

        // Closed by hand so the next sneak-click can open the colonist's dialog.
        Minecraft.getInstance().setScreen(null);
        sneakClick(game.clientPlayer, citizen, true);
        String convert = drawn();
        assertTrue(convert.contains("\"Convert Colonist\"") && convert.contains("\"Carla\""));

        // On the server both event kinds are posted for each target, and each must be cancelled
        // with SUCCESS.
        for (Entity target : List.of(villager, citizen)) {
            PlayerInteractEvent specific = sneakClick(game.serverPlayer, target, true);
            PlayerInteractEvent plain = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(game.serverPlayer, target));
            assertEquals(List.of(true, InteractionResult.SUCCESS, true, InteractionResult.SUCCESS),
                    List.of(specific.isCanceled(), specific.getCancellationResult(), plain.isCanceled(), plain.getCancellationResult()));
        }
    }

    @Test
    void nothingHappensWithoutSneakingOrOnOtherEntities() {
        AgeableMob villager = villager("male", "Bob");
        for (Player player : List.of(game.clientPlayer, game.serverPlayer)) {
            // Neither a plain click nor a sneak-click on a player may cancel anything, on either
            // side.
            assertFalse(sneakClick(player, villager, false).isCanceled());
            assertFalse(sneakClick(player, new Player(game.level), true).isCanceled());
        }
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void cancelClosesTheDialogAndSendsNothing() {
        AgeableMob villager = villager("male", "Bob");
        sneakClick(game.clientPlayer, villager, true);
        // 200,170 is where the tests expect the cancel button.
        Minecraft.getInstance().screen.mouseClicked(200, 170, 0);

        assertNull(Minecraft.getInstance().screen);
        // The villager stays and no citizen appears, so nothing was converted.
        assertTrue(all(AgeableMob.class).contains(villager));
        assertTrue(all(AbstractEntityCitizen.class).isEmpty());
    }

    @Test
    void theServerRefusesGoneOrFarTargets() {
        AgeableMob gone = villager("male", "Bob");
        sneakClick(game.clientPlayer, gone, true);
        // Killed after the dialog opened, so the confirm reaches a target that no longer exists.
        gone.kill();
        assertEquals("[action bar] That person is no longer here.", seen(() -> Minecraft.getInstance().screen.mouseClicked(200, 145, 0)).trim());

        AgeableMob far = villager("male", "Dan");
        // Only the server player moves, to 8.1 blocks from Dan at 2,64,1; the client player stays
        // at 0,64,0, so the dialog still opens.
        game.serverPlayer.teleportTo(2, 64, 9.1);
        assertEquals("[action bar] You are too far away.", confirm(far).trim());
        assertTrue(all(AbstractEntityCitizen.class).isEmpty());
    }

    @Test
    void hiringRefusesChildrenAndPlayersOutsideAColony() {
        AgeableMob child = villager("female", "Eve");
        // A negative age makes an AgeableMob a baby.
        child.setAge(-24000);
        assertEquals("[action bar] Children cannot be hired.", confirm(child).trim());

        AgeableMob adult = villager("female", "Fay");
        // x 40 lies outside the colony's 32-block radius around x 0, so neither Fay nor the player
        // stands in a colony.
        adult.teleportTo(40, 64, 0);
        game.serverPlayer.teleportTo(40, 64, 2);
        assertEquals("[action bar] You must be inside a colony to hire them.", confirm(adult).trim());
        // Both Eve and Fay remain and no record was added.
        assertEquals(2, all(AgeableMob.class).size());
        assertTrue(colony.getCitizenManager().getCitizens().isEmpty());
    }

    @Test
    void playersWithoutRightsInAColonyChangeNothing() {
        // A second colony at x 100 with radius 8, founded by another player, so the server player
        // has no rights in it.
        IColony foreign = IColonyManager.getInstance().createColony(game.level, new BlockPos(100, 64, 0), 8, new Player(game.level));
        AgeableMob stranger = villager("male", "Gus");
        stranger.teleportTo(100, 64, 1);
        game.serverPlayer.teleportTo(100, 64, 2);
        assertEquals("[action bar] You have no rights in this colony.", confirm(stranger).trim());
        // Spawned in the foreign colony; after the refused confirm it must still be that colony's
        // only record.
        AbstractEntityCitizen theirs = colonist(foreign);
        assertEquals("[action bar] You have no rights in this colony.", confirm(theirs).trim());
        assertEquals(List.of(theirs.getCitizenData()), List.copyOf(foreign.getCitizenManager().getCitizens()));
    }

    @Test
    void convertsColonistsIntoAdultResidentsOfTheirGender() {
        for (boolean female : new boolean[] {true, false}) {
            AbstractEntityCitizen citizen = colonist();
            // Gender is random per spawn, so colonists are killed and respawned until one matches.
            while (citizen.isFemale() != female) {
                citizen.kill();
                citizen = colonist();
            }
            confirm(citizen);

            assertTrue(all(AbstractEntityCitizen.class).isEmpty() && colony.getCitizenManager().getCitizens().isEmpty());
            AgeableMob resident = all(AgeableMob.class).get(0);
            // Discarded so the next iteration's get(0) finds only the new resident.
            resident.discard();
            assertFalse(resident.isBaby());
            assertEquals(female ? "mca:female_villager" : "mca:male_villager", BuiltInRegistries.ENTITY_TYPE.getKey(resident.getType()).toString());
            CompoundTag kept = resident.getPersistentData().getCompound(McaColonyCompat.DATA_ROOT);
            assertEquals("minecolonies:citizen", kept.getString("OriginalMineColoniesEntityType"));
            // The citizen's texture number is kept in the saved appearance.
            assertEquals(citizen.getTexture(), kept.getCompound("OriginalMineColoniesAppearance").getInt("Texture"));
        }
    }

    @Test
    void roundTripsGiveThePersonBack() {
        AgeableMob villager = villager("male", "Bob");
        confirm(villager);
        // Hire Bob, then convert the new citizen straight back.
        confirm(all(AbstractEntityCitizen.class).get(0));
        // The resident gets Bob's original UUID back.
        assertEquals(villager.getUUID(), all(AgeableMob.class).get(0).getUUID());

        AbstractEntityCitizen citizen = colonist();
        confirm(citizen);
        AgeableMob resident = all(AgeableMob.class).stream().filter(mob -> mob.getUUID() != villager.getUUID()).findFirst().orElseThrow();
        confirm(resident);
        AbstractEntityCitizen back = all(AbstractEntityCitizen.class).get(0);
        // Gender and texture survive a colonist-to-resident-to-colonist round trip.
        assertEquals(List.of(citizen.isFemale(), citizen.getTexture()), List.of(back.isFemale(), back.getTexture()));
    }

    @Test
    void deadCitizensLeaveTheColonyRecords() {
        AbstractEntityCitizen dying = colonist();
        AbstractEntityCitizen dead = colonist();
        AbstractEntityCitizen unloaded = colonist();

        // Three ends are tried: a death event, zero health then removal, and a plain removal as on
        // unloading.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(dying));
        dead.setHealth(0.0F);
        dead.discard();
        unloaded.discard();

        // Only the unloaded citizen keeps its record.
        assertEquals(List.of(unloaded.getCitizenData()), List.copyOf(colony.getCitizenManager().getCitizens()));
    }
}
