package org.renvaro.constants.group.flag;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;

/**
 * The flag or banner a group shows (e.g. on its nexus and on maps). Each kind of banner (a game
 * banner pattern, an image from a URL, ...) implements it.
 */
public interface GroupBanner {
    /**
     * The namespace of the kind's {@link GroupBannerProvider} in {@link GroupBannerRegistry}.
     */
    Namespace getType();

    /**
     * What it shows, in words.
     */
    String description();

    /**
     * Writes it into the section (next to the kind, which is written by whoever saves it).
     */
    void serialize(SectionableDataSetter section);
}
