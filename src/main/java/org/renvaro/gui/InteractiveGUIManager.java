/*
 * Keeps one interactive GUI per player, keyed by entity id in a shared static map, and reacts to
 * that player's inventory, chat-input, quit, death and damage events. An open event runs the
 * registered GUI's open actions, or drops the entry if the open was cancelled. Clicks and drags
 * are checked against the GUI's interactable slots and each option's interaction type. The
 * option's runnable, commands, sound and message then run. Closing, quitting, dying or taking
 * damage either unregisters the GUI, calls its closing logic, or both, depending on whether it was
 * switched or refreshed.
 */
package org.renvaro.gui;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.gui.objects.GUIInteractionType;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.chat.ChatInputManager;
import org.renvaro.utils.commands.ConfigCommand;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;
import org.renvaro.utils.time.TimeUtils;

public final class InteractiveGUIManager implements Listener {
    /**
     * Shared registry keyed by Player#getEntityId. Every handler below reads or removes entries
     * from it, so at most one GUI is tracked per player.
     */
    protected static final Int2ObjectMap<InteractiveGUI> GUIS = new Int2ObjectOpenHashMap<>();

    /**
     * Returns the live map, not a copy, so any change made through it changes the registry itself.
     */
    public static Map<Integer, InteractiveGUI> getGuis() {
        return GUIS;
    }

    /**
     * Retrieves the interactive GUI belonging to a player
     *
     * @param player The player to get the interactive GUI from.
     * @return The interactive GUI. Null if the player does not have an interactive GUI.
     */
    public static InteractiveGUI getGUI(Player player) {
        return GUIS.get(player.getEntityId());
    }

    /**
     * The entry is removed before handleClosing runs. A player with no registered GUI is a no-op,
     * and the result is true either way.
     */
    private static boolean removeAndClose(Player player) {
        InteractiveGUI gui;
        if ((gui = GUIS.remove(player.getEntityId())) != null) gui.handleClosing();
        return true;
    }

