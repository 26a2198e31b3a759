package org.renvaro.constants.group.flag;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedRegistry;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;

/**
 * The kinds of banners. A banner is saved as a section with its kind under {@code type}.
 */
public final class GroupBannerRegistry extends NamespacedRegistry<GroupBannerProvider> {
    public static final GroupBannerRegistry INSTANCE = new GroupBannerRegistry();

    /**
     * The built-in kinds; deserialize finds a saved banner's kind by its namespace here.
     */
    private GroupBannerRegistry() {
        register(new URLGroupBanner.Provider());
        register(new MinecraftBannerGroupBanner.Provider());
    }

    /**
     * Writes nothing for a null banner.
     */
    public static void serialize(SectionableDataSetter setter, String key, GroupBanner banner) {
        if (banner == null) return;
        // The kind sits in the same section as the banner's own keys, so no banner may use the key
        // type.
        SectionableDataSetter section = setter.createSection(key);
        section.setString("type", banner.getType().asNormalizedString());
        banner.serialize(section);
    }

    /**
     * @return null if there's none, or if it's of an unknown kind.
     */
    public static GroupBanner deserialize(SectionableDataGetter section) {
        String type = section.getString("type");
        if (type == null) return null;
        GroupBannerProvider provider = INSTANCE.getRegistered(Namespace.fromString(type));
        return provider == null ? null : provider.deserialize(section);
    }
}
