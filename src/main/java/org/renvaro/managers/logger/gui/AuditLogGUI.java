/*
 * Builds a group's audit log screen and a second screen where the viewer sets filters and sort
 * orders over those logs. Both screens read the same state in logFilters and sortTypes. Each
 * change on the filters screen reopens it through sortingAndFiltersGUI, and its back button calls
 * openGUI, which runs prepareLogs on the current choices and paginates the result. Filter values
 * are typed in chat through conversations, and parseDate reads the dates.
 */
package org.renvaro.managers.logger.gui;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.Pair;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIOption;
import org.renvaro.gui.GUIPagination;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.OptionHandler;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.daily.TimeZoneHandler;
import org.renvaro.managers.buildings.structures.NexusManager;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;
import org.renvaro.utils.time.TimeUtils;

public final class AuditLogGUI {
    /**
     * Keyed by filter class, so each kind of filter (player, type, time) holds at most one
     * instance, and setting a new one replaces the old.
     */
    private final HashMap<Class<?>, AuditLogFilter> logFilters = new HashMap<>();
    private final QuickEnumSet<SortType> sortTypes = new QuickEnumSet<>(SortType.values());
    private final Player player;
    private final Group group;
    private final Consumer<InteractiveGUI> guiInitializer;
    /**
     * Current page index; the pagination callback in openGUI overwrites it before rebuilding the
     * screen.
     */
    private int page;

    public AuditLogGUI(Player player, Group group, int page, Consumer<InteractiveGUI> guiInitializer) {
        this.player = player;
        this.group = group;
        this.guiInitializer = guiInitializer;
        this.page = page;
    }

    public Collection<AuditLog> prepareLogs() {
        LinkedList<AuditLog> group = this.group.getLogs();
        // With nothing to apply, the group's own list is returned rather than a copy.
        if (logFilters.isEmpty() && sortTypes.isEmpty()) return group;

        List<AuditLog> filtered = new ArrayList<>(group);
        // A log survives only if every active filter includes it, so filters combine with AND.
        filtered.removeIf(log -> logFilters.values().stream().anyMatch(filter -> !filter.include(log)));
        if (!sortTypes.isEmpty()) {
            // Starting from a comparator that treats all logs as equal lets each selected sort be
            // chained with thenComparing; types earlier in the set's iteration order take
            // priority, and later ones only break ties.
            Comparator<AuditLog> comparator = (a, b) -> 0;
            for (SortType type : sortTypes) {
                comparator = comparator.thenComparing(type.getComparator());
            }
            filtered.sort(comparator);
        }
        return filtered;
    }

    public InteractiveGUI sortingAndFiltersGUI() {
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_NEXUS_LOGS$FILTERS$AND$SORTING);
        if (gui == null) return null;

        logFilters.values().forEach(filter -> filter.addEdits(gui.getSettings()));

        // Player will search by name through chat.
        AuditLogPlayerFilter filter = (AuditLogPlayerFilter) logFilters.get(AuditLogPlayerFilter.class);
        gui.option("filters-player").setEdits("enabled", logFilters.containsKey(AuditLogPlayerFilter.class))
                .on(ClickType.LEFT, handler -> {
                    handler.sendMessage(KingdomsLang.AUDIT_LOGS_FILTERS_PLAYER_ENTER);
                    handler.startConversation();
                }).setConversation((handler, name) -> {
                    OfflinePlayer offlinePlayer = PlayerUtils.getOfflinePlayerWarn(player, name);
                    // An unknown name returns without ending the conversation or changing the
                    // filter.
                    if (offlinePlayer == null) return;

                    // Replaces any earlier player filter and stores only the player's UUID.
                    logFilters.put(AuditLogPlayerFilter.class, new AuditLogPlayerFilter(offlinePlayer.getUniqueId()));
                    handler.endConversation();
                    sortingAndFiltersGUI(); // Re-open.
                }).on(ClickType.RIGHT, () -> {
                    logFilters.remove(AuditLogPlayerFilter.class);
                    sortingAndFiltersGUI(); // Re-open.
                })
                .pushHead(filter == null ? null : Bukkit.getOfflinePlayer(filter.getPlayer()));

