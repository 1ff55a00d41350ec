/*
 * Command with no input or result; NotifyUserOfViewAnimation passes one to ViewUtils.
 */
package com.ixmevex.animatedwidgets.util.async;

public interface SimpleCommand {
    void execute();
}
