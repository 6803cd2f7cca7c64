/*
 * Runs the IRR early repayment pass. After init, it passes code "2003", the run's deductDate and
 * the shared connection to IRRTransPay.HandirrPrePayAcc. It returns 1 on success or skip and 2 if
 * that call throws.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class IRRPrePayScript extends CommonExecuteUnit {
	 private int commitNum;
	 public int execute(){
	  try{
	   if(super.init().equalsIgnoreCase("skip"))
	    return 1;
	   logger.info("开始处理存量数据的IRR提前还款......");
	    new IRRTransPay().HandirrPrePayAcc("2003",deductDate,connection);
	     logger.info("更新存量数据的IRR提前还款完成！");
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
