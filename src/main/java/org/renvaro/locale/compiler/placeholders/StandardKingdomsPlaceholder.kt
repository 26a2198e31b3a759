/*
 * Maps each standard kingdoms_ placeholder to the function that computes its value, and serves
 * them to StandardPlaceholders through the companion object. register() installs the companion as
 * the resolver. From then on StandardPlaceholders checks a name with isKnown and, for a known one,
 * calls resolve with the text after the prefix. resolve finds the entry by its lower-cased
 * identifier, wraps the builder and the parsed function call into a
 * KingdomsPlaceholderTranslationContext, and runs the entry's translator. The private adapters j,
 * k and f turn the kinds of function object the entries use into one Kotlin function type, so
 * translate calls every entry the same way.
 */
package org.renvaro.locale.compiler.placeholders

import java.util.Locale
import java.util.function.Function
import org.renvaro.locale.placeholders.*
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder
import org.renvaro.main.KLogger

/**
 * The standard placeholders, written {@code %kingdoms_<name>%} in messages (the name in lower case), or
 * {@code %kingdoms_<name>:<function>:<argument>=<value>...%} for those with functions. Each one's function
 * computes its value from what the context's targets give (see [KingdomsPlaceholderTranslationContext]).
 */
enum class StandardKingdomsPlaceholder(private val translator: (KingdomsPlaceholderTranslationContext) -> Any?) {

    // Kingdom
    NAME(j(StandardKingdomsPlaceholderName<Any, Any>())),
    /**
     * An entry's name, lower-cased, is the identifier written after kingdoms_, so renaming an
     * entry changes what messages must write: LEVEL is written %kingdoms_level%.
     */
    LEVEL(j(StandardKingdomsPlaceholderLevel<Any, Any>())),
    ID(j(StandardKingdomsPlaceholderId<Any, Any>())),
    LORE(j(StandardKingdomsPlaceholderLore<Any, Any>())),
    KING(j(StandardKingdomsPlaceholderKing<Any, Any>())),
    MEMBERS(j(StandardKingdomsPlaceholderMembers<Any, Any>())),
    ONLINE_MEMBERS(j(StandardKingdomsPlaceholderOnlineMembers<Any, Any>())),
    OFFLINE_MEMBERS(j(StandardKingdomsPlaceholderOfflineMembers<Any, Any>())),
    /**
     * LANDS and TAG hold Kotlin Function1 objects, so they go through f rather than j, which takes
     * a java.util.function.Function.
     */
    LANDS(f(LandLocationCount())),
    TAG(f(Tag())),
    MAX_CLAIMS(j(StandardKingdomsPlaceholderMaxClaims<Any, Any>())),
    MAX_MEMBERS(j(StandardKingdomsPlaceholderMaxMembers<Any, Any>())),
    BANK(j(StandardKingdomsPlaceholderBankBalance<Any, Any>())),
    BANKRUPTCY(j(StandardKingdomsPlaceholderBankruptcy<Any, Any>())),
    RANKS(j(StandardKingdomsPlaceholderRankCount<Any, Any>())),
    PACIFIST(j(StandardKingdomsPlaceholderIsPacifist<Any, Any>())),
    PERMANENT(j(StandardKingdomsPlaceholderIsPermanent<Any, Any>())),
    HIDDEN(j(StandardKingdomsPlaceholderIsHidden<Any, Any>())),
    PRIVATE(j(StandardKingdomsPlaceholderIsPrivate<Any, Any>())),
    UNDER_ATTACK(j(StandardKingdomsPlaceholderIsUnderAttack<Any, Any>())),
    INVADING(j(StandardKingdomsPlaceholderIsInvading<Any, Any>())),
    MAX_LANDS_MODIFIER(j(StandardKingdomsPlaceholderMaxLandsModifier<Any, Any>())),
    POWER(j(StandardKingdomsPlaceholderPower<Any, Any>())),
    MAILS(j(StandardKingdomsPlaceholderMailCount<Any, Any>())),
    FLAG(j(StandardKingdomsPlaceholderFlag<Any, Any>())),
    COLOR(j(StandardKingdomsPlaceholderThemeColorHex<Any, Any>())),
    HAS_NATION(j(StandardKingdomsPlaceholderHasNation<Any, Any>())),
    HOME_PUBLIC(j(StandardKingdomsPlaceholderIsHomePublic<Any, Any>())),
    REQUIRES_INVITE(j(StandardKingdomsPlaceholderRequiresInvite<Any, Any>())),
    STRUCTURES(j(StandardKingdomsPlaceholderStructures<Any, Any>())),
    TURRETS(j(StandardKingdomsPlaceholderTurrets<Any, Any>())),
    SHIELD_SINCE(j(StandardKingdomsPlaceholderShieldSince<Any, Any>())),
    SHIELD_DURATION(j(StandardKingdomsPlaceholderShieldDuration<Any, Any>())),
    SHIELD_TIME_LEFT(j(StandardKingdomsPlaceholderShieldTimeLeft<Any, Any>())),
    SINCE(j(StandardKingdomsPlaceholderSince<Any, Any>())),
    TAX(j(StandardKingdomsPlaceholderTax<Any, Any>())),
    TAX_OR_NATION_TAX(j(StandardKingdomsPlaceholderTaxOrNationTax<Any, Any>())),
    PUBLIC_HOME_TAX(j(StandardKingdomsPlaceholderPublicHomeTax<Any, Any>())),
    NATION_TAX(j(StandardKingdomsPlaceholderNationTax<Any, Any>())),
    /**
     * TOP goes through k, which takes a Kotlin function of the context and returns it unchanged.
     */
    TOP(k(TopPosition())),
    /**
     * From here on the entries are passed with no adapter, so each argument must itself be a
     * (KingdomsPlaceholderTranslationContext) -> Any?.
     */
    MIGHT(GroupMight),
    HOME(GroupHomeMessage),
    NEXUS(GroupNexusMessage),
    LANDS_DISTANCE(DistanceCalculator),
    DISTANCE_FROM_CORE(DistanceFromCore),

