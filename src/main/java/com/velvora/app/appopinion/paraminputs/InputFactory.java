package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.Transaction;

public class InputFactory {

	public InputFactory() {
	}

	/**
	 * 生成控件代码, 比如text、select ...
	 * @param s 控件名称
	 * @param sv 样式
	 * @param APS_V 实际值
	 * @param t 控件类型
	 * @return String 控件
	 */
	public static String GenInput(String s, String sv, String APS_V, String t, Transaction sqlca)
			throws Exception {

		// t must be a simple class name in this package, and case matters. Any failure, including
		// a class that is not a BasicInput, is reported as the one message below.
		BasicInput b = null;
		try {
			b = (BasicInput) Class.forName(
					"com.velvora.app.appopinion.paraminputs." + t)
					.newInstance();
		} catch (Exception E) {
			throw new Exception(t + "<控件类型有误，请检查(注意大小写)>");
		}
		b.sqlca = sqlca;
		b.setName(s);
		b.setValue(APS_V);
		// Controls are always editable, with title, class and range left at their defaults.
		b.setEditStatus(1);
		b.setStyle(sv);
		return b.GenCode();
	}
}
