package org.renvaro.services.mythicmobs.conditions;

import org.bukkit.entity.Entity;

/**
 * A MythicMobs condition between a skill's caster and its target.
 */
@FunctionalInterface
public interface SimpleRelationalChecker {
    /**
     * entity is the skill's caster and target is its target, as the listener passes them.
     */
    boolean check(Entity entity, Entity target);
}
