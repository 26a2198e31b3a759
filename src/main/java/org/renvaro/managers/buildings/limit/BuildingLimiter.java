/*
 * Checks a kingdom's buildings of one kind, structures or turrets, against configured limits: a
 * kingdom-wide total, a per-land count, and per-style total and per-land options. A factory builds
 * the limiter and evaluates the two configured limits. The caller then calls either
 * checkCanAddMore, to ask whether one more building of a style fits, or prepareForRemoval, to
 * collect surplus buildings, and processes the limiter once. Processing groups the kingdom's
 * buildings and the given land's buildings by style, runs the style checks, then the per-land and
 * total checks, and records each exceeded limit with its numbers as placeholders. After a removal
 * pass, removeExtra removes the collected surplus.
 */
package org.renvaro.managers.buildings.limit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.renvaro.abstraction.processor.AbstractKingdomsProcessor;
import org.renvaro.abstraction.processor.KingdomsProcessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.accessor.EnumConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.DefaultedMessenger;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.Validate;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;
import org.renvaro.utils.string.Strings;

public final class BuildingLimiter<Building extends KingdomBuilding<?>> extends AbstractKingdomsProcessor {

    private final Kingdom kingdom;
    private final int totalLimit;
    private final int perLandLimit;
    private final Function<Land, Collection<? extends Building>> buildingsOfLand;
    /**
     * Limits found exceeded; an empty set means the check succeeded.
     */
    private final Set<BuildingLimitType> exceededTypes = new QuickEnumSet<>(BuildingLimitType.values());
    /**
     * Style of the building about to be added, set by checkCanAddMore; null means existing
     * buildings are audited instead.
     */
    private KingdomBuildingStyle<?, ?, ?> style;

    private boolean processed = false;
    private boolean checkingAddition = false;
    private boolean removing = false;

    /**
     * Buildings of the land given to the factory, or null when no land was given, in which case
     * only kingdom-wide counts can be checked.
     */
    private final Collection<? extends Building> landBuildings;
    /**
     * Buildings chosen for removal, compared by identity so one building is never collected twice.
     */
    private final Set<Building> toRemove = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<KingdomBuildingStyle<?, ?, ?>, List<Building>> landBuildingsByStyle = new IdentityHashMap<>();
    private final Map<KingdomBuildingStyle<?, ?, ?>, List<Building>> kingdomBuildingsByStyle = new IdentityHashMap<>();
    private int kingdomBuildingCount = 0;

    /**
     * Records that the given limit type was exceeded and exposes the current count and the limit
     * as message placeholders.
     *
     * @param type    the type of limit
     * @param current the current number of buildings counted for this limit
     * @param limit   the configured limit
     */
    private void recordLimitError(BuildingLimitType type, int current, int limit) {
        // A current value equal to the limit is accepted because addition checks record the count
        // without the pending building; 3 existing buildings with a per-land limit of 3 reach here
        // as 3 and 3.
        if (current < limit)
            throw new IllegalArgumentException("Cannot limit type " + type + " with: current:" + current + " <= limit:" + limit);
        exceededTypes.add(type);
        // For PER_LAND the key becomes total_per_land, giving placeholders
        // building_limit_total_per_land and building_current_total_per_land.
        String key = limitTypeKey(type).replace('-', '_');
        getMessageContext().raw("building_limit_" + key, limit);
        getMessageContext().raw("building_current_" + key, current);
    }

    /**
     * Returns whether no limit was exceeded.
     *
     * @return whether the limit was not reached
     */
    @Override
    public final boolean isSuccessful() {
        return this.exceededTypes.isEmpty();
    }

    /**
     * Whether a limit was exceeded while checking if another building can be added.
     */
    private boolean isLimitReached() {
        // Outside addition mode this stays false, so every check runs and all surplus is collected
        // instead of stopping at the first exceeded limit.
        return this.checkingAddition && !this.exceededTypes.isEmpty();
    }

