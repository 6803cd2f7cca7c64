/*
 * Scores the "coopration_year" entry in three bands, with a missing or empty value scoring "0".
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class CooprationYearGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String sCooprationYear = (String)paraMap.get("coopration_year");
		if(sCooprationYear != null&&!"".equals(sCooprationYear)){
			double cooprationYear = Double.parseDouble(sCooprationYear);
			// Any value below 1, including negatives, scores "3"; "2.5" falls in the 1 to 5 band
			// and scores "4".
			if(cooprationYear >= 5d)
			point = "5";
		     else if(cooprationYear < 5d && cooprationYear >= 1d)
			point = "4";
		     else if(cooprationYear < 1d)
			point = "3";
		}
		System.out.println("CooprationYearGrade="+point);
		return point;
	}
	
}
