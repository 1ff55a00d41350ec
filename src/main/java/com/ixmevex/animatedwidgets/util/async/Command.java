/*
 * Command that takes one input of type Param and returns a Result.
 */
package com.ixmevex.animatedwidgets.util.async;

public interface Command<Result, Param> {
    Result execute(Param input);
}
