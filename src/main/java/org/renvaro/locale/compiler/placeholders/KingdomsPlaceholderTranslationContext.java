package org.renvaro.locale.compiler.placeholders;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;

/**
 * What a standard placeholder is computed about: from the context's primary target, the player (a player
 * target), the kingdom (a kingdom target, or the player's), the nation (a nation target, or the kingdom's)
 * and the land (a land target, or where the player stands); from its secondary target, the other kingdom.
 */
public final class KingdomsPlaceholderTranslationContext {
    private final PlaceholderContextBuilder context;
    private final PlaceholderFunctionCall placeholder;
    private final KingdomPlayer player;
    private final Kingdom kingdom;
    private final Nation nation;
    private final Land land;
    private final Kingdom otherKingdom;

    public KingdomsPlaceholderTranslationContext(PlaceholderContextBuilder context, PlaceholderFunctionCall placeholder) {
        this.context = context;
        this.placeholder = placeholder;

        // Each value is derived from the one before it (kingdom from player, nation from kingdom),
        // so the assignments must stay in this order.
        Object target = context.getPrimaryTarget();
        this.player = asKingdomPlayer(target);
        if (target instanceof Kingdom) kingdom = (Kingdom) target;
        else kingdom = player == null ? null : player.getKingdom();
        if (target instanceof Nation) nation = (Nation) target;
        else nation = kingdom == null ? null : kingdom.getNation();
        if (target instanceof Land) {
            land = (Land) target;
        } else {
            // The land comes from where the player stands, so it is null for a player who is not
            // online.
            Player online = player == null ? null : player.getPlayer();
            land = online == null ? null : Land.getLand(online.getLocation());
        }

        // A kingdom is taken as it is, a player gives their kingdom; any other secondary target
        // gives null.
        Object other = context.getSecondaryTarget();
        if (other instanceof Kingdom) {
            otherKingdom = (Kingdom) other;
        } else {
            KingdomPlayer otherPlayer = asKingdomPlayer(other);
            otherKingdom = otherPlayer == null ? null : otherPlayer.getKingdom();
        }
    }

    private static KingdomPlayer asKingdomPlayer(Object target) {
        if (target instanceof KingdomPlayer) return (KingdomPlayer) target;
        // A Bukkit Player is an OfflinePlayer, so online players are also looked up by UUID here.
        if (target instanceof OfflinePlayer) return KingdomPlayer.getKingdomPlayer(((OfflinePlayer) target).getUniqueId());
        return null;
    }

    /** The player, or null when the placeholder isn't about one. */
    public KingdomPlayer getPlayer() {
        return player;
    }

    public Kingdom getKingdom() {
        return kingdom;
    }

    public Nation getNation() {
        return nation;
    }

    public Land getLand() {
        return land;
    }

    /** The kingdom of the secondary target, such as the other side of a relation. */
    public Kingdom getOtherKingdom() {
        return otherKingdom;
    }

    /** The placeholder's function and arguments. */
    public PlaceholderFunctionCall getPlaceholder() {
        return placeholder;
    }

    public PlaceholderContextBuilder getContext() {
        return context;
    }

    /** The context as a message context, for messages built inside a placeholder. */
    public MessagePlaceholderProvider asMessaegeBuilder() {
        // A context that already is a message provider is returned as it is, not copied, so
        // changes to the result change the context too.
        if (context instanceof MessagePlaceholderProvider) return (MessagePlaceholderProvider) context;
        MessagePlaceholderProvider provider = new MessagePlaceholderProvider();
        provider.addAll(context);
        // Targets are set only when present, so a missing one keeps the new provider's default.
        if (context.getPrimaryTarget() != null) provider.withContext(context.getPrimaryTarget());
        if (context.getSecondaryTarget() != null) provider.other(context.getSecondaryTarget());
        return provider;
    }
}
