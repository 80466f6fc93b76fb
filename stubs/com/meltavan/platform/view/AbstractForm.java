package com.meltavan.platform.view;

/**
 * 替身(stand-in): ERP 平台的表单, 保存插件提交后的返回值。
 */
public abstract class AbstractForm {
	private Object ret;

	public void setReturn(Object ret) {
		this.ret = ret;
	}

	public Object getReturn() {
		return ret;
	}
}
