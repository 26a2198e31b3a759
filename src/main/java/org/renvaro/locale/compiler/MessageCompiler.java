package org.renvaro.locale.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.compiler.pieces.showitem.ChatShowItemTokenizer;
import org.renvaro.locale.compiler.placeholders.PlaceholderParser;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.KLogger;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.MathCompiler.MathEvaluateException;

/**
 * Compiles the text of a message into a {@link MessageObject}. The syntax:
 * <ul>
 *     <li>{@code &0}-{@code &9}, {@code &a}-{@code &f} colours, {@code &k}-{@code &o} formats, {@code &r} reset
 *     ({@code §} works as {@code &}); {@code &#RRGGBB} a hex colour.</li>
 *     <li>{@code {$name}} a variable of the language file's {@code variables} section, such as {@code {$p}}.</li>
 *     <li>{@code %name%} a placeholder, filled from the context's variables when the message is built
 *     (names are letters, digits and {@code _ - . :}; a {@code %} that doesn't start one stays text).</li>
 *     <li>{@code hover:{text;hover text;action}} a part with a hover text; the optional action is
 *     {@code /command} (run on click), {@code |text} (suggested on click) or a URL (opened on click).</li>
 *     <li>{@code if:{condition;text}}, {@code if:{condition;text;else text}} and
 *     {@code if:{condition;text;condition2;text2;...;else text}} a conditional part: the text of the
 *     first condition that holds, else the last text. Conditions are those of {@link ConditionalCompiler},
 *     their variables the context's.</li>
 *     <li>{@code \n} (the two characters, or a real line break) a new line.</li>
 * </ul>
 * Inside hover and conditional parts {@code ;} separates the parts and braces must be balanced.
 * An error (an unclosed part, a bad hex colour or condition) is recorded, the text in question kept
 * as it is, and the error handler of the settings called once compiling ends.
 */
public final class MessageCompiler {
    /** Whether the chat library has content-based hover events. */
    public static final boolean CONTENT;

    static {
        // Checked once when the class loads. The content classes exist only in newer versions of
        // the chat library, and the hover constructor used must match what is present at run time.
        boolean content;
        try {
            Class.forName("net.md_5.bungee.api.chat.hover.content.Content");
            content = true;
        } catch (ClassNotFoundException ex) {
            content = false;
        }
        CONTENT = content;
    }

    /**
     * Used when no settings are given: every feature is on, and errors are logged as a warning
     * with the whole source text.
     */
    private static final MessageCompilerSettings DEFAULT_SETTINGS = MessageCompilerSettings.all(compiler ->
            KLogger.warn("While compiling message '" + new String(compiler.chars) + "':\n" + compiler.joinExceptions()));

    private final char[] chars;
    private final MessageCompilerSettings settings;
    private final List<MessagePiece> pieces = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private final List<String> exceptions = new ArrayList<>(0);
    private int index;
    private boolean complex;

    public MessageCompiler(String message) {
        this(message, DEFAULT_SETTINGS);
    }

    public MessageCompiler(String message, MessageCompilerSettings settings) {
        this.chars = message.toCharArray();
        this.settings = settings;
    }

    /** Compiles with the whole syntax; errors are logged. */
    public static MessageObject compile(String message) {
        return compile(message, DEFAULT_SETTINGS);
    }

    public static MessageObject compile(String message, MessageCompilerSettings settings) {
        MessageCompiler compiler = new MessageCompiler(message, settings);
        compiler.compile();
        // The handler runs once with all errors gathered, and only when there are some. The
        // message is returned either way, with the faulty text kept as plain text.
        if (!compiler.exceptions.isEmpty() && settings.errorHandler != null) settings.errorHandler.accept(compiler);
        return compiler.compileObject();
    }

    /**
     * Settings for the texts of the language files and the config: the whole syntax and, once config.yml is
     * loaded, its texts that show the item in hand; the compiler is handed to the handler when it has errors.
     */
    public static MessageCompilerSettings defaultSettingsWithErroHandler(Consumer<MessageCompiler> errorHandler) {
        MessageCompilerSettings settings = MessageCompilerSettings.all(errorHandler);
        // KingdomsConfig.MAIN is null until then, so settings made earlier never read show-item
        // tokens.
        if (KingdomsConfig.MAIN != null) settings.withTokenHandler(ChatShowItemTokenizer.INSTANCE);
        return settings;
    }

    /**
     * Compiles each line and builds it with the settings; a built line with line breaks becomes
     * several lines.
     */
    public static List<String> link(List<String> lines, MessagePlaceholderProvider settings) {
        List<String> linked = new ArrayList<>(lines.size());
        for (String line : lines) {
            // The -1 limit keeps empty trailing parts, so a built "a\n" gives two lines, "a" and
            // "".
            for (String part : compile(line).buildPlain(settings).split("\n", -1)) linked.add(part);
        }
        return linked;
    }

