/*
 * Renders the main-hand item of the message's primary target in place of a show-item keyword.
 * applyItemMessage chooses the configured empty-hand message or the keyword's own messenger, and
 * registers the item as placeholder context when the item is present. It then builds that message
 * into the given context and reports whether an item was present. The complex build renders into a
 * child provider and places the result as the extra of a fresh holder component. It adds an item
 * hover only for a present item, then starts another component for the text that follows. The
 * plain and HTML builds write only the text.
 */
package org.renvaro.locale.compiler.pieces.showitem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.MessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.utils.PlaceholderContextProviders;
import org.renvaro.utils.XComponentBuilder;

public final class ShowItemMessagePiece extends MessagePiece {
    private final String itemKey;
    private final Messenger messenger;
    
    public ShowItemMessagePiece(String itemKey, Messenger messenger) {
        this.itemKey = itemKey;
        this.messenger = messenger;
    }

    private boolean applyItemMessage(MessageBuilderContextProvider context) {
        Map<String, ?> children = context.getSettings().getChildren();
        // If the settings already have an "item" child, nothing is rendered and the item is
        // treated as absent.
        if (children != null && children.containsKey("item")) return false;

        // The primary target must be a Player, otherwise this cast throws.
        Player player = (Player) context.getSettings().getPrimaryTarget();
        ItemStack item = player.getInventory().getItemInMainHand();

        Messenger messenger;
        if (XItemStack.isEmpty(item)) {
            String message = KingdomsConfig.Chat.SHOW_ITEM_EMPTY.getManager().getString();
            messenger = new StaticMessenger(message);
        } else {
            messenger = this.messenger;
            // Item placeholders are provided only for a non-empty item. The empty-hand message is
            // built without them.
            PlaceholderContextProviders.provide(context.getSettings(), item);
        }

        // The message is resolved in the language of the settings.
        MessageObject msgObject = messenger.getMessageObject(context.getSettings().getLanguage());
        // Dispatches on the concrete context type because MessageObject has a separate build
        // overload for each type.
        if (context instanceof ComplexMessageBuilderContextProvider) msgObject.build((ComplexMessageBuilderContextProvider) context);
        else if (context instanceof PlainMessageBuilderContextProvider) msgObject.build((PlainMessageBuilderContextProvider) context);
        else if (context instanceof HTMLMessageBuilderContextProvider) msgObject.build((HTMLMessageBuilderContextProvider) context);
        else throw new AssertionError("Unknown context: " + context);

        // The return value tells the complex build whether a hover should be attached.
        if (XItemStack.isEmpty(item)) return false;
        return true;
    }

    @Override
    public void build(ComplexMessageBuilderContextProvider context) {
        TextComponent current                  = context.getComponent();
        // The holder starts with no retained formatting and receives the rendered item message as
        // its extra.
        TextComponent holder                   = context.newComponent(ComponentBuilder.FormatRetention.NONE);

        // Apply the message.
        ComplexMessageBuilderContextProvider providerChild = new ComplexMessageBuilderContextProvider(context.getSettings());

        // A separate child provider collects the item message. Its content is appended in one
        // piece as the holder's extra, instead of mixing into the parent builder.
        boolean validItem = applyItemMessage(providerChild);
        providerChild.appendRemaining();
        holder.setExtra(Arrays.asList(providerChild.getBuilder().createSingular()));
        // Build and apply the item hover event if the item is valid.
        if (validItem) {
            Player player = (Player) context.getSettings().getPrimaryTarget();
            // The hand is read again from the inventory, so the hover uses the same main-hand slot
            // that applyItemMessage used.
            ItemStack itemStack = player.getInventory().getItemInMainHand();

            HoverEvent hover;
            try {
                hover = ChatItem.constructHoverItem(itemStack);
            } catch (Throwable ex) {
                // A failure is printed with its stack trace and does not abort the message.
                // Instead, the hover shows red error text that includes the exception message.
                new Exception("Failed to construct hover for item: " + itemStack, ex).printStackTrace();

                final TextComponent error = new TextComponent("An error occurred while displaying the item.\n" +
                        "Please contact the server administrators.\n" +
                        "\n" + ex.getMessage());
                error.setColor(ChatColor.RED);
                hover = MessageCompiler.constructHoverEvent(new BaseComponent[]{error});
            }
            holder.setHoverEvent(hover);
        }

        // Starts another component and copies formatting with ALL retention against the component
        // that was current before this piece. Text after the keyword is therefore not part of the
        // holder and does not carry its hover.
        XComponentBuilder.copyFormatting(context.newComponent(ComponentBuilder.FormatRetention.NONE), current, ComponentBuilder.FormatRetention.ALL);
    }

    @Override
    public void build(PlainMessageBuilderContextProvider context) {
        // The active style is captured before the item message is written, then appended again
        // afterwards. This way, text after the keyword resumes the style that preceded it.
        List<MessagePiece> style = context.getCurrentStyle();

        applyItemMessage(context);
        style.forEach(context::append);
    }

    @Override
    public void build(HTMLMessageBuilderContextProvider context) {
        // HTML output gets only the text, without any item hover.
        applyItemMessage(context);
    }

    @Override
    public int length() {
        // The length is that of the keyword, which matches the span the tokenizer consumed.
        return itemKey.length();
    }

    @Override
    public int jsonLength() {
        return itemKey.length() + 100;
    }

    @Override
    public String toString() {
        return "ShowItemMessagePiece(" + itemKey + ')';
    }
}
