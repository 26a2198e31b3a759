/*
 * Renders a grid of chunks around a player as a kingdom map, either as chat lines with hover and
 * click events, as a sidebar scoreboard, or as an inventory GUI. Every cell goes through
 * getSectionAt, which clears the per-cell fields, loads the chunk at an offset from the center,
 * asks computeProperty for a key such as "land.neutral", and reads the "elements.<key>" config
 * section for its icon, hover, action and item. The public per-cell fields are shared mutable
 * state that is overwritten for each cell, so elements and placeholders always see the cell being
 * drawn. forPlayer must run before any display method, because it sets the viewer, the center
 * chunk and the size.
 */
package org.renvaro.managers.land;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.placeholders.target.PlaceholderTarget;
import org.renvaro.main.Kingdoms;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.server.location.BlockVector2;
import org.renvaro.utils.Compass;
import org.renvaro.utils.ItemUtil;
import org.renvaro.utils.KingdomsItemDeserializer;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.config.ConfigPath;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.display.scoreboard.XScoreboard;
import org.renvaro.utils.internal.nonnull.NonNullMap;
import org.renvaro.utils.kingdoms.NationZone;

public class KingdomsMap {
    /**
     * Scoreboards keyed by player UUID; displayAsScoreboard reuses and clears an existing entry,
     * and isUsingScoreboard only checks for presence. The backing map is concurrent because maps
     * may be drawn from the async task used by displayAsync.
     */
    public static final Map<UUID, XScoreboard> SCOREBOARDS = NonNullMap.of(new ConcurrentHashMap<>());

    private Player viewer;
    private KingdomPlayer viewerProfile;
    private Kingdom viewerKingdom;

    /**
     * Radii, not counts: the loops run from -height to height, so 5 gives 11 rows of 11 cells.
     */
    private int height = 5, width = 5;

    // The loaded config properties
    private final String beginText = KingdomsConfig.Map.BEGIN.getManager().getString();
    private final String distanceText = KingdomsConfig.Map.DISTANCE.getManager().getString();

    /**
     * Set by forPlayer from the viewer's location; every cell is an offset from it.
     */
    private SimpleChunkLocation centerChunk;

    /**
     * Last key computed by computeProperty, kept so that failure messages can name it.
     */
    public String property;

    /**
     * Public so map elements can read the current cell through the context they receive, as
     * addElement does with ctx.chunk.
     */
    public SimpleChunkLocation chunk;
    public Structure structure;
    public Land land;
    public Kingdom kingdom;
    public NationZone nationZone;

    private boolean showHiddenGroups;

    private final MessagePlaceholderProvider settings = new MessagePlaceholderProvider();

    /**
     * Shared by all maps and copied into each new map at construction, so an element registered
     * later does not reach maps that already exist.
     */
    private static final List<KingdomsMapElement> registeredElements = new ArrayList<>();
    /**
     * Order matters: registered elements come first, then clipboardMode and addElement entries in
     * call order, and computeProperty takes the first non-null result.
     */
    private final List<KingdomsMapElement> elements = new ArrayList<>();

    public static void registerElement(KingdomsMapElement element) {
        registeredElements.add(Objects.requireNonNull(element));
    }

    public KingdomsMap() {
        elements.addAll(registeredElements);
    }

    public MessagePlaceholderProvider getSettings() {
        return settings;
    }

    public KingdomsMap setSize(int height, int width) {
        this.height = height;
        this.width = width;
        return this;
    }

    /**
     * Captures viewer at call time, so it must follow forPlayer to receive the player.
     */
    public KingdomsMap clipboardMode() {
        elements.add(new ClipboardKingdomsMapElement(viewer));
        return this;
    }

    /**
     * The element returns the given key only for chunks in the set and null otherwise, which lets
     * the next element or the default rules decide.
     */
    public KingdomsMap addElement(String string, Set<SimpleChunkLocation> chunks) {
        elements.add(ctx -> {
            if (chunks.contains(ctx.chunk)) return string;
            return null;
        });
        return this;
    }

