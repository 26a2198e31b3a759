/*
 * Runs a NumberProcessor and turns its outcome into either the parsed number or a Messenger for
 * its main failure. getNumberOrError builds on getNumber: on failure it fills the sender's message
 * context with the raw input and the expected value, sends the error, and returns null, so its
 * callers must check for null.
 */
package org.renvaro.utils;

import org.renvaro.data.Pair;
import org.renvaro.locale.ContextualMessageSender;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.utils.internal.numbers.AnyNumber;
import org.renvaro.utils.internal.numbers.NumberProcessor;

/**
 * Gets the number from a {@link NumberProcessor} or the message describing why it failed.
 */
public final class ProcessToMessage {

    private ProcessToMessage() {

    }

    public static AnyNumber getNumberOrError(NumberProcessor processor, Object needed, ContextualMessageSender sender) {
        Pair<AnyNumber, Messenger> result = getNumber(processor);
        // A non-null messenger is what marks failure here, and the "arg" and "needed" placeholders
        // are set on the context before sendError so the sent message can use them.
        if (result.getValue() != null) {
            sender.getMessageContext().raw("arg", processor.getString()).raw("needed", needed);
            sender.sendError(result.getValue());
            return null;
        }

        return result.getKey();
    }

    public static Pair<AnyNumber, Messenger> getNumber(NumberProcessor processor) {
        processor.process();
        // process() has to run first, because isSuccessful and getNumber read its result. On
        // success the messenger slot is null, which getNumberOrError relies on.
        if (processor.isSuccessful()) return Pair.of(processor.getNumber(), null);

        Messenger messenger;

        switch (processor.getMostImportantFailure()) {
            case NOT_A_NUMBER:
                messenger = KingdomsLang.INVALID_NUMBER;
                break;
            case OUT_OF_BOUNDS:
                messenger = KingdomsLang.INVALID_NUMBER_TOO_LARGE;
                break;
            case POSITIVE:
                messenger = KingdomsLang.INVALID_NUMBER_NEGATIVE;
                break;
            case INTEGER_ONLY:
                messenger = KingdomsLang.INVALID_NUMBER_INTEGER_ONLY;
                break;
            // Any failure kind other than the four above falls back to a plain message built from
            // the input string and the failed constraints.
            default:
                messenger = new StaticMessenger("Unknown number error: " + processor.getString() + " -> " + processor.getFailedConstraints());
                break;
        }

        // The number is paired with the messenger even when parsing failed.
        return Pair.of(processor.getNumber(), messenger);
    }
}
