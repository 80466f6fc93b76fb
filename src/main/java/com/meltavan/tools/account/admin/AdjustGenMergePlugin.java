/*
 * Registers as a submit listener on a SQL plugin but takes no action: setValue ignores both
 * arguments and doSubmitAction returns without touching the form or bus.
 */
package com.meltavan.tools.account.admin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

@SuppressWarnings("serial")
public class AdjustGenMergePlugin extends SqlPlugin implements SubmitListener {

    @Override
    public void setValue(String s, String s1) {
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        return;
    }
}
