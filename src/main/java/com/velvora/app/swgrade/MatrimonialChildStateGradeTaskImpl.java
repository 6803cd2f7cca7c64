/*
 * Scores marital and child status together; both "matrimonial_state" and "child_state" must be
 * present or the score is "0".
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class MatrimonialChildStateGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String matrimonialState = (String)paraMap.get("matrimonial_state");
		String childState = (String)paraMap.get("child_state");
		if(matrimonialState!=null&&!"".equals(matrimonialState)&&childState!=null&&!"".equals(childState)){
			// Child code 2 or 3 scores only with marital code 1 or 2; any other child code scores
			// "3" whatever the marital state.
			if("2".equals(childState)||"3".equals(childState)){
				if("1".equals(matrimonialState))//已婚
					point = "5";
				else if("2".equals(matrimonialState))//离异或丧偶
					point = "4";
			}else {
				point = "3";
			}
		}
		System.out.println("MatrimonialChildStateGrade="+point);
		return point;
	}
	
}