    private BuildingLimiter(Kingdom kingdom, Land land, EnumConfig totalConfig, EnumConfig perLandConfig, Function<Land, Collection<? extends Building>> buildingsOfLand) {
        this.kingdom = Objects.requireNonNull(kingdom);
        PlaceholderContextBuilder builder = new PlaceholderContextBuilder()
                .withContext(kingdom)
                .raw("misc_upgrades_max_turrets", MiscUpgrade.MAX_TURRETS.getScaling(kingdom));
        // Both limits are evaluated once, with the kingdom and its max-turrets upgrade scaling as
        // placeholders; the cast to int drops any fraction, and a result of zero or below disables
        // that limit during processing.
        totalLimit = (int) MathUtils.eval(totalConfig.getManager().getMathExpression(), builder);
        perLandLimit = (int) MathUtils.eval(perLandConfig.getManager().getMathExpression(), builder);
        this.buildingsOfLand = buildingsOfLand;
        this.landBuildings = land != null ? buildingsOfLand.apply(land) : null;
    }

    @Nullable
    @Override
    public final Messenger processIssue() {
        // Counts accumulate into fields, so a second run would double kingdomBuildingCount and
        // append buildings to the same style lists again.
        Validate.isTrue(!processed, "Data was already processed");
        processed = true;
        for (Land land : kingdom.getLands()) {
            Collection<? extends Building> buildings = buildingsOfLand.apply(land);
            groupByStyle(kingdomBuildingsByStyle, buildings);
            kingdomBuildingCount += buildings.size();
        }
        if (landBuildings != null) {
            groupByStyle(landBuildingsByStyle, landBuildings);
        }

        BREAK:
        {
            // In audit mode only styles present on the given land are checked, so a land is
            // required; a limiter built without a land needs checkCanAddMore first.
            if (style == null) {
                requireLand();
                for (Map.Entry<KingdomBuildingStyle<?, ?, ?>, List<Building>> entry : landBuildingsByStyle.entrySet()) {
                    checkStyle(entry.getKey());
                    if (isLimitReached()) break BREAK;
                }
            } else {
                checkStyle(style);
                if (isLimitReached()) break BREAK;
            }

            if (landBuildings != null) {
                requireLand();
                if (perLandLimit > 0) {
                    // The pending building counts toward the comparison but not the recorded
                    // value: with a limit of 3 and 3 buildings on the land, adding gives 4 > 3 and
                    // records current 3.
                    int currentLandBuildings = landBuildings.size() + (style == null ? 0 : 1);
                    if (currentLandBuildings > perLandLimit) {
                        if (removing) {
                            // Buildings already collected by style checks are not counted again:
                            // with 5 on the land, 1 already collected and a limit of 3, remaining
                            // is 4 - 3 = 1, so 2 are removed in all and 3 stay.
                            int remaining = countUncollected(landBuildings) - perLandLimit;
                            if (remaining > 0) collectForRemoval(remaining, landBuildings);
                        }
                        recordLimitError(BuildingLimitType.PER_LAND, landBuildings.size(), perLandLimit);
                    }
                }
            }
            // In addition mode, a failure found above skips the total check.
            if (!isLimitReached()) {
                if (totalLimit > 0) {
                    // One slot is reserved for the building that is about to be added.
                    int allowedBuildings = totalLimit - (style == null ? 0 : 1);

                    // With a total limit of 10 while adding, 9 buildings are allowed, so 10
                    // existing ones fail and record current 10 against limit 10.
                    if (allowedBuildings >= 0 && kingdomBuildingCount > allowedBuildings) {
                        if (removing) {
                            Collection<Building> busyBuildings = kingdomBuildingsByStyle.values()
                                    .stream()
                                    .flatMap(List::stream)
                                    .filter(b -> !toRemove.contains(b))
                                    .collect(Collectors.toCollection(() -> new ArrayList<>(kingdomBuildingsByStyle.size() * 10)));

                            // busyBuildings is already filtered, so this is its size minus the
                            // allowance; 12 buildings with 1 already collected and a limit of 10
                            // give 11 - 10 = 1 more.
                            int remaining = countUncollected(busyBuildings) - allowedBuildings;
                            if (remaining > 0) collectForRemoval(remaining, busyBuildings);
                        }
                        recordLimitError(BuildingLimitType.TOTAL, kingdomBuildingCount, totalLimit);
                    }
                }
            }
        }

        // Audits return no message; their outcome is read through isSuccessful and removeExtra.
        if (style == null) return null;
        if (exceededTypes.isEmpty()) return null;
        // The message key comes from the first type the set yields. A per-style language entry is
        // tried first, then the category entry, then the category's KingdomsLang text.
        String key = limitTypeKey(exceededTypes.stream().findFirst().get());
        return DefaultedMessenger.oneOf(
                new LanguageEntryMessenger(style.getConfigName(), "limit", key),
                () -> new LanguageEntryMessenger(Strings.configOption(style.getType().getCategoryName()), "limit", key),
                () -> KingdomsLang.valueOf((Strings.configOption(style.getType().getCategoryName()) + "_limit_" + key)
                        .toUpperCase(Locale.ENGLISH).replace('-', '_'))
        );
    }

