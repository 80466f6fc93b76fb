package com.meltavan.platform.core;

import java.io.Serializable;

/**
 * 替身(stand-in): ERP 平台的表单插件基类, 只有本项目用到的成员。
 */
@SuppressWarnings("serial")
public abstract class SqlPlugin implements Serializable {

	public abstract void setValue(String s, String s1);
}
