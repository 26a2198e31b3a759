package org.renvaro.constants.group.flag;

/**
 * The flag or banner a group shows (e.g. on its nexus and on maps). Each kind of banner (a game
 * banner pattern, an image from a URL, ...) implements it.
 */
public interface GroupBanner {
}