    private static String limitTypeKey(BuildingLimitType type) {
        switch (type) {
            case PER_LAND:
                return "total-per-land";
            case TOTAL:
                return "total";
            case STYLE_TOTAL:
                return "total-style";
            case STYLE_PER_LAND:
                return "total-style-per-land";
            default:
                throw new AssertionError("Unknown building limit type: " + type);
        }
    }

    /**
     * Only the two limits evaluated at construction are held here; style limits differ per style
     * and are read from each style's options during processing.
     */
    public final int getLimit(BuildingLimitType type) {
        switch (type) {
            case TOTAL:
                return totalLimit;
            case PER_LAND:
                return perLandLimit;
            case STYLE_TOTAL:
            case STYLE_PER_LAND:
                throw new UnsupportedOperationException("Cannot get specific limit of type " + type);
            default:
                throw new AssertionError("Unknown building limit type: " + type);
        }
    }

    private void requireLand() {
        Objects.requireNonNull(landBuildings, "Cannot process the limiter without land information");
    }

    /**
     * Must be called before processing. It sets addition mode, in which checks stop at the first
     * exceeded limit and processIssue returns a messenger for that limit, and it applies the
     * style's own placeholder edits to the message context.
     */
    public final BuildingLimiter<Building> checkCanAddMore(KingdomBuildingStyle<Building, ?, ?> style) {
        this.style = style;
        this.checkingAddition = true;
        style.addMessageContextEdits(getMessageContext());
        return this;
    }

    public static BuildingLimiter<Structure> ofStructures(Kingdom kingdom, Land land) {
        return new BuildingLimiter<>(kingdom, land,
                KingdomsConfig.Structures.LIMITS_TOTAL,
                KingdomsConfig.Structures.LIMITS_PER_LAND,
                landz -> landz.getStructures().values());
    }

    public static BuildingLimiter<Turret> ofTurrets(Kingdom kingdom, Land land) {
        return new BuildingLimiter<>(kingdom, land,
                KingdomsConfig.Turrets.LIMITS_TOTAL,
                KingdomsConfig.Turrets.LIMITS_PER_LAND,
                landz -> landz.getTurrets().values());
    }

    /**
     * Without a land, only the kingdom-wide total and style totals are checked, and
     * checkCanAddMore must be called before processing.
     */
    public static BuildingLimiter<Turret> ofTurrets(Kingdom kingdom) {
        return ofTurrets(kingdom, null);
    }

    /**
     * Must be called before processing so that the checks collect surplus buildings into toRemove
     * while they count.
     */
    public final BuildingLimiter<Building> prepareForRemoval() {
        Validate.isTrue(!processed, "Data was already processed");
        this.removing = true;
        return this;
    }

    /**
     * Removes each collected building and returns the collection set itself; if the limiter was
     * not processed, the set is empty and nothing is removed.
     */
    public final Collection<Building> removeExtra() {
        Validate.isTrue(removing, "Not prepared for removal");
        for (Building building : toRemove) building.remove(new KingdomItemRemoveContext());
        return toRemove;
    }

