/*
 * Lets a player edit a BossBarSettings through a main menu and three sub menus for colour, style
 * and flags. openGUI fills the shared placeholders map from the current settings, prepares the
 * menu, binds each option to a companion handler and opens it. Every handler writes into settings
 * and then reopens a menu, so the display is always rebuilt from the current values. The title
 * option runs a chat conversation, and the reply is compiled into the title. Each open method
 * returns null and shows nothing when GUIAccessor.prepare yields null.
 */
package org.renvaro.utils.bossbars

import java.util.Locale
import java.util.function.Consumer
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarFlag
import org.bukkit.boss.BarStyle
import org.bukkit.entity.Player
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.InteractiveGUI
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.cache.EnumCache
import org.renvaro.utils.string.Strings

class BossBarEditor(
    private val player: Player,
    private val settings: BossBarSettings,
    private val onOpen: Consumer<InteractiveGUI>
) {
    /**
     * This map is reused by every openGUI call. Keys are overwritten rather than cleared, which
     * works because the same fixed set of keys is written each time.
     */
    private var placeholders: MutableMap<String, Any> = HashMap()

    fun openGUI(): InteractiveGUI? {
        // Prepare message context of the GUI
        placeholders.also { objectMap ->
            objectMap["bossbar_title"] =
                settings.title.buildPlain(MessagePlaceholderProvider())
            objectMap["bossbar_color"] =
                settings.color.name
            objectMap["bossbar_style"] =
                settings.style.name
        }
        for (flag in EnumCache.BOSS_BAR_FLAGS) {
            // For example, BarFlag.CREATE_FOG gives the key bossbar_flag_create_fog.
            // Locale.ENGLISH keeps the lowercased result the same whatever the server's default
            // locale is.
            val key = ("bossbar_flag_" +
                    flag.name.lowercase(Locale.ENGLISH))
            placeholders[key] =
                if (settings.flags.contains(flag))
                    KingdomsLang.ENABLED.parse()
                else
                    KingdomsLang.DISABLED.parse()
        }

        // Create & open GUI
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_EDITOR) ?: return null
        // Copies the prepared values into the menu's message context so option texts can show the
        // current title, colour, style and flag states.
        gui.messageContext.addAll(placeholders)

        // Register options
        with(gui) {
            // A click sends the prompt and starts a conversation. The player's reply then reaches
            // the conversation callback, which applies it and reopens this menu.
            option("title")
                .onNormalClicks { handler -> promptTitle(handler) }
                .setConversation { handler, it ->
                    applyTitle(this@BossBarEditor, gui, handler, it)
                }
                .done()
            option("colors")
                .onNormalClicks { _ -> openColorsMenu(this@BossBarEditor) }
                .done()
            option("styles")
                .onNormalClicks { _ -> openStylesMenu(this@BossBarEditor) }
                .done()
            option("flags")
                .onNormalClicks { _ -> openFlagsMenu(this@BossBarEditor) }
                .done()
        }
        // onOpen runs only for the main menu, after the options are registered and before the menu
        // is shown. The sub menus never call it.
        onOpen.accept(gui)
        gui.open()
        return gui
    }

    fun openColorsGUI(): InteractiveGUI? {
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_COLORS) ?: return null
        for (color in EnumCache.BOSS_BAR_COLORS) {
            // Option names come from Strings.configOption(color), so the colours menu config must
            // use those names. The styles menu below uses the raw enum name instead.
            gui.option(Strings.configOption(color))
                .onNormalClicks { handler -> applyColor(this@BossBarEditor, color, handler) }
                .done()
        }
        // Back rebuilds the main menu from the current settings instead of returning to an earlier
        // instance.
        gui.push("back", { backFromColors(this@BossBarEditor) })
        gui.open()
        return gui
    }

    fun openStylesGUI(): InteractiveGUI? {
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_STYLES) ?: return null
        for (style in EnumCache.BOSS_BAR_STYLES) {
            gui.option(style.name)
                .onNormalClicks { handler -> applyStyle(this@BossBarEditor, style, handler) }
                .done()
        }
        gui.push("back", { backFromStyles(this@BossBarEditor) })
        gui.open()
        return gui
    }

    fun openFlagsGUI(): InteractiveGUI? {
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_FLAGS) ?: return null
        // The menu works on a copy, and settings.flags is replaced only when a flag is toggled.
        val set = settings.flags.toMutableSet()
        for (flag in EnumCache.BOSS_BAR_FLAGS) {
            // contains is captured for each option when the menu is built. It stays accurate
            // because every toggle reopens this menu, which rebuilds the set and every captured
            // value.
            val contains = set.contains(flag)
            gui.option(Strings.configOption(flag))
                .setEdits("enabled", contains)
                .onNormalClicks { handler ->
                    toggleFlag(
                        contains,
                        set,
                        flag,
                        this@BossBarEditor,
                        handler
                    )
                }
                .done()
        }
        gui.push("back", { backFromFlags(this@BossBarEditor) })
        gui.open()
        return gui
    }

    companion object {

        private fun promptTitle(handler: OptionHandler) {
            handler.sendMessage(KingdomsLang.BOSSBAR_EDITOR_TITLE_ENTER)
            handler.startConversation()
        }

        private fun applyTitle(
            editor: BossBarEditor,
            gui: InteractiveGUI,
            handler: OptionHandler,
            s: String
        ) {
            val compiler = MessageCompiler(s)
            compiler.compile()
            editor.settings.title = compiler.compileObject()
            // The conversation is ended before the main menu reopens, and the reopen recomputes
            // the placeholders so the new title appears.
            gui.endConversation()
            editor.openGUI()
        }

        private fun openColorsMenu(editor: BossBarEditor) {
            editor.openColorsGUI()
        }

        private fun openStylesMenu(editor: BossBarEditor) {
            editor.openStylesGUI()
        }

        private fun openFlagsMenu(editor: BossBarEditor) {
            editor.openFlagsGUI()
        }

        // Colors
        private fun applyColor(
            editor: BossBarEditor,
            color: BarColor,
            handler: OptionHandler
        ) {
            // After the colour is set, the main menu is reopened so its placeholders show the new
            // colour name.
            editor.settings.color = color
            editor.openGUI()
        }

        private fun backFromColors(editor: BossBarEditor) {
            editor.openGUI()
        }

        // Styles
        private fun applyStyle(
            editor: BossBarEditor,
            style: BarStyle,
            handler: OptionHandler
        ) {
            editor.settings.style = style
            editor.openGUI()
        }

        private fun backFromStyles(editor: BossBarEditor) {
            editor.openGUI()
        }

        // Flags
        private fun toggleFlag(
            flagEnabled: Boolean,
            flags: MutableSet<BarFlag>,
            flag: BarFlag,
            editor: BossBarEditor,
            handler: OptionHandler
        ) {
            // flagEnabled is the state captured when the menu was built. For example, if
            // DARKEN_SKY was off, it is added, the array is rebuilt from the set, and the reopened
            // menu shows it enabled.
            if (flagEnabled) flags.remove(flag) else flags.add(flag)
            editor.settings.flags = flags.toTypedArray()
            // This reopens the flags menu rather than the main one, so several flags can be
            // toggled in a row.
            editor.openFlagsGUI()
        }

        private fun backFromFlags(editor: BossBarEditor) {
            editor.openGUI()
        }
    }
}
