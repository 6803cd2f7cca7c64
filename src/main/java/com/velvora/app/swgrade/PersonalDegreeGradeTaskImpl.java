/*
 * Scores the "personal_degree" code: codes 1 and 2 earn "5", code 3 earns "3", and a missing or
 * other code earns "0".
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class PersonalDegreeGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String personalDegree = (String)paraMap.get("personal_degree");
		if(personalDegree!=null&&!"".equals(personalDegree)){
			if("1".equals(personalDegree))//大学及以上
				point = "5";
			else if("2".equals(personalDegree))//大专
				point = "5";
			else if("3".equals(personalDegree))//高中、中专或其他
				point = "3";
		}
		System.out.println("personalDegreeGrade="+point);
		return point;
	}
	
}
