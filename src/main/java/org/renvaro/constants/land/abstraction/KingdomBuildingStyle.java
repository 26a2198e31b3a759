/*
 * A configurable style of a building type: every setting is read through the subclass's getOption
 * path lookup, and the methods turn those entries into costs, levels, durability, schemas, skulls,
 * biome rules and display names. Costs and numeric limits are math expressions evaluated against a
 * placeholder context, so callers pass the kingdom or building whose values the expressions depend
 * on. buildItem asks the type to construct a building for a placeholder land of the owning
 * kingdom, then takes the item from that building. Lookups that find nothing fall back to an empty
 * map, a default expression, null or true, while eval and calculateCost throw
 * IllegalStateException.
 */
package org.renvaro.constants.land.abstraction;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.config.accessor.KeyedConfigAccessor;
import org.renvaro.constants.economy.DualCost;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.Upgrade;
import org.renvaro.constants.item.KingdomItem;
import org.renvaro.constants.item.KingdomItemCreateSettings;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.building.BuildingConstructionType;
import org.renvaro.constants.land.building.schema.BuildingSchema;
import org.renvaro.constants.land.building.schema.EvaluatedBuildingMapping;
import org.jetbrains.annotations.NotNull;
import org.renvaro.libs.xseries.XBiome;
import org.renvaro.locale.Language;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.locale.placeholders.context.PlaceholderProvider;
import org.renvaro.locale.provider.CascadingMessageContextProvider;
import org.renvaro.server.location.BlockLocation3;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.UnsafeLocations;
import org.renvaro.utils.UnsafeSimpleChunkLocation;
import org.renvaro.utils.UnsafeSimpleLocation;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.conditions.ConditionChain;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.NodeInterpreter;
import org.renvaro.utils.string.Strings;

/**
 * Represents an individual {@link KingdomBuildingType} style
 *
 * @see KingdomBuildingType
 */
public abstract class KingdomBuildingStyle<B extends KingdomBuilding<S>, S extends KingdomBuildingStyle<B, S, T>, T extends KingdomBuildingType<B, S, T>> implements Upgrade, CascadingMessageContextProvider {

    protected final String name;
    protected final T type;

    public KingdomBuildingStyle(String name, T type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Subclasses map a path of keys to a config entry; the paths used here ("cost",
     * "repair"/"cost", "biomes" plus world name, "conditions" plus language) define the config
     * layout each subclass must serve.
     */
    public abstract KeyedConfigAccessor getOption(String... path);

    public KingdomItem buildItem(KingdomItemCreateSettings settings) {
        Group kingdom = settings.getOwningKingdom();
        // The land sits on a fixed placeholder chunk location with the current time; here it
        // carries the owning kingdom's id into the location given to the builder.
        Land subclaim = new Land(UnsafeLocations.UNSAFE_CHUNK_LOCATION, null, null, System.currentTimeMillis());
        subclaim.setKingdom(kingdom.getId());
        // The unchecked cast to S holds as long as each subclass declares itself as its own S
        // parameter.
        KingdomItemBuilder<B, S, T> builder = new KingdomItemBuilder<>((S) this,
                new UnsafeSimpleLocation(new UnsafeSimpleChunkLocation(subclaim)),
                settings.getRequestedBy()
        );
        // The type creates a building instance from the builder, and that building renders the
        // item using the settings.
        return type.build(builder).getItem(settings);
    }

    public boolean hasItem() {
        // Only an "item" option that resolves to a section counts as having an item.
        return getOption("item").getSection() != null;
    }

    public T getType() {
        return type;
    }

    public void loadSettings() {
    }

    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider editor) {
        MessagePlaceholderProvider child = new MessagePlaceholderProvider();
        editor.addChild("style", child);

        child.raw("displayname", getDisplayName());
    }

    public Map<BlockVector3, EvaluatedBuildingMapping> matchSchema(BlockLocation3 location, int lvl) {
        KeyedConfigAccessor option = getOption("schema");
        // No schema option yields an empty, mutable map rather than null.
        if (!option.isSet()) return new HashMap<>();

        ConfigAccessor cfg = option.getSection().noDefault();
        // Schemas are keyed by level number; the key used is the one getClosestLevelSection
        // returns for lvl, and the schema under it is parsed and matched against the blocks at
        // location.
        int level = KingdomsConfig.getClosestLevelSection(cfg, lvl);
        ConfigSection section = cfg.get(String.valueOf(level)).getSection().getSection();
        BuildingSchema schema = BuildingSchema.parse(section);
        return schema.locateBlocks(location);
    }

    /**
     * Two config forms are accepted. A plain expression, such as cost: 100, gives DualCost(100, 0)
     * with no money. Otherwise the option must be a section holding "resource-points" and "money"
     * expressions.
     */
    private DualCost calculateCost(String[] fields, PlaceholderContextBuilder builder) {
        KeyedConfigAccessor upgradeCost = getOption(fields);
        MathExpression expression = upgradeCost.getMathExpression();
        if (!expression.isDefault()) return new DualCost(MathUtils.eval(expression, builder), 0);

        ConfigAccessor section = upgradeCost.noDefault().getSection();
        // Neither form present means the style is unusable, so this throws instead of returning a
        // zero cost.
        if (section == null) throw new IllegalStateException("No cost specified for building " + this);

        expression = section.get("resource-points").getMathExpression();
        MathExpression money = section.get("money").getMathExpression();

        return new DualCost(MathUtils.eval(expression, builder), MathUtils.eval(money, builder));
    }

