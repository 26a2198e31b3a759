package org.renvaro.utils.kingdoms;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.GroupRelationshipChangeEvent;
import org.renvaro.locale.Language;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Relations between kingdoms as players name and accept them.
 */
public final class RelationUtil {
    /**
     * Only static helpers; never instantiated.
     */
    private RelationUtil() {}

    /**
     * The relation the player typed: its config name ({@code ally}) or its constant's name, in any case.
     *
     * @param language the language the player uses.
     * @return null if it names none.
     */
    public static @Nullable KingdomRelation getRelation(@NonNull String input, @Nullable Language language) {
        // Trimmed and lower-cased by English rules, so " ALLY " still matches and the server's
        // locale can't change any letters. Config names are compared as they are stored.
        String name = input.trim().toLowerCase(Locale.ENGLISH);
        for (KingdomRelation relation : KingdomRelation.VALUES)
            if (relation.getConfigName().equals(name) || relation.name().toLowerCase(Locale.ENGLISH).equals(name)) return relation;
        return null;
    }

    /**
     * Accepts the relation the target kingdom asked the sender's kingdom for, after a
     * {@link GroupRelationshipChangeEvent} that wasn't cancelled: both get the relation and their requests are
     * dropped. The online members of each kingdom get the dynamic message from their own side (the other kingdom as
     * the "other" target), and the player who accepted the static one.
     */
    public static @NonNull GroupRelationshipChangeEvent acceptRequest(@Nullable Player sender, @NonNull Kingdom senderKingdom,
                                                                     @NonNull Kingdom targetKingdom, @NonNull KingdomRelation relation,
                                                                     @NonNull Messenger dynamicMessenger, @NonNull Messenger staticMessenger) {
        // A null sender gives the event no player, and the static message below is skipped.
        KingdomPlayer senderPlayer = sender == null ? null : KingdomPlayer.getKingdomPlayer(sender);
        GroupRelationshipChangeEvent event = new GroupRelationshipChangeEvent(senderPlayer, senderKingdom, targetKingdom, relation);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event changes nothing and sends nothing. The caller reads the outcome from
        // the returned event.
        if (event.isCancelled()) return event;

        // Set only after the event passes, so listeners still see the relation from before.
        senderKingdom.setRelationShipWith(targetKingdom, relation);

        // Each side is its own context with the other kingdom as "other", so one message reads
        // right for both kingdoms.
        for (Player member : senderKingdom.getOnlineMembers())
            dynamicMessenger.sendMessage(member, new MessagePlaceholderProvider().withContext(senderKingdom).other(targetKingdom)
                    .raw("relation", relation.getColor() + relation.getConfigName()));
        for (Player member : targetKingdom.getOnlineMembers())
            dynamicMessenger.sendMessage(member, new MessagePlaceholderProvider().withContext(targetKingdom).other(senderKingdom)
                    .raw("relation", relation.getColor() + relation.getConfigName()));
        // The accepting player gets this on top of the dynamic message if they were among the
        // online members above.
        if (sender != null)
            staticMessenger.sendMessage(sender, new MessagePlaceholderProvider().withContext(sender).other(targetKingdom)
                    .raw("relation", relation.getColor() + relation.getConfigName()));
        return event;
    }
}
