/*
 * Holds one candidate's id, statement, registration time and the ids of the players who voted for
 * them. The vote count is the size of that set. Only classes in this package can add or remove
 * voters.
 */
package org.renvaro.managers.daily.elections;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player who stands in an election: their statement and who voted for them.
 */
public class ElectionCandidate {
    private final UUID id;
    private String statement;
    private final long registeredAt;
    /**
     * A concurrent set, so votes can change while the count is read, and a voter added twice
     * counts once.
     */
    private final Set<UUID> voters = ConcurrentHashMap.newKeySet();

    public ElectionCandidate(UUID id, String statement) {
        this.id = Objects.requireNonNull(id);
        this.statement = statement;
        // Epoch milliseconds, which break ties between candidates with equal votes.
        this.registeredAt = System.currentTimeMillis();
    }

    public UUID getId() {
        return id;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public long getRegisteredAt() {
        return registeredAt;
    }

    /**
     * A read-only view of the live set, so it shows later vote changes.
     */
    public Set<UUID> getVoters() {
        return Collections.unmodifiableSet(voters);
    }

    public int getVotes() {
        return voters.size();
    }

    void addVoter(UUID voter) {
        voters.add(voter);
    }

    boolean removeVoter(UUID voter) {
        // False when this voter had not voted for this candidate.
        return voters.remove(voter);
    }
}
