package com.meltavan.platform;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 替身(stand-in): ERP 平台加载表单插件的部分。
 * 用法: PluginRunner 插件类名 字段=值 ...; 打印表单的返回值, 插件抛出异常时打印其消息并以 1 退出。
 */
public class PluginRunner {

	public static void main(String[] args) throws Exception {
		SubmitListener plugin = (SubmitListener) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		DataMsgBus bus = new DataMsgBus();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			bus.send(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		AbstractForm form = new AbstractForm() {
		};
		try {
			plugin.doSubmitAction(form, bus);
		} catch (RuntimeException e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
		System.out.println("返回: " + form.getReturn());
	}
}
