package com.velvora.app.logicCheck;

public class CheckItem implements ICheckItem {
	
	/**
	 * CheckType:非空,默认是String
	 * 请检查String数组CheckArray的配置是否正确
	 * 校验类别	    CheckLevName 
	 * Risk			必要性检查
	 * Alarm		提示性检查
	 */
	public final static String[][] CheckArray = new String[][]{
		{"Risk","必要性检查"},
		{"Alarm","提示性检查"}
	};

	public String CheckNo = null;/** 校验编号 */
	public String CheckName = null;/** 校验结果描述 */
	public String CheckType = null;/** 校验类别 */
	public String CheckLevName = null;/** 校验级别名称 */

	/**
	 * 构造函数：默认赋值
	 * @param CheckNo 
	 * @param CheckName 
	 * @param CheckType 
	 * @param CheckLevName
	 */
	public CheckItem(String CheckNo,String CheckName,String CheckType,String CheckLevName){
		this.CheckNo = CheckNo;
		this.CheckName = CheckName;
		this.CheckType = CheckType;
		this.CheckLevName = CheckLevName;
	}
	
	/**
	 * 构造函数：赋值，并默认校验级别
	 * @param CheckNo 
	 * @param CheckName 
	 * @param CheckType 
	 */
	public CheckItem(String CheckNo,String CheckName,String CheckType){
		this.CheckNo = CheckNo;
		this.CheckName = CheckName;
		this.CheckType = CheckType;
		// Only the level name is derived from CheckType. For example "Risk" gives "必要性检查", and any
		// type not in CheckArray gives null.
		this.CheckLevName = getCheckLevName(CheckType);
	}
	
	/**
	 * 返回校验级别名称
	 * @param CheckType 
	 */	
	public static String getCheckLevName(String CheckType){
		for(int i=0;i<CheckArray.length;i++){
			if (CheckArray[i][0].equals(CheckType))
				return CheckArray[i][1];
		}
		return null;
	}
	
	

}
