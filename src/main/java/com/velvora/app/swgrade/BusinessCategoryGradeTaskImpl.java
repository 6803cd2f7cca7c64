/*
 * Scores the business category against five code lists worth 2 to 10 points. Big categories A, B
 * and C are scored by their small code, D to P by the big letter itself, and anything else scores
 * "0".
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class BusinessCategoryGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String businessCategoryBig = (String)paraMap.get("business_category_big");
		if(businessCategoryBig != null&&!"".equals(businessCategoryBig)){
			String businessCategorySmall = (String)paraMap.get("business_category_small");
			if(businessCategorySmall == null){
				businessCategorySmall = "";
			}
			String point2 = "A14,A19,C01,C06,K,L";
			String point4 = "A10,A11,A16,B35,C05,C07,C08,C09,E,F,H,J,M,N,O,P";
			String point6 = "A17,A18,A20,A21,A22,A30,B09,B16,B17,B19,B26,B28,B29,B32,B34,C02,C04";
			String point8 = "A01,A02,A03,A05,A07,A08,A09,A13,A23,A24,A25,A27,A28,A29,B06,B08,B10,B11,B12,B13,B14,B15,B18,B24,B27,B30,B31,B33,C03,D,G,I";
			String point10 = "A04,A06,A12,A15,B01,B02,B03,B04,B05,B07,B20,B21,B22,B23,B25,B36";
			if("ABC".indexOf(businessCategoryBig)>=0){
				// Lists are searched with indexOf from 2 up to 10 and the first one containing the
				// code wins; an empty small code matches at position 0, giving "2", while small
				// "B20" gives "10".
				if(point2.indexOf(businessCategorySmall) >= 0)
					point = "2";
				else if(point4.indexOf(businessCategorySmall) >= 0)
					point = "4";
				else if(point6.indexOf(businessCategorySmall) >= 0)
					point = "6";
				else if(point8.indexOf(businessCategorySmall) >= 0)
					point = "8";
				else if(point10.indexOf(businessCategorySmall) >= 0)
					point = "10";
			}else if("DEFGHIJKLMNOP".indexOf(businessCategoryBig)>=0){
				// Big letter "G" is found in the 8-point list, scoring "8".
				if(point2.indexOf(businessCategoryBig) >= 0)
					point = "2";
				else if(point4.indexOf(businessCategoryBig) >= 0)
					point = "4";
				else if(point6.indexOf(businessCategoryBig) >= 0)
					point = "6";
				else if(point8.indexOf(businessCategoryBig) >= 0)
					point = "8";
				else if(point10.indexOf(businessCategoryBig) >= 0)
					point = "10";
			}
		}
		System.out.println("BusinessCategoryGrade="+point);
		return point;
	}
	
}
