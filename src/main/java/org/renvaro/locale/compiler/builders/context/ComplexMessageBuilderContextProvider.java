package org.renvaro.locale.compiler.builders.context;

import java.util.Locale;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Builds a message into chat components: each run of text with one style becomes a
 * {@link TextComponent}, and a hover part a component with its hover text and click action.
 */
public class ComplexMessageBuilderContextProvider extends MessageBuilderContextProvider {
    private final TextComponent root = new TextComponent("");
    private final StringBuilder text = new StringBuilder(32);
    private ChatColor color;
    private boolean bold, italic, underlined, strikethrough, obfuscated;

    public ComplexMessageBuilderContextProvider(MessagePlaceholderProvider settings) {
        super(settings);
    }

    @Override
    public void build(MessagePiece piece) {
        piece.build(this);
    }

    @Override
    public void appendText(String text) {
        this.text.append(text);
    }

    @Override
    public void appendNewLine() {
        text.append('\n');
    }

    /** Puts the text written since the last style change into a component. */
    public void appendRemaining() {
        if (text.length() == 0) return;
        TextComponent component = new TextComponent(text.toString());
        if (color != null) component.setColor(color);
        if (bold) component.setBold(true);
        if (italic) component.setItalic(true);
        if (underlined) component.setUnderlined(true);
        if (strikethrough) component.setStrikethrough(true);
        if (obfuscated) component.setObfuscated(true);
        root.addExtra(component);
        text.setLength(0);
    }

    @Override
    public void applyColor(MessagePiece.Color piece) {
        appendRemaining();
        if (piece instanceof MessagePiece.HexColor) {
            setColor(ChatColor.of(((MessagePiece.HexColor) piece).getColor()));
            return;
        }
        org.bukkit.ChatColor chatColor = ((MessagePiece.SimpleColor) piece).getColor();
        switch (chatColor) {
            case BOLD: bold = true; break;
            case ITALIC: italic = true; break;
            case UNDERLINE: underlined = true; break;
            case STRIKETHROUGH: strikethrough = true; break;
            case MAGIC: obfuscated = true; break;
            case RESET: setColor(null); break;
            default: setColor(chatColor.asBungee());
        }
    }

    /** A colour (as in the game) clears the formats before it. */
    private void setColor(ChatColor color) {
        this.color = color;
        bold = italic = underlined = strikethrough = obfuscated = false;
    }

    @Override
    public void appendHover(MessagePiece.Hover hover) {
        appendRemaining();
        ComplexMessageBuilderContextProvider shown = new ComplexMessageBuilderContextProvider(settings);
        shown.color = color;
        shown.bold = bold;
        shown.italic = italic;
        shown.underlined = underlined;
        shown.strikethrough = strikethrough;
        shown.obfuscated = obfuscated;
        hover.getText().build(shown);
        TextComponent holder = shown.buildTextComponent();

        ComplexMessageBuilderContextProvider hoverText = new ComplexMessageBuilderContextProvider(settings);
        hover.getHover().build(hoverText);
        holder.setHoverEvent(MessageCompiler.constructHoverEvent(new BaseComponent[]{hoverText.buildTextComponent()}));

        if (hover.getAction() != null) {
            String action = hover.getAction().buildPlain(settings.clone().ignoreColors());
            holder.setClickEvent(clickEventOf(action));
        }
        root.addExtra(holder);
    }

    /**
     * {@code /command} runs the command, {@code |text} suggests the text, a URL is opened.
     */
    public static ClickEvent clickEventOf(String action) {
        if (action.startsWith("|")) return new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, action.substring(1));
        if (isUrl(action)) return new ClickEvent(ClickEvent.Action.OPEN_URL, action.startsWith("www.") ? "https://" + action : action);
        return new ClickEvent(ClickEvent.Action.RUN_COMMAND, action);
    }

    public static boolean isUrl(String action) {
        String lower = action.toLowerCase(Locale.ENGLISH);
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.");
    }

    @Override
    public void include(MessageObjectBuilder other) {
        other.build(this);
    }

    /** What was built, as one component whose extras are the parts. */
    public TextComponent buildTextComponent() {
        appendRemaining();
        return root;
    }
}
