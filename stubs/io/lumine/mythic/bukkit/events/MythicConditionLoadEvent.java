// Stand-in for MythicMobs' API (io.lumine.mythic.bukkit.events.MythicConditionLoadEvent): fired when MythicMobs
// meets a condition name that it doesn't know, so that another plug-in can register the condition.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.conditions.ICondition;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicConditionLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final String conditionName;
    private ICondition condition;

    public MythicConditionLoadEvent(String conditionName) {this.conditionName = conditionName;}

    public String getConditionName() {return conditionName;}
    public void register(ICondition condition) {this.condition = condition;}
    public ICondition getCondition() {return condition;}

    @Override public HandlerList getHandlers() {return HANDLERS;}
    public static HandlerList getHandlerList() {return HANDLERS;}
}