    /** A hover event that shows the components. */
    @SuppressWarnings("deprecation")
    public static HoverEvent constructHoverEvent(BaseComponent[] components) {
        // Uses the Text content wrapper where the library has it, else the older constructor that
        // takes the components directly.
        if (CONTENT) return new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(components));
        return new HoverEvent(HoverEvent.Action.SHOW_TEXT, components);
    }

    public char[] getChars() {
        return chars;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getExceptions() {
        return exceptions;
    }

    /** The errors, one per line. */
    public String joinExceptions() {
        return String.join("\n", exceptions);
    }

    private void error(String message, int at) {
        // Shows at most 20 characters from the position, with "..." when the text goes on. At 5 in
        // a 40-character text that is characters 5 to 24.
        int end = Math.min(chars.length, at + 20);
        exceptions.add(message + " at index " + at + ": " + new String(chars, at, end - at) + (end < chars.length ? "..." : ""));
    }

    private boolean startsWith(String token) {
        return startsWith(index, token);
    }

    private boolean startsWith(int at, String token) {
        // Checked first so a token running past the end gives false instead of reading outside the
        // array.
        if (at + token.length() > chars.length) return false;
        for (int i = 0; i < token.length(); i++) if (chars[at + i] != token.charAt(i)) return false;
        return true;
    }

    /**
     * Characters are gathered and become one piece only when a non-text piece comes or the text
     * ends, so neighbouring characters never become separate pieces.
     */
    private void flushText() {
        if (text.length() == 0) return;
        pieces.add(new MessagePiece.Plain(text.toString()));
        text.setLength(0);
    }

    private void add(MessagePiece piece) {
        flushText();
        pieces.add(piece);
    }

    /** Reads the whole text into pieces. */
    public MessageCompiler compile() {
        outer:
        while (index < chars.length) {
            // Handlers are asked in the order they were added, before the built-in syntax, and the
            // first non-null result wins. Its end index must be at or after the current index,
            // else reading does not move forward.
            for (MessageTokenHandler handler : settings.tokenHandlers) {
                MessageTokenResult result = handler.consumeUntil(this);
                if (result != null) {
                    add(result.getPiece());
                    index = result.getInclusiveEndIndex() + 1;
                    continue outer;
                }
            }

            char ch = chars[index];
            // A consumer that returns false leaves the index where it was, so the character falls
            // through the later checks and, failing all, is kept as text.
            if (settings.colorize && (ch == '&' || ch == ChatColor.COLOR_CHAR) && consumeColor()) continue;
            if (settings.placeholders && ch == '%' && consumePlaceholder()) continue;
            if (settings.variables && startsWith("{$") && consumeLanguageVariable()) continue;
            if (settings.hovers && startsWith("hover:{") && consumeHover()) continue;
            if (settings.conditionals && startsWith("if:{") && consumeConditional()) continue;
            if (settings.newLines && (ch == '\n' || startsWith("\\n"))) {
                add(MessagePiece.NewLine.INSTANCE);
                // A real line break is one character, the escaped "\n" two.
                index += ch == '\n' ? 1 : 2;
                continue;
            }

            text.append(ch);
            index++;
        }
        flushText();
        return this;
    }

    /** The compiled message; call after {@link #compile()}. */
    public MessageObject compileObject() {
        return new MessageObject(pieces.toArray(new MessagePiece[0]), complex);
    }

    private boolean consumeColor() {
        // A '&' or '§' as the last character stays text.
        if (index + 1 >= chars.length) return false;
        char code = chars[index + 1];
        if (code == '#') {
            // "&#" and six hex digits make 8 characters, so index + 8 must fit in the text.
            if (index + 8 <= chars.length) {
                String hex = new String(chars, index + 2, 6);
                if (hex.matches("[0-9a-fA-F]{6}")) {
                    add(new MessagePiece.HexColor(new java.awt.Color(Integer.parseInt(hex, 16))));
                    index += 8;
                    return true;
                }
            }
            // Recorded, but false is returned, so the '&' stays text and the rest is read as
            // usual.
            error("Invalid hex colour (expected &#RRGGBB)", index);
            return false;
        }
        ChatColor color = ChatColor.getByChar(code);
        // An unknown code such as "&z" stays text with no error.
        if (color == null) return false;
        add(new MessagePiece.SimpleColor(color));
        index += 2;
        return true;
    }

    private boolean consumePlaceholder() {
        int end = index + 1;
        while (end < chars.length && PlaceholderParser.isNameChar(chars[end])) end++;
        // No error here: a lone '%', "%%", or a name not closed by '%' (as in "50% off") simply
        // stays text.
        if (end == index + 1 || end >= chars.length || chars[end] != '%') return false;
        add(new MessagePiece.Variable(PlaceholderParser.parse(new String(chars, index + 1, end - index - 1))));
        index = end + 1;
        return true;
    }

    private boolean consumeLanguageVariable() {
        int end = index + 2;
        while (end < chars.length && PlaceholderParser.isNameChar(chars[end])) end++;
        // On failure the '{' stays text and reading goes on from the '$'.
        if (end >= chars.length || chars[end] != '}' || end == index + 2) {
            error("Unclosed or empty language variable (expected {$name})", index);
            return false;
        }
        add(new MessagePiece.LanguageVariable(new String(chars, index + 2, end - index - 2)));
        index = end + 1;
        return true;
    }

    /**
     * The parts between the braces that open at {@code open}, split at {@code ;} outside nested
     * braces, and moves past the closing brace; null (with an error) when it is not closed.
     */
    private List<String> readParts(int open, String what) {
        List<String> parts = new ArrayList<>(3);
        // depth counts braces opened inside the part, so only a ';' or '}' at depth 0 belongs to
        // this part. "hover:{a;{b;c};d}" gives "a", "{b;c}" and "d".
        int depth = 0, start = open + 1;
        for (int i = open + 1; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == '{') depth++;
            else if (ch == '}') {
                if (depth == 0) {
                    parts.add(new String(chars, start, i - start));
                    // Only on success does the index move, to just past the closing brace.
                    index = i + 1;
                    return parts;
                }
                depth--;
            } else if (ch == ';' && depth == 0) {
                parts.add(new String(chars, start, i - start));
                start = i + 1;
            }
        }
        error("Unclosed " + what + " (no '}' for its '{')", index);
        return null;
    }

    private MessageObject compilePart(String part) {
        // Parts are compiled with the same settings, so hovers and conditionals can nest. Their
        // errors are kept, prefixed with the part's text, and a complex part makes this message
        // complex.
        MessageCompiler compiler = new MessageCompiler(part, settings);
        compiler.compile();
        for (String exception : compiler.exceptions) exceptions.add("In '" + part + "': " + exception);
        complex |= compiler.complex;
        return compiler.compileObject();
    }

    private boolean consumeHover() {
        int start = index;
        List<String> parts = readParts(index + "hover:".length(), "hover");
        if (parts == null) return false;
        if (parts.size() < 2) {
            // readParts moved the index past the brace. It is put back so reading resumes at
            // "hover:{" as text.
            index = start;
            error("A hover needs a text and a hover text (hover:{text;hover text;action})", start);
            return false;
        }
        // Parts after the second are joined again with ';', so an action such as "/say a;b" stays
        // whole.
        String action = parts.size() > 2 ? String.join(";", parts.subList(2, parts.size())) : null;
        add(new MessagePiece.Hover(compilePart(parts.get(0)), compilePart(parts.get(1)), action == null || action.isEmpty() ? null : compilePart(action)));
        // Hovers and clicks show only in chat components, which this flag marks.
        complex = true;
        return true;
    }

    private boolean consumeConditional() {
        int start = index;
        List<String> parts = readParts(index + "if:".length(), "conditional");
        if (parts == null) return false;
        if (parts.size() < 2) {
            index = start;
            error("A conditional needs a condition and a text (if:{condition;text;else text})", start);
            return false;
        }
        List<MessagePiece.Conditional.Statement> statements = new ArrayList<>(parts.size() / 2 + 1);
        // Parts pair up as condition and text, and an odd last part is the else text.
        // "if:{a;x;b;y;z}" gives (a, x), (b, y), (else, z), while "if:{a;x}" has no else.
        for (int i = 0; i < parts.size(); i += 2) {
            boolean elsePart = i == parts.size() - 1;
            String condition = elsePart ? "else" : parts.get(i);
            try {
                // Conditions are compiled here. One bad condition fails the whole conditional,
                // which then stays text.
                statements.add(new MessagePiece.Conditional.Statement(ConditionalCompiler.compile(condition).evaluate(),
                        compilePart(parts.get(elsePart ? i : i + 1)).getPieces()));
            } catch (MathEvaluateException ex) {
                index = start;
                error("Bad condition '" + condition + "' (" + ex.getMessage() + ")", start);
                return false;
            }
        }
        add(new MessagePiece.Conditional(statements));
        return true;
    }
}
