package org.renvaro.gui.pagination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.MathUtils;

/**
 * Pages over several collections at once, each shown in its own reusable option: there are as many
 * pages as the longest one needs. The GUI gets the {@code page}, {@code pages}, {@code previous-page}
 * and {@code next-page} placeholders and its page buttons.
 */
public final class GUIMultiPagination<T> {
    private final InteractiveGUI gui;
    private final int page;
    private final Consumer<Integer> onPageChange;
    private final List<MappedOption> options = new ArrayList<>();

    /** The page is zero-based; the consumer gets the page to turn to. */
    public GUIMultiPagination(InteractiveGUI gui, int page, Consumer<Integer> onPageChange) {
        this.gui = gui;
        this.page = page;
        this.onPageChange = onPageChange;
    }

    /** Adds a collection shown in the option, with a value kept for its elements' actions. */
    public void paginate(String optionName, Collection<T> collection, Object special) {
        // Fails at once, naming the option and the GUI, when the layout lacks the reusable option.
        ReusableOptionHandler option = Objects.requireNonNull(gui.getReusableOption(optionName), () -> "Missing '" + optionName + "' option from '" + gui.getName() + "' GUI");
        options.add(new MappedOption(option, collection, special));
    }

    /** Sets up the page buttons and gives each collection's elements of this page. */
    public Collection<MappedOption> paginate() {
        int pages = 1;
        // The longest collection decides the page count, which is at least one, so an empty GUI
        // still shows page 1 of 1.
        for (MappedOption option : options) pages = Math.max(pages, MathUtils.getPageNumbers(option.collection.size(), option.option.slotsCount()));
        final int lastPage = pages;
        // Placeholders are one-based for players: on page index 2, page is 3, previous-page 2 and
        // next-page 4.
        gui.getSettings().raw("pages", pages).raw("page", page + 1).raw("previous-page", page).raw("next-page", page + 2);

        gui.option("previous-page").onNormalClicks(handler -> {
            // Sends an error instead of turning past either end; the last page is index lastPage -
            // 1.
            if (page == 0) handler.sendError(KingdomsLang.GUIS_PAGES_PREVIOUS_PAGE_NOT_AVAILABLE);
            else onPageChange.accept(page - 1);
        }).done();
        gui.option("next-page").onNormalClicks(handler -> {
            if (page + 1 >= lastPage) handler.sendError(KingdomsLang.GUIS_PAGES_NEXT_PAGE_NOT_AVAILABLE);
            else onPageChange.accept(page + 1);
        }).done();

        for (MappedOption option : options) {
            int perPage = option.option.slotsCount();
            // Keeps only this page's slice: 9 slots on page index 1 give elements 9 to 17, and a
            // shorter collection gives an empty page. The long cast keeps page * perPage from
            // overflowing. The full collection is replaced.
            option.collection = option.collection.stream().skip((long) page * perPage).limit(perPage).collect(Collectors.toList());
        }
        return options;
    }

    /** A collection with its option; after {@link #paginate()}, only the elements of the page. */
    public final class MappedOption {
        private final ReusableOptionHandler option;
        private Collection<T> collection;
        private final Object special;

        private MappedOption(ReusableOptionHandler option, Collection<T> collection, Object special) {
            this.option = option;
            this.collection = collection;
            this.special = special;
        }

        public ReusableOptionHandler getOption() {
            return option;
        }

        public Collection<T> getCollection() {
            return collection;
        }

        public Object getSpecial() {
            return special;
        }

        /** Puts the element set up in the option. */
        public void done() {
            option.done();
        }
    }
}