    public KingdomsMap forPlayer(Player player) {
        this.viewer = Objects.requireNonNull(player, "Cannot show map to null player");
        this.viewerProfile = KingdomPlayer.getKingdomPlayer(player);
        this.viewerKingdom = viewerProfile.getKingdom();
        this.centerChunk = SimpleChunkLocation.of(player.getLocation());
        this.showHiddenGroups = KingdomsDefaultPluginPermission.SHOW_HIDDEN_GROUPS.hasPermission(player);
        settings.raw("compass", Compass.translateCardinalDirection(player));
        settings.raw("translated-world", LocationUtils.translateWorld(player.getWorld().getName()));
        settings.withContext(player);
        // The profile's pair holds height as key and width as value; when the pair is null the
        // configured map height and width are used instead.
        final Pair map_size = KingdomPlayer.getKingdomPlayer(player).getMapSize();
        this.setSize(map_size == null ? KingdomsConfig.Map.HEIGHT.getManager().getInt() : (int) map_size.getKey(), map_size == null ? KingdomsConfig.Map.WIDTH.getManager().getInt() : (int) map_size.getValue());
        return this;
    }

    private void loadChunk(SimpleChunkLocation chunk) {
        this.chunk = chunk;
        this.land = chunk.getLand();
        // kingdom stays null both for chunks with no Land and for unclaimed land.
        this.kingdom = land == null || !land.isClaimed() ? null : land.getKingdom();
    }

    /**
     * loadChunk never touches nationZone, structure or property, so without this reset a previous
     * cell's nation zone or structure would leak into the next one.
     */
    private void reset() {
        this.chunk = null;
        this.land = null;
        this.kingdom = null;
        this.nationZone = null;
        this.structure = null;
        this.property = null;
    }

    /**
     * Precedence: custom elements, then the viewer's own chunk as "you", then wilderness or nation
     * zone, then invasion, then the chosen structure, then plain land. For example, claimed land
     * with no structures seen by a player without a kingdom yields "land.neutral".
     */
    private String computeProperty() {
        // Cleared before elements run, so an element never sees a structure picked for another
        // cell.
        structure = null;
        for (KingdomsMapElement element : elements) {
            String processed = element.getElement(this);
            if (processed != null) return processed;
        }
        if (chunk.equalsIgnoreWorld(centerChunk)) return "you";
        // A hidden kingdom counts as unclaimed unless the viewer has the permission or is a
        // member; the chunk can then still show as a visible nation zone.
        if (kingdom == null || !showHiddenGroups && kingdom.isHidden() && !kingdom.isMember(viewerProfile)) {
            this.nationZone = Land.getNationZone(chunk);
            if (nationZone == null || (!showHiddenGroups && nationZone.getNation().isHidden() && !nationZone.getNation().isMember(viewerProfile)))
                return "wilderness";
            KingdomRelation relation;
            if (viewerKingdom == null) relation = KingdomRelation.NEUTRAL;
            else {
                relation = nationZone.getKingdom().getRelationWith(viewerKingdom);
                // Kingdoms in the same nation as the viewer share the viewer's own look, giving
                // "nation-zone.self".
                if (relation == KingdomRelation.NATION) relation = KingdomRelation.SELF;
            }
            return "nation-zone." + relation.name().toLowerCase(Locale.ENGLISH);
        }

        // An invasion hides any structures on the land.
        if (land.isBeingInvaded()) return "invasion";
        String found_type;
        if (!land.getStructures().isEmpty()) {
            Structure found = null;
            found_type = null;
            // The structure with the lowest configured priority is shown; 1 is the highest possible
            int priority = Integer.MAX_VALUE;
            // Example: structures with priorities 3 and 2 give the one with 2. If no priority is
            // below Integer.MAX_VALUE, found_type stays null and requireNonNull throws
            // NullPointerException.
            for (Structure structure : land.getStructures().values()) {

                StructureType type;
                String name = (type = structure.getStyle().getType()).getName().toLowerCase(Locale.ENGLISH);
                int current_priority;
                if ((current_priority = KingdomsConfig.MAP.getConfig().getSection("elements", name).getInt("priority")) < priority) {
                    priority = current_priority;
                    found = structure;
                    found_type = name;
                }
                if (current_priority == 1) break;
            }
            this.structure = found;
            Objects.requireNonNull(found_type);
        } else found_type = "land";

        // kingdom is non-null here, because every null case returned above.
        KingdomRelation relation = viewerKingdom == null ? KingdomRelation.NEUTRAL : kingdom.getRelationWith(viewerKingdom);
        return found_type + '.' + relation.name().toLowerCase(Locale.ENGLISH);
    }

    public void displayAsync() {
        // Header, grid and footer are all sent from the async task.
        Kingdoms.taskScheduler().async().execute(this::display);
    }

    /**
     * Header, grid and footer share settings, so the footer sees the placeholders of the last cell
     * drawn, the bottom-right one.
     */
    public void display() {
        compileMessage(KingdomsConfig.Map.HEADER).getSimpleProvider().send(viewer, settings);
        process();
        MessageCompiler.compile(KingdomsConfig.Map.FOOTER.getManager().getString()).getSimpleProvider().send(viewer, settings);
    }