    /**
     * Takes buildings in iteration order until count new ones are collected or the collection runs
     * out. A building already collected restores the count, so count 2 over A (already collected),
     * B and C adds B and C and returns 2.
     */
    private int collectForRemoval(int count, Collection<? extends Building> buildings) {
        if (count < 0) throw new IllegalArgumentException("Cannot collect negative elements: " + count);
        Iterator<? extends Building> iterator = buildings.iterator();

        int collected = 0;
        while (count-- > 0 && iterator.hasNext()) {
            if (toRemove.add(iterator.next())) collected++;
            else count++;
        }
        return collected;
    }

    private int countUncollected(Collection<? extends Building> buildings) {
        return (int) buildings.stream().filter(b -> !toRemove.contains(b)).count();
    }

    /**
     * A style limit of zero or below disables it. When this is the style being added, the pending
     * building is included in both the comparison and the recorded current value.
     */
    private void checkStyleTotal(KingdomBuildingStyle<?, ?, ?> checkingStyle, List<Building> styleBuildings) {
        int limit = checkingStyle.getOption("limits", "total").getInt();
        if (limit<=0) return;
        int turrets = styleBuildings.size() + (style == checkingStyle ? 1 : 0);
        if (turrets <= limit) return;
        if (removing) {
            int remaining = countUncollected(styleBuildings) - limit;
            if (remaining > 0) collectForRemoval(remaining, styleBuildings);
        }
        recordLimitError(BuildingLimitType.STYLE_TOTAL, turrets, limit);
    }

    private void checkStylePerLand(KingdomBuildingStyle<?, ?, ?> checkingStyle, List<Building> styleBuildings) {
        requireLand();
        int limit = checkingStyle.getOption("limits", "per-land").getInt();
        if (limit <= 0) return;
        // Unlike the style total check, the recorded current value leaves out the pending
        // building.
        int toAdd = style == checkingStyle ? 1 : 0;
        int turrets = styleBuildings.size() + toAdd;
        if (turrets <= limit) return;
        if (removing) {
            int remaining = countUncollected(styleBuildings) - limit;
            if (remaining > 0) collectForRemoval(remaining, styleBuildings);
        }
        recordLimitError(BuildingLimitType.STYLE_PER_LAND, turrets - toAdd, limit);
    }

    /**
     * Checks the per-land and the kingdom-wide limits of the given style.
     */
    private boolean checkStyle(KingdomBuildingStyle<?, ?, ?> checkingStyle) {
        // A style absent from the land's map is skipped; with a positive limit, one pending
        // building alone never exceeds it.
        if (landBuildings != null) {
            List<Building> buildingsOfStyle;
            if ((buildingsOfStyle = landBuildingsByStyle.get(checkingStyle)) != null) {
                checkStylePerLand(checkingStyle, buildingsOfStyle);
            }
            if (isLimitReached()) return true;
        }

        {
            List<Building> buildingsOfStyle;
            // Counts this style across every land of the kingdom.
            if ((buildingsOfStyle = kingdomBuildingsByStyle.get(checkingStyle)) != null) {
                checkStyleTotal(checkingStyle, buildingsOfStyle);
            }
            if (isLimitReached()) return true;
        }
        return false;
    }

    @Override
    @NotNull
    public final BuildingLimiter<Building> process() {
        // Narrows the return type so that a factory call, the mode setter and processing can be
        // chained.
        super.process();
        return this;
    }

    private static <B extends KingdomBuilding<?>> void groupByStyle(Map<KingdomBuildingStyle<?, ?, ?>, List<B>> buildingsByStyle, Collection<? extends B> buildings) {
        for (B building : buildings) {
            KingdomBuildingStyle<?, ?, ?> style = building.getStyle();
            // Lists keep the order in which buildings were yielded, which is the order
            // collectForRemoval later takes them in.
            buildingsByStyle.computeIfAbsent(style, __ -> new ArrayList<>(10)).add(building);
        }
    }

    /**
     * Not supported, a limiter can only be processed once.
     */
    @Override
    @NotNull
    public final KingdomsProcessor reprocess() {
        throw new UnsupportedOperationException();
    }
}
