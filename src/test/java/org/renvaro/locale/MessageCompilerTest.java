/*
 * Compiles message strings once with MessageCompiler and renders them through placeholder
 * providers. Each message is rendered both as plain text with section-sign colour codes and as
 * chat components. The tests cover condition branches, hover and click parts, unknown placeholders
 * left untouched, and error reporting on malformed input.
 */
package org.renvaro.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.junit.jupiter.api.Test;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

class MessageCompilerTest {
    /**
     * Holds a colour, two placeholders, a condition that picks plural or singular text from
     * amount, and a hover part with its shown text, hover text and command.
     */
    private static final String MESSAGE = "&aHello %name%&r, if:{amount > 1;%amount% items;one item}. hover:{&eHelp;&7Shows help;/k help}";

    @Test
    void coloursPlaceholdersConditionsAndHoversInThePlainAndTheComplexForm() {
        MessageObject message = MessageCompiler.compile(MESSAGE);

        MessagePlaceholderProvider many = new MessagePlaceholderProvider().raws("name", "Sarah", "amount", 3);
        // With amount 3 the condition takes its first branch; colours come out as '§' codes and
        // the hover part keeps only its shown text.
        assertEquals("\u00a7aHello Sarah\u00a7r, 3 items. \u00a7eHelp", message.buildPlain(many));
        // With amount 1 the condition falls through to "one item", and ignoreColors drops every
        // colour code.
        assertEquals("Hello Sarah, one item. Help", message.buildPlain(new MessagePlaceholderProvider().raws("name", "Sarah", "amount", 1).ignoreColors()));

        TextComponent complex = message.buildComplex(many).buildTextComponent();
        assertEquals("Hello Sarah, 3 items. Help", complex.toPlainText());
        // The extras are checked by position: the first holds the green greeting with the name
        // filled in, and the last holds the hover part.
        List<BaseComponent> parts = complex.getExtra();
        assertEquals(ChatColor.GREEN, parts.get(0).getColor());
        assertEquals("Hello Sarah", ((TextComponent) parts.get(0)).getText());
        BaseComponent hover = parts.get(parts.size() - 1);
        assertEquals("Help", hover.toPlainText());
        assertNotNull(hover.getHoverEvent());
        assertEquals(ClickEvent.Action.RUN_COMMAND, hover.getClickEvent().getAction());
        assertEquals("/k help", hover.getClickEvent().getValue());
        assertEquals(ChatColor.YELLOW, hover.getExtra().get(0).getColor());
    }

    @Test
    void aMissingPlaceholderValueStaysAsWritten() {
        // An unknown placeholder stays as written, and a lone percent sign is not read as the
        // start of one.
        assertEquals("Hi %who%, 50% done", MessageCompiler.compile("Hi %who%, 50% done").buildPlain(new MessagePlaceholderProvider()));
    }

    @Test
    void aMalformedMessageReportsItsErrorsAndKeepsTheText() {
        List<String> errors = new ArrayList<>();
        // The handler is called once for the whole compile with all errors joined, here both the
        // bad hex colour and the unclosed hover.
        MessageObject message = MessageCompiler.compile("&#12zz45Hi hover:{text;oops",
                MessageCompiler.defaultSettingsWithErroHandler(compiler -> errors.add(compiler.joinExceptions())));

        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("Invalid hex colour"), errors.get(0));
        assertTrue(errors.get(0).contains("Unclosed hover"), errors.get(0));
        // When compiling fails, the text is rendered exactly as it was written.
        assertEquals("&#12zz45Hi hover:{text;oops", message.buildPlain(new MessagePlaceholderProvider()));
    }
}
