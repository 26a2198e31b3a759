/*
 * Admin debugging subcommand that reads skull profiles or applies them. With no arguments, a
 * player is shown the profile of the player head in their main hand. Otherwise the first argument
 * is either the literal {BLOCK}, which targets the head block the player looks at, or the skull
 * value itself. Values starting with "GameProfile(" are parsed by the regex into a name and a
 * UUID, and other values are auto-detected. The profile is resolved before anything is changed,
 * then written to the block or given as a new item, and the result is reported through the
 * skull-type and skull-value placeholders.
 */
package org.renvaro.commands.admin.debugging

import java.util.UUID
import java.util.regex.Pattern
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.libs.xseries.XBlock
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.profiles.builder.XSkull
import org.renvaro.libs.xseries.profiles.exceptions.ProfileException
import org.renvaro.libs.xseries.profiles.gameprofile.XGameProfile
import org.renvaro.libs.xseries.profiles.objects.ProfileInputType
import org.renvaro.libs.xseries.profiles.objects.Profileable
import org.renvaro.locale.messenger.StaticMessenger

class CommandAdminSkull(command: KingdomsParentCommand) : KingdomsCommand("skull", command) {
    /**
     * Sent before the profile is resolved, because resolving can involve lookups that take time.
     */
    private fun sendPleaseWait(context: CommandContext) {
        context.sendMessage(StaticMessenger("{\$p}Please wait while skull information is being processed..."))
    }

