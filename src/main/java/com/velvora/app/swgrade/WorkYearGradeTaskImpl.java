/*
 * Scores years of work from "work_year" in five bands from "5" down to "0", with a missing value
 * counted as 0 years.
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class WorkYearGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String sWorkYear = (String)paraMap.get("work_year");
		double workYear = 0.0d;
		if(sWorkYear != null&&!"".equals(sWorkYear))
			workYear = Double.parseDouble(sWorkYear);
		// Example: "4" falls in the 3 to 5 band and scores "2".
		if(workYear >= 15d)
			point = "5";
		else if(workYear < 15d && workYear >= 10d)
			point = "4";
		else if(workYear < 10d && workYear >= 5d)
			point = "3";
		else if(workYear < 5d && workYear >= 3d)
				point = "2";
		else if(workYear < 3d)
			point = "0";
		System.out.println("WorkYearGrade="+point);
		return point;
	}
	
}
