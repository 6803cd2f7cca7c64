/*
 * Builds IRR status and replays transaction "1002" for loans in loan_balance under bank code
 * 'RL20141128000002'. A loan qualifies when its commonflag is null, its irrrate is null or 0, and
 * it has any loanback_status row. Loans are handled one at a time in result order, each scheduled
 * from its own putoutdate. The first exception stops the pass and gives status 2, while a skip or
 * a complete pass gives 1.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.account.trans.CreateIrrLoanStatu;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *  华兴数据，将计划导入到IRR中
 */
public class ImportIRRLoanStatus extends CommonExecuteUnit {
	 private int commitNum = 0;
	 public int execute(){
	  try{
	   if(super.init().equalsIgnoreCase("skip"))
	    return 1;
	   logger.info("开始更新华兴数据的IRR还款计划......");
	   commitNum = DataConvert.toInt(getProperty("commitNum"));	   
	   PreparedStatement percon=null;
	   ResultSet perset=null;   
	   String putoutno="";
	   String putoutdate="";
         percon = connection.prepareStatement("select putoutno,putoutdate from loan_balance lb where  lb.commonflag is null and  (lb.irrrate is null or lb.irrrate=0) and  lb.bankcodeno='RL20141128000002' and exists (select 1 from loanback_status where putoutno=lb.putoutno) ");
         perset=percon.executeQuery();     	
	   	CreateIrrLoanStatu irrLoanStatus = new CreateIrrLoanStatu();  
	     	while(perset.next()){
	     		putoutno = perset.getString("putoutno");
	         	putoutdate = perset.getString("putoutdate");
	     		// For each loan, CreateIrrStatus runs before the scheduler call on the same
	     		// connection, and one status builder serves every row.
	     		irrLoanStatus.CreateIrrStatus(connection, putoutno);
	         	TransScheduler transScheduler = new TransScheduler(connection);
	            transScheduler.HandTransScheduler("1002",putoutno,putoutdate); 
	         }		 
	   	perset.close();
	    percon.close();  	
	     logger.info("更新华兴数据的IRR还款计划完成！");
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
