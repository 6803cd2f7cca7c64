package com.velvora.account.util;

public class Logger {
	
	/**
	 * 输出带头部字符串的可视化log工具
	 * @param str
	 */
	public static void log(String str,String strhead){
		System.out.println(strhead+"   :"+str);
	}
	
	/**
	 * 输出带调式头字符串的可视化log工具
	 * @param str
	 */
	public static void log(String str){
		log(str,"调式");
	}
	
	
}
