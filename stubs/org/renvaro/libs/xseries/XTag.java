// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): groups of materials
// (tags), with only the members that the plug-in calls. Each tag here is every material whose name fits
// its rule, so it keeps up with the materials the stand-in XMaterial names.
package org.renvaro.libs.xseries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Builds each tag by testing every constant of the stub XMaterial against a name rule, so tags
 * hold only the materials that enum defines, unlike the library, whose tags list the real blocks.
 * Here SIGNS, STAIRS, SAND, SNOW, ICE and LOGS come out empty, AIR holds only AIR, CAVE_AIR and
 * VOID_AIR, FLUID holds WATER and LAVA, and DIRT holds only DIRT and GRASS_BLOCK.
 */
public final class XTag<T extends Enum<T>> {
    public static final XTag<XMaterial> AIR = materials(n -> n.equals("AIR") || n.endsWith("_AIR"));
    public static final XTag<XMaterial> FLUID = materials(n -> n.equals("WATER") || n.equals("LAVA"));
    public static final XTag<XMaterial> SIGNS = materials(n -> n.endsWith("_SIGN") || n.equals("SIGN"));
    public static final XTag<XMaterial> STAIRS = materials(n -> n.endsWith("_STAIRS"));
    public static final XTag<XMaterial> SAND = materials(n -> n.equals("SAND") || n.endsWith("_SAND"));
    public static final XTag<XMaterial> SNOW = materials(n -> n.equals("SNOW") || n.equals("SNOW_BLOCK") || n.equals("POWDER_SNOW"));
    public static final XTag<XMaterial> ICE = materials(n -> n.equals("ICE") || n.endsWith("_ICE"));
    public static final XTag<XMaterial> DIRT = materials(n -> n.equals("DIRT") || n.endsWith("_DIRT") || n.equals("GRASS_BLOCK")
            || n.equals("PODZOL") || n.equals("MYCELIUM") || n.equals("ROOTED_DIRT") || n.equals("MUD") || n.equals("MOSS_BLOCK"));
    public static final XTag<XMaterial> LOGS = materials(n -> n.endsWith("_LOG") || n.endsWith("_WOOD") || n.endsWith("_STEM") || n.endsWith("_HYPHAE"));

    private static final String[] INTERACTABLE_SUFFIXES = {"_DOOR", "_TRAPDOOR", "_FENCE_GATE", "_BUTTON", "_BED", "_SHULKER_BOX", "_SIGN"};
    private static final Set<String> INTERACTABLE = Set.of("CHEST", "TRAPPED_CHEST", "ENDER_CHEST", "BARREL", "SHULKER_BOX",
            "FURNACE", "BLAST_FURNACE", "SMOKER", "CRAFTING_TABLE", "ENCHANTING_TABLE", "ANVIL", "CHIPPED_ANVIL", "DAMAGED_ANVIL",
            "BREWING_STAND", "BEACON", "HOPPER", "DISPENSER", "DROPPER", "LEVER", "REPEATER", "COMPARATOR", "NOTE_BLOCK",
            "JUKEBOX", "DAYLIGHT_DETECTOR", "CAKE", "LECTERN", "LOOM", "CARTOGRAPHY_TABLE", "GRINDSTONE", "STONECUTTER",
            "SMITHING_TABLE", "COMPOSTER", "BELL", "DRAGON_EGG", "RESPAWN_ANCHOR", "CAULDRON", "FLOWER_POT", "COMMAND_BLOCK");

    private final Set<T> values;

    private XTag(Set<T> values) {
        this.values = Collections.unmodifiableSet(values);
    }

    private static XTag<XMaterial> materials(Predicate<String> name) {
        EnumSet<XMaterial> set = EnumSet.noneOf(XMaterial.class);
        for (XMaterial material : XMaterial.values()) if (name.test(material.name())) set.add(material);
        return new XTag<>(set);
    }

    public Set<T> getValues() {return values;}

    public boolean isTagged(T value) {return value != null && values.contains(value);}

    /** Whether players can use the block by clicking it (doors, chests, buttons...). */
    public static boolean isInteractable(XMaterial material) {
        String name = material.name();
        if (INTERACTABLE.contains(name)) return true;
        for (String suffix : INTERACTABLE_SUFFIXES) if (name.endsWith(suffix)) return true;
        return false;
    }

    /** Something that tells whether a value fits. */
    public interface Matcher<T> {
        boolean matches(T value);
    }

    /**
     * Matchers from texts: {@code CONTAINS:text}, {@code REGEX:pattern}, {@code TAG:name} (or {@code #name}),
     * else an exact material name; case does not matter.
     *
     * @param errors receives the texts that could not be read; may be null.
     */
    public static List<Matcher<XMaterial>> stringMatcher(Collection<String> texts, Collection<String> errors) {
        List<Matcher<XMaterial>> matchers = new ArrayList<>(texts.size());
        for (String text : texts) {
            String upper = text.trim().toUpperCase(Locale.ENGLISH);
            if (upper.startsWith("CONTAINS:")) {
                String part = upper.substring(9);
                matchers.add(m -> m.name().contains(part));
            } else if (upper.startsWith("REGEX:")) {
                try {
                    Pattern pattern = Pattern.compile(text.trim().substring(6), Pattern.CASE_INSENSITIVE);
                    matchers.add(m -> pattern.matcher(m.name()).matches());
                } catch (RuntimeException e) {
                    if (errors != null) errors.add(text);
                }
            } else if (upper.startsWith("TAG:") || upper.startsWith("#")) {
                XTag<XMaterial> tag = tag(upper.startsWith("#") ? upper.substring(1) : upper.substring(4));
                if (tag == null) {
                    if (errors != null) errors.add(text);
                } else matchers.add(tag::isTagged);
            } else {
                matchers.add(m -> m.name().equals(upper));
            }
        }
        return matchers;
    }

    public static <T> boolean anyMatch(T value, Collection<? extends Matcher<T>> matchers) {
        for (Matcher<T> matcher : matchers) if (matcher.matches(value)) return true;
        return false;
    }

    private static XTag<XMaterial> tag(String name) {
        switch (name) {
            case "AIR": return AIR;
            case "FLUID": return FLUID;
            case "SIGNS": return SIGNS;
            case "STAIRS": return STAIRS;
            case "SAND": return SAND;
            case "SNOW": return SNOW;
            case "ICE": return ICE;
            case "DIRT": return DIRT;
            case "LOGS": return LOGS;
            default: return null;
        }
    }
}
