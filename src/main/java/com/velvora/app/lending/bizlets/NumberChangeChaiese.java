/*
 * Turns the numeric string in the values attribute into Chinese capital numerals, with the
 * fraction after 点 spelled digit by digit. The amount is rounded to two decimals and split into
 * four-digit groups from the left. Each group is spelled with 拾/佰/仟 place units and followed by
 * its group unit, and then the decimals are appended. For example, 1005.30 gives 壹仟零伍点叁 and 120000
 * gives 壹拾贰万.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.DecimalFormat;

/**
 * 
 * 数字金额转换为中文大写
 */
public class NumberChangeChaiese extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String values = (String) this.getAttribute("values");
		// A missing value is treated as 0, which ends up as 零.
		if(values == null) values = "0";
		double MoneyValue = Double.parseDouble(values);
		DecimalFormat cDecimalFormat = new DecimalFormat("############0.00");
		
		String sMonryString = cDecimalFormat.format(MoneyValue);
		int i = sMonryString.indexOf(".");//小数点位置
		// A whole amount drops its .00, so the decimal step below is skipped and no 点 is added.
		if(sMonryString.substring(i).compareTo(".00")==0) {
			sMonryString = sMonryString.substring(0,i) ;
		}
		String sTemp1="";//临时变量	
		// Indexed by a digit's distance from the right end of its group: 0 has no unit, 1 is 拾, 2
		// is 佰, 3 is 仟.
		String []sPart=new String[4];//级内位单位
		// Indexed by the group's position from the right: index 0 has no unit, 1 is 万, 2 is 亿, and
		// 3 is 万 again.
		String []sDemical=new String[4];//级单位
		String sInt="",sDecimal="",sChinese="";
		int iLen=0,iLen1=0,iTemp=0;
		sPart[0]="";
		sPart[1]= "拾"; 
		sPart[2]="佰"; 
		sPart[3]="仟";
		sDemical[0]="";
		sDemical[1]= "万"; 
		sDemical[2]="亿"; 
		sDemical[3]="万";
		
		//整数位处理
		if(sMonryString.indexOf(".")>0){
			sInt=sMonryString.substring(0,sMonryString.indexOf("."));
		}
		else {
			sInt=sMonryString;
		}
		
		// Number of four-digit groups, rounded up: 6 digits give 2 groups, the first of them 2
		// digits long.
		if(sInt.length()%4!= 0) iTemp= sInt.length()/4+1;
		else iTemp=sInt.length()/4;
		for(int j=iTemp;j>=1;j--){//分级处理
			// Only the leftmost group may be short, and its length is the remainder, for example
			// 12 from 120000.
			if(j==iTemp&&sInt.length()%4!= 0)iLen=sInt.length()%4;
			else iLen=4;
			sTemp1 = sInt.substring(iLen1,iLen1+iLen);//各级字符串，4位一级
			for(int k=0;k<sTemp1.length();k++){
				if(Integer.parseInt(sTemp1.substring(k,k+1))!=0){
					switch(Integer.parseInt(sTemp1.substring(k,k+1))){
					case 1:{
						sChinese=sChinese+"壹"+sPart[sTemp1.length()-k-1];break;
					}
					case 2:{
						sChinese=sChinese+"贰"+sPart[sTemp1.length()-k-1];break;
					}
					case 3:{
						sChinese=sChinese+"叁"+sPart[sTemp1.length()-k-1];break;
					}
					case 4:{
						sChinese=sChinese+"肆"+sPart[sTemp1.length()-k-1];break;
					}
					case 5:{
						sChinese=sChinese+"伍"+sPart[sTemp1.length()-k-1];break;
					}
					case 6:{
						sChinese=sChinese+"陆"+sPart[sTemp1.length()-k-1];break;
					}
					case 7: {
						sChinese=sChinese+"柒"+sPart[sTemp1.length()-k-1];break;
					}
					case 8: {
						sChinese=sChinese+"捌"+sPart[sTemp1.length()-k-1];break;
					}
					case 9:{
						sChinese=sChinese+"玖"+sPart[sTemp1.length()-k-1];break;
					}
					}
				}
				else if(k+1<sTemp1.length() && sTemp1.charAt(k+1)!='0'){	//将本该零而漏掉的零补上
					sChinese=sChinese+"零" ;
				}
			}
			
			iLen1=iLen1+iLen;
			// A lower group gets its unit only if one of its digits is non-zero, so the 0000 group
			// of 120000 adds nothing. The leftmost group always gets its unit.
			if(j<iTemp) {
				//整级四位全为0时不加级单位
				if(	Integer.parseInt(sTemp1.substring(sTemp1.length()-1,sTemp1.length()))!=0||
					Integer.parseInt(sTemp1.substring(sTemp1.length()-2,sTemp1.length()-1))!=0 ||
					Integer.parseInt(sTemp1.substring(sTemp1.length()-3,sTemp1.length()-2))!=0||
					Integer.parseInt(sTemp1.substring(sTemp1.length()-4,sTemp1.length()-3))!=0) {
					sChinese=sChinese+sDemical[j-1];
				}

				
			}else{
				sChinese=sChinese+sDemical[j-1];
			}
		}

		//小数位处理
		if(sMonryString.indexOf(".")>0){
			String sDecimalDigits = sMonryString.substring(sMonryString.indexOf(".")+1);
			// Both decimals are read. A zero first decimal writes 零 to keep the second in place
			// (0.05 gives 零点零伍), while a zero second decimal is dropped (.30 gives 叁).
			for(int j2=0;j2<2;j2++){
			if(Integer.parseInt(sDecimalDigits.substring(j2,j2+1))!=0){
				switch(Integer.parseInt(sDecimalDigits.substring(j2,j2+1))){
				case 1:{
					sDecimal=sDecimal+"壹";break;
				}
				case 2:{
					sDecimal=sDecimal+"贰";break;
				}
				case 3:{
					sDecimal=sDecimal+"叁";break;
				}
				case 4:{
					sDecimal=sDecimal+"肆";break;
				}
				case 5:{
					sDecimal=sDecimal+"伍";break;
				}
				case 6:{
					sDecimal=sDecimal+"陆";break;
				}
				case 7: {
					sDecimal=sDecimal+"柒";break;
				} 
				case 8: {
					sDecimal=sDecimal+"捌";break;
				}
				case 9:{
					sDecimal=sDecimal+"玖";break;
				} 
				}
			}else if(j2==0){
				//首位小数为0时保留零，以免位数错位
				sDecimal=sDecimal+"零";
			}

			}
		}
		// An all-zero integer part writes nothing above, so 零 is supplied here.
		if("".equals(sChinese)) sChinese="零";
		if(!"".equals(sDecimal)) sChinese=sChinese+"点"+sDecimal;
		return sChinese;
	}

}
