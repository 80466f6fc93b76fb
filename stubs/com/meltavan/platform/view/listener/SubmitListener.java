package com.meltavan.platform.view.listener;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/**
 * 替身(stand-in): ERP 平台的表单提交监听。
 */
public interface SubmitListener {

	void doSubmitAction(AbstractForm form, DataMsgBus bus);
}
