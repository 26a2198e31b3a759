package org.renvaro.locale.compiler.builders.context;

import java.util.Locale;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.XComponentBuilder;

/**
 * Builds a message into chat components: each run of text with one style becomes a
 * {@link TextComponent}, and a hover part a component with its hover text and click action.
 */
public class ComplexMessageBuilderContextProvider extends MessageBuilderContextProvider {
    /**
     * Collects the finished components in order; buildTextComponent joins them into one component.
     */
    private final XComponentBuilder builder = new XComponentBuilder();
    /**
     * Text waiting for the current component; it moves into the component only when the style
     * changes or the build ends.
     */
    private final StringBuilder text = new StringBuilder(32);
    /** The component that the text is written into; it holds the colour and formats in effect. */
    private TextComponent component = new TextComponent("");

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

    /** Puts the text written since the last style change into a component; the next one keeps its style. */
    public void appendRemaining() {
        // FORMATTING retention keeps the colour and formats but not hover or click events, so a
        // hover part's events never carry over to the text after it.
        newComponent(ComponentBuilder.FormatRetention.FORMATTING);
    }

    /** The component that the text is written into now. */
    public TextComponent getComponent() {
        return component;
    }

    /**
     * Ends the component that the text is written into (it is kept when it has text or parts) and starts the
     * next one, with what the retention keeps of its formatting.
     */
    public TextComponent newComponent(ComponentBuilder.FormatRetention retention) {
        TextComponent previous = component;
        // A component with no text and no parts is dropped, so several style codes in a row give
        // one component, not a chain of empty ones; its formatting is still carried over below.
        if (text.length() != 0 || previous.getExtra() != null) {
            previous.setText(text.toString());
            builder.append(previous);
            text.setLength(0);
        }
        component = new TextComponent("");
        XComponentBuilder.copyFormatting(component, previous, retention);
        return component;
    }

    /** The components built so far. */
    public XComponentBuilder getBuilder() {
        return builder;
    }

    @Override
    public void applyColor(MessagePiece.Color piece) {
        // Flushing first keeps the text written before this piece in the old style.
        appendRemaining();
        if (piece instanceof MessagePiece.HexColor) {
            setColor(ChatColor.of(((MessagePiece.HexColor) piece).getColor()));
            return;
        }
        org.bukkit.ChatColor chatColor = ((MessagePiece.SimpleColor) piece).getColor();
        switch (chatColor) {
            // Formats add to the style in effect; only a colour or reset clears them.
            case BOLD: component.setBold(true); break;
            case ITALIC: component.setItalic(true); break;
            case UNDERLINE: component.setUnderlined(true); break;
            case STRIKETHROUGH: component.setStrikethrough(true); break;
            case MAGIC: component.setObfuscated(true); break;
            case RESET: setColor(null); break;
            default: setColor(chatColor.asBungee());
        }
    }

    /** A colour (as in the game) clears the formats before it. */
    private void setColor(ChatColor color) {
        component.setColor(color);
        component.setBold(null);
        component.setItalic(null);
        component.setUnderlined(null);
        component.setStrikethrough(null);
        component.setObfuscated(null);
    }

    @Override
    public void appendHover(MessagePiece.Hover hover) {
        appendRemaining();
        // The shown text is built on its own, starting from the current style so it matches the
        // text around it; the holder then carries the hover and click for all of it.
        ComplexMessageBuilderContextProvider shown = new ComplexMessageBuilderContextProvider(settings);
        XComponentBuilder.copyFormatting(shown.component, component, ComponentBuilder.FormatRetention.FORMATTING);
        hover.getText().build(shown);
        TextComponent holder = shown.buildTextComponent();

        // The hover text starts with no style; it does not inherit the message's colour.
        ComplexMessageBuilderContextProvider hoverText = new ComplexMessageBuilderContextProvider(settings);
        hover.getHover().build(hoverText);
        holder.setHoverEvent(MessageCompiler.constructHoverEvent(new BaseComponent[]{hoverText.buildTextComponent()}));

        if (hover.getAction() != null) {
            // Click actions take a plain string, so the action is built without colour codes.
            String action = hover.getAction().buildPlain(settings.clone().ignoreColors());
            holder.setClickEvent(clickEventOf(action));
        }
        builder.append(holder);
    }

    /**
     * {@code /command} runs the command, {@code |text} suggests the text, a URL is opened.
     */
    public static ClickEvent clickEventOf(String action) {
        // The "|" check comes first, so a suggested text may itself look like a URL; anything that
        // is neither a suggestion nor a URL is run as a command, even without a leading "/".
        if (action.startsWith("|")) return new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, action.substring(1));
        if (isUrl(action)) return new ClickEvent(ClickEvent.Action.OPEN_URL, action.startsWith("www.") ? "https://" + action : action);
        return new ClickEvent(ClickEvent.Action.RUN_COMMAND, action);
    }

    public static boolean isUrl(String action) {
        // A fixed locale keeps the lower-casing the same whatever the server's default locale is.
        String lower = action.toLowerCase(Locale.ENGLISH);
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.");
    }

    @Override
    public void include(MessageObjectBuilder other) {
        other.build(this);
    }

    /** What was built, as one component whose extras are the parts. */
    public TextComponent buildTextComponent() {
        // Flushes the pending text first, so nothing written since the last style change is lost.
        appendRemaining();
        return builder.createSingular();
    }
}
