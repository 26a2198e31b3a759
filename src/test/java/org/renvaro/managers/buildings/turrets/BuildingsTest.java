/*
 * Builds one server and two kingdoms in @BeforeAll. Rome claims chunks -1 to 6 except 0, Carthage
 * is founded in chunk 7, and the two are made enemies with invasion allowed. Tests place buildings
 * by firing right-click events with admin items, open their menus and click slots. Results are
 * read from the kingdom, the land and the captured output. Every event and menu click goes through
 * onMain, which runs it on the server's main thread and waits; an extra empty onMain call waits
 * one more main-thread turn before asserting.
 */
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.structures.objects.SiegeCannon;
import org.renvaro.constants.land.turrets.objects.MineTurret;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import java.time.Duration;
import org.renvaro.main.Kingdoms;

import standin.server.StandInServer;

/**
 * The buildings from the start: the nexus, turrets, upgrades, limits and siege cannons. One server for all (the
 * plug-in keeps static state); each test works in a land of its own, claimed by alex of Rome.
 */
class BuildingsTest {
    @TempDir
    static Path folder;
    /**
     * Shared by all tests and never cleared, so message checks look for sentences unique to their
     * test; the output also serves as the failure message.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static StandInServer server;
    private static Player alex;
    private static World world;
    private static Kingdom rome;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        alex = server.join("alex");
        world = alex.getWorld();
        server.dispatchCommand(alex, "k create Rome");
        server.dispatchCommand(server.getConsoleSender(), "op alex");
        rome = Kingdom.getKingdom("Rome");
        // The loop claims chunks -1 to 6 but skips 0; each test works in its own chunk of this
        // range (-1 regulator, 1 turret, 2 limit, 3 upgrade, 4 and 5 cannons, 6 mine).
        for (int chunk = -1; chunk <= 6; chunk++) {
            if (chunk == 0) continue;
            standIn(chunk);
            server.dispatchCommand(alex, "k claim");
        }
        Player bob = server.join("bob");
        // x 112.5 lies in chunk 7, just past Rome's last claim, where the cannon shots later land.
        bob.teleport(new Location(world, 7 * 16 + 0.5, 64, 0.5));
        server.dispatchCommand(bob, "k create Carthage");
        // Moves the Carthage player to x -40, away from the chunks where the turret and mine tests
        // run.
        bob.teleport(new Location(world, -40, 64, 0.5));
        Kingdom carthage = Kingdom.getKingdom("Carthage");
        // Enmity is set on both sides, and Carthage's enemy relation is given INVADE.
        rome.setRelationShipWith(carthage, KingdomRelation.ENEMY);
        carthage.setRelationShipWith(rome, KingdomRelation.ENEMY);
        carthage.getAttributes().get(KingdomRelation.ENEMY).add(StandardRelationAttribute.INVADE);
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    /** Alex stands in the land of Rome at the chunk (x), one for each test. */
    private static void standIn(int chunkX) {
        // The half-block offsets put the player in the middle of block x = chunkX × 16, the first
        // block of that chunk.
        alex.teleport(new Location(world, chunkX * 16 + 0.5, 64, 0.5));
    }

    private static void onMain(Runnable work) throws Exception {
        // Hands the work to the scheduler as a main-thread task and blocks on get() until it has
        // run; anything it throws comes back wrapped in an ExecutionException.
        CompletableFuture.runAsync(work, task -> Bukkit.getScheduler().runTask(Kingdoms.get(), task)).get();
    }

    private static void call(Event event) throws Exception {
        onMain(() -> Bukkit.getPluginManager().callEvent(event));
    }

