/*
 * Maps the "age" entry to a score string, highest for ages 35 to under 60.
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class AgeGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String sAge = (String)paraMap.get("age");
		double age = 0.0d;
		if(sAge!=null&&!"".equals(sAge)){
			age = Double.parseDouble(sAge);
		}
		// A missing or empty age stays 0.0 and falls to the under-18 band, scoring "0"; "42"
		// scores "5".
		if(age >= 60d)
			point = "3";
		else if(age < 60d && age >=35d)
			point = "5";
		else if(age < 35d && age >=25d)
			point = "3";
		else if(age < 25d && age >=18d)
			point = "1";
		else if(age < 18d)
			point = "0";
		System.out.println("AgeGrade="+point);
		return point;
	}
	
}
