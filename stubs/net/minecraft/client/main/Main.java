/*
 * Drives the game from typed commands. The constructor loads the mods once per JVM and adds the
 * server player to a fresh level; the client player, sharing its UUID, gets a client level, and
 * both start at 0,64,0. main passes each input line to command, which prints what happened. The
 * game's own Main instead parses launch options and starts the client.
 */
package net.minecraft.client.main;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.priredex.mcacolonycompat.ClientCompatEvents;
import com.priredex.mcacolonycompat.McaColonyCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import net.mca.McaVillager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Stand-in for the game and its mod loader: a singleplayer client with its integrated server, played
 * from commands on standard input, one a line.
 */
public final class Main {
    private static final String USAGE = "usage: colony X Y Z RADIUS | summon TYPE X Y Z [NAME] [baby] | citizen [NAME]"
            + " | tp X Y Z | use ID [plain] | click X Y | kill ID | list";
    private static boolean loaded;

    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer serverPlayer = new ServerPlayer(level);
    public final Player clientPlayer = new Player(new Level(true));

    /** A new world with the mod loaded, the player at 0,64,0 on both sides and no screen open. */
    public Main() {
        loadMods();
        clientPlayer.setUUID(serverPlayer.getUUID());
        teleport(0, 64, 0);
        level.addFreshEntity(serverPlayer);
        PacketDistributor.connect(serverPlayer);
        Minecraft.getInstance().setScreen(null);
    }

    /** Loads MCA, MineColonies and this mod as the loader does, once per JVM. */
    public static synchronized void loadMods() {
        if (loaded) {
            return;
        }
        loaded = true;
        McaVillager.register();
        AbstractEntityCitizen.register();
        IEventBus modBus = BusBuilder.builder().build();
        new McaColonyCompat(modBus);
        // A client with its integrated server, so client-side subscribers are registered too.
        if (Arrays.asList(ClientCompatEvents.class.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) {
            NeoForge.EVENT_BUS.register(ClientCompatEvents.class);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /**
     * Runs until standard input ends; a bad number or too few words prints the usage line, then
     * the next line is read. The game's main takes launch arguments instead of commands.
     */
    public static void main(String[] args) throws IOException {
        Main game = new Main();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                game.command(line.trim().split("\\s+"));
            } catch (NumberFormatException | IndexOutOfBoundsException wrong) {
                System.out.println(USAGE);
            }
        }
    }

    private void command(String[] words) {
        switch (words[0]) {
            case "colony" -> System.out.println("colony " + IColonyManager.getInstance().createColony(level, new BlockPos(
                    number(words[1]), number(words[2]), number(words[3])), number(words[4]), serverPlayer).getID() + " founded");
            case "summon" -> summon(words);
            case "citizen" -> citizen(words);
            case "tp" -> teleport(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "use" -> use(level.getEntity(number(words[1])), words.length < 3 || !words[2].equals("plain"));
            case "click" -> {
                if (Minecraft.getInstance().screen != null) {
                    Minecraft.getInstance().screen.mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                }
                draw();
            }
            case "kill" -> {
                if (level.getEntity(number(words[1])) instanceof LivingEntity living) {
                    living.kill();
                    System.out.println(words[1] + " died");
                } else {
                    System.out.println("no living entity " + words[1]);
                }
            }
            case "list" -> list();
            default -> System.out.println(USAGE);
        }
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    private void summon(String[] words) {
        ResourceLocation id = ResourceLocation.tryParse(words[1]);
        Entity created = id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? null : BuiltInRegistries.ENTITY_TYPE.get(id).create(level);
        if (!(created instanceof McaVillager villager)) {
            System.out.println(USAGE);
            return;
        }
        villager.moveTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0.0F, 0.0F);
        for (int i = 5; i < words.length; i++) {
            if (words[i].equals("baby")) {
                villager.setAge(-24000);
            } else {
                villager.setCustomName(Component.literal(words[i]));
            }
        }
        level.addFreshEntity(villager);
        System.out.println("summoned entity " + villager.getId());
    }

    private void citizen(String[] words) {
        IColony colony = IColonyManager.getInstance().getIColony(level, serverPlayer.blockPosition());
        if (colony == null) {
            System.out.println("no colony here");
            return;
        }
        ICitizenData data = colony.getCitizenManager().spawnOrCreateCivilian(null, level, new ArrayList<>(), true);
        if (words.length > 1) {
            data.setName(words[1]);
        }
        AbstractEntityCitizen citizen = data.getEntity().orElseThrow();
        System.out.println("citizen " + data.getId() + " is entity " + citizen.getId() + ", " + looks(citizen));
    }

    private void teleport(double x, double y, double z) {
        serverPlayer.teleportTo(x, y, z);
        clientPlayer.teleportTo(x, y, z);
    }

    /** A right-click on an entity: the client posts its events, then the server, as the game does. */
    private void use(Entity target, boolean sneaking) {
        if (target == null) {
            System.out.println("no such entity");
            return;
        }
        for (Player player : new Player[] {clientPlayer, serverPlayer}) {
            player.setShiftKeyDown(sneaking);
            PlayerInteractEvent event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, target));
            if (!event.isCanceled()) {
                event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target));
            }
            System.out.println((player == clientPlayer ? "client: " : "server: ")
                    + (event.isCanceled() ? "cancelled with " + event.getCancellationResult() : "not cancelled"));
        }
        draw();
    }

    private static void draw() {
        if (Minecraft.getInstance().screen == null) {
            System.out.println("no screen is open");
        } else {
            Minecraft.getInstance().screen.render(new GuiGraphics(), 0, 0, 0.0F);
        }
    }

    private void list() {
        for (Entity entity : level.getAllEntities()) {
            System.out.printf("%d %s \"%s\" at %.1f,%.1f,%.1f %s%s, %s: %s%n", entity.getId(),
                    BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), entity.getName().getString(),
                    entity.getX(), entity.getY(), entity.getZ(), entity instanceof AgeableMob mob && mob.isBaby() ? "baby" : "adult",
                    entity instanceof AbstractEntityCitizen citizen ? ", " + looks(citizen) : "",
                    McaColonyCompat.DATA_ROOT, entity.getPersistentData().getCompound(McaColonyCompat.DATA_ROOT).getAllKeys());
        }
        for (IColony colony : IColonyManager.getInstance().getColonies(level)) {
            System.out.println("colony " + colony.getID() + " at " + colony.getCenter() + ":");
            for (ICitizenData data : colony.getCitizenManager().getCitizens()) {
                System.out.println("  citizen " + data.getId() + " \"" + data.getName() + "\""
                        + data.getEntity().map(citizen -> ", entity " + citizen.getId()).orElse(""));
            }
        }
    }

    private static String looks(AbstractEntityCitizen citizen) {
        return (citizen.isFemale() ? "female" : "male") + ", texture " + citizen.getTexture();
    }
}
