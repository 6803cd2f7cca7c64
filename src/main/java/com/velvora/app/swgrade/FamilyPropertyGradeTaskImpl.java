/*
 * Scores family wealth as house, car and account money plus net assets minus family liabilities,
 * mapped to a value from 0 to 15. Each missing or empty amount counts as 0.
 */
package com.velvora.app.swgrade;

import com.velvora.are.util.Arith;

import java.util.HashMap;

public class FamilyPropertyGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String sHouseMoney = (String)paraMap.get("house_money");
		String sCarMoney = (String)paraMap.get("car_money");
		String sAccountMoney = (String)paraMap.get("account_money");
		String sFamilyLiabilities = (String)paraMap.get("family_liabilities");
		String sNetAssets = (String)paraMap.get("net_assets");
		
		double houseMoney = 0.0d;
		double carMoney = 0.0d;
		double accountMoney = 0.0d;
		double familyLiabilities = 0.0d;
		double netAssets = 0.0d;
		
		if(sHouseMoney!=null&&!"".equals(sHouseMoney))
			houseMoney = Double.parseDouble(sHouseMoney);
		if(sCarMoney!=null&&!"".equals(sCarMoney))
			carMoney = Double.parseDouble(sCarMoney);
		if(sAccountMoney!=null&&!"".equals(sAccountMoney))
			accountMoney = Double.parseDouble(sAccountMoney);
		if(sFamilyLiabilities!=null&&!"".equals(sFamilyLiabilities))
			familyLiabilities = Double.parseDouble(sFamilyLiabilities);
		if(sNetAssets!=null&&!"".equals(sNetAssets))
			netAssets = Double.parseDouble(sNetAssets);
		
		double familyProperty = Arith.sub(Arith.add(Arith.add(Arith.add(houseMoney,carMoney),accountMoney),netAssets),familyLiabilities);
		
		// The score is (total minus 50) times 3, divided by 190 at scale 1; a total of 240 gives
		// 570 / 190, returned as "3.0", while totals under 50 score "0".
		double familyPropertyPoint = Arith.div(Arith.mul(Arith.sub((familyProperty),50), 3), 190, 1);
		double familyPropertyPoint2 = Arith.div(Arith.mul(Arith.sub((familyProperty),50), 3), 190, 1);
	// Scores of 15 or more are capped at "15"; the returned text comes from the second value,
	// computed by the same formula.
	if(familyPropertyPoint < 0)
		point = "0";
	else if(familyPropertyPoint >= 15)
		point = "15";
	else
		point = String.valueOf(familyPropertyPoint2);
		System.out.println("FamilyPropertyGrade="+point);
		return point;
	}
}