    // Relations with the other kingdom
    SAME_NATION(IsSameNation),
    RELATION_NAME(RelationName),
    RELATION_COLOR(RelationColor),
    RELATION_DISPLAY_NAME(RelationDisplayName),
    RELATION_AT_LOCATION(RelationAtPlayerLocation),

    // With a function: kingdoms_<name>:<function>:<argument>=<value>...
    STRUCTURE_STYLE(CountStructuresByStyle),
    /**
     * resolve parses the whole placeholder text, function part included, into the context these
     * entries get, so a malformed call can raise IllegalArgumentException, which resolve logs.
     */
    TURRET_STYLE(CountTurretsByStyle),
    TOP_KINGDOM(GetKingdomAtPosition),
    UPGRADE(GetKingdomUpgradeLevel),
    MEMBERS_SUM(SumMemberValues),
    NATION_VALUE(GetNationValue),
    LAND_OWNER(LandOwnerInfo),
    WILDERNESS_RELATION(WildernessRelationInfo),

    // Masswar
    MASSWAR_RUNNING(IsMasswarRunning),
    MASSWAR_TIME_LEFT(MasswarTimeLeft),

    // Nation
    NATION_TOP(j(StandardKingdomsPlaceholderNationTop<Any, Any>())),
    NATION_SINCE(j(StandardKingdomsPlaceholderNationSince())),
    NATION_HIDDEN(j(StandardKingdomsPlaceholderNationHidden())),
    NATION_RANKS(j(StandardKingdomsPlaceholderNationRanks())),
    NATION_FLAG(j(StandardKingdomsPlaceholderNationFlag())),
    NATION_COLOR(j(StandardKingdomsPlaceholderNationColor())),
    NATION_NAME(j(StandardKingdomsPlaceholderNationName())),
    NATION_LEVEL(j(StandardKingdomsPlaceholderNationLevel())),
    NATION_ID(j(StandardKingdomsPlaceholderNationId())),
    NATION_KINGDOMS(j(StandardKingdomsPlaceholderNationKingdoms<Any, Any>())),
    NATION_TAG(j(StandardKingdomsPlaceholderNationTag())),
    NATION_BANK(j(StandardKingdomsPlaceholderNationBank())),
    NATION_RESOURCE_POINTS(j(StandardKingdomsPlaceholderNationResourcePoints())),
    NATION_HOME_PUBLIC(j(StandardKingdomsPlaceholderNationHomePublic())),
    NATION_SHIELD_SINCE(j(StandardKingdomsPlaceholderNationShieldSince())),
    NATION_SHIELD_DURATION(j(StandardKingdomsPlaceholderNationShieldDuration())),
    NATION_SHIELD_TIME_LEFT(j(StandardKingdomsPlaceholderNationShieldTimeLeft())),
    NATION_NEXUS(j(StandardKingdomsPlaceholderNationNexus())),
    NATION_HOME(j(StandardKingdomsPlaceholderNationHome())),
    NATION_SERVER_TAX(j(StandardKingdomsPlaceholderNationServerTax())),

