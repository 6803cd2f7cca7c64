/*
 * Holds text codes for yes/no flags, usability status, organization levels and role numbers, so
 * values such as "090" keep their leading zeros.
 */
package com.velvora.app.awe.constant;

public class SysConstant {
	//是否类型
	public final static String YESNO_YES = "1";
	public final static String YESNO_NO = "2";
	
	//是否可用
	public final static String ISINUSE_LOCK = "0";//禁用
	public final static String ISINUSE_NORMAL = "1";//正常
	public final static String ISINUSE_STOP = "2";//停用
	
	//机构级别
	public final static String ORG_LEVEL_HEADQUARTER = "0";//总行
	public final static String ORG_LEVEL_BRANCH = "3";//分行
	public final static String ORG_LEVEL_SUBBRANCH = "6";//支行
	public final static String ORG_LEVEL_DEPARTMENT = "9";//部室
	
	//角色编号
	public final static String ROLE_090 = "090";
	public final static String ROLE_290 = "290";
	public final static String ROLE_490 = "490";
}
