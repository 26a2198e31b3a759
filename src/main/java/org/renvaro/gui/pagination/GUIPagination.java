package org.renvaro.gui.pagination;

import java.util.Collection;
import java.util.function.Consumer;

import org.renvaro.data.Pair;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.ReusableOptionHandler;

/**
 * A page of a collection shown in a reusable option of a GUI, with the GUI's page buttons set up
 * (see {@link org.renvaro.gui.GUIPagination}).
 */
public final class GUIPagination<T> {
    private final ReusableOptionHandler option;
    private final Collection<T> items;

    /**
     * Private: instances come only from paginate.
     */
    private GUIPagination(ReusableOptionHandler option, Collection<T> items) {
        this.option = option;
        this.items = items;
    }

    /** The page (zero-based) of the collection; the consumer gets the page to turn to. */
    public static <T> GUIPagination<T> paginate(InteractiveGUI gui, Collection<T> collection, String optionName, int page, Consumer<Integer> consumer) {
        // The page count, the placeholders and the page buttons come from the GUIPagination of the
        // gui package; its pair is exposed here as named getters.
        Pair<ReusableOptionHandler, Collection<T>> paginated = org.renvaro.gui.GUIPagination.paginate(gui, collection, optionName, page, consumer);
        return new GUIPagination<>(paginated.getKey(), paginated.getValue());
    }

    /** The option each element of the page is put in. */
    public ReusableOptionHandler getOption() {
        return option;
    }

    /** The elements of the page. */
    public Collection<T> getItems() {
        return items;
    }
}
