/*
 * Input-free command returning a Result; SimpleFragmentAsyncTask runs it in the background.
 */
package com.ixmevex.animatedwidgets.util.async;

public interface ReturnCommand<Result> {
    Result execute();
}
