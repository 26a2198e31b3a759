/*
 * Splits a collection into pages sized by the slot count of a named reusable GUI option. It
 * publishes one-based page placeholders to the GUI settings and wires previous and next buttons
 * that pass the neighbouring zero-based index to the consumer. It returns the option paired with
 * the current page's slice for the caller to fill.
 */
package org.renvaro.gui;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.renvaro.data.Pair;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.MathUtils;

public final class GUIPagination {
    public static <T> Pair<ReusableOptionHandler, Collection<T>> paginate(InteractiveGUI gui, Collection<T> collection, String optionName, int page, Consumer<Integer> consumer) {
        // A missing option fails fast with a null-pointer error naming both the option and the
        // GUI.
        ReusableOptionHandler reusableOption = Objects.requireNonNull(gui.getReusableOption(optionName), () -> "Missing '" + optionName + "' option from '" +gui.getName()+"' GUI");

        int perPage = reusableOption.slotsCount();
        int pages = MathUtils.getPageNumbers(collection.size(), perPage);
        gui.getSettings().raw("pages", pages);
        // The page argument is zero-based but the placeholders are one-based, so page 0 shows page
        // 1, previous 0 and next 2.
        gui.getSettings().raw("page", page + 1);
        gui.getSettings().raw("previous-page", page);
        gui.getSettings().raw("next-page", page + 2);

        gui.option("previous-page").onNormalClicks((clickHandler) -> {
            if (page == 0) {
                clickHandler.sendError(KingdomsLang.GUIS_PAGES_PREVIOUS_PAGE_NOT_AVAILABLE);
                return;
            }
            consumer.accept(page - 1);
        }).done();
        gui.option("next-page").onNormalClicks((clickHandler) -> {

            // With 3 pages, page 2 gives 2 + 1 >= 3, so the button sends an error instead of
            // moving past the last page.
            if (page + 1 >= pages) {
                clickHandler.sendError(KingdomsLang.GUIS_PAGES_NEXT_PAGE_NOT_AVAILABLE);
                return;
            }
            consumer.accept(page + 1);

        }).done();

        // With 9 slots, page 2 skips 18 items and takes up to 9. A page past the end yields an
        // empty list, and the long cast keeps the skip count from overflowing int.
        return Pair.of(
                reusableOption,
               collection.stream().skip((long) page * perPage).limit(perPage).collect(Collectors.toList())
        );
    }
}
