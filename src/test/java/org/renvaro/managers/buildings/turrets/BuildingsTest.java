package org.renvaro.managers.buildings.turrets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.main.Kingdoms;

import standin.server.StandInServer;

/**
 * The buildings from the start: the nexus, turrets, upgrades, limits and siege cannons.
 */
class BuildingsTest {
    @TempDir
    Path folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;
    private Player alex;
    private World world;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        alex = server.join("alex");
        world = alex.getWorld();
        server.dispatchCommand(alex, "k create Rome");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    private static void onMain(Runnable work) throws Exception {
        CompletableFuture.runAsync(work, task -> Bukkit.getScheduler().runTask(Kingdoms.get(), task)).get();
    }

    private void call(Event event) throws Exception {
        onMain(() -> Bukkit.getPluginManager().callEvent(event));
    }

    /** The player right-clicks the top of the stone block at x, 63, z with the item. */
    private void clickGround(Player player, ItemStack item, int x, int z) throws Exception {
        Block ground = world.getBlockAt(x, 63, z);
        ground.setType(Material.STONE);
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, ground, BlockFace.UP));
    }

    private String title(Player player) {
        return player.getOpenInventory().getTitle().replaceAll("§.", "");
    }

    @Test
    void nexusIsPlacedMovedAndOpensItsMenu() throws Exception {
        assertTrue(Files.exists(folder.resolve("plugins/Kingdoms/structures/nexus.yml")));
        Kingdom rome = Kingdom.getKingdom("Rome");
        server.dispatchCommand(alex, "k nexus");
        clickGround(alex, null, 2, 2);
        assertEquals(SimpleLocation.of(world.getBlockAt(2, 63, 2)), rome.getNexus(), out.toString());

        server.dispatchCommand(alex, "k nexus");
        clickGround(alex, null, 5, 5);
        Block nexus = world.getBlockAt(5, 63, 5);
        assertEquals(SimpleLocation.of(nexus), rome.getNexus());
        Land land = Land.getLand(nexus.getLocation());
        assertEquals(1, land.getStructures().size());
        assertNotNull(land.getStructures().get(SimpleLocation.of(nexus).toBlockVector()));

        call(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, null, nexus, BlockFace.UP));
        assertEquals("Rome Nexus", title(alex), out.toString());
    }

    /** The building standing on the block above x, 63, z after the player placed the item there. */
    private KingdomBuilding<?> place(ItemStack item, int x, int z) throws Exception {
        clickGround(alex, item, x, z);
        Block block = world.getBlockAt(x, 64, z);
        return (KingdomBuilding<?>) Land.getLand(block.getLocation()).getKingdomBlocks().get(SimpleLocation.of(block).toBlockVector());
    }

    private ItemStack adminItem(String command) {
        server.dispatchCommand(server.getConsoleSender(), "op alex");
        server.dispatchCommand(alex, "k admin item " + command);
        return alex.getInventory().getItemInMainHand();
    }

    /** Opens the building's GUI and clicks the slot. */
    private void click(KingdomBuilding<?> building, int slot) throws Exception {
        call(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, null, building.getOrigin().getBlock(), BlockFace.UP));
        onMain(() -> server.click(alex, slot, ClickType.LEFT));
    }

    private long arrows() {
        return world.getEntities().stream().filter(entity -> entity.getType() == EntityType.ARROW).count();
    }

    @Test
    void turretShootsAnEnemyWhoWalksIntoRangeAndNotAnAlly() throws Exception {
        Kingdom rome = Kingdom.getKingdom("Rome");
        rome.getResourcePoints().add(100);
        RangedTurret turret = (RangedTurret) place(adminItem("turret arrow"), 3, 3);
        assertNotNull(turret, out.toString());
        click(turret, 3);
        assertEquals(20, turret.getAmmo(), out.toString());
        assertEquals(80, rome.getResourcePoints().get(), 0.001);

        onMain(new TurretIterationTask());
        onMain(() -> {});
        assertEquals(0, arrows(), "shot at its own kingdom's member");

        Player bob = server.join("bob");
        Location from = bob.getLocation(), to = new Location(world, 6.5, 64, 3.5);
        bob.teleport(to);
        call(new PlayerMoveEvent(bob, from, to));
        Thread.sleep(TurretFactory.ACCURACY * 50 + 100); // until the turret looks around again
        onMain(new TurretIterationTask());
        onMain(() -> {});
        assertEquals(1, arrows(), out.toString());
        assertEquals(19, turret.getAmmo());
    }
}