    /**
     * LOW priority lets this cancel a command early. Events another plugin already cancelled are
     * skipped. Only players in a chat-input conversation are affected.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public final void onCommand(PlayerCommandPreprocessEvent event) {
        Player p = event.getPlayer();
        if (!ChatInputManager.isConversing(p)) return;

        KingdomsLang.GUIS_COMMAND_DURING_INPUT.sendError(p);
        event.setCancelled(true);
    }

    /**
     * Stops any inventory from opening while the player is typing chat input, so the input prompt
     * is not replaced.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public final void onOtherGUIOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        if (!ChatInputManager.isConversing(player)) return;

        KingdomsLang.GUIS_OPEN_INVENTORY_DURING_INPUT.sendError(player);
        event.setCancelled(true);
    }

    /**
     * Perform interactive GUI open actions
     * if the GUI was opened.
     *
     * @param event the open event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public final void onKingdomsGUIOpen(InventoryOpenEvent event) {
        // At MONITOR priority the cancel state is final. A cancelled open only unregisters the
        // GUI; handleClosing is not called.
        if (event.isCancelled()) {
            GUIS.remove(event.getPlayer().getEntityId());
            return;
        }

        InteractiveGUI gui = GUIS.get(event.getPlayer().getEntityId());
        if (gui == null) return;

        gui.performOpenActions();
    }

    @EventHandler(ignoreCancelled = true)
    public final void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        InteractiveGUI gui = GUIS.get(player.getEntityId());
        if (!(gui instanceof InventoryInteractiveGUI)) return;

        InventoryInteractiveGUI inventoryInteractiveGUI = (InventoryInteractiveGUI) gui;
        Set<Integer> interactableSet = inventoryInteractiveGUI.getInteractableSet();
        // With no interactable slots at all, every drag is rejected.
        if (interactableSet.isEmpty()) {
            event.setCancelled(true);
            return;
        }

        int containerSize = event.getInventory().getSize();
        boolean onlyPlayerSlots = true;
        boolean foreignSlot = false;
        // Raw slots below containerSize belong to the GUI. Once one of those is seen, every slot
        // visited afterwards must also be in the interactable set. For example, with a container
        // of 27, slots visited as 30, 5, 31 and interactable set {5}: 30 is skipped, 5 is allowed,
        // then 31 is checked, found missing, and marks the drag as foreign.
        for (int slot : event.getRawSlots()) {
            if (slot < containerSize || !onlyPlayerSlots) {
                if (onlyPlayerSlots) onlyPlayerSlots = false;
                if (!interactableSet.contains(slot)) {
                    foreignSlot = true;
                    break;
                }
            }
        }

        // A drag that only touches the player inventory, or only interactable GUI slots, is
        // allowed to proceed unchanged.
        if (onlyPlayerSlots) return;
        if (!foreignSlot) return;
        event.setCancelled(true);

        // Reset unaccepted items
        final ItemStack originalCursor;
        // Without a cursor item the old cursor is reused with amount 0. Each rejected slot's
        // amount is then added back onto it, rebuilding what the player should still hold.
        if (event.getCursor() == null) {
            originalCursor = event.getOldCursor();
            originalCursor.setAmount(0);
        } else {
            originalCursor = event.getCursor();
        }

        // The drag is cancelled, so each placement that is still allowed is written by hand here.
        // Rejected placements are added back to the cursor.
        for (Map.Entry<Integer, ItemStack> entry : event.getNewItems().entrySet()) {
            boolean remove = false;

            // The slot callback may cancel the placement or ask for the items back. In both cases
            // the amount returns to the cursor instead of the slot.
            if (entry.getKey() < containerSize && interactableSet.contains(entry.getKey())) {
                // Find the regular interactable slots.
                Consumer<InteractableSlotHandler> onInteractableSlot = inventoryInteractiveGUI.getOnInteractableSlot();
                InteractableSlotHandler interactableSlotHandler = new InteractableSlotHandler(event, entry.getValue(), entry.getKey(), true);
                if (onInteractableSlot != null) onInteractableSlot.accept(interactableSlotHandler);

                if (interactableSlotHandler.isCancelled() || interactableSlotHandler.getReturnItems()) {
                    remove = true;
                } else {
                    // Finally add the item
                    event.getInventory().setItem(entry.getKey(), entry.getValue());
                }
            } else if (entry.getKey() >= containerSize) {
                // Map raw slots below the container to the player's inventory indices (hotbar rows come last).
                int slot = entry.getKey() - containerSize;
                // Worked example with a container of 27: raw 27 gives 0, which becomes 9 (first
                // main-storage slot). Raw 54 gives 27, which becomes 0 (first hotbar slot).
                if (slot > 26) slot -= 27;
                else slot += 9;
                player.getInventory().setItem(slot, entry.getValue());
            } else {
                remove = true;
            }

            if (remove) {
                originalCursor.setAmount(originalCursor.getAmount() + entry.getValue().getAmount());
            }
        }

        // The cursor is set one tick later, after the cancelled drag has been handled. An amount
        // of 0 clears the cursor.
        Kingdoms.taskScheduler().sync().delayed(TimeUtils.fromTicks(1L), () -> player.setItemOnCursor(originalCursor.getAmount() > 0 ? originalCursor : null));
    }

    @EventHandler(ignoreCancelled = true)
    public final void onClick(InventoryClickEvent event) {
        // NOTHING actions have no effect to check. A null clicked inventory, such as a click
        // outside the window, is also ignored.
        if (event.getAction() == InventoryAction.NOTHING) return;
        if (!(event.getWhoClicked() instanceof Player)) return;
        // sometimes we get null values. weird.
        Inventory inv = event.getClickedInventory();
        if (inv == null) return;

        // Interactive slots handling.
        final Player player = (Player) event.getWhoClicked();
        InteractiveGUI gui = GUIS.get(player.getEntityId());
        if (!(gui instanceof InventoryInteractiveGUI)) return;

        InventoryInteractiveGUI IGUI = (InventoryInteractiveGUI) gui;

        // Player inventory handling
        if (inv.getType() == InventoryType.PLAYER) {
            // Block double clicks in the player inventory.
            if (event.getClick() == ClickType.DOUBLE_CLICK) {
                // A double click collects matching items from both inventories, which could pull
                // items out of GUI slots, so it is refused outright.
                event.setCancelled(true);
                return;
            }

            // Shift clicking moves the item into the GUI's interactable or put-only slots.
            if (event.getCurrentItem() != null && event.isShiftClick()) {
                // The normal shift-move is cancelled. Target slots are the interactable slots plus
                // every PUT_ONLY option slot, and XItemStack.addItems only fills slots passing
                // that predicate. Whatever does not fit is written back to the clicked slot.
                event.setCancelled(true);
                Set<Integer> clonedSet = new HashSet<>(IGUI.getInteractableSet());
                for (Map.Entry<Integer, GUIOption> entry : IGUI.getOptions().entrySet()) {
                    GUIInteractionType type = entry.getValue().settings.getInteractionType();
                    if (type == GUIInteractionType.PUT_ONLY) clonedSet.add(entry.getKey());
                }
                // No accepting slots means the shift click simply stays cancelled.
                if (clonedSet.isEmpty()) return;

                Consumer<InteractableSlotHandler> onInteractableSlot = IGUI.getOnInteractableSlot();
                InteractableSlotHandler interactableSlotHandler = new InteractableSlotHandler(event, event.getCurrentItem(), event.getRawSlot(), true);
                if (onInteractableSlot != null) onInteractableSlot.accept(interactableSlotHandler);

                if (!interactableSlotHandler.isCancelled() && !interactableSlotHandler.getReturnItems()) {
                    List<ItemStack> leftOvers = XItemStack.addItems(IGUI.getInventory(), true, clonedSet::contains, event.getCurrentItem());
                    if (leftOvers.isEmpty()) {
                        event.setCurrentItem(null);
                    } else {
                        event.setCurrentItem(leftOvers.get(0));
                    }
                    // Resends the inventory so the client sees the manually moved items.
                    player.updateInventory();
                }
            }
            return;
        }

        // getSlot is the index inside the GUI. A slot without an option can only be used if it is
        // interactable and the callback neither cancels nor returns items; anything else is
        // cancelled.
        GUIOption selected = IGUI.getFinalizedOption(event.getSlot());
        if (selected == null) {
            if (IGUI.canInteract(event.getSlot())) {
                Consumer<InteractableSlotHandler> onInteractableSlot = IGUI.getOnInteractableSlot();
                InteractableSlotHandler interactableSlotHandler = new InteractableSlotHandler(event, event.getCursor(), event.getRawSlot(), false);
                if (onInteractableSlot != null) onInteractableSlot.accept(interactableSlotHandler);
                if (!interactableSlotHandler.isCancelled() && !interactableSlotHandler.getReturnItems()) return;
            }

            event.setCancelled(true);
            return;
        }

        // Interactive GUI options!
        switch (selected.getSettings().getInteractionType()) {
            // DISALLOW cancels every click. TAKE_ONLY proceeds only when getCursor is null,
            // letting the callback veto the take. PUT_ONLY proceeds only into an empty slot, and
            // cancels if the callback cancels or asks for the items back.
            case DISALLOW:
                event.setCancelled(true);
                break;
            case TAKE_ONLY:
                if (event.getCursor() == null) {
                    if (IGUI.getOnInteractableSlot() != null) {
                        InteractableSlotHandler interactableSlotHandler = new InteractableSlotHandler(event, event.getCurrentItem(), event.getRawSlot(), false);
                        IGUI.getOnInteractableSlot().accept(interactableSlotHandler);
                        if (interactableSlotHandler.isCancelled()) event.setCancelled(true);
                    }
                } else event.setCancelled(true);
                break;
            case PUT_ONLY:
                if (event.getCurrentItem() != null) {
                    event.setCancelled(true);
                    break;
                }
                InteractableSlotHandler interactableSlotHandler = new InteractableSlotHandler(event, event.getCursor(), event.getRawSlot(), false);
                if (IGUI.getOnInteractableSlot() != null) IGUI.getOnInteractableSlot().accept(interactableSlotHandler);
                if (interactableSlotHandler.isCancelled() || interactableSlotHandler.getReturnItems()) event.setCancelled(true);
                break;
        }

        Map<ClickType, Runnable> runnableMap;
        // Everything below runs whether or not the click was cancelled above. The runnable is
        // chosen by click type, so an option without an entry for this ClickType does nothing
        // here.
        if (selected.getRunnables() != null) {
            Runnable runnable = (runnableMap = selected.getRunnables()).get(event.getClick());
            try {
                if (runnable != null) runnable.run();
            } catch (Throwable e) {
                // A failing runnable closes the GUI and logs the option, GUI, player and plugin
                // version to the console. Commands, sound and message still run afterwards.
                KingdomsLang.GUIS_ERROR.sendError(player);
                player.closeInventory();
                MessageHandler.sendConsolePluginMessage("&cAn exception has occurred while handling GUI option &e" + selected.getName()
                        + " &cin GUI &e" + IGUI.getName() + " &cfor player &e" + player.getName() + " &7(&ev" + Kingdoms.get().getDescription().getVersion() + "&7) &8:");
                e.printStackTrace();
            }
        }

        List<String> commands;
        if ((commands = selected.getSettings().getCommands()) != null) ConfigCommand.execute(player, commands);

        XSound.Record sound;
        if ((sound = selected.getSettings().getSound()) != null) sound.soundPlayer().forPlayers(player).play();

        MessageObject msg;
        if ((msg = selected.getSettings().getMessage()) != null) msg.getSimpleProvider().send(player, new MessagePlaceholderProvider().withContext(player));
    }

    /**
     * Remove the interactive GUI when it's closed
     * from the map as long as there's no "refresh" on it.
     * <p>
     * Some GUIs can switch to other interactive GUIs.
     * This method removes it only if it's not refreshed and not switched.
     *
     * @param event the close event.
     */
    @EventHandler
    public final void onClose(InventoryCloseEvent event) {
        // While the player is in chat input the GUI stays registered, so the conversation can
        // return to it.
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        if (ChatInputManager.isConversing(player)) return;

        InteractiveGUI gui;
        if ((gui = GUIS.get(player.getEntityId())) == null) return;
        // A switched GUI keeps its map entry, and a refreshed one skips handleClosing.
        // onCloseEvent runs in every case that reaches this point.
        if (!gui.wasSwitched()) GUIS.remove(player.getEntityId());
        if (!gui.wasRefreshed()) gui.handleClosing();
        gui.onCloseEvent();
    }

