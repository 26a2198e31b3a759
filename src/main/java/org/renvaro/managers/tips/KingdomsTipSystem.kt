/*
 * Holds a registry of tips and shows those that are not ignored and whose isUseful check returns
 * true. The ignored list lives in the globals config under "ignored-tips" as normalized strings.
 * It is re-read on every access, and the ignore methods write it back and save the config. GLOBAL
 * is filled through simpleRegister, which derives each tip's language entry from its key.
 */
package org.renvaro.managers.tips

import java.util.Locale
import java.util.function.Supplier
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.NamespacedRegistry
import org.renvaro.libs.xseries.reflection.XReflection
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.SimpleContextualMessageSender
import org.renvaro.locale.messenger.LanguageEntryMessenger
import org.renvaro.main.KingdomsGlobalsCenter

class KingdomsTipSystem : NamespacedRegistry<KingdomsTip>() {
    /**
     * Rebuilt from the config on each read, so changes to the returned set are kept only when
     * written back, as ignoreTip does.
     */
    val ignoredList: MutableSet<Namespace>
        get() = KingdomsGlobalsCenter.get()
            .getStringList("ignored-tips")
            .asSequence()
            .map { obj: String? -> Namespace.fromString(obj) }
            .toHashSet()

    fun ignoreTip(namespace: Namespace) {
        // The set is read once so the same set is added to and saved. Re-ignoring a tip leaves it
        // unchanged but still saves.
        val ignoredList = ignoredList
        ignoredList.add(namespace)
        KingdomsGlobalsCenter.get().set("ignored-tips", ignoredList.map { obj: Namespace -> obj.asNormalizedString() })
        KingdomsGlobalsCenter.adapter().saveConfig()
    }

    fun ignoreAllTips() {
        // Covers only the keys registered at call time, not tips registered later.
        KingdomsGlobalsCenter.get()["ignored-tips"] = registry.keys.map { obj: Namespace -> obj.asNormalizedString() }
        KingdomsGlobalsCenter.adapter().saveConfig()
    }

    fun showTips(sender: SimpleContextualMessageSender) {
        val ignoredList = ignoredList
        val tips = registry.values
            .asSequence()
            .filter { tip: KingdomsTip? -> !ignoredList.contains(tip!!.namespace) }
            .filter { obj: KingdomsTip? -> obj!!.isUseful() }
            .toList()
        // With nothing to show, no header or footer is sent.
        if (tips.isEmpty()) return

        sender.sendMessage(KingdomsLang.TIPS_MESSAGE_HEADER)
        for (tip in tips) {
            // Each tip writes its edits and description into the shared message context before its
            // entry is sent.
            tip.addMessageContextEdits(sender.messageContext)
            sender.messageContext.raw("description", tip.description)
            sender.sendMessage(KingdomsLang.TIPS_MESSAGE_ENTRY)
        }
        sender.sendMessage(KingdomsLang.TIPS_MESSAGE_FOOTER)
    }

    companion object {
        @JvmStatic
        val GLOBAL = KingdomsTipSystem()

        @JvmStatic
        fun simpleRegister(key: String, isUseful: Supplier<Boolean>) {
            // For example, key DISABLE_CROPS_PHYSICS gives the language entry "tips",
            // "disable-crops-physics".
            GLOBAL.register(
                KingdomsTip(
                    Namespace.kingdoms(key),
                    LanguageEntryMessenger("tips", key.lowercase(Locale.ENGLISH).replace('_', '-')),
                    isUseful
                )
            )
        }

        init {
            // True only when supports(18) holds, supports(19) does not, and the crops physics
            // claim option is off.
            simpleRegister("DISABLE_CROPS_PHYSICS") {
                XReflection.supports(18)
                        && !XReflection.supports(19)
                        && !KingdomsConfig.Claims.DISABLE_CROPS_PHYSICS.manager.boolean
            }
        }
    }
}