    private static MessageObject compileMessage(KingdomsConfig.Map config) {
        String found = config.getManager().getString();
        return MessageCompiler.compile(found);
    }

    public static boolean isUsingScoreboard(Player p) {
        return SCOREBOARDS.containsKey(p.getUniqueId());
    }

    /**
     * loc_x and loc_z are block coordinates from the chunk, while X and Z are chunk coordinates.
     * Kingdom placeholders win over nation ones, and nationZone is set only when computeProperty
     * took the nation-zone branch.
     */
    private void applyChunkPlaceholders() {
        final BlockVector2 location_xz = chunk.toLocationXZ();
        settings
                .raw("loc_x", location_xz.getX())
                .raw("loc_z", location_xz.getZ())
                .raw("X", chunk.getX())
                .raw("Z", chunk.getZ());
        if (kingdom != null) settings.other(kingdom).raw("kingdom", kingdom.getName());
        else if (nationZone != null) settings.other(PlaceholderTarget.of(nationZone.getNation())).raw("nation", nationZone.getNation().getName());
    }

    private static final Namespace namespace = Namespace.kingdoms("MAP");

    @SuppressWarnings("deprecation")
    public void displayAsScoreboard() {
        XScoreboard scoreboard = SCOREBOARDS.get(viewer.getUniqueId());
        if (scoreboard == null) {
            scoreboard = new XScoreboard(namespace, new StaticMessenger(compileMessage(KingdomsConfig.Map.SCOREBOARD_HEADER)), settings);
            scoreboard.setAlignRight(KingdomsConfig.Map.SCOREBOARD_BEGIN.getManager().getString());
        } else {
            scoreboard.clearAll();
        }

        // Rows are capped at radius 7, giving at most 15 lines, while width is not capped.
        final int height = Math.min(this.height, 7);
        for (int y = -height; y <= height; y++) {
            StringBuilder bars = new StringBuilder();
            for (int x = -width; x <= width; x++) {
                ConfigSection section = getSectionAt(x, y);
                String bar_append = section.getString("icon");
                if (bar_append == null) throw new IllegalStateException("Cannot find map icon section for property: " + property);
                bars.append(bar_append);
            }

            scoreboard.addLine(new StaticMessenger(bars.toString()));
        }

        scoreboard.addPlayer(viewer);

        // Stored so the next call reuses this board after clearAll.
        SCOREBOARDS.put(viewer.getUniqueId(), scoreboard);
    }

    /**
     * Always throws, so code after a fail call only runs when its condition was false.
     */
    private void fail(String cause) {
        throw new IllegalStateException(cause + " for property: " + property);
    }

    /**
     * Order matters: computeProperty sets nationZone and structure, which applyChunkPlaceholders
     * and the callers then read. For example, the key "land.neutral" looks up
     * "elements.land.neutral".
     */
    private ConfigSection getSectionAt(int x, int y) {
        reset();
        loadChunk(centerChunk.getRelative(x, y));
        this.property = computeProperty();
        final ConfigSection section = KingdomsConfig.MAP.getConfig().getSection(ConfigPath.buildRaw("elements." + property));
        if (section == null) fail("Cannot find map section");
        applyChunkPlaceholders();
        return section;
    }

    /**
     * Uses a fixed 6 by 9 grid (y from -3 to 2, x from -4 to 4, 54 cells) and ignores height and
     * width.
     */
    public void displayAsGUI() {
        InteractiveGUI gui = GUIAccessor.prepare(viewer, KingdomsGUI.MAP);
        ReusableOptionHandler option = gui.getReusableOption("element");
        for (int y = -3; y <= 2; y++) {
            for (int x = -4; x <= 4; x++) {
                final ConfigSection section = getSectionAt(x, y);
                final List<String> hoverLines = section.getStringList("hover");
                final String icon = section.getString("icon");
                if (icon == null) fail("Cannot find map icon");
                // A configured item section replaces the item, a structure's block type replaces
                // its material, the first hover line joins the icon in the display name, and the
                // rest become lore.
                option.editItem(old -> {
                    ConfigSection itemSection = section.getSection("item");
                    if (itemSection != null)
                        old = new KingdomsItemDeserializer()
                                .withItem(old)
                                .withSection(itemSection)
                                .deserialize();
                    if (structure != null)
                        old.setType(structure.getBlock().getType());
                    final ItemMeta meta = old.getItemMeta();
                    meta.setDisplayName("" + icon + ' ' + (hoverLines.isEmpty() ? "" : hoverLines.get(0)));
                    meta.setLore(hoverLines.stream().skip(1).collect(Collectors.toList()));
                    ItemUtil.translate(meta, this.settings);
                    old.setItemMeta(meta);
                    return old;
                });

                final String action = section.getString("action");
                // Only plain commands are wired into the GUI. "url:" and "|" actions are skipped,
                // and after a click the GUI is rebuilt around the same center chunk.
                if (!Strings.isNullOrEmpty(action) && !action.startsWith("url:") && !action.startsWith("|")) {
                    String cmd = MessageCompiler.compile(action).buildPlain(settings);
                    option.onNormalClicks(() -> {
                        org.renvaro.utils.string.Strings.performCommands(viewer, Collections.singletonList(cmd));
                        displayAsGUI();
                    });
                }


                option.done();
                // When the option runs out of slots the GUI opens at once and the remaining cells
                // are not drawn.
                if (option.hasNext()) continue;
                gui.open();
                return;
            }
        }

        gui.open();
    }

