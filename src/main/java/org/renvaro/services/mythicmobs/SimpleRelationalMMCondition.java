/*
 * Exposes kingdom relations as MythicMobs conditions. registerAll adds one condition per
 * KingdomRelation, each holding one relation, and then registers the conditions listener. check
 * maps both entities to a kingdom, using the player record for players that have one and otherwise
 * the entity registry. It passes only when both kingdoms resolve and the first kingdom's relation
 * with the second equals the stored relation.
 */
package org.renvaro.services.mythicmobs;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.managers.entity.types.KingdomKingdomEntity;
import org.renvaro.services.managers.SoftService;
import org.renvaro.services.mythicmobs.conditions.KingdomsMythicMobConditionListener;
import org.renvaro.services.mythicmobs.conditions.MythicMobConditionRegistry;
import org.renvaro.services.mythicmobs.conditions.SimpleRelationalChecker;

public final class SimpleRelationalMMCondition implements SimpleRelationalChecker {
    private final KingdomRelation relation;

    public SimpleRelationalMMCondition(KingdomRelation relation) {this.relation = relation;}

    public static void registerAll() {
        int v;
        // Integration versions below 5 register nothing, not even the listener.
        if ((v = SoftService.MYTHIC_MOBS.getService().version()) < 5) {
            KLogger.info("MythicMobs integration version " + v + " doesn't support conditions, skipping them...");
            return;
        }

        for (KingdomRelation relation : KingdomRelation.VALUES) {
            // Each condition is named "relation_" followed by the relation's config name.
            MythicMobConditionRegistry.register("relation_" + relation.getConfigName(), new SimpleRelationalMMCondition(relation));
        }

        Bukkit.getPluginManager().registerEvents(new KingdomsMythicMobConditionListener(), Kingdoms.get());
    }

    private static Kingdom findKingdom(Entity entity) {
        // A player with no KingdomPlayer record, like any non-player, falls through to the
        // registry lookup.
        KingdomPlayer player = entity instanceof Player ? KingdomPlayer.getKingdomPlayer(entity.getUniqueId()) : null;
        if (player == null) {
            KingdomEntity kingdomedEntity = KingdomEntityRegistry.get(entity);
            if (kingdomedEntity instanceof KingdomKingdomEntity) return ((KingdomKingdomEntity) kingdomedEntity).getKingdom();
        }
        if (player == null) return null;
        return player.getKingdom();
    }

    @Override
    public final boolean check(Entity entity, Entity target) {
        Kingdom k1 = findKingdom(entity);
        Kingdom k2 = findKingdom(target);

        // If either side has no kingdom, the condition fails instead of matching.
        if (k1 == null || k2 == null) return false;
        return k1.getRelationWith(k2) == relation;
    }
}
