// Stand-in for brigadier's CommandSyntaxException: a parse or execution failure with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
