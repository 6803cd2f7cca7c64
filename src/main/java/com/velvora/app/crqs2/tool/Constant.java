package com.velvora.app.crqs2.tool;

import com.velvora.are.ARE;

/**
 * 定义本项目使用到的常量
 * */
public class Constant {
	/** 全局，byte数组，批量执行分片大小 */
	public static int byteFragment=Integer.valueOf(ARE.getProperty("ByteFragment"));
	/** 全局,byte数组，临时上限大小 */
	public static int byteCaps=Integer.valueOf(ARE.getProperty("ByteCaps"));
}