    override fun execute(context: CommandContext): CommandResult {
        if (!context.hasArgs(1)) {
            // With no arguments the command reads the held item, so a sender without a hand gets
            // the usage message.
            if (!context.isPlayer()) {
                context.wrongUsage()
                return CommandResult.FAILED
            }
            val player = context.senderAsPlayer()
            val stack = player.inventory.itemInMainHand
            // This check keeps XSkull.of from being called on an item that is not a player head.
            if (XMaterial.PLAYER_HEAD.isSimilar(stack)) {
                sendPleaseWait(context)
                // The profile object itself goes into the placeholder, so its string form is what
                // the sender sees.
                context.`var`("skull-value", XSkull.of(stack).profile)
                context.sendMessage(StaticMessenger("{\$p}Final skull value{\$sep}: {\$s}%skull-value%"))
                return CommandResult.SUCCESS
            }
            return context.fail(StaticMessenger("{\$e}The item in your hand cannot contain skull information."))
        }
        // A leading {BLOCK} moves the skull value to the second argument. For example, "{BLOCK}
        // Steve" gives "Steve", while "{BLOCK}" alone gives null, which means the block's current
        // value is only read.
        val blockUsage = context.argEquals(0, "{BLOCK}")
        if (!blockUsage) context.requireArgs(1)
        val skullValue = if (blockUsage) {
            if (context.hasArgs(2)) context.arg(1) else null
        } else {
            if (context.hasArgs(1)) context.arg(0) else null
        }
        sendPleaseWait(context)
        // inputType stays null for GameProfile input and when no value is given, and is then
        // reported as "null".
        var inputType: ProfileInputType? = null
        var profileable: Profileable? = null
        if (skullValue != null) {
            if (skullValue.startsWith("GameProfile(")) {
                // The whole argument line is joined because "GameProfile(name, uuid)" is split at
                // its space. find() instead of matches() allows surrounding text, such as a
                // leading {BLOCK}.
                val rawProfile = context.joinArgs()
                val profileMatcher = gameProfilePattern.matcher(rawProfile)
                if (!profileMatcher.find()) return context.fail(StaticMessenger("{\$e}Invalid GameProfile format{\$colon} {\$es}'$rawProfile'"))
                // Both groups are optional in the pattern, so either can be null. For example,
                // "GameProfile(, x)" leaves the username null, and the checks below reject it.
                val profileName = profileMatcher.group("username")
                val profileUUID = profileMatcher.group("uuid")
                if (profileName == null || profileName.isBlank()) return context.fail(StaticMessenger("{\$e}Username of GameProfile cannot be null or blank{\$colon} {\$es}'$profileName'"))
                if (profileUUID == null || profileUUID.isBlank()) return context.fail(StaticMessenger("{\$e}UUID of GameProfile cannot be null or blank{\$colon} {\$es}'$profileUUID'"))
                val uuid: UUID
                try {
                    // The pattern accepts any word characters and dashes for the UUID, so this
                    // parse is the real format check.
                    uuid = UUID.fromString(profileUUID)
                } catch (ex: IllegalArgumentException) {
                    return context.fail(StaticMessenger("{\$e}Invalid UUID for GameProfile{\$colon} {\$es}'$profileUUID'"))
                }
                profileable = Profileable.of(XGameProfile.create(uuid, profileName), false)
            } else {
                // typeOf only classifies the string for the report, while detect builds the
                // profile source that is used.
                inputType = ProfileInputType.typeOf(skullValue)
                profileable = Profileable.detect(skullValue)
            }
        }
        if (profileable != null) {
            // Resolve the profile early so that lookup failures are reported
            try {
                // The value is discarded. Reading it is what forces resolution, so failures end
                // the command before any block or item is changed.
                profileable.profile
            } catch (ex: ProfileException) {
                return context.fail(StaticMessenger("{\$e}Failed to get profile{\$colon} {\$es}" + ex.message))
            }
        }
        // Non-player senders skip block and item handling and only receive the report below.
        if (context.isPlayer()) {
            val player = context.senderAsPlayer()
            if (blockUsage) {
                // Modify block
                val targetBlock = player.getTargetBlockExact(10)
                    ?: return context.fail(StaticMessenger("{\$e}You must look at the skull you want to change."))
                if (!XBlock.isSimilar(targetBlock, XMaterial.PLAYER_HEAD)) return context.fail(StaticMessenger("{\$e}That block is not a player head{\$sp}: {\$es}" + XMaterial.matchXMaterial(
                        targetBlock.type
                    )
                ))
                val skullInstruction = XSkull.of(targetBlock)
                // {BLOCK} without a value reports the block's current profile and returns before
                // the general report.
                if (profileable == null) {
                    context.sendMessage(StaticMessenger("{\$p}Block skull value{\$sep}: {\$s}" + skullInstruction.profile))
                    return CommandResult.SUCCESS
                }
                skullInstruction.profile(profileable).apply()
            } else {
                // Give a new skull item
                if (profileable == null) {
                    context.wrongUsage()
                    return CommandResult.FAILED
                }
                val skull = XSkull.createItem().profile(profileable).apply()
                player.inventory.addItem(skull)
            }
        }
        context.`var`("skull-type", inputType ?: "null")
        // The fallback order is the resolved profile, then the input type's own reading of the raw
        // string, then the literal "null".
        var profile: Any? = profileable?.profile
        if (profile == null) {
            profile = if (inputType != null) inputType.getProfile(skullValue) else null
            if (profile == null) profile = "null"
        }
        context.`var`("skull-value", profile)
        context.sendMessage(StaticMessenger("{\$p}Detected skull type{\$sep}: {\$s}%skull-type%"))
        context.sendMessage(StaticMessenger("{\$p}Final skull value{\$sep}: {\$s}%skull-value%"))
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        // The suggestions are fixed placeholders describing the accepted formats, plus the literal
        // {BLOCK}.
        return context.tabComplete(
            arrayListOf(
                "<username>",
                "<UUID>",
                "<Profile Base64>",
                "<Profile Texture URL>",
                "<Profile Texture Hash>",
                "GameProfile(<username>, <UUID>)",
                "{BLOCK}"
            )
        )
    }

    companion object {
        /**
         * Username (\w+) and UUID ([\w-]+) are each optional, and whitespace is allowed around
         * them and the comma.
         */
        private val gameProfilePattern = Pattern.compile("GameProfile\\(\\s*(?<username>\\w+)?\\s*,\\s*(?<uuid>[\\w-]+)?\\s*\\)")
    }
}
