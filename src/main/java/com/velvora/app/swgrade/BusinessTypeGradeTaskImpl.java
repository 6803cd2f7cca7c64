/*
 * Scores the "Core_Business_Type" code: codes 2, 3 and 4 earn "2", code 5 earns "1", and a missing
 * or any other code earns "0".
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class BusinessTypeGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String BusinessType = (String)paraMap.get("Core_Business_Type");
		if(BusinessType != null&&!"".equals(BusinessType)){
			if("2".equals(BusinessType))
				point = "2";//点心
			else if("3".equals(BusinessType))
				point = "2";//小吃
			else if("4".equals(BusinessType))
				point = "2";//饮品
			else if("5".equals(BusinessType))
				point = "1";//其他
		}
		System.out.println("BusinessTypeGrade="+point);
		return point;
	}
	
}
