/*
 * Unit tests of model rules: rank order in a RankMap, relations that each of two groups sees,
 * shield countdown and expiry, locations as hash keys and their chunk mapping, and balance
 * arithmetic. No server or store is started. The helpers build ranks and groups in memory. Each
 * group is an anonymous Group whose abstract methods return empty lists or null, so only the
 * concrete relation logic runs.
 */
package org.renvaro.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.renvaro.constants.economy.Balance;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Shield;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.NamespacedFlags;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.RankMap;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.constants.stats.Statistics;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.handlers.abstraction.DataHandler;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.LocationChangeEvent;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.server.location.Location;

class ModelRulesTest {
    /**
     * Builds a rank whose node and name are both the given node. It has empty text fields, a null
     * fifth argument, -1 after the priority and no permissions, so only node and priority tell
     * ranks apart.
     */
    private static Rank rank(String node, int priority) {
        return new Rank(node, node, "", "", null, priority, -1, EnumSet.noneOf(StandardKingdomPermission.class));
    }

    /**
     * Ranks are added in the order 2, 0, 1, not by priority. The test below therefore checks that
     * the map orders them by priority, with priority 0 (king) as the highest and the largest
     * number (member) as the lowest.
     */
    private static RankMap ranks() {
        RankMap ranks = new RankMap();
        ranks.add(rank("member", 2));
        ranks.add(rank("king", 0));
        ranks.add(rank("noble", 1));
        return ranks;
    }

    /**
     * Each call makes a group with a random id and its own fresh sets and maps. Relations written
     * on one group therefore land only in the maps of the groups involved. The overridden methods
     * are stubs and are not exercised here.
     */
    private static Group group() {
        return new Group(UUID.randomUUID(), null, "group", null, 1, null, ranks(), new Balance(), 0L, new Balance(),
                new NamespacedFlags(), new Statistics(), new Shield(), null, null, null, null, null, new HashSet<>(),
                new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashSet<>()) {
            @Override public int getMaxMembers() {return 0;}
            @Override public double calculateTax() {return 0;}
            @Override public void updateRankNode(String oldNode, String newNode) {}
            @Override public List<Player> getOnlineMembers() {return List.of();}
            @Override public List<OfflinePlayer> getPlayerMembers() {return List.of();}
            @Override public List<KingdomPlayer> getKingdomPlayers() {return List.of();}
            @Override public GroupDisband disband(GroupDisband.Reason reason, Runnable beforeDeletion) {return null;}
            @Override public boolean hasObjectExpired() {return false;}
            @Override public Nation getNation() {return null;}
            @Override protected DataHandler<? extends Group> getDataHandler() {return null;}
            @Override public GroupRenameEvent rename(String newName, KingdomPlayer player) {return null;}
            @Override public LocationChangeEvent setHome(Location home, KingdomPlayer player) {return null;}
            @Override public NexusMoveEvent placeOrMoveNexus(Location location, KingdomPlayer player) {return null;}
        };
    }

    @Test
    void ranksAreOrderedByPriorityWithTheKingFirst() {
        RankMap ranks = ranks();
        // The highest rank is the one with priority 0, which the map flags as the king rank.
        Rank king = ranks.getHighestRank();
        assertEquals("king", king.getNode());
        assertTrue(king.isKing());
        assertEquals("member", ranks.getLowestRank().getNode());
        assertTrue(ranks.isMemberRank(ranks.getLowestRank()));
        assertFalse(ranks.get("noble").isKing());
        assertTrue(king.isHigherThan(ranks.get("noble")));
        assertFalse(ranks.get("member").isHigherThan(ranks.get("noble")));

        // Renaming a node must also re-key the lookup: the old node "noble" resolves to nothing.
        // The same rank, still at index 1 (priority 1 here), answers to "duke".
        ranks.updateNode("noble", "duke");
        assertNull(ranks.get("noble"));
        assertSame(ranks.get(1), ranks.get("duke"));
    }

