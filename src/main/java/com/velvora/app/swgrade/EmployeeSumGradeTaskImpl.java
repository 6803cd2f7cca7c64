/*
 * Scores headcount from "employ_personnel_sum" after dividing it by a factor chosen by the
 * business category letter; a missing category or count scores "0".
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class EmployeeSumGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String businessCategoryBig = (String)paraMap.get("business_category_big");
		String sEmployePersonnelSum = (String)paraMap.get("employ_personnel_sum");
		if(businessCategoryBig!=null&&!"".equals(businessCategoryBig)){
			double employePersonnelSum = 0.0d;
			if(sEmployePersonnelSum!=null&&!"".equals(sEmployePersonnelSum)){
				employePersonnelSum = Double.parseDouble(sEmployePersonnelSum);
				
				String employePersonnelSumD2 = "CILMNOP";
				String employePersonnelSumD6 = "AEFG";
				// Categories C, I, L, M, N, O and P halve the count, A, E, F and G divide it by
				// six, and other letters keep it as is.
				if(employePersonnelSumD2.indexOf(businessCategoryBig)>=0){
					employePersonnelSum = employePersonnelSum/2;
				}else if(employePersonnelSumD6.indexOf(businessCategoryBig)>=0){
					employePersonnelSum = employePersonnelSum/6;
				}
				// Example: category "A" with 120 staff becomes 20, which is not above 20, so it
				// scores "2"; a scaled count of 5 or less scores "1".
				if(employePersonnelSum > 50){
					point = "5";
				}else if(employePersonnelSum <= 50 && employePersonnelSum  > 30){
					point = "4";
				}else if(employePersonnelSum <=30 && employePersonnelSum > 20){
					point = "3";
				}else if(employePersonnelSum <=20 && employePersonnelSum > 10){
					point = "2";
				}else if(employePersonnelSum <=10 && employePersonnelSum > 5){
					point = "2";
				}else {
					point = "1";
				}
			}
		}
		System.out.println("EmployeeSumGrade="+point);
		return point;
	}
	
}
