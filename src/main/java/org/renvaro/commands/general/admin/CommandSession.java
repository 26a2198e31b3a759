package org.renvaro.commands.general.admin;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * {@code /k session <answer>}: answers the question that something asked the sender (a confirmation, for
 * example). Each sender has at most one question waiting; a new one replaces it.
 */
public class CommandSession extends KingdomsCommand {
    /**
     * Keyed by keyOf; concurrent, so adding and answering need no lock.
     */
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    public CommandSession() {
        super("session", true);
    }

    /**
     * Waits the given time for the sender's answer. The handler gets the answer as typed and returns whether
     * to keep waiting for another one.
     */
    public static void addSession(CommandSender sender, Namespace namespace, Duration expiration,
                                  MessagePlaceholderProvider context, Function<String, Boolean> handler) {
        // put replaces any question already waiting. For example, a 30 s expiration asked at t ms
        // ends at t + 30000.
        SESSIONS.put(keyOf(sender), new Session(namespace, System.currentTimeMillis() + expiration.toMillis(), context, handler));
    }

    private static String keyOf(CommandSender sender) {
        // A player keeps one key across name changes; the console and other senders use their
        // name.
        return sender instanceof Player ? ((Player) sender).getUniqueId().toString() : sender.getName();
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.requireArgs(1);
        String key = keyOf(context.getMessageReceiver());
        // Taken out first, so an expired question is gone after the first answer to it.
        Session session = SESSIONS.remove(key);
        if (session == null) return context.fail(KingdomsLang.COMMAND_SESSION_NONE);
        // An answer given exactly at expiresAt is still taken.
        if (session.expiresAt < System.currentTimeMillis()) return context.fail(KingdomsLang.COMMAND_SESSION_EXPIRED);

        // Everything after the command is the answer, so it may hold spaces.
        String answer = context.joinArgs();
        context.sendMessage(KingdomsLang.COMMAND_SESSION_ANSWERED, "answer", answer);
        // Put back before the handler runs, so a handler that asks a new question replaces it.
        SESSIONS.put(key, session);
        // If the handler throws, the question stays in the map, since it was put back above.
        Boolean keep = session.handler.apply(answer);
        // remove(key, session) drops only this question; a new one the handler put stays. A null
        // result counts as done.
        if (keep == null || !keep) SESSIONS.remove(key, session);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // Only suggestions: any text is handed to the handler.
        if (context.isAtArg(0)) return context.suggest(0, Arrays.asList("yes", "no"));
        return context.emptyTab();
    }

    private static final class Session {
        private final Namespace namespace;
        private final long expiresAt;
        private final MessagePlaceholderProvider context;
        private final Function<String, Boolean> handler;

        private Session(Namespace namespace, long expiresAt, MessagePlaceholderProvider context, Function<String, Boolean> handler) {
            this.namespace = namespace;
            this.expiresAt = expiresAt;
            this.context = context;
            this.handler = handler;
        }
    }
}
