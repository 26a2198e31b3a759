package org.renvaro.constants.group.model;

import java.util.List;
import java.util.Objects;

/**
 * A named chapter of a kingdom's book, with its pages in order.
 */
public class BookChapter {
    private final String name;
    private final List<String> pages;

    public BookChapter(String name, List<String> pages) {
        this.name = Objects.requireNonNull(name, "Chapter name cannot be null");
        // The list is kept as given, not copied, so the caller's later changes show in the
        // chapter.
        this.pages = Objects.requireNonNull(pages, "Chapter pages cannot be null");
    }

    public String getName() {
        return name;
    }

    public List<String> getPages() {
        return pages;
    }
}