    // Land
    LAND_TURRETS(j(StandardKingdomsPlaceholderLandTurrets<Any, Any>())),
    LAND_STRUCTURES(j(StandardKingdomsPlaceholderLandStructures<Any, Any>())),
    LAND_PROTECTED_BLOCKS(j(StandardKingdomsPlaceholderLandProtectedBlocks<Any, Any>())),
    LAND_SINCE(j(StandardKingdomsPlaceholderLandSince<Any, Any>())),
    LAND_CLAIMED_BY(j(StandardKingdomsPlaceholderLandClaimedBy<Any, Any>())),

    // Player
    PLAYER_CHAT_CHANNEL_COLOR(j(PlayerChatChannelColorPlaceholder<Any, Any>())),
    PLAYER_CHAT_CHANNEL_ID(j(PlayerChatChannelIdPlaceholder<Any, Any>())),
    PLAYER_CHAT_CHANNEL_NAME(j(PlayerChatChannelNamePlaceholder<Any, Any>())),
    PLAYER_CHAT_CHANNEL_SHORT_NAME(j(PlayerChatChannelShortNamePlaceholder<Any, Any>())),
    PLAYER_CLAIMS(j(PlayerClaimCountPlaceholder<Any, Any>())),
    PLAYER_HAS_KINGDOM(j(PlayerHasKingdomPlaceholder<Any, Any>())),
    PLAYER_INVADING(j(PlayerInvadingPlaceholder<Any, Any>())),
    PLAYER_JOINED_AT(j(PlayerJoinedAtPlaceholder<Any, Any>())),
    PLAYER_LAST_DONATION_AMOUNT(j(PlayerLastDonationAmountPlaceholder<Any, Any>())),
    PLAYER_LAST_DONATION_TIME(j(PlayerLastDonationTimePlaceholder<Any, Any>())),
    PLAYER_TOTAL_DONATIONS(j(PlayerTotalDonationsPlaceholder<Any, Any>())),
    PLAYER_MAP_HEIGHT(j(PlayerMapHeightPlaceholder<Any, Any>())),
    PLAYER_MAP_WIDTH(j(PlayerMapWidthPlaceholder<Any, Any>())),
    PLAYER_RANK_NODE(j(PlayerRankNodePlaceholder<Any, Any>())),
    PLAYER_RANK_NAME(j(PlayerRankNamePlaceholder<Any, Any>())),
    PLAYER_RANK_COLOR(j(PlayerRankColorPlaceholder<Any, Any>())),
    PLAYER_RANK_SYMBOL(j(PlayerRankSymbolPlaceholder<Any, Any>())),
    PLAYER_RANK_PRIORITY(j(PlayerRankPriorityPlaceholder<Any, Any>())),
    PLAYER_RANK_MAX_CLAIMS(j(PlayerRankMaxClaimsPlaceholder<Any, Any>())),
    PLAYER_NATION_RANK_NODE(j(PlayerNationRankNodePlaceholder<Any, Any>())),
    PLAYER_NATION_RANK_NAME(j(PlayerNationRankNamePlaceholder<Any, Any>())),
    PLAYER_NATION_RANK_COLOR(j(PlayerNationRankColorPlaceholder<Any, Any>())),
    PLAYER_NATION_RANK_SYMBOL(j(PlayerNationRankSymbolPlaceholder<Any, Any>())),
    PLAYER_NATION_RANK_PRIORITY(j(PlayerNationRankPriorityPlaceholder<Any, Any>())),
    PLAYER_LANGUAGE(j(StandardKingdomsPlaceholderPlayerLanguage())),
    PLAYER_ADMIN(j(StandardKingdomsPlaceholderPlayerAdmin())),
    PLAYER_FLYING(j(StandardKingdomsPlaceholderPlayerFlying())),
    PLAYER_PVP(j(StandardKingdomsPlaceholderPlayerPvp())),
    PLAYER_SNEAK(j(StandardKingdomsPlaceholderPlayerSneak())),
    PLAYER_POWER(j(StandardKingdomsPlaceholderPlayerPower())),
    /**
     * The semicolon ends the entry list; the members below follow it.
     */
    PLAYER_KINGDOM_TAX(f(PlayerKingdomTaxPlaceholderFunction()));

