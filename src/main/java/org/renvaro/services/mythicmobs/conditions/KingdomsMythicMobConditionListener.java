/*
 * Answers MythicMobs' condition-load events. When a skill names a condition found in
 * MythicMobConditionRegistry (case-insensitively), it registers a wrapper that runs the registered
 * checker on the Bukkit entities of the skill's caster and target.
 */
package org.renvaro.services.mythicmobs.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Gives MythicMobs the registered conditions when a skill names one.
 */
public final class KingdomsMythicMobConditionListener implements Listener {
    @EventHandler
    public void onConditionLoad(MythicConditionLoadEvent event) {
        // Null when no checker is registered under that name, and the event is then left alone.
        SimpleRelationalChecker checker = MythicMobConditionRegistry.get(event.getConditionName());
        if (checker != null) event.register(new Condition(checker));
    }

    private static final class Condition implements IEntityComparisonCondition {
        private final SimpleRelationalChecker checker;

        private Condition(SimpleRelationalChecker checker) {
            this.checker = checker;
        }

        @Override
        public boolean check(AbstractEntity caster, AbstractEntity target) {
            // Both entities are unwrapped to Bukkit ones because checkers take Bukkit entities.
            return checker.check(caster.getBukkitEntity(), target.getBukkitEntity());
        }
    }
}
