package org.renvaro.utils.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.libs.snakeyaml.nodes.NodeTuple;
import org.renvaro.libs.snakeyaml.nodes.ScalarNode;
import org.renvaro.libs.snakeyaml.nodes.SequenceNode;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.snakeyaml.engine.v2.nodes.Tag;

/**
 * A YAML mapping read and changed by key. Each key given to a getter or to {@link #set(String, Object)}
 * may itself be a dotted path ({@code "updates.check"}), and several keys form one path. Getters give
 * null, 0, false or an empty list when the path is missing or holds another kind of value.
 */
public class ConfigSection {
    private final MappingNode node;

    public ConfigSection(MappingNode node) {
        this.node = node;
    }

    public MappingNode getNode() {
        return node;
    }

    /**
     * The parts of the path are walked in order. For example, getNode("a", "b.c") looks up a, then
     * b, then c. No parts at all give this section's own node.
     */
    public Node getNode(String... path) {
        // A key that holds dots itself (such as a version, 1.2.0) is found as it is before the dots split it.
        if (path.length == 1 && path[0].indexOf('.') >= 0) {
            Node exact = child(node, path[0]);
            if (exact != null) return exact;
        }
        Node current = node;
        for (String key : split(path)) {
            // A scalar or list met partway ends the walk with null.
            if (!(current instanceof MappingNode)) return null;
            current = child((MappingNode) current, key);
        }
        return current;
    }

    public Set<String> getKeys() {
        Set<String> keys = new LinkedHashSet<>();
        // Duplicate keys in the file collapse into one, kept at their first position.
        for (NodeTuple tuple : node.getValue()) keys.add(keyOf(tuple));
        return keys;
    }

    /**
     * The child sections by key, in file order; entries that are not sections are left out.
     */
    public Map<String, ConfigSection> getSections() {
        Map<String, ConfigSection> sections = new LinkedHashMap<>();
        for (NodeTuple tuple : node.getValue()) {
            // For a duplicate key, the later section wins but keeps the first key's position in
            // the map.
            if (tuple.getValueNode() instanceof MappingNode)
                sections.put(keyOf(tuple), new ConfigSection((MappingNode) tuple.getValueNode()));
        }
        return sections;
    }

    public ConfigSection getSection(String... path) {
        Node found = getNode(path);
        return found instanceof MappingNode ? new ConfigSection((MappingNode) found) : null;
    }

    public ConfigSection getSection(ConfigPath path) {
        return getSection(path.getKeys());
    }

    public boolean isSet(String... path) {
        return getNode(path) != null;
    }

    public String getString(String... path) {
        return NodeInterpreter.STRING.parse(getNode(path));
    }

    public int getInt(String... path) {
        // The cast truncates toward zero: "2.9" gives 2 and "-2.9" gives -2. NaN gives 0, and
        // values past the int range are clamped to its ends.
        return (int) getDouble(path);
    }

