/*
 * Wraps UUID.randomUUID and returns its hyphenated text form.
 */
package com.velvora.app.crqs2.tool;

import java.util.UUID;

/**
 * 生成主键流水号
 */
public class MixSerTool {
	/** 36位UUID，作为状态表、错误表主键 */
	public static String createUUID() {
		return UUID.randomUUID().toString();
	}
}
