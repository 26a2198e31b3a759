package org.renvaro.managers.daily.elections;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.centers.KingdomsDataCenter;

/**
 * The elections of one kind of group ({@code elections.kingdoms} or {@code elections.nations} in config.yml): every
 * {@code interval} an election opens for {@code duration}; players register as candidates and vote (one vote each,
 * for a candidate of their own kingdom or nation), and when it closes, of the candidates of each group, the one with
 * the most votes wins (a kingdom gets them as its king, a nation gets their kingdom as its capital).
 */
public class ElectionsManager {
    private final String configName;
    private final boolean nations;
    private final Map<UUID, ElectionCandidate> candidates = new ConcurrentHashMap<>();
    /**
     * 0 means no election is open. Otherwise this is the time the open election started.
     */
    private volatile long startedAt;
    /**
     * It starts at now, so the first tick with elections enabled opens an election at once.
     */
    private volatile long nextRun = System.currentTimeMillis();

    ElectionsManager(String configName, boolean nations) {
        this.configName = Objects.requireNonNull(configName);
        this.nations = nations;
    }

    /**
     * Whether the kingdom's members may take part in the kingdoms' elections.
     */
    public static boolean isEnabledFor(Kingdom kingdom) {
        return Elections.KINGDOMS.isEnabled() && !kingdom.isPermanent();
    }

    public KeyedYamlConfigAccessor getOption(String option) {
        // This reads elections.<configName>.<option>, e.g. elections.kingdoms.duration, with the
        // defaults as fallback.
        return new KeyedYamlConfigAccessor(KingdomsConfig.MAIN.getConfig(), KingdomsConfig.MAIN.getDefaults(), "elections", configName, option);
    }

    public boolean isEnabled() {
        return getOption("enabled").getBoolean();
    }

    /** How long a player must have been a member to vote; null if any member may. */
    public @Nullable Duration getVotingAge() {
        long millis = getOption("voting-age").getTimeMillis();
        // Zero or a negative value means there is no minimum.
        return millis <= 0 ? null : Duration.ofMillis(millis);
    }

    /** The candidates by their id. */
    public Map<UUID, ElectionCandidate> getCandidates() {
        return Collections.unmodifiableMap(candidates);
    }

    public @Nullable ElectionCandidate getCandidate(UUID id) {
        return candidates.get(id);
    }

    public ElectionCandidate registerCandidate(UUID id, String statement) {
        // Registering again keeps the existing candidate, with its statement, votes and
        // registration time. The new statement is ignored.
        return candidates.computeIfAbsent(id, k -> new ElectionCandidate(id, statement));
    }

    /** The most voted candidates first, then those who registered first. */
    public Comparator<ElectionCandidate> getCandidateSorter() {
        // For example, 5 votes ranks above 3. With 3 votes each, the one who registered first
        // comes first.
        return Comparator.comparingInt(ElectionCandidate::getVotes).reversed().thenComparingLong(ElectionCandidate::getRegisteredAt);
    }

    /**
     * Gives the voter's vote to the candidate (taking back the one they gave before).
     *
     * @return false, and no vote given, if the candidate isn't of the voter's kingdom (nation, in the nations' elections).
     * @throws IllegalStateException if no election is open.
     */
    public boolean vote(UUID voter, ElectionCandidate candidate) {
        if (!isAcceptingVotes()) throw new IllegalStateException("No election is open");
        UUID group = groupOf(voter);
        // Groups are compared at vote time. A voter with no group can't vote.
        if (group == null || !group.equals(groupOf(candidate.getId()))) return false;
        // The vote is taken back from every candidate first, so each voter counts once. Voting for
        // the same candidate again leaves one vote.
        for (ElectionCandidate other : candidates.values()) other.removeVoter(voter);
        candidate.addVoter(voter);
        return true;
    }

    /** The id of the player's kingdom (of its nation, in the nations' elections), or null. */
    private @Nullable UUID groupOf(UUID player) {
        Kingdom kingdom = KingdomPlayer.getKingdomPlayer(player).getKingdom();
        return kingdom == null ? null : nations ? kingdom.getNationId() : kingdom.getId();
    }

    public boolean isAcceptingVotes() {
        return startedAt != 0;
    }

    /**
     * The time until the next election opens (0 while one is open), in the unit.
     */
    public long untilNextRun(ChronoUnit unit) {
        if (isAcceptingVotes()) return 0;
        // The result is rounded down: 90,000 ms left in MINUTES gives 1. An overdue run gives 0.
        return Duration.ofMillis(Math.max(0, nextRun - System.currentTimeMillis())).toMillis() / unit.getDuration().toMillis();
    }

    /**
     * Opens the election if it's time to, and closes the open one once its duration is over.
     */
    public void tick() {
        // While disabled, nothing opens or closes, and an open election stays open.
        if (!isEnabled()) return;
        long now = System.currentTimeMillis();
        if (!isAcceptingVotes()) {
            if (now >= nextRun) start();
        } else if (now >= startedAt + getOption("duration").getTimeMillis()) {
            end();
        }
    }

    /** Opens an election with no candidates. */
    public void start() {
        // The open time is now rather than nextRun, so a late start doesn't shorten the election.
        candidates.clear();
        startedAt = System.currentTimeMillis();
    }

    /**
     * Closes the election: each group's most voted candidate (who got at least one vote) wins.
     */
    public void end() {
        // Candidates are ranked once. Each group's winner is the first candidate in that order who
        // belongs to it.
        List<ElectionCandidate> ranked = new ArrayList<>(candidates.values());
        ranked.sort(getCandidateSorter());
        for (Group group : nations ? KingdomsDataCenter.get().getNationManager().getNations() : KingdomsDataCenter.get().getKingdomManager().getKingdoms()) {
            for (ElectionCandidate candidate : ranked) {
                // Ranking is by votes, so once a candidate with no votes is reached, no later one
                // has any. The group keeps its king or capital.
                if (candidate.getVotes() == 0) break;
                // Membership is read at closing. A candidate who changed kingdom counts for the
                // new one.
                Kingdom kingdom = KingdomPlayer.getKingdomPlayer(candidate.getId()).getKingdom();
                if (kingdom == null) continue;
                if (nations) {
                    Nation nation = (Nation) group;
                    if (!nation.isMember(kingdom.getId())) continue;
                    if (!nation.getCapitalId().equals(kingdom.getId())) nation.setCapital(kingdom);
                } else {
                    if (!kingdom.getId().equals(group.getId())) continue;
                    if (!candidate.getId().equals(kingdom.getKingId())) kingdom.setKing(KingdomPlayer.getKingdomPlayer(candidate.getId()), null);
                }
                // Only the best ranked candidate of the group is used.
                break;
            }
        }
        candidates.clear();
        startedAt = 0;
        // The interval counts from closing. For example, an interval of 7 days and a duration of 1
        // day opens an election every 8 days.
        nextRun = System.currentTimeMillis() + getOption("interval").getTimeMillis();
    }
}
