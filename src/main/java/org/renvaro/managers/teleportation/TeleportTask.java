package org.renvaro.managers.teleportation;

import java.util.Objects;
import java.util.function.Predicate;

import org.bukkit.entity.Player;
import org.renvaro.scheduler.DelayedTask;

/**
 * A player's pending teleport: the task that teleports them, and what happens when they move before it.
 */
public class TeleportTask {
    public final Player player;
    private final DelayedTask task;
    /**
     * While null, moving never calls the teleport off.
     */
    private Predicate<TeleportTask> onAnyMove;

    public TeleportTask(Player player, DelayedTask task) {
        this.player = Objects.requireNonNull(player);
        this.task = Objects.requireNonNull(task);
    }

    /**
     * Runs when the player moves to another block before the teleport; if it returns true, the teleport is called
     * off.
     */
    public void onAnyMove(Predicate<TeleportTask> onAnyMove) {
        // Replaces any earlier handler; null clears it.
        this.onAnyMove = onAnyMove;
    }

    /**
     * @return whether the teleport is to be called off.
     */
    boolean moved() {
        // Called by TpManager only after a move to another block.
        return onAnyMove != null && onAnyMove.test(this);
    }

    /** Calls the teleport off. */
    public void cancel() {
        // This only cancels the delayed task; the task stays in its manager until
        // IsolatedTpManager.end.
        task.cancel();
    }
}
