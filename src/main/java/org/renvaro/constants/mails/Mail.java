package org.renvaro.constants.mails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.data.centers.KingdomsDataCenter;

/**
 * A mail a member of a kingdom sent to other kingdoms: its subject and pages, and for each recipient kingdom when
 * it was read.
 */
public class Mail extends KeyedKingdomsObject<UUID> {
    private final @NonNull UUID id;
    private final @NonNull UUID fromGroupId;
    private final @Nullable UUID sender;
    private final @NonNull Map<UUID, Long> recipients;
    private final @NonNull String subject;
    private final @NonNull List<String> message;
    private final long sent;
    private final @Nullable UUID inReplyTo;

    /**
     * @param recipients when each recipient kingdom read it, by the kingdom's id; 0 if not read yet.
     * @param inReplyTo  the mail it answers, if any.
     */
    public Mail(@NonNull UUID id, @NonNull UUID fromGroupId, @Nullable UUID sender, @NonNull Map<UUID, Long> recipients,
                @NonNull String subject, @NonNull List<String> message, long sent, @Nullable UUID inReplyTo) {
        this.id = Objects.requireNonNull(id, "Mail ID cannot be null");
        this.fromGroupId = Objects.requireNonNull(fromGroupId, "Mail sender group cannot be null");
        this.sender = sender;
        // Copied into a LinkedHashMap, so the recipients keep the caller's order and later changes
        // to the caller's map are not seen here.
        this.recipients = new LinkedHashMap<>(recipients);
        this.subject = Objects.requireNonNull(subject, "Mail subject cannot be null");
        // Copied, so later changes to the caller's list don't change the pages.
        this.message = new ArrayList<>(message);
        this.sent = sent;
        this.inReplyTo = inReplyTo;
    }

    /**
     * The mail of the id, or null if there's none.
     */
    public static @Nullable Mail getMail(@NonNull UUID id) {
        // The mail is looked up in the data manager, which loads it if it is not held yet.
        return KingdomsDataCenter.get().getMtg().getOrLoadData(id);
    }

    public @NonNull UUID getId() {
        return id;
    }

    @Override
    public UUID getKey() {
        return id;
    }

    /** The id of the kingdom that sent it. */
    public @NonNull UUID getFromGroupId() {
        return fromGroupId;
    }

    /** The kingdom that sent it, if it still exists. */
    public @Nullable Kingdom getFromGroup() {
        return Kingdom.getKingdom(fromGroupId);
    }

    /** The player who wrote it. */
    public @Nullable UUID getSender() {
        return sender;
    }

    /** When each recipient kingdom read it, by the kingdom's id; 0 if not read yet (the live map). */
    public @NonNull Map<UUID, Long> getRecipients() {
        // Changes made through this map change the read state of this mail object directly.
        return recipients;
    }

    public @NonNull String getSubject() {
        return subject;
    }

    /** The pages. */
    public @NonNull List<String> getMessage() {
        // A read-only view: the pages can't be changed through it.
        return Collections.unmodifiableList(message);
    }

    public long getSent() {
        return sent;
    }

    public @Nullable UUID getInReplyTo() {
        return inReplyTo;
    }

    /**
     * Whether this object is no longer the mail the mails' data manager keeps for its id.
     */
    @Override
    public boolean hasObjectExpired() {
        // Compared by identity, so once the manager loads or holds a different copy for the id,
        // this object counts as expired even though the data is equal.
        return KingdomsDataCenter.get().getMtg().peek(id) != this;
    }

    @Override
    public String toString() {
        // The pages are left out, so only the id, the sender kingdom and the subject appear.
        return "Mail[" + id + ", from " + fromGroupId + ": " + subject + ']';
    }
}
