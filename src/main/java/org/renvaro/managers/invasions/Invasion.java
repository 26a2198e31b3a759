package org.renvaro.managers.invasions;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.invasion.KingdomInvadeEndEvent;
import org.renvaro.events.invasion.KingdomInvadeEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A kingdom's player attacking a land of another kingdom. The defender's champion stands on the land: the
 * invasion succeeds when the champion dies (the land then changes owner), and fails when the invader dies,
 * leaves, logs out or gives up.
 */
public class Invasion {
    /** The running invasions by their champion. */
    private static final Map<LivingEntity, Invasion> CHAMPIONS = new ConcurrentHashMap<>();
    /**
     * The invasions between start and end: start adds, end removes. It is a concurrent set, so
     * iterating it while another thread ends an invasion does not throw.
     */
    private static final Set<Invasion> RUNNING = ConcurrentHashMap.newKeySet();

    private final Land land;
    private final Kingdom attacker, defender;
    private final KingdomPlayer invader;
    private final Player invaderPlayer;
    private final Location startLocation;
    private final long startTime = System.currentTimeMillis();
    private LivingEntity champion;
    private BossBar bossBar;
    /**
     * Null while running. It is set once, under the lock in end, and is volatile so hasEnded sees
     * it from any thread.
     */
    private volatile Result result;
    /**
     * Sums of what was added, starting at 0; end itself never reads them.
     */
    private int attackerScore, defenderScore;

    protected Invasion(Land land, Kingdom defender, Kingdom attacker, KingdomPlayer invader, Player invaderPlayer, Location startLocation) {
        this.land = Objects.requireNonNull(land, "land");
        this.defender = Objects.requireNonNull(defender, "defender");
        this.attacker = Objects.requireNonNull(attacker, "attacker");
        this.invader = Objects.requireNonNull(invader, "invader");
        this.invaderPlayer = Objects.requireNonNull(invaderPlayer, "invaderPlayer");
        this.startLocation = Objects.requireNonNull(startLocation, "startLocation");
    }

    /** The invasion whose champion the entity is, or null. */
    public static Invasion getInvasion(LivingEntity champion) {
        // ConcurrentHashMap rejects null keys, so a null champion is answered here instead of
        // throwing.
        return champion == null ? null : CHAMPIONS.get(champion);
    }

    /** The invasions that are running. */
    public static Set<Invasion> getInvasions() {
        // A read-only live view: it follows later starts and ends, and callers cannot add or
        // remove.
        return Collections.unmodifiableSet(RUNNING);
    }

    /** Runs the consumer for each running invasion that the kingdom attacks or defends. */
    public static void forAllRelatedRangedBossBarInvasions(Kingdom kingdom, Consumer<Invasion> consumer) {
        // A null kingdom takes part in no invasion, so the consumer never runs.
        if (kingdom == null) return;
        for (Invasion invasion : RUNNING) {
            if (kingdom.equals(invasion.attacker) || kingdom.equals(invasion.defender)) consumer.accept(invasion);
        }
    }

    /**
     * Starts the invasion: fires {@link KingdomInvadeEvent} (which cannot be cancelled), spawns the
     * defender's champion where the invasion started and shows the boss bar to both kingdoms' online members.
     *
     * @return whether it started.
     */
    public boolean start() {
        // The event fires before the champion exists, so listeners see a null champion; the
        // event's state is not read afterwards.
        KingdomInvadeEvent event = new KingdomInvadeEvent(this);
        Bukkit.getPluginManager().callEvent(event);

        // The champion spawns at the start location given to the constructor.
        champion = defender.spawnChampion(startLocation);
        CHAMPIONS.put(champion, this);
        RUNNING.add(this);
        // Keyed by the attacker's id, so a land holds at most one invasion per attacking kingdom;
        // canInvade refuses a second with ALREADY_BEING_INVADED.
        land.getInvasions().put(attacker.getId(), this);
        // Until end clears this, canInvade refuses this player with ALREADY_INVADING.
        invader.setInvasion(this);

        // addBossBar does nothing while the bar is null, so the bar must exist before the loops
        // below.
        bossBar = Bukkit.createBossBar(attacker.getName() + " vs " + defender.getName(), BarColor.RED, BarStyle.SOLID);
        for (Player member : attacker.getOnlineMembers()) addBossBar(member, true);
        for (Player member : defender.getOnlineMembers()) addBossBar(member, false);
        // Always true in this class.
        return true;
    }

