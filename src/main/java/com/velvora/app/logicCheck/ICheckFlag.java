/*
 * Wraps one flag string, set by the constructor and read through the public field.
 */
package com.velvora.app.logicCheck;

/**
 * 校验结束标志项：附在校验结果列表末尾，CheckFlag 为 "0" 表示检查全部通过。
 */
public class ICheckFlag implements ICheckItem {
	public String CheckFlag = null;

	public ICheckFlag(String sCheckFlag) {
		this.CheckFlag = sCheckFlag;
	}
}