    /** The value for the context, or null when the context has nothing it is about. */
    fun translate(context: KingdomsPlaceholderTranslationContext): Any? = translator(context)

    /**
     * This companion is the Resolver that register() hands to StandardPlaceholders, so both
     * isKnown and resolve are called from there.
     */
    companion object : StandardPlaceholders.Resolver {
        // Built once, when the enum is first initialised. Keys use Locale.ENGLISH so that
        // lower-casing does not depend on the server's default locale: ONLINE_MEMBERS becomes
        // "online_members". The enum names are distinct and upper-case, so no two keys clash.
        private val BY_IDENTIFIER: Map<String, StandardKingdomsPlaceholder> = values().associateBy { it.name.lowercase(Locale.ENGLISH) }

        /** The placeholder of that identifier (case-insensitive), or null. */
        @JvmStatic
        fun getByIdentifier(identifier: String): StandardKingdomsPlaceholder? = BY_IDENTIFIER[identifier.lowercase(Locale.ENGLISH)]

        /** Makes messages and the other plug-ins' placeholder services answer the standard placeholders. */
        @JvmStatic
        fun register() = StandardPlaceholders.register(this)

        // StandardPlaceholders.isStandard passes an identifier already cut at the first ':' and
        // lower-cased. getByIdentifier lower-cases it again, so a caller that skips that step
        // still gets a case-insensitive match.
        override fun isKnown(identifier: String): Boolean = getByIdentifier(identifier) != null

        // The placeholder arrives without its kingdoms_ prefix. For "Bank", identifierOf gives
        // "bank", which finds BANK. For "upgrade:a:b=c", it gives "upgrade", the part before the
        // first ':', which finds UPGRADE, and the full text still goes to
        // PlaceholderFunctionCall.parse.
        override fun resolve(placeholder: String, context: PlaceholderContextBuilder): Any? {
            // An unknown identifier returns null before anything is parsed or built.
            val standard = getByIdentifier(StandardPlaceholders.identifierOf(placeholder)) ?: return null
            return try {
                // Both the parse and the entry's translator run inside the try, so an
                // IllegalArgumentException from either one ends up in the catch below.
                standard.translate(KingdomsPlaceholderTranslationContext(context, PlaceholderFunctionCall.parse(placeholder)))
            } catch (ex: IllegalArgumentException) {
                // The failed placeholder is logged with its prefix put back and gives null, so the
                // message is still built. Any other exception type is not caught here and
                // propagates to the caller.
                KLogger.warn("Placeholder kingdoms_" + placeholder + ": " + ex.message)
                null
            }
        }
    }
}

/**
 * Adapts a java.util.function.Function, the form most entry classes implement, by calling apply on
 * each context.
 */
private fun j(function: Function<KingdomsPlaceholderTranslationContext, *>): (KingdomsPlaceholderTranslationContext) -> Any? = { function.apply(it) }

/**
 * Identity adapter: the argument already has the enum's translator type.
 */
private fun k(function: (KingdomsPlaceholderTranslationContext) -> Any?): (KingdomsPlaceholderTranslationContext) -> Any? = function

/**
 * Adapts a Kotlin Function1 object such as Tag by calling invoke on each context.
 */
private fun f(function: kotlin.jvm.functions.Function1<KingdomsPlaceholderTranslationContext, Any?>): (KingdomsPlaceholderTranslationContext) -> Any? = { function.invoke(it) }
