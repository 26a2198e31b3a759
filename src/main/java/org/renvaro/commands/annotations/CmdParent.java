package org.renvaro.commands.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.renvaro.commands.KingdomsParentCommand;

/**
 * The parent under which a command declared with {@link Cmd} is registered; the parent must have been
 * created before it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CmdParent {
    /**
     * The parent's class; the command is added under that parent.
     */
    Class<? extends KingdomsParentCommand> value();
}