    /** The player right-clicks the top of the stone block at x, 63, z with the item. */
    private static void clickGround(Player player, ItemStack item, int x, int z) throws Exception {
        Block ground = world.getBlockAt(x, 63, z);
        // The block at y 63 is made solid, so a right-click on its top face targets the space at y
        // 64.
        ground.setType(Material.STONE);
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, ground, BlockFace.UP));
    }

    private static String title(Player player) {
        return player.getOpenInventory().getTitle().replaceAll("§.", "");
    }

    @Test
    void nexusIsPlacedMovedAndOpensItsMenu() throws Exception {
        assertTrue(Files.exists(folder.resolve("plugins/Kingdoms/structures/nexus.yml")));
        server.dispatchCommand(alex, "k nexus");
        clickGround(alex, null, 2, 2);
        // The first placement puts the nexus on the clicked block itself, at y 63.
        assertEquals(SimpleLocation.of(world.getBlockAt(2, 63, 2)), rome.getNexus(), out.toString());

        server.dispatchCommand(alex, "k nexus");
        // A second "k nexus" and click moves the nexus; the land then holds one structure, so the
        // old spot is no longer registered.
        clickGround(alex, null, 5, 5);
        Block nexus = world.getBlockAt(5, 63, 5);
        assertEquals(SimpleLocation.of(nexus), rome.getNexus());
        Land land = Land.getLand(nexus.getLocation());
        assertEquals(1, land.getStructures().size());
        assertNotNull(land.getStructures().get(SimpleLocation.of(nexus).toBlockVector()));

        // Right-clicking the nexus block opens its menu, titled with the kingdom's name.
        call(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, null, nexus, BlockFace.UP));
        assertEquals("Rome Nexus", title(alex), out.toString());
    }

    /** The building standing on the block above x, 63, z after the player placed the item there. */
    private static KingdomBuilding<?> place(ItemStack item, int x, int z) throws Exception {
        // Buildings appear one block above the clicked ground, at y 64, keyed by their block
        // vector in the land; null comes back when nothing was placed there.
        clickGround(alex, item, x, z);
        Block block = world.getBlockAt(x, 64, z);
        Land land = Land.getLand(block.getLocation());
        assertNotNull(land, out.toString());
        return (KingdomBuilding<?>) land.getKingdomBlocks().get(SimpleLocation.of(block).toBlockVector());
    }

    private static ItemStack adminItem(String command) {
        // Clearing first makes the main hand hold the item the command has just given.
        alex.getInventory().clear();
        server.dispatchCommand(alex, "k admin item " + command);
        return alex.getInventory().getItemInMainHand();
    }

    /** Opens the building's GUI and clicks the slot. */
    private static void click(KingdomBuilding<?> building, int slot) throws Exception {
        // The menu is opened by right-clicking the building's origin block; the slot click then
        // runs on the main thread too.
        call(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, null, building.getOrigin().getBlock(), BlockFace.UP));
        onMain(() -> server.click(alex, slot, ClickType.LEFT));
    }

    private static long arrows() {
        // Turret arrows carry TURRET_ORIGIN metadata, so this counts the turret shots in the
        // world.
        return world.getEntities().stream().filter(entity -> entity.hasMetadata("TURRET_ORIGIN")).count();
    }

    @Test
    void turretShootsAnEnemyWhoWalksIntoRangeAndNotAnAlly() throws Exception {
        standIn(1);
        // Ammo is bought with resource points; slot 3 fills 20 ammo for 20 points, as the two
        // checks below show.
        rome.getResourcePoints().add(100);
        double points = rome.getResourcePoints().get();
        RangedTurret turret = (RangedTurret) place(adminItem("turret arrow"), 19, 3);
        assertNotNull(turret, out.toString());
        click(turret, 3);
        assertEquals(20, turret.getAmmo(), out.toString());
        assertEquals(points - 20, rome.getResourcePoints().get(), 0.001);

        // The first pass finds only Rome's own member in range, so no arrow is fired.
        onMain(new TurretIterationTask());
        onMain(() -> {});
        assertEquals(0, arrows(), "shot at its own kingdom's member");

        Player bob = server.join("bob");
        // The enemy is put at x 22.5, z 3.5, about three and a half blocks from the turret at 19,
        // 3.
        Location from = bob.getLocation(), to = new Location(world, 22.5, 64, 3.5);
        bob.teleport(to);
        call(new PlayerMoveEvent(bob, from, to));
        // Waits ACCURACY × 50 ms plus 100 ms of margin, so the turret's next look around is due
        // when the iteration runs.
        Thread.sleep(TurretFactory.ACCURACY * 50 + 100); // until the turret looks around again
        onMain(new TurretIterationTask());
        onMain(() -> {});
        assertEquals(1, arrows(), out.toString());
        // One shot uses one ammo: 20 becomes 19.
        assertEquals(19, turret.getAmmo());

        Entity arrow = world.getEntities().stream().filter(entity -> entity.hasMetadata("TURRET_ORIGIN")).findFirst().orElseThrow();
        bob.setHealth(3);
        // The arrow's 10 damage is replaced by the turret's level-1 damage of 3, which kills a
        // target with health 3.
        EntityDamageByEntityEvent hit = server.attack(arrow, bob, 10);
        assertEquals(3, hit.getDamage(), 0.001, "the turret's damage at level 1");
        // The hit is credited to the turret: the death that follows is the style's, and so is a mob's experience.
        assertTrue(out.toString().contains("[to alex] bob of Carthage was shot by an arrow turret."), out.toString());
        // A zombie killed by the same arrow shows that a turret kill still drops experience.
        LivingEntity zombie = (LivingEntity) world.spawnEntity(to, EntityType.ZOMBIE);
        zombie.setHealth(3);
        server.attack(arrow, zombie, 10);
        assertTrue(out.toString().contains("[zombie died, dropping 5 experience]"), out.toString());
        // The arrow is removed and the enemy sent back, so later arrow counts and range checks
        // start fresh.
        arrow.remove();
        bob.teleport(from);
    }

    @Test
    void regulatorWithTurretsOffStopsTheLandsTurrets() throws Exception {
        standIn(-1);
        rome.getResourcePoints().add(100);
        RangedTurret turret = (RangedTurret) place(adminItem("turret arrow"), -13, 3);
        click(turret, 3);
        Regulator regulator = (Regulator) place(adminItem("structure regulator"), -13, 9);
        // Slot 3 of the regulator menu switches on DISABLE_TURRETS for this land.
        click(regulator, 3);
        assertTrue(regulator.hasRule(Regulator.Rule.DISABLE_TURRETS), out.toString());

        Player bob = server.join("bob");
        Location from = bob.getLocation(), to = new Location(world, -11.5, 64, 5.5);
        bob.teleport(to);
        call(new PlayerMoveEvent(bob, from, to));
        Thread.sleep(TurretFactory.ACCURACY * 50 + 100);
        onMain(new TurretIterationTask());
        onMain(() -> {});
        bob.teleport(from);
        assertEquals(0, arrows(), out.toString());
        // No arrow was fired, so the 20 ammo bought is untouched.
        assertEquals(20, turret.getAmmo());
    }

    @Test
    void mineGoesOffUnderAnEnemyWhoStepsOnIt() throws Exception {
        standIn(6);
        // x 99 lies in chunk 6, which spans blocks 96 to 111.
        MineTurret mine = (MineTurret) place(adminItem("turret mine"), 99, 3);
        assertNotNull(mine, out.toString());
        Player bob = server.join("bob");
        Location from = bob.getLocation();
        // This step onto the mine's block sets it off; the one-second wait that follows covers its
        // beeps before the blast.
        server.move(bob, new Location(world, 99.5, 64, 3.5));
        Thread.sleep(1000); // the beeps
        onMain(() -> {});
        bob.teleport(from);
        // Health drops from 20 to 15, a 5-point blast, and the mine's durability is expected to be
        // 2 afterwards.
        assertEquals(15, bob.getHealth(), 0.001, out.toString());
        assertEquals(2, mine.getDurability(), 0.001);
        // Health is restored for the tests that follow.
        bob.setHealth(20);
    }

    @Test
    void turretOverTheLandsLimitIsRefused() throws Exception {
        standIn(2);
        // The trailing 3 asks for a stack of three turrets, and all placements use that one stack.
        ItemStack turrets = adminItem("turret arrow 3");
        place(turrets, 35, 3);
        place(turrets, 37, 5);
        // The land allows two turrets of this kind, so the third placement is refused and place
        // returns null.
        assertNull(place(turrets, 39, 7), out.toString());
        assertEquals(2, Land.getLand(alex.getLocation()).getTurrets().size());
        // The two placements used two of the three items; the refused one stays in the stack.
        assertEquals(1, turrets.getAmount());
        assertTrue(out.toString().contains("[to alex] This land already has the maximum of 2 turrets of this kind."), out.toString());
    }

    @Test
    void structureUpgradedWithItsCostTaken() throws Exception {
        standIn(3);
        // Adds the difference to 100, leaving exactly 100 points whatever earlier tests spent.
        rome.getResourcePoints().add(100 - rome.getResourcePoints().get());
        KingdomBuilding<?> cannon = place(adminItem("structure siege-cannon"), 51, 3);
        // Slot 6 upgrades the cannon; its cost of 50 takes the points from 100 to 50 and the level
        // to 2.
        click(cannon, 6);
        assertEquals(50, rome.getResourcePoints().get(), 0.001, out.toString());
        onMain(() -> {});
        assertEquals(2, cannon.getLevel());

        // Adding the negative balance leaves 0 points, so the second upgrade cannot be paid for
        // and the level stays at 2.
        rome.getResourcePoints().add(-rome.getResourcePoints().get());
        click(cannon, 6);
        onMain(() -> {});
        assertEquals(2, cannon.getLevel(), "upgraded without the cost");
    }

    /**
     * Alex's cannon in Rome's land at the chunk (x) fires at Carthage's land (x 112), whose shield lasts that long,
     * and the shot lands there.
     */
    private static Kingdom fireCannonAtCarthage(int chunkX, Duration shield) throws Exception {
        Kingdom carthage = Kingdom.getKingdom("Carthage");
        carthage.getShield().setDuration(shield);
        standIn(chunkX);
        // The cannon stands three blocks into the chunk, at block x = chunkX × 16 + 3.
        SiegeCannon cannon = (SiegeCannon) place(adminItem("structure siege-cannon"), chunkX * 16 + 3, 3);
        click(cannon, 4);
        click(cannon, 2);
        // After the two menu clicks, a damage event with the Rome player as attacker is called; a
        // siege-cannon projectile is expected to exist afterwards.
        call(new EntityDamageByEntityEvent(alex, server.join("bob"), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1));
        Projectile shot = (Projectile) world.getEntities().stream().filter(e -> SiegeCannon.getSiegeCannonFromProjectile(e) != null).findFirst().orElseThrow(() -> new AssertionError(out.toString()));
        // The shot is moved straight onto Carthage's land at x 112 and its hit is called there,
        // instead of waiting for it to fly.
        shot.teleport(new Location(world, 112.5, 64, 0.5));
        call(new ProjectileHitEvent(shot, null, world.getBlockAt(112, 63, 0)));
        shot.remove();
        return carthage;
    }

    @Test
    void siegeCannonHitOnAnUnshieldedKingdomTakesNothing() throws Exception {
        // A zero duration leaves no shield, so the hit reports that there is nothing to damage.
        fireCannonAtCarthage(4, Duration.ZERO);
        assertTrue(out.toString().contains("[to alex] This kingdom has no shield left to damage."), out.toString());
    }

    @Test
    void siegeCannonHitTakesTimeOffAShield() throws Exception {
        Kingdom carthage = fireCannonAtCarthage(5, Duration.ofHours(2));
        assertTrue(out.toString().contains("[to alex] Your siege cannon damaged the kingdom's shield."), out.toString());
        long left = carthage.getShield().getTimeLeft().toMinutes();
        // Starting from a two-hour shield, 59 to under 60 minutes left means one hit takes about
        // an hour; the range allows for the seconds the test itself takes.
        assertTrue(left >= 59 && left < 60, "shield left: " + left + " min");
    }
}
