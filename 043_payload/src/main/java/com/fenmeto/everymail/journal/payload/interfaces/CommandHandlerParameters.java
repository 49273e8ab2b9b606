/*
 * Holds the string parameter names for a command and its version; the private constructor blocks
 * instantiation.
 */
package com.fenmeto.everymail.journal.payload.interfaces;

public final class CommandHandlerParameters {
    public static final String PARAM_COMMAND               = "command";
    public static final String PARAM_VERSION               = "version";

    private CommandHandlerParameters() {
    }
}