        // Player will search by type through chat.
        AuditLogTypeFilter typeFilter = (AuditLogTypeFilter) logFilters.get(AuditLogTypeFilter.class);
        OptionHandler handler = gui.option("filters-type")
                .setEdits("enabled", typeFilter != null)
                .on(ClickType.LEFT, gui1 -> {
                    gui1.sendMessage(KingdomsLang.AUDIT_LOGS_FILTERS_TYPE_ENTER);
                    gui1.startConversation();
                }).setConversation((gui1, name) -> {
                    // Any exception from parsing the namespace is treated like an unregistered
                    // type, so both cases end in the same invalid-type error naming the raw input.
                    Namespace namespace;
                    try {
                        namespace = Namespace.fromConfigString(name);
                    } catch (Exception e) {
                        namespace = null;
                    }

                    AuditLogProvider provider = namespace == null ? null : Kingdoms.get().getAuditLogRegistry().getRegistered(namespace);
                    if (provider == null) {
                        gui1.sendError(KingdomsLang.AUDIT_LOGS_FILTERS_TYPE_INVALID, "type", name);
                        return;
                    }

                    logFilters.put(AuditLogTypeFilter.class, new AuditLogTypeFilter(provider));
                    gui1.endConversation();
                    sortingAndFiltersGUI(); // Re-open.
                }).on(ClickType.RIGHT, () -> {
                    logFilters.remove(AuditLogTypeFilter.class);
                    sortingAndFiltersGUI(); // Re-open.
                });
        AuditLogProvider provider = typeFilter == null ? null : typeFilter.getType();
        // When a type filter is set, the option's item takes the material of the entry item that
        // the main logs screen shows for that type, resolved by applying the type edit to that
        // screen's entry option.
        handler.editItem(provider == null ? null : e -> {
                    ItemStack itemStack = (ItemStack) e;
                    InteractiveGUI entryGui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_NEXUS_LOGS); // Prepared only to look up the entry item.

                    String configOptionName = provider.getNamespace().getConfigOptionName();
                    GUIOption option = entryGui.option("entry").setEdits("type", configOptionName).constructGUIOptionObject();
                    option.defineVariables(entryGui.getSettings());
                    itemStack.setType(option.getItem().getType());
                    return itemStack;
                }
        ).done();

        // Accepted input: a single date, or two dates separated by "-".
        gui.option("filters-time")
                .setEdits("enabled", logFilters.containsKey(AuditLogTimeFilter.class)).on(ClickType.LEFT, handler1 -> {
            handler1.sendMessage(KingdomsLang.AUDIT_LOGS_FILTERS_TIME_ENTER);
            handler1.startConversation();
        }).setConversation((gui1, input) -> {
            // The date pattern uses slashes, so splitting on hyphens only separates the range: the
            // first part is the start, an optional second part is the end, and any further parts
            // are ignored.
            String[] dates = input.split("-");
            Long from;
            Long to;

            if ((from = parseDate(dates[0])) == null) {
                gui1.sendError(KingdomsLang.AUDIT_LOGS_FILTERS_TIME_INVALID, "input", dates[0]);
                return;
            }
            to = null;
            if (dates.length > 1 && (to = parseDate(dates[1])) == null) {
                gui1.sendError(KingdomsLang.AUDIT_LOGS_FILTERS_TIME_INVALID, "input", dates[1]);
                return;
            }

            // Without an end part the range is open-ended, with Long.MAX_VALUE as the upper bound.
            logFilters.put(AuditLogTimeFilter.class, new AuditLogTimeFilter(from, to == null ? Long.MAX_VALUE : to));
            gui1.endConversation();
            sortingAndFiltersGUI(); // Re-open.
        }).on(ClickType.RIGHT, () -> {
            logFilters.remove(AuditLogTimeFilter.class);
            sortingAndFiltersGUI(); // Re-open.
        }).done();

        // Sorters.
        gui.option("sort-ascending-time")
                .setEdits("enabled", sortTypes.contains(SortType.TIME_ASCENDING))
                .onNormalClicks(() -> {
                    // Ascending and descending exclude each other: if descending was active it is
                    // swapped for ascending, otherwise ascending toggles. From {TIME_DESCENDING} a
                    // click gives {TIME_ASCENDING}, and from {TIME_ASCENDING} it gives an empty
                    // set.
                    if (!sortTypes.remove(SortType.TIME_DESCENDING)) {
                        if (!sortTypes.remove(SortType.TIME_ASCENDING)) sortTypes.add(SortType.TIME_ASCENDING);
                    } else {
                        sortTypes.add(SortType.TIME_ASCENDING);
                    }
                    sortingAndFiltersGUI(); // Re-open.
                }).done();
        gui.option("sort-descending-time")
                .setEdits("enabled", sortTypes.contains(SortType.TIME_DESCENDING))
                .onNormalClicks(() -> {
                    // Mirrors the ascending handler: an active ascending sort is replaced,
                    // otherwise descending toggles.
                    if (!sortTypes.remove(SortType.TIME_ASCENDING)) {
                        if (!sortTypes.remove(SortType.TIME_DESCENDING)) sortTypes.add(SortType.TIME_DESCENDING);
                    } else {
                        sortTypes.add(SortType.TIME_DESCENDING);
                    }
                    sortingAndFiltersGUI(); // Re-open.
                }).done();
        gui.option("sort-type")
                .setEdits("enabled", sortTypes.contains(SortType.TYPE))
                .onNormalClicks(() -> {
                    // Type sorting is independent of the time sorts and simply toggles.
                    if (!sortTypes.remove(SortType.TYPE)) sortTypes.add(SortType.TYPE);
                    sortingAndFiltersGUI(); // Re-open.
                }).done();

        // Back rebuilds the main logs screen, which applies whatever filters and sorts were just
        // chosen.
        gui.push("back", this::openGUI);
        gui.open();
        return gui;
    }

    /**
     * Returns epoch milliseconds, or null if the input is neither a calendar date nor a duration.
     */
    public static Long parseDate(String date) {
        try {
            // Input in yyyy/M/d form (single-digit month and day allowed) becomes midnight UTC of
            // that day; epoch day 1 maps to 86,400,000 ms.
            LocalDate localDate = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy/M/d"));
            return TimeUnit.DAYS.toMillis(localDate.toEpochDay());
        } catch (DateTimeParseException e) {
            Long millis = TimeUtils.parseTime(date);
            if (millis == null) return null;
            // Otherwise the text is read as a duration and turned into the instant that long
            // before now, so the result lies in the past.
            return ZonedDateTime.now(TimeZoneHandler.SERVER_TIME_ZONE).minus(millis, ChronoUnit.MILLIS).toInstant().toEpochMilli();
        }
    }

    public InteractiveGUI openGUI() {
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        // Only players NexusManager treats as admins, or members with VIEW_LOGS, may view; others
        // get the denial message and null.
        if (!NexusManager.admin(player) && !kingdomPlayer.hasPermission(StandardKingdomPermission.VIEW_LOGS)) {
            StandardKingdomPermission.VIEW_LOGS.sendDeniedMessage(player);
            return null;
        }

        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_NEXUS_LOGS);
        if (gui == null) return null;

        // Pagination works on the filtered, sorted list; switching pages stores the new index and
        // rebuilds the whole screen, so filters apply again.
        Pair<ReusableOptionHandler, Collection<AuditLog>> pair = GUIPagination.paginate(gui, prepareLogs(), "entry", page, i -> {
            this.page = i;
            openGUI();
        });

        logFilters.values().forEach(filter -> filter.addEdits(gui.getSettings()));
        // Lets the GUI config ask by key whether a filter kind is active; unknown keys report
        // false.
        gui.getSettings().addChild("filters", key -> {
            Class<?> clazz;
            switch (key) {
                case "type":
                    clazz = AuditLogTypeFilter.class;
                    break;
                case "player":
                    clazz = AuditLogPlayerFilter.class;
                    break;
                case "time":
                    clazz = AuditLogTimeFilter.class;
                    break;
                default:
                    return Boolean.FALSE;
            }
            return logFilters.containsKey(clazz);
        });
        gui.getSettings().addChild("sorting", key -> {
            // Keys are upper-cased to match enum constant names, so a key such as time_ascending
            // resolves to TIME_ASCENDING; unknown keys report false.
            Optional<SortType> type = Enums.getIfPresent(SortType.class, key.toUpperCase(Locale.ENGLISH));
            if (!type.isPresent()) return Boolean.FALSE;
            return sortTypes.contains(type.get());
        });

        gui.push("filters-and-sorting", this::sortingAndFiltersGUI);

        for (AuditLog log : pair.getValue()) {
            OptionHandler handler = pair.getKey().setSettings(log.getMessageContext());
            // Each entry also gets its provider's config option name under type, the same edit the
            // filter screen uses to look up entry items.
            handler.getSettings().raw("type", log.getProvider().getNamespace().getConfigOptionName());
            handler.done();
        }

        // The initializer runs after every option is set; unlike sortingAndFiltersGUI, this method
        // never calls open itself.
        guiInitializer.accept(gui);
        return gui;
    }
}