    @Test
    void relationIsSetAndReadFromBothSides() {
        Group a = group(), b = group(), c = group();
        // Setting a relation on a alone must also record it in b's map, as the next two assertions
        // check. a now has two allies, b and c.
        a.setRelationShipWith(b, KingdomRelation.ALLY);
        a.setRelationShipWith(c, KingdomRelation.ALLY);
        assertEquals(KingdomRelation.ALLY, a.getRelations().get(b.getId()));
        assertEquals(KingdomRelation.ALLY, b.getRelations().get(a.getId()));
        assertEquals(2, a.countRelationships(KingdomRelation.ALLY));

        // Setting NEUTRAL from b's side removes the entry from both maps instead of storing
        // NEUTRAL, so both lookups return null. a's ally count drops from 2 to 1, leaving only c.
        b.setRelationShipWith(a, KingdomRelation.NEUTRAL);
        assertNull(a.getRelations().get(b.getId()));
        assertNull(b.getRelations().get(a.getId()));
        assertEquals(1, a.countRelationships(KingdomRelation.ALLY));
    }

    @Test
    void shieldCountsDownAndExpires() {
        // A 10-minute shield that started 60 seconds ago has at most 9 minutes left, less the time
        // the test takes to run. The range (8, 9] allows for that delay.
        Shield shield = new Shield(System.currentTimeMillis() - 60_000, Duration.ofMinutes(10));
        Duration left = shield.getTimeLeft();
        assertTrue(left.compareTo(Duration.ofMinutes(9)) <= 0 && left.compareTo(Duration.ofMinutes(8)) > 0, left::toString);
        assertTrue(shield.hasShield());

        // Taking 20 minutes from the 10-minute shield puts it past its end. getTimeLeft reports
        // Duration.ZERO then, never a negative duration.
        shield.subtractDuration(Duration.ofMinutes(20));
        assertTrue(shield.hasExpired());
        assertEquals(Duration.ZERO, shield.getTimeLeft());

        // A 30-second shield started 60 seconds ago counts as expired as soon as it is built.
        assertTrue(new Shield(System.currentTimeMillis() - 60_000, Duration.ofSeconds(30)).hasExpired());
        // The test expects 5 added minutes to give the shield back, even though 20 minutes were
        // subtracted from a 10-minute shield just before.
        shield.addDuration(Duration.ofMinutes(5));
        assertTrue(shield.hasShield());
    }

    @Test
    void locationsAreHashKeysAndNegativeBlocksFallInNegativeChunks() {
        // Chunk keys must match by value: an equal new instance finds "a", while the same x and z
        // in another world finds nothing.
        Map<SimpleChunkLocation, String> chunks = new HashMap<>();
        chunks.put(new SimpleChunkLocation("world", -1, 3), "a");
        assertEquals("a", chunks.get(new SimpleChunkLocation("world", -1, 3)));
        assertNull(chunks.get(new SimpleChunkLocation("nether", -1, 3)));

        Set<SimpleLocation> blocks = new HashSet<>();
        blocks.add(new SimpleLocation("world", 1, 2, 3));
        assertTrue(blocks.contains(new SimpleLocation("world", 1, 2, 3)));
        assertFalse(blocks.contains(new SimpleLocation("world", 1, 2, 4)));

        // Block coordinates map to chunks by floor division by 16, not truncation toward zero. x =
        // -1 gives chunk -1 and z = -17 gives -2, where truncation would give 0 and -1. x = 15
        // stays in chunk 0, and z = -16 is the first block of chunk -1.
        assertEquals(new SimpleChunkLocation("world", -1, -2), new SimpleLocation("world", -1, 64, -17).toSimpleChunkLocation());
        assertEquals(new SimpleChunkLocation("world", 0, -1), new SimpleLocation("world", 15, 64, -16).toSimpleChunkLocation());
    }

    @Test
    void balanceAddsSubtractsAndChecks() {
        // 100 + 50 - 30 = 120, so has(120) holds but has(120.5) does not. Adding -200 is not
        // clamped: it leaves -80, so even has(0) fails.
        Balance balance = new Balance(100);
        balance.add(50);
        balance.subtract(30L);
        assertEquals(120, balance.get());
        assertTrue(balance.has(120));
        assertFalse(balance.has(120.5));
        balance.add(-200);
        assertFalse(balance.has(0));
    }
}
