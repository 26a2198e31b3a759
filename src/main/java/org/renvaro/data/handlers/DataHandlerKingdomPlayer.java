/*
 * Writes a player's state into a data section and rebuilds a player from one, keyed by the
 * player's UUID through the single shared INSTANCE. save and load use the same fixed keys, so
 * renaming a key in one method means renaming it in the other, or stored values stop being read.
 * Both methods end by passing the same section and player to DataHandlerKingdomsObject, which
 * handles the fields shared with other kingdom objects.
 */
package org.renvaro.data.handlers;

import java.util.UUID;

import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.data.database.dataprovider.StdIdDataType;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;
import org.renvaro.locale.SupportedLanguage;

/**
 * Saves and loads players.
 */
public final class DataHandlerKingdomPlayer extends KeyedDataHandler<UUID, KingdomPlayer> {
    public static final DataHandlerKingdomPlayer INSTANCE = new DataHandlerKingdomPlayer();

    private DataHandlerKingdomPlayer() {
        // Ids are stored with the UUID id type, and the handler uses SQL handler properties.
        super(StdIdDataType.UUID, new SQLDataHandlerProperties());
    }

    @Override
    public void save(SectionableDataSetter setter, KingdomPlayer player) {
        setter.setUUID("kingdom", player.getKingdomId());
        setter.setString("rank", player.getRankNode());
        setter.setString("nationRank", player.getNationRankNode());
        setter.setLong("joinedAt", player.getJoinedAt());
        // Each claim becomes one chunk-location element of the "claims" collection; load adds them
        // back into the player's own claims collection.
        setter.get("claims").setCollection(player.getClaims(), SectionCreatableDataSetter::setSimpleChunkLocation);
        setter.setBoolean("admin", player.isAdmin());
        setter.setBoolean("pvp", player.isPvp());
        setter.setBoolean("spy", player.isSpy());
        setter.setBoolean("sneakMode", player.isInSneakMode());
        setter.setBoolean("autoMap", player.isAutoMap());
        Pair<Integer, Integer> mapSize = player.getMapSize();
        // With no map size, no "mapSize" section is written; load then finds a null width and
        // keeps the player's current size.
        if (mapSize != null) {
            SectionableDataSetter size = setter.createSection("mapSize");
            size.setInt("width", mapSize.getKey());
            size.setInt("height", mapSize.getValue());
        }
        // The language is stored by its enum constant name, so renaming a SupportedLanguage
        // constant makes stored values unmatchable at load.
        setter.setString("language", player.getLanguage().name());
        setter.setString("chatChannel", player.getChatChannel().getId());
        setter.setDouble("power", player.getPower());
        // The three donation values are grouped in one section; load reads them back together
        // through a single setDonations call.
        SectionableDataSetter donations = setter.createSection("donations");
        donations.setDouble("total", player.getTotalDonations());
        donations.setDouble("lastAmount", player.getLastDonationAmount());
        donations.setLong("lastTime", player.getLastDonationTime());
        DataHandlerKingdomsObject.save(setter, player);
    }

    @Override
    public KingdomPlayer load(SectionableDataGetter getter, UUID id) {
        KingdomPlayer player = new KingdomPlayer(id);
        // The kingdom and its join time are set in one call, taken from "kingdom" and "joinedAt".
        player.unsafeSetKingdom(getter.get("kingdom").asUUID(), getter.getLong("joinedAt"));
        player.unsafeSetRank(getter.getString("rank"));
        player.unsafeSetNationalRank(getter.getString("nationRank"));
        getter.get("claims").asCollection(player.getClaims(), (claims, chunk) -> claims.add(chunk.asSimpleChunkLocation()));
        player.setAdmin(getter.get("admin").asBoolean());
        player.setPvp(getter.get("pvp").asBoolean());
        player.setSpy(getter.get("spy").asBoolean());
        player.setSneakMode(getter.get("sneakMode").asBoolean());
        player.setAutoMap(getter.get("autoMap").asBoolean());
        SectionableDataGetter size = getter.get("mapSize").asSection();
        // The width is tested as a string, so a missing section yields null and setMapSize is
        // skipped; otherwise both numbers are read as ints.
        if (size.getString("width") != null) player.setMapSize(Pair.of(size.getInt("width"), size.getInt("height")));

        String language = getter.getString("language");
        // Scans every language for a name match; a missing or unknown name matches none, so the
        // player's language stays as constructed.
        for (SupportedLanguage value : SupportedLanguage.VALUES)
            if (value.name().equals(language)) player.setLanguage(value);
        KingdomsChatChannel channel = KingdomsChatChannel.fromId(getter.getString("chatChannel"));
        // An unknown or missing channel id gives null, and the player's channel is left as
        // constructed.
        if (channel != null) player.unsafeSetChatChannel(channel);

        player.setPower(getter.getDouble("power"));
        SectionableDataGetter donations = getter.get("donations").asSection();
        player.setDonations(donations.getDouble("total"), donations.getDouble("lastAmount"), donations.getLong("lastTime"));
        DataHandlerKingdomsObject.load(getter, player);
        return player;
    }
}
