package org.renvaro.events;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.constants.namespace.NamespacedMetadataContainer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.CascadingMessageContextProvider;
import org.renvaro.utils.internal.reflection.Reflect;

/**
 * Base for the plugin's events; each instance carries its own metadata map, so flags like SILENCED
 * apply to that one firing only.
 */
public abstract class KingdomsEvent extends Event implements NamespacedMetadataContainer, CascadingMessageContextProvider {
    public static final Namespace SILENCED = Namespace.kingdoms("SILENCED");
    private final NamespacedMap<Object> metadata = new NamespacedMap<>();

    /**
     * Adds the metadata {@link #SILENCED} and cancel the event
     *
     * @param message a message to print out, pass null to silence the event silently.
     */
    public void silence(String message) {
        // The key is stored even when message is null, so isSilenced relies on key presence, not
        // on a non-null value.
        this.metadata.put(SILENCED, message);
        // Events that are not Cancellable are only marked silenced and still go ahead.
        if (this instanceof Cancellable) ((Cancellable) this).setCancelled(true);
    }

    /**
     * Checks if the event has been silenced.
     *
     * @return whether the event has been silenced
     */
    public boolean isSilenced() {
        return metadata.containsKey(SILENCED);
    }

    public KingdomsEvent() {
        super();
    }

    public KingdomsEvent(boolean async) {
        super(async);
    }

    /**
     * Gets the delegate event that led to this event. If not delegated, it will return {@code null}.
     *
     * @return the event that led to this
     */
    public @Nullable Event getCause() {
        // Subclasses that wrap another event override this; the base never has a cause.
        return null;
    }

    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider provider) {
    }

    @Override
    public NamespacedMap<Object> getMetadata() {
        return metadata;
    }

    public <T> @Nullable T getMetadata(@NonNull Namespace namespace) {
        Object value;
        // A missing key and a key mapped to null both return null here.
        if ((value = metadata.get(namespace)) == null) return null;

        // Unchecked cast; a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) value;
    }

    @Override
    public String toString() {
        return Reflect.toString(this);
    }
}
