package org.renvaro.locale.provider;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Sends a compiled message: as chat components to a player, as text (with colour codes) to any
 * other receiver such as the console.
 */
public class MessageProvider {
    private final MessageObject message;

    public MessageProvider(MessageObject message) {
        this.message = message;
    }

    public MessageObject getMessage() {
        return message;
    }

    public void send(CommandSender receiver, MessagePlaceholderProvider context) {
        // Only a Player gets components through spigot(); other senders such as the console get
        // plain text from the same context.
        if (receiver instanceof Player) {
            ((Player) receiver).spigot().sendMessage(message.buildComplex(context).buildTextComponent());
        } else {
            receiver.sendMessage(message.buildPlain(context));
        }
    }

    @Override
    public String toString() {
        return "MessageProvider(" + message + ')';
    }
}
