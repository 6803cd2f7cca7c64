/*
 * Scores years in business from "manage_year" in five bands from "8" down to "0"; a missing value
 * counts as 0 years.
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class ManageYearGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String sManageYear = (String)paraMap.get("manage_year");
		double manageYear = 0.0d;
		if(sManageYear!=null&&!"".equals(sManageYear))
			manageYear = Double.parseDouble(sManageYear);
		// Example: "7" falls in the 5 to 10 band and scores "6"; anything under 3, including
		// negatives, scores "0".
		if(manageYear >= 15d)
			point = "8";
		else if(manageYear < 15d && manageYear >= 10d)
			point = "7";
		else if(manageYear < 10d && manageYear >= 5d)
			point = "6";
		else if(manageYear < 5d && manageYear >= 3d)
			point = "5";
		else if(manageYear < 3d)
			point = "0";
		System.out.println("ManageYearGrade="+point);
		return point;
	}
	
}
