package org.renvaro.data.managers;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.renvaro.constants.group.Group;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.KeyedDatabase;
import org.renvaro.data.managers.base.KeyedDataManager;

/**
 * Keeps the groups of one kind in memory and finds them by name as well as by id. The names of the groups in memory
 * are known; the groups are all loaded at the start.
 */
public abstract class GroupManager<G extends Group> extends KeyedDataManager<UUID, G> {
    /**
     * Keys are lower-cased names, so lookups ignore case.
     */
    private final Map<String, UUID> names = new ConcurrentHashMap<>();
    private final Map<String, TopData<G>> tops = new ConcurrentHashMap<>();

    protected GroupManager(Namespace namespace, KeyedDatabase<UUID, G> database) {
        super(namespace, database);
    }

    private static String key(String name) {
        // Locale.ENGLISH keeps the key the same under any default locale; under Turkish, for
        // example, "I" would lower to a dotless i.
        return name.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public void cache(G group, boolean saveNow) {
        super.cache(group, saveNow);
        // put rather than putIfAbsent: a group cached now takes its name even if an older entry
        // held it.
        names.put(key(group.getName()), group.getId());
    }

    @Override
    public G getOrLoadData(UUID id) {
        G group = super.getOrLoadData(id);
        // putIfAbsent: a group that is only loaded never takes a name another id already holds.
        if (group != null) names.putIfAbsent(key(group.getName()), id);
        return group;
    }

    @Override
    public Collection<G> loadAllData(boolean cache) {
        Collection<G> groups = super.loadAllData(cache);
        if (cache) for (G group : groups) names.putIfAbsent(key(group.getName()), group.getId());
        return groups;
    }

    /**
     * The group of the name, in any case, or null if there's none.
     */
    public G getData(String name) {
        UUID id = names.get(key(name));
        return id == null ? null : getOrLoadData(id);
    }

    /**
     * Moves the group to its new name; the group's own name is changed by the group.
     */
    public void rename(G group, String newName) {
        // Must run before the group's own name changes, since the old key comes from getName().
        // The two-argument remove leaves the name alone if it maps to another id.
        names.remove(key(group.getName()), group.getId());
        names.put(key(newName), group.getId());
    }

    @Override
    public void delete(G group) {
        // The name entry is dropped before the group itself, and only if it still points to this
        // group.
        names.remove(key(group.getName()), group.getId());
        super.delete(group);
    }

    @Override
    public void saveAll(boolean unload) {
        super.saveAll(unload);
        // Unloaded groups are no longer in memory, so getData finds none of them until they are
        // loaded again.
        if (unload) names.clear();
    }

    /** The kind of group in the ranking formulas' path, {@code top.<type>.<name>}: "kingdoms" or "nations". */
    protected abstract String getTopType();

    /**
     * Ranks the groups in memory again by the {@code default} formula; the other rankings are ranked again when
     * next asked for.
     */
    public void updateTop() {
        tops.clear();
        // Only the default ranking is rebuilt now. The others wait for their next lookup.
        getTopData(TopData.DEFAULT);
    }

    /**
     * The ranking by the formula of that name (ranked when first asked for, and again after {@link #updateTop()}),
     * or null if config.yml has no such formula.
     */
    public TopData<G> getTopData(String name) {
        // When rank gives null (no such formula), computeIfAbsent stores nothing, so the formula
        // is looked up again on each call.
        return tops.computeIfAbsent(name, key -> TopData.rank(getTopType(), key, getLoadedData()));
    }

    /**
     * The group's position in the default ranking, from 1; a group not ranked yet (new since the last update) brings
     * an update first. 0 if there's no default formula.
     */
    public int getTopPosition(G group) {
        TopData<G> top = getTopData(TopData.DEFAULT);
        // A position of 0 means the group isn't ranked. One update is tried; if it is still 0, 0
        // is returned.
        if (top != null && top.getPosition(group) == 0) {
            updateTop();
            top = getTopData(TopData.DEFAULT);
        }
        return top == null ? 0 : top.getPosition(group);
    }

    /** The group at the position (from 1) of the default ranking, or null if there's none. */
    public G getAtTopPosition(int position) {
        TopData<G> top = getTopData(TopData.DEFAULT);
        // Out-of-range positions are left to TopData.getAt.
        return top == null ? null : top.getAt(position);
    }
}
