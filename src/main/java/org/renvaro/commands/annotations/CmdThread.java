package org.renvaro.commands.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.renvaro.server.thread.ThreadType;

/**
 * The thread a command declared with {@link Cmd} runs on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CmdThread {
    /**
     * The thread type the command's execution is run on.
     */
    ThreadType value();
}
