/*
 * Lets a player list or change their message language, both by command and through a skull-based
 * GUI. Without an argument, execute sends the installed languages as one linked message and opens
 * the language GUI. With an argument, it resolves the name, rejects unknown or unchanged
 * languages, stores the new one and warns when it is not English. openLanguageGUI builds one
 * option for each other installed language. Clicking an option sets that language and rebuilds the
 * GUI, so the chosen language moves into the current-language slot.
 */
package org.renvaro.commands.general.others;

import com.google.common.base.Strings;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.SkullMeta;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.SkullUtils;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.MessageObjectLinker;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.config.ConfigSection;

public class CommandLanguage extends KingdomsCommand {
    /*
     * Fallback skull texture for languages without a configured skin.
     */
    public static final String UNKNOWN_LANG_SKULL = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGZkNWJkZTk5NGUwYTY0N2FmMTgyMzY4MWE2MTNjMmJmYzNkOTczNmY4ODlkYmY4YzNiYmJhNWExM2Y4ZWQifX19";

    public CommandLanguage() {
        super("language", true);
    }

    @Override
    public CommandResult execute(CommandContext args) {
        if (args.assertPlayer()) return CommandResult.FAILED;

        KingdomPlayer by = args.getKingdomPlayer();
        // expose the client's locale as the "client-locale" variable
        args.var("client-locale", args.senderAsPlayer().getLocale());

        // /k language | /k language <language>
        if (!args.hasArgs(1)) {
            MessageObjectLinker linker = new MessageObjectLinker();
            MessageObject entry = KingdomsLang.COMMAND_LANGUAGE_SUPPORTED_ENTRY.getMessageObject(by.getLanguage());
            MessageObject separator = MessageCompiler.compile("&7, ");
            MessagePlaceholderProvider langSeparatorSettings = new MessagePlaceholderProvider();
            // Separators go only between entries. For three languages i becomes 1, 2, 3 and a
            // separator follows only the first two, giving entry, separator, entry, separator,
            // entry.
            SupportedLanguage[] langs = SupportedLanguage.getInstalled().toArray(new SupportedLanguage[0]);

            int i = 0;
            for (SupportedLanguage lang : langs) {
                MessagePlaceholderProvider langSettings = new MessagePlaceholderProvider();
                langSettings.raw("lang", lang.getNativeName());
                langSettings.raw("internal-name", lang.name());
                linker.add(entry, langSettings);
                if (++i != langs.length) linker.add(separator, langSeparatorSettings);

            }

            // The linker is passed as the langs placeholder, so the info message shows the whole
            // joined list.
            args.getMessageContext().raw("langs", linker);
            args.sendMessage(KingdomsLang.COMMAND_LANGUAGE_INFO);

            InteractiveGUI gui;
            if ((gui = openLanguageGUI(args.senderAsPlayer())) != null) gui.open();
            return CommandResult.FAILED;
        }

        // Set before validation so the unknown-language and already-set messages can show the
        // typed name.
        args.var("chosen", args.arg(0));

        SupportedLanguage lang = SupportedLanguage.fromName(args.arg(0));
        if (lang == null) {
            args.sendError(KingdomsLang.COMMAND_LANGUAGE_UNKNOWN_LANGUAGE);
            return CommandResult.FAILED;
        }
        if (by.getLanguage() == lang) {
            args.sendError(KingdomsLang.COMMAND_LANGUAGE_ALREADY_SET);
            return CommandResult.FAILED;
        }

        // Read before setLanguage so the confirmation can name the previous language.
        args.var("old-lang", by.getLanguage().getNativeName());
        by.setLanguage(lang);

        args.sendMessage(KingdomsLang.COMMAND_LANGUAGE_SET);
        if (lang != SupportedLanguage.EN) {
            args.sendError(KingdomsLang.COMMAND_LANGUAGE_NOT_ENGLISH_WARN);
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext args) {
        if (args.isAtArg(0))
            return SupportedLanguage.getInstalled()
                    .stream()
                    .map(SupportedLanguage::getNativeName)
                    .collect(Collectors.toList());
        return emptyTab();
    }

    public static InteractiveGUI openLanguageGUI(final Player player) {
        InteractiveGUI gui;
        // Returns null when prepare returns null; both callers open the GUI only when it is
        // non-null.
        if ((gui = GUIAccessor.prepare(player, KingdomsGUI.LANGUAGES)) == null) return null;

        KingdomPlayer info = KingdomPlayer.getKingdomPlayer(player);
        SupportedLanguage pLang = info.getLanguage();
        ConfigSection section = gui.getConfig().getSection("skulls");

        // The current-language skull is reskinned only when the skulls section has a non-empty
        // texture for the player's language; otherwise the configured item is kept.
        final String cskin = section.getString(pLang.getLowerCaseName());
        gui.option("current-language").editItem(it -> {
            if (!(Strings.isNullOrEmpty(cskin))) {
                SkullMeta skull = (SkullMeta) it.getItemMeta();
                SkullUtils.applySkin(skull, cskin);
                it.setItemMeta(skull);
            }
            return it;
        }).done();


        ReusableOptionHandler option = gui.getReusableOption("language");
        for (final SupportedLanguage lang : SupportedLanguage.VALUES) {
            // No option is made for the player's current language or for languages that are not
            // installed.
            if (pLang == lang || !lang.isInstalled()) continue;
            final String name = lang.getLowerCaseName();
            option.editItem(it -> {
                SkullMeta meta = (SkullMeta) it.getItemMeta();

                String texture;
                // Only a missing key falls back to the default texture.
                if ((texture = section.getString(name)) == null)
                    texture = UNKNOWN_LANG_SKULL;

                SkullUtils.applySkin(meta, texture);
                it.setItemMeta(meta);
                return it;
            }).onNormalClicks(() -> {
                // old is read before the change so the message names the replaced language. The
                // GUI is then rebuilt and reopened to show the new choice.
                String old = info.getLanguage().getNativeName();
                info.setLanguage(lang);
                KingdomsLang.COMMAND_LANGUAGE_SET.sendMessage(player, "old-lang", old);

                InteractiveGUI gui2;
                if ((gui2 = openLanguageGUI(player)) != null) gui2.open();
                if (lang != SupportedLanguage.EN)
                    KingdomsLang.COMMAND_LANGUAGE_NOT_ENGLISH_WARN.sendMessage(player);
            }).setEdits("lang", lang.getNativeName()).done();
        }
        return gui;
    }
}
