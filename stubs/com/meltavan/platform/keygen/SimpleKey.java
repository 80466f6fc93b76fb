package com.meltavan.platform.keygen;

import java.util.UUID;

/**
 * 替身(stand-in): ERP 平台的主键生成器。
 */
public class SimpleKey {
	private static final SimpleKey INSTANCE = new SimpleKey();

	public static SimpleKey getInstance() {
		return INSTANCE;
	}

	public String genKey() {
		return UUID.randomUUID().toString();
	}
}
