/*
 * Keeps a group's flag as an image URL string and writes it under "url", which
 * Provider.deserialize reads back. Provider.prompt asks the player in chat and completes its
 * future once the first reply arrives. It accepts the trimmed reply only when it starts with an
 * http or https scheme.
 */
package org.renvaro.constants.group.flag;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.chat.ChatInputManager;

/**
 * A banner that is an image at a URL.
 */
public class URLGroupBanner implements GroupBanner {
    public static final Namespace PROVIDER = Namespace.kingdoms("URL");

    private final String url;

    public URLGroupBanner(String url) {
        // Only null is rejected here. The scheme check happens only in Provider.prompt, so
        // deserialized or directly built banners may hold any string.
        this.url = Objects.requireNonNull(url, "Banner URL cannot be null");
    }

    public String getUrl() {
        return url;
    }

    @Override
    public Namespace getType() {
        return PROVIDER;
    }

    @Override
    public String description() {
        // The description is the URL itself, unchanged.
        return url;
    }

    @Override
    public void serialize(SectionableDataSetter section) {
        // The key "url" must match the one Provider.deserialize reads.
        section.setString("url", url);
    }

    @Override
    public String toString() {
        return "URLGroupBanner[" + url + ']';
    }

    static final class Provider implements GroupBannerProvider {
        @Override
        public Namespace getNamespace() {
            return PROVIDER;
        }

        @Override
        public GroupBanner deserialize(SectionableDataGetter section) {
            String url = section.getString("url");
            // A missing key gives null instead of an exception.
            return url == null ? null : new URLGroupBanner(url);
        }

        /**
         * The player types the URL in the chat; anything that isn't an http(s) URL gives none.
         */
        @Override
        public CompletableFuture<GroupBanner> prompt(Player player) {
            // This future is completed only inside the chat callback, so it stays pending until
            // the player replies. Callers should chain on it instead of waiting.
            CompletableFuture<GroupBanner> banner = new CompletableFuture<>();
            KingdomsLang.NEXUS_SETTINGS_FLAG_ENTER.sendMessage(player);
            ChatInputManager.startConversation(player, input -> {
                // The conversation ends on the first reply, before the reply is checked, so an
                // invalid URL also ends the prompt instead of asking again.
                ChatInputManager.endConversation(player);
                String url = input.trim();
                boolean valid = url.startsWith("http://") || url.startsWith("https://");
                banner.complete(valid ? new URLGroupBanner(url) : null);
            });
            return banner;
        }
    }
}