    /**
     * Builds every row as one chat component, one hoverable and clickable piece per cell.
     */
    public void process() {
        List<TextComponent> messageLines = new ArrayList<>();

        for (int z = -height; z <= height; z++) {
            final TextComponent messageLine = new TextComponent();
            messageLine.addExtra(beginText);
            boolean firstMessage = true;
            for (int x = -width; x <= width; x++) {
                // Prepare the chunk
                final ConfigSection section = getSectionAt(x, z);

                TextComponent addedMessage = new TextComponent();

                // Build the hover message
                TextComponent messageHover = new TextComponent();

                String lastColor = "";
                final List<String> hoverLines = section.getStringList("hover");
                if (!hoverLines.isEmpty()) {
                    int currentLine = 1;
                    for (String unformattedLine : hoverLines) {
                        MessageObject message = MessageCompiler.compile(unformattedLine);
                        // Carry the previous line's last colors over to the next line
                        String compilerResult = lastColor + message.buildPlain(settings);

                        if (currentLine++ != hoverLines.size())
                            compilerResult += '\n';

                        messageHover.addExtra(compilerResult);
                        if ((message = message.findLastColors()) != null) {
                            lastColor = message.buildPlain(settings);
                        }
                    }

                    addedMessage.setHoverEvent(MessageCompiler.constructHoverEvent(new TextComponent[]{messageHover}));
                }

                String runCommand = section.getString("action");

                ClickEvent.Action action = ClickEvent.Action.RUN_COMMAND;
                if (!Strings.isNullOrEmpty(runCommand)) {
                    if (runCommand.startsWith("url:")) {
                        // "url:" prefixes are stripped, e.g. "url:abc" becomes "abc", and sent as
                        // OPEN_URL; "|" prefixes become suggested commands; anything else runs as
                        // a command.
                        action = ClickEvent.Action.OPEN_URL;
                        runCommand = runCommand.substring(4);
                    } else if (runCommand.startsWith("|")) {
                        action = ClickEvent.Action.SUGGEST_COMMAND;
                        runCommand = runCommand.substring(1);
                    }

                    addedMessage.setClickEvent(new ClickEvent(action, MessageCompiler.compile(runCommand).buildPlain(settings)));
                }

                String icon = section.getString("icon");
                if (icon == null) fail("Cannot find map icon");

                // The distance separator goes before every cell except the first in a row, so a
                // row of 11 cells has 10 separators.
                addedMessage.addExtra((firstMessage ? "" : MessageCompiler.compile(distanceText).buildPlain(settings)) + MessageCompiler.compile(icon).buildPlain(settings));
                firstMessage = false;
                messageLine.addExtra(addedMessage);

                // The compass is appended once, after the last cell of the middle row.
                if (z == 0 && x == width) {
                    messageLine.addExtra(MessageCompiler.compile(KingdomsConfig.Map.COMPASS.getManager().getString()).buildPlain(settings));
                }
            }

            messageLines.add(messageLine);
        }

        // Sent only after all rows are built, so an exception while building a cell sends no grid
        // lines.
        messageLines.forEach(m -> viewer.spigot().sendMessage(m));
    }

    public SimpleChunkLocation getCenter() {
        return centerChunk;
    }

    public SimpleChunkLocation getChunk() {
        // Returns the cell currently being drawn, or null after a reset.
        return chunk;
    }

    public Land getLand() {
        return land;
    }

    public Kingdom getKingdom() {
        // Returns the viewer's kingdom, not the kingdom field of the current cell.
        return viewerKingdom;
    }
}
