/*
 * Replays transaction "1002" through TransScheduler for loans in loan_balance. A loan qualifies
 * when its commonflag is null and it has no back_bill row with billtype '01' and billstatus '1'.
 * Each loan is scheduled with its own putoutdate. The unit returns 1 on success or skip, and the
 * first exception, including one from a single loan, stops the loop and returns 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *  根据放款信息获取放款时间及相应计划处理后，生成IRR计划
 */

public class IRRPutOut extends CommonExecuteUnit {
	 private int commitNum;
	 public int execute(){
	  try{
	   if(super.init().equalsIgnoreCase("skip"))
	    return 1;
	   logger.info("开始处理存量数据的IRR放款......");
	   commitNum = DataConvert.toInt(getProperty("commitNum"));
	    PreparedStatement percon=null;
	    ResultSet perset=null;    
	    String putoutno="";
	    String putoutdate="";
         // Loans that already have a matching bill row are excluded by the NOT IN subquery, so
         // they are never passed to the scheduler.
         percon = connection.prepareStatement("select putoutno,putoutdate from loan_balance  where  commonflag is null  and putoutno not in (select putoutno from back_bill where billtype='01' and billstatus='1' )");
         perset=percon.executeQuery();
         while(perset.next()){
         	putoutno = perset.getString("putoutno");
         	putoutdate = perset.getString("putoutdate");
    logger.info("开始处理存量数据的IRR放款......"+putoutno);         	
         	// A new scheduler is built for every loan, and each one uses the same shared
         	// connection.
         	TransScheduler transScheduler = new TransScheduler(connection);
            transScheduler.HandTransScheduler("1002",putoutno,putoutdate); 
         }		 
	   	perset.close();
	    percon.close();
	     logger.info("更新存量数据的IRR还款计划完成！");
	   unitStatus = 1;    //0-未处理 1-处理成功 2-处理失败	
	   //释放资源
	   clearResource();
	   return unitStatus;
	  }catch(Exception e){
	   logger.error(e);
	   e.printStackTrace();
	   unitStatus = 2;    //0-未处理 1-处理成功 2-处理失败
	   //释放资源
	   clearResource();
	   return unitStatus;
	  } 
	 }

}
