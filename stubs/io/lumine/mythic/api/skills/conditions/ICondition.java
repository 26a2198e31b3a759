// Stand-in for MythicMobs' API (io.lumine.mythic.api.skills.conditions.ICondition): a skill condition.
package io.lumine.mythic.api.skills.conditions;

public interface ICondition {
}
