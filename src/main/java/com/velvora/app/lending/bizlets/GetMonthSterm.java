/*
 * Turns the month count between a given date and the business date into a term count, in units
 * chosen by sGiveFeeway: "1" months, "2" groups of 3, "3" of 6, "4" of 12. A partial group rounds
 * up. When both dates share the same day of month, one more is added only if the months divide
 * evenly; for "1" it is always added. Any other way value returns "0".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 发放额度根据到期日获取期限（月）
 */
public class GetMonthSterm extends Bizlet {

    @Override
    public Object run(Transaction tx) throws Exception {
        String sGiveFeeway = (String)this.getAttribute("sGiveFeeway");//交易方式
        String sEffectdate = (String)this.getAttribute("sEffectdate");//到期日
        String businessDate = SystemConfig.getBusinessDate();//营业日期

        int nMont = DateTools.getMonths(sEffectdate, businessDate);//交易期限
        int nTerm = 0,iMonth=0;
        if("1".equals(sGiveFeeway)) {
        	//如果自然日为，发生日期和到期日相同，则应该多+1
        	iMonth = nMont;
        	// Characters 8 and 9 of each date string are compared as the day of the month.
        	if((sEffectdate.substring(8, 10)).equals(businessDate.substring(8, 10))){//进一步的自然日相同
        		nTerm=iMonth+1;
        	} else {
        		nTerm=iMonth;
        	}
        } 
        
        if("2".equals(sGiveFeeway)) {
        	//季 每季按3个月计算
        	iMonth = nMont%3;
        	// Example: 7 months gives 7%3=1, so 7/3+1=3. With 6 months the result is 3 when the
        	// days match and 2 otherwise.
        	if (iMonth > 0) {
        		nTerm=nMont/3 +1;//如果不能整除，则应该向上取1
        	}else if(iMonth == 0 && (sEffectdate.substring(8, 10)).equals(businessDate.substring(8, 10))){
        		nTerm=nMont/3 +1;
        	}else{
        		nTerm=nMont/3;
        	}
        } 
        
        if("3".equals(sGiveFeeway)) {
        	//半年，按6个月计算
        	iMonth = nMont%6;
        	//如果不能整除，则应该向上取1
        	if (iMonth > 0) {
        		nTerm=nMont/6 +1;
        	}else if(iMonth == 0 && (sEffectdate.substring(8, 10)).equals(businessDate.substring(8, 10))){
        		nTerm=nMont/6 +1;
        	}else{
        		nTerm=nMont/6;
        	}
        } 
        
        if("4".equals(sGiveFeeway)) {
        	//年，按12个月计算
        	iMonth = nMont%12;
        	//如果不能整除，则应该向上取1年
        	if (iMonth > 0) {
        		nTerm=nMont/12 +1;
        	}else if(iMonth == 0 && (sEffectdate.substring(8, 10)).equals(businessDate.substring(8, 10))){
        		nTerm=nMont/12 +1;
        	}else{
        		nTerm=nMont/12;
        	}
        } 
        
        String sReturn="";
        sReturn=nTerm+"";
        return sReturn;
    }

}
