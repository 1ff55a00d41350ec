/*
 * Callback receiving a value and the owning fragment; used for success and error handlers.
 */
package com.ixmevex.animatedwidgets.util.async;

import com.ixmevex.animatedwidgets.common.ui.BaseFragment;

public interface VoidCommand<Param, Fragment extends BaseFragment> {
    void execute(Param input, Fragment fragment);
}