    @EventHandler
    public final void onLeave(PlayerQuitEvent event) {
        removeAndClose(event.getPlayer());
    }

    @EventHandler
    public final void onDeath(PlayerDeathEvent event) {
        removeAndClose(event.getEntity());
    }

    /**
     * Causes listed below do not close a GUI. Names missing from the running server's DamageCause
     * enum are skipped, so no lookup fails.
     */
    private static final QuickEnumSet<DamageCause> ignoredDamageCauses = new QuickEnumSet<>(DamageCause.values());

    static {
        // Causes are looked up by name since not every server version has all of them.
        for (String cause : Arrays.asList("FIRE", "FIRE_TICK", "FREEZE", "THORNS", "POISON", "SUICIDE", "KILL", "DROWNING", "STARVATION", "SUFFOCATION", "HOT_FLOOR", "CRAMMING", "CONTACT")) {
            Optional<DamageCause> damageCause = Enums.getIfPresent(DamageCause.class, cause);
            if (damageCause.isPresent()) ignoredDamageCauses.add(damageCause.get());
        }
    }

    // Some damage causes against player shouldn't really be considered
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onDamage(EntityDamageEvent event) {
        // Only player damage from causes not in the ignored set counts, and only when the
        // close-on-damage config option is on.
        if (ignoredDamageCauses.contains(event.getCause())) return;
        if (!(event.getEntity() instanceof Player)) return;
        if (!KingdomsConfig.GUIS_CLOSE_ON_DAMAGE.getBoolean()) return;

        Player player = (Player) event.getEntity();
        InteractiveGUI gui;
        if ((gui = GUIS.get(player.getEntityId())) != null) gui.close();
    }
}
