/*
 * Holds one check finding: its number, name, type and level name. The three-argument constructor
 * finds the level name by looking the type up in CheckArray, so only "Risk" and "Alarm" get one.
 */
package com.velvora.app.logicCheck;

/**
 * CheckItem
 */
public class CheckItem implements ICheckItem {

	//类型对应名称
    public final static String[][] CheckArray = {
        {"Risk","必要性检查"},
    	{"Alarm","提示性检查"}
    };
	
	public String CheckNo = null;
	public String CheckName = null;
	public String CheckType = null;
	public String CheckLevName = null;
	
	public CheckItem(String sCheckNo,String sCheckName,String sCheckType,String sCheckLevName) {
		CheckNo = sCheckNo;
		CheckName = sCheckName;
		CheckType = sCheckType;			
		CheckLevName = sCheckLevName;
	}
	
	public CheckItem(String sCheckNo,String sCheckName,String sCheckType) {
		CheckNo = sCheckNo;
		CheckName = sCheckName;
		CheckType = sCheckType;			
		CheckLevName = CheckItem.getCheckLevName(sCheckType);
	}

	public static String getCheckLevName(String sCheckType){
		for(int i=0; i<CheckArray.length; i++){
			if(CheckArray[i][0].equals(sCheckType)){
				return CheckArray[i][1];
			}
		}
		// Any other type, null included, gives a null level name.
		return null;
	}
}
