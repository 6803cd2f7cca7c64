/*
 * Scores amortisation against sales revenue, returning a value from 0 to 15.
 */
package com.velvora.app.swgrade;

import com.velvora.are.util.Arith;

import java.util.HashMap;

public class DTIGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String sSalesRevenue = (String)paraMap.get("sales_revenue");
		String sAmortisationAmount = (String)paraMap.get("amortisation_amount");
		double amortisationAmount = 0.0d;
		if(sSalesRevenue!=null&&!"".equals(sSalesRevenue)){
			double salesRevenue = Double.parseDouble((String)paraMap.get("sales_revenue"));
		    // Zero or missing revenue, or a missing amortisation amount, leaves the score at "0"
		    // and keeps the ratio below from dividing by zero.
		    if(0d != salesRevenue){
		    	if(sAmortisationAmount!=null&&!"".equals(sAmortisationAmount)){
		    		amortisationAmount = Double.parseDouble((String)paraMap.get("amortisation_amount"));
		    		// The score is (0.8 minus amortisation over revenue) times 150, divided by 7
		    		// at scale 1; a ratio of 0.3 gives 75 / 7, about 10.7.
		    		double temp = Arith.div(Arith.mul(Arith.sub(0.8d,Arith.div(amortisationAmount,salesRevenue)), 150), 7, 1);
		    		if(temp < 0){
		    			 point = "0";
		    		}else if(temp >= 15){
		 		         point = "15";
		 		    }else{
		 		         point = String.valueOf(temp);
		 		    }
		    	}
		    }
		}
		System.out.println("DTIGradeTask="+point);
		return point;
	}
	
}
