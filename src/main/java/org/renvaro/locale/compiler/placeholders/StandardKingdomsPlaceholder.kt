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
    NAME(j(StandardKingdomsPlaceholderName2<Any, Any>())),
    LEVEL(j(StandardKingdomsPlaceholderLevel3<Any, Any>())),
    ID(j(StandardKingdomsPlaceholderId4<Any, Any>())),
    LORE(j(StandardKingdomsPlaceholderSpecialOfKingdom5<Any, Any>())),
    KING(j(StandardKingdomsPlaceholderSpecialOfKingdom6<Any, Any>())),
    MEMBERS(j(StandardKingdomsPlaceholderSpecialOfKingdom7<Any, Any>())),
    ONLINE_MEMBERS(j(StandardKingdomsPlaceholderSpecialOfKingdom8<Any, Any>())),
    OFFLINE_MEMBERS(j(StandardKingdomsPlaceholderSpecialOfKingdom9<Any, Any>())),
    LANDS(f(LandLocationCount13())),
    TAG(f(Tag15())),
    MAX_CLAIMS(j(StandardKingdomsPlaceholderMaxClaims19<Any, Any>())),
    MAX_MEMBERS(j(StandardKingdomsPlaceholderMaxMembers21<Any, Any>())),
    BANK(j(StandardKingdomsPlaceholderBankBalance22<Any, Any>())),
    BANKRUPTCY(j(StandardKingdomsPlaceholderBankruptcy24<Any, Any>())),
    RANKS(j(StandardKingdomsPlaceholderRankCount25<Any, Any>())),
    PACIFIST(j(StandardKingdomsPlaceholderIsPacifist26<Any, Any>())),
    PERMANENT(j(StandardKingdomsPlaceholderIsPermanent28<Any, Any>())),
    HIDDEN(j(StandardKingdomsPlaceholderIsHidden29<Any, Any>())),
    PRIVATE(j(StandardKingdomsPlaceholderIsPrivate30<Any, Any>())),
    UNDER_ATTACK(j(StandardKingdomsPlaceholderIsUnderAttack31<Any, Any>())),
    INVADING(j(StandardKingdomsPlaceholderIsInvading32<Any, Any>())),
    MAX_LANDS_MODIFIER(j(StandardKingdomsPlaceholderMaxLandsModifier33<Any, Any>())),
    POWER(j(StandardKingdomsPlaceholderPower34<Any, Any>())),
    MAILS(j(StandardKingdomsPlaceholderMailCount35<Any, Any>())),
    FLAG(j(StandardKingdomsPlaceholderFlag36<Any, Any>())),
    COLOR(j(StandardKingdomsPlaceholderThemeColorHex37<Any, Any>())),
    HAS_NATION(j(StandardKingdomsPlaceholderHasNation38<Any, Any>())),
    HOME_PUBLIC(j(StandardKingdomsPlaceholderIsHomePublic39<Any, Any>())),
    REQUIRES_INVITE(j(StandardKingdomsPlaceholderSpecialOfKingdom40<Any, Any>())),
    STRUCTURES(j(StandardKingdomsPlaceholderSpecialOfKingdom41<Any, Any>())),
    TURRETS(j(StandardKingdomsPlaceholderSpecialOfKingdom42<Any, Any>())),
    SHIELD_SINCE(j(StandardKingdomsPlaceholderSpecialOfKingdom43<Any, Any>())),
    SHIELD_DURATION(j(StandardKingdomsPlaceholderSpecialOfKingdom44<Any, Any>())),
    SHIELD_TIME_LEFT(j(StandardKingdomsPlaceholderSpecialOfKingdom45<Any, Any>())),
    SINCE(j(StandardKingdomsPlaceholderSpecialOfKingdom46<Any, Any>())),
    TAX(j(StandardKingdomsPlaceholderSpecialOfKingdom47<Any, Any>())),
    TAX_OR_NATION_TAX(j(StandardKingdomsPlaceholderSpecialOfKingdom48<Any, Any>())),
    PUBLIC_HOME_TAX(j(StandardKingdomsPlaceholderSpecialOfKingdom49<Any, Any>())),
    NATION_TAX(j(StandardKingdomsPlaceholderSpecialOfKingdom50<Any, Any>())),
    TOP(k(TopPosition())),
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
    TURRET_STYLE(CountTurretsByStyle),
    TOP_KINGDOM(GetKingdomAtPosition2),
    UPGRADE(GetKingdomUpgradeLevel),
    MEMBERS_SUM(SumMemberValues),
    NATION_VALUE(GetNationValue),
    LAND_OWNER(LandOwnerInfo),
    WILDERNESS_RELATION(WildernessRelationInfo),

    // Masswar
    MASSWAR_RUNNING(IsMasswarRunning),
    MASSWAR_TIME_LEFT(MasswarTimeLeft),

    // Nation
    NATION_TOP(j(StandardKingdomsPlaceholderSpecialOfNation1<Any, Any>())),
    NATION_SINCE(j(StandardKingdomsPlaceholderSpecialOfNation2())),
    NATION_HIDDEN(j(StandardKingdomsPlaceholderSpecialOfNation3())),
    NATION_RANKS(j(StandardKingdomsPlaceholderSpecialOfNation4())),
    NATION_FLAG(j(StandardKingdomsPlaceholderSpecialOfNation5())),
    NATION_COLOR(j(StandardKingdomsPlaceholderSpecialOfNation6())),
    NATION_NAME(j(StandardKingdomsPlaceholderSpecialOfNation7())),
    NATION_LEVEL(j(StandardKingdomsPlaceholderSpecialOfNation8())),
    NATION_ID(j(StandardKingdomsPlaceholderSpecialOfNation9())),
    NATION_KINGDOMS(j(StandardKingdomsPlaceholderSpecialOfNation10<Any, Any>())),
    NATION_TAG(j(StandardKingdomsPlaceholderSpecialOfNation11())),
    NATION_BANK(j(StandardKingdomsPlaceholderSpecialOfNation12())),
    NATION_RESOURCE_POINTS(j(StandardKingdomsPlaceholderSpecialOfNation13())),
    NATION_HOME_PUBLIC(j(StandardKingdomsPlaceholderSpecialOfNation14())),
    NATION_SHIELD_SINCE(j(StandardKingdomsPlaceholderSpecialOfNation15())),
    NATION_SHIELD_DURATION(j(StandardKingdomsPlaceholderSpecialOfNation16())),
    NATION_SHIELD_TIME_LEFT(j(StandardKingdomsPlaceholderSpecialOfNation17())),
    NATION_NEXUS(j(StandardKingdomsPlaceholderSpecialOfNation18())),
    NATION_HOME(j(StandardKingdomsPlaceholderSpecialOfNation19())),
    NATION_SERVER_TAX(j(StandardKingdomsPlaceholderSpecialOfNation20())),

    // Land
    LAND_TURRETS(j(StandardKingdomsPlaceholderSpecialOfLand1<Any, Any>())),
    LAND_STRUCTURES(j(StandardKingdomsPlaceholderSpecialOfLand2<Any, Any>())),
    LAND_PROTECTED_BLOCKS(j(StandardKingdomsPlaceholderSpecialOfLand3<Any, Any>())),
    LAND_SINCE(j(StandardKingdomsPlaceholderSpecialOfLand4<Any, Any>())),
    LAND_CLAIMED_BY(j(StandardKingdomsPlaceholderSpecialOfLand5<Any, Any>())),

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
    PLAYER_LANGUAGE(j(StandardKingdomsPlaceholderSpecialOfPlayer1())),
    PLAYER_ADMIN(j(StandardKingdomsPlaceholderSpecialOfPlayer10())),
    PLAYER_FLYING(j(StandardKingdomsPlaceholderSpecialOfPlayer11())),
    PLAYER_PVP(j(StandardKingdomsPlaceholderSpecialOfPlayer12())),
    PLAYER_SNEAK(j(StandardKingdomsPlaceholderSpecialOfPlayer13())),
    PLAYER_POWER(j(StandardKingdomsPlaceholderSpecialOfPlayer14())),
    PLAYER_KINGDOM_TAX(f(PlayerKingdomTaxPlaceholderFunction()));

    /** The value for the context, or null when the context has nothing it is about. */
    fun translate(context: KingdomsPlaceholderTranslationContext): Any? = translator(context)

    companion object : StandardPlaceholders.Resolver {
        private val BY_IDENTIFIER: Map<String, StandardKingdomsPlaceholder> = values().associateBy { it.name.lowercase(Locale.ENGLISH) }

        /** The placeholder of that identifier (case-insensitive), or null. */
        @JvmStatic
        fun getByIdentifier(identifier: String): StandardKingdomsPlaceholder? = BY_IDENTIFIER[identifier.lowercase(Locale.ENGLISH)]

        /** Makes messages and the other plug-ins' placeholder services answer the standard placeholders. */
        @JvmStatic
        fun register() = StandardPlaceholders.register(this)

        override fun isKnown(identifier: String): Boolean = getByIdentifier(identifier) != null

        override fun resolve(placeholder: String, context: PlaceholderContextBuilder): Any? {
            val standard = getByIdentifier(StandardPlaceholders.identifierOf(placeholder)) ?: return null
            return try {
                standard.translate(KingdomsPlaceholderTranslationContext(context, PlaceholderFunctionCall.parse(placeholder)))
            } catch (ex: IllegalArgumentException) {
                KLogger.warn("Placeholder kingdoms_" + placeholder + ": " + ex.message)
                null
            }
        }
    }
}

private fun j(function: Function<KingdomsPlaceholderTranslationContext, *>): (KingdomsPlaceholderTranslationContext) -> Any? = { function.apply(it) }

private fun k(function: (KingdomsPlaceholderTranslationContext) -> Any?): (KingdomsPlaceholderTranslationContext) -> Any? = function

private fun f(function: kotlin.jvm.functions.Function1<KingdomsPlaceholderTranslationContext, Any?>): (KingdomsPlaceholderTranslationContext) -> Any? = { function.invoke(it) }