    public double getDouble(String... path) {
        String value = getString(path);
        if (value == null) return 0;
        try {
            // Trimmed so that " 5 " reads as 5. parseDouble also takes forms such as "1e3", "NaN"
            // and "Infinity".
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public boolean getBoolean(String... path) {
        // Only "true", in any case, is true; "yes", "1" or a missing value give false.
        return Boolean.parseBoolean(getString(path));
    }

    /**
     * The texts of a list's scalars; a single scalar gives a list of itself.
     */
    public List<String> getStringList(String... path) {
        Node found = getNode(path);
        List<String> list = new ArrayList<>();
        if (found instanceof SequenceNode) {
            for (Node item : ((SequenceNode) found).getValue()) {
                String value = NodeInterpreter.STRING.parse(item);
                // Nested lists, sections and null items are skipped.
                if (value != null) list.add(value);
            }
        } else {
            String value = NodeInterpreter.STRING.parse(found);
            if (value != null) list.add(value);
        }
        return list;
    }

    public List<Integer> getIntegerList(String... path) {
        List<Integer> list = new ArrayList<>();
        for (String value : getStringList(path)) {
            try {
                // Truncated toward zero, like getInt.
                list.add((int) Double.parseDouble(value.trim()));
            } catch (NumberFormatException ignored) {
                // Entries that are not numbers are skipped.
            }
        }
        return list;
    }

    public MathExpression getMathExpression(String... path) {
        // A missing or null value gives MathCompiler.DEFAULT_VALUE, never null.
        return NodeInterpreter.MATH.parse(getNode(path));
    }

    /**
     * Sets the value at the path, creating the sections on the way; null removes it. Strings, numbers,
     * booleans, enums (by name), collections, maps, nodes and sections are written as such; any other
     * value as its text.
     */
    public void set(String key, Object value) {
        // Unlike getNode, the key is always split here. So set("1.2.0", v) writes under 1, then 2,
        // then 0, not under a key "1.2.0".
        List<String> path = split(key);
        MappingNode parent = node;
        for (String part : path.subList(0, path.size() - 1)) {
            Node next = child(parent, part);
            // A scalar or list in the way is replaced by a new section, and its value is lost.
            if (!(next instanceof MappingNode)) {
                next = new MappingNode();
                put(parent, part, next);
            }
            parent = (MappingNode) next;
        }
        String last = path.get(path.size() - 1);
        // Removing still creates the missing parent sections above. It drops every entry with that
        // key, duplicates included.
        if (value == null) parent.getValue().removeIf(tuple -> keyOf(tuple).equals(last));
        else put(parent, last, toNode(value));
    }

    /**
     * Replaces whatever is at the path with an empty section and returns it.
     */
    public ConfigSection createSection(String key) {
        // The node is stored as it is, not copied, so writes to the returned section show in this
        // one.
        MappingNode created = new MappingNode();
        set(key, created);
        return new ConfigSection(created);
    }

    private static List<String> split(String... path) {
        List<String> keys = new ArrayList<>();
        // Each part may hold dots: ("a.b", "c") gives [a, b, c].
        for (String part : path) Collections.addAll(keys, part.split("\\."));
        return keys;
    }

    private static String keyOf(NodeTuple tuple) {
        return NodeInterpreter.STRING.parse(tuple.getKeyNode());
    }

    private static Node child(MappingNode mapping, String key) {
        for (NodeTuple tuple : mapping.getValue()) {
            // With duplicate keys, the first entry in the file is the one read.
            if (key.equals(keyOf(tuple))) return tuple.getValueNode();
        }
        return null;
    }

    private static void put(MappingNode mapping, String key, Node value) {
        List<NodeTuple> tuples = mapping.getValue();
        NodeTuple tuple = new NodeTuple(new ScalarNode(Tag.STR, key), value);
        for (int i = 0; i < tuples.size(); i++) {
            if (key.equals(keyOf(tuples.get(i)))) {
                // Replacing in place keeps the entry's position in the file. Only the first entry
                // with this key is replaced.
                tuples.set(i, tuple);
                return;
            }
        }
        tuples.add(tuple);
    }

    private static Node toNode(Object value) {
        // Reached for null items inside collections and maps, which are written as YAML null.
        if (value == null) return new ScalarNode(Tag.NULL, "null");
        // Nodes and sections are put in by reference, not copied.
        if (value instanceof Node) return (Node) value;
        if (value instanceof ConfigSection) return ((ConfigSection) value).getNode();
        if (value instanceof Boolean) return new ScalarNode(Tag.BOOL, value.toString());
        // Float and Double are tested before Number so that they get the float tag, not the int
        // tag.
        if (value instanceof Float || value instanceof Double) return new ScalarNode(Tag.FLOAT, value.toString());
        if (value instanceof Number) return new ScalarNode(Tag.INT, value.toString());
        if (value instanceof Enum) return new ScalarNode(Tag.STR, ((Enum<?>) value).name());
        if (value instanceof Collection) {
            SequenceNode sequence = new SequenceNode();
            for (Object item : (Collection<?>) value) sequence.getValue().add(toNode(item));
            return sequence;
        }
        if (value instanceof Map) {
            MappingNode mapping = new MappingNode();
            // Map keys are written as their text, so a null key becomes "null".
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                mapping.getValue().add(new NodeTuple(new ScalarNode(Tag.STR, String.valueOf(entry.getKey())), toNode(entry.getValue())));
            return mapping;
        }
        return new ScalarNode(Tag.STR, value.toString());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + node;
    }

    /**
     * A copy of this section as the server API's configuration section, for the libraries that read one: child
     * sections become sections, lists become lists of texts and other values their text.
     */
    public org.bukkit.configuration.ConfigurationSection toBukkitConfigurationSection() {
        org.bukkit.configuration.MemoryConfiguration section = new org.bukkit.configuration.MemoryConfiguration();
        for (NodeTuple tuple : node.getValue()) {
            String key = keyOf(tuple);
            Node value = tuple.getValueNode();
            // A key with dots is read as a path by the server API's section, so it ends up nested
            // there. Lists drop their items that are not scalars, as getStringList does.
            if (value instanceof MappingNode) section.set(key, new ConfigSection((MappingNode) value).toBukkitConfigurationSection());
            else if (value instanceof SequenceNode) section.set(key, getStringList(key));
            else section.set(key, NodeInterpreter.STRING.parse(value));
        }
        return section;
    }
}