    /**
     * Ends the invasion with the result (nothing when it has ended). The champion is removed, and
     * {@link KingdomInvadeEndEvent} is fired; a successful end then gives the land to the attacker, unless
     * the event says not to. Both kingdoms' online members are told how it ended.
     */
    public void end(Result result) {
        // Check and set under one lock, so only the first end call goes on; later or racing calls
        // return at once.
        synchronized (this) {
            if (this.result != null) return;
            // A null result throws before anything is set, which leaves the invasion running.
            this.result = Objects.requireNonNull(result);
        }
        // Everything is unregistered before the end event fires, so listeners already see the
        // invasion gone from the maps, the land and the invader.
        RUNNING.remove(this);
        if (champion != null) {
            CHAMPIONS.remove(champion);
            // A champion that already died is not removed again.
            if (!champion.isDead()) champion.remove();
        }
        land.getInvasions().remove(attacker.getId());
        // Cleared only if the invader still points at this invasion, so a newer invasion by the
        // same player is kept.
        if (invader.getInvasion() == this) invader.setInvasion(null);
        if (bossBar != null) bossBar.removeAll();
        // Set on every end, won or lost.
        defender.setLastInvasion(System.currentTimeMillis());

        KingdomInvadeEndEvent event = new KingdomInvadeEndEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        // The land moves only on a successful result, and only if no listener turned off land
        // handling.
        if (result.isSuccessful() && event.shouldHandleLands()) {
            Set<SimpleChunkLocation> taken = Collections.singleton(land.getLocation());
            // Unclaimed from the defender first, so the chunk is free when the attacker claims it.
            defender.unclaim(taken, invader, UnclaimLandEvent.Reason.INVASION, false);
            attacker.claim(taken, invader, ClaimLandEvent.Reason.INVASION, false);
        }
        // Both kingdoms get the same message; getMessageContext builds a new context for each
        // member.
        KingdomsLang message = result.isSuccessful() ? KingdomsLang.INVASION_ENDED_WON : KingdomsLang.INVASION_ENDED_LOST;
        for (Player member : attacker.getOnlineMembers()) message.sendMessage(member, getMessageContext());
        for (Player member : defender.getOnlineMembers()) message.sendMessage(member, getMessageContext());
    }

    public boolean hasEnded() {
        return result != null;
    }

    /** How it ended, or null while it runs. */
    public Result getResult() {
        return result;
    }

    /** Whether the invasion is about that land. */
    public boolean isAffected(SimpleChunkLocation chunk) {
        return land.getLocation().equals(chunk);
    }

    /** Shows the invasion's boss bar (the champion's health) to the player of either side. */
    public void addBossBar(Player player, boolean isAttacker) {
        // Does nothing before start or after end.
        if (bossBar == null || hasEnded()) return;
        // Progress is refreshed first so the joining player sees current health.
        updateBossBar();
        bossBar.addPlayer(player);
    }

    public void removeBossBar(Player player) {
        if (bossBar != null) bossBar.removePlayer(player);
    }

    /** Sets the boss bar to the champion's health, as a part of its full health. */
    public void updateBossBar() {
        if (bossBar == null || champion == null) return;
        double max = champion.getMaxHealth();
        // BossBar progress must lie within 0 to 1. A champion at 15 of 20 health gives 0.75, and a
        // zero or negative max health gives 0 instead of a division.
        bossBar.setProgress(max <= 0 ? 0 : Math.max(0, Math.min(1, champion.getHealth() / max)));
    }

    public void addAttackerScore(int score) {
        attackerScore += score;
    }

    public void addDefenderScore(int score) {
        defenderScore += score;
    }

    public int getAttackerScore() {
        return attackerScore;
    }

    public int getDefenderScore() {
        return defenderScore;
    }

    public Land getLand() {
        return land;
    }

    public Kingdom getAttacker() {
        return attacker;
    }

    public Kingdom getDefender() {
        return defender;
    }

    public KingdomPlayer getInvader() {
        return invader;
    }

    public Player getInvaderPlayer() {
        return invaderPlayer;
    }

    public LivingEntity getChampion() {
        return champion;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public long getStartTime() {
        return startTime;
    }

    /** A new message context about the invasion: the attacker, with the defender as the other kingdom. */
    public MessagePlaceholderProvider getMessageContext() {
        MessagePlaceholderProvider context = new MessagePlaceholderProvider().withContext(attacker).other(defender);
        addMessageContextEdits(context);
        return context;
    }

    /** The invasion's placeholders: invader, attacker, defender, and the land's world, x and z. */
    public void addMessageContextEdits(MessagePlaceholderProvider context) {
        SimpleChunkLocation chunk = land.getLocation();
        // Arguments alternate key and value. World, x and z are the chunk's, not block
        // coordinates.
        context.raws(
                "invader", invaderPlayer.getName(),
                "attacker", attacker.getName(),
                "defender", defender.getName(),
                "world", chunk.getWorld(),
                "x", chunk.getX(),
                "z", chunk.getZ()
        );
    }

    @Override
    public String toString() {
        // The result shows only once ended, and a subclass shows its own name, e.g. "Plunder{A ->
        // B at ..., SUCCESS}".
        return getClass().getSimpleName() + '{' + attacker.getName() + " -> " + defender.getName() + " at " + land.getLocation() + (result == null ? "" : ", " + result) + '}';
    }

    /** How an invasion ended. */
    public enum Result {
        /** The champion died: the attacker takes the land. */
        SUCCESS(true),
        /** The defender gave up: the attacker takes the land. */
        DEFENDER_SURRENDERED(true),
        /**
         * Every value but SUCCESS and DEFENDER_SURRENDERED is unsuccessful and leaves the land
         * with the defender.
         */
        ATTACKER_SURRENDERED(false),
        /** The invader died. */
        DIED(false),
        LOGOUT(false),
        ATTACKER_NO_LONGER_IN_KINGDOM(false),
        /** The land was unclaimed during the invasion. */
        UNCLAIMED(false);

        /**
         * end uses this to decide whether the land changes owner and which message is sent.
         */
        private final boolean successful;

        Result(boolean successful) {
            this.successful = successful;
        }

        /** Whether the attacker won. */
        public boolean isSuccessful() {
            return successful;
        }
    }
}
