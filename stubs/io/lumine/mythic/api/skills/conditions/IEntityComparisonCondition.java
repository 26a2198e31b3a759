// Stand-in for MythicMobs' API (io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition): a condition
// that compares the caster with its target.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;

public interface IEntityComparisonCondition extends ICondition {
    boolean check(AbstractEntity caster, AbstractEntity target);
}