    public DualCost getCost(Kingdom kingdom) {
        return calculateCost(new String[]{"cost"}, new PlaceholderContextBuilder().withContext(kingdom));
    }

    public DualCost getRepairCost(KingdomBuilding<?> instance, Kingdom kingdom) {
        // Repair costs start from the building instance's own message context, so repair
        // expressions can use its placeholders as well as the kingdom's.
        PlaceholderContextBuilder builder = instance.getMessageContext().withContext(kingdom);
        return calculateCost(new String[]{"repair", "cost"}, builder);
    }

    @Override
    public double getUpgradeCost(PlaceholderProvider provider) {
        return eval("upgrade-cost", provider);
    }

    @Override
    public int getMaxLevel(PlaceholderProvider provider) {
        // The int cast truncates toward zero, so an expression giving 4.9 yields a max level of 4.
        return (int) eval("max-level", provider);
    }

    @Override
    public int getDefaultLevel(PlaceholderProvider context) {
        // Every style starts at level 1 whatever the context.
        return 1;
    }

    public double getMaxDurability(PlaceholderProvider provider) {
        return eval("durability", provider);
    }

    protected double eval(String key, PlaceholderProvider provider) {
        try {
            // Any failure in lookup or evaluation, Errors included, is rethrown with the key and
            // this style's toString, so a bad config entry names its source.
            return MathUtils.eval(getOption(key).getMathExpression(), provider);
        } catch (Throwable ex) {
            throw new IllegalStateException("Error while getting " + key + " for " + this, ex);
        }
    }

    /**
     * Looks up a per-construction-type duration; a missing entry (or a style without durations)
     * falls back to the compiler's default value instead of failing.
     */
    public MathExpression getBuildDuration(BuildingConstructionType type) {
        ConfigAccessor durations = getOption("build-duration").getSection();
        if (durations == null) return MathCompiler.DEFAULT_VALUE;
        // The construction type is turned into its config key by Strings.configOption before the
        // lookup.
        KeyedConfigAccessor dur = durations.noDefault().get(Strings.configOption(type));
        if (!dur.isSet()) return MathCompiler.DEFAULT_VALUE;
        return dur.get(NodeInterpreter.MATH);
    }

    @Override
    public String getDataName() {
        return name;
    }

    public String getSkull(int level) {
        ConfigAccessor skull = getOption("skull").getSection();
        if (skull == null) return null;
        // The skull is chosen per level the same way as schemas; null when no skull section
        // exists.
        int lvl = KingdomsConfig.getClosestLevelSection(skull, level);
        return skull.getString(String.valueOf(lvl));
    }

    public boolean hideHolograms() {
        return getOption("hide-holograms").getBoolean();
    }

    public boolean canBePlacedInBiome(Location location) {
        // Biome rules are configured per world name; a world without rules allows every biome.
        ConfigAccessor list = getOption("biomes", location.getWorld().getName()).getSection();
        if (list == null) return true;
        // Whitelist true allows only listed biomes, false allows only unlisted ones. Example:
        // whitelist false, list [DESERT], biome DESERT gives false == true, so placement is
        // refused.
        return list.getBoolean("whitelist") == list.getStringList("list").contains(
                XBiome.of(location.getBlock().getBiome()).name()
        );
    }

    public String getName() {
        return name;
    }

    /**
     * The root of the style's own language entries: its name.
     */
    public String getConfigName() {
        return name;
    }

    @Override
    public Messenger getDisplayName() {
        // The raw "name" string is wrapped unchanged in a StaticMessenger.
        return new StaticMessenger(getOption("name").getString());
    }

    public void droppedItemName(Item entity) {
        // Rendered in the default language with an empty placeholder provider, then set as a
        // visible name above the dropped item.
        entity.setCustomName(getDisplayName().getMessageObject(Language.getDefault())
                .buildPlain(new MessagePlaceholderProvider()));
        entity.setCustomNameVisible(true);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(name: " + name + ", type: " + type + ')';
    }

    public long getSellCost(int lvl, Kingdom kingdom) {
        // The "sell" expression sees lvl and cost, where cost is only the resource-point part of
        // getCost. Example: "cost * lvl * 0.5" with cost 100 and lvl 2 gives 100.0.
        double cost = eval("sell", new PlaceholderContextBuilder()
                .raw("lvl", lvl)
                .raw("cost", getCost(kingdom).getResourcePoints())
        );

        // Any fraction is truncated, so 99.9 sells for 99.
        return (long) cost;
    }

    public Messenger evaluateConditions(PlaceholderProvider context, String lang) {
        ConfigAccessor conditions = getOption("conditions", lang).getSection();
        // No conditions for this language returns null; otherwise the evaluated chain's result is
        // cast to a Messenger.
        if (conditions == null) return null;

        ConditionChain conditionChain = ConditionProcessor.mapConditions(conditions.getSection());
        return (Messenger) conditionChain.evaluate(context, true);
    }
}
