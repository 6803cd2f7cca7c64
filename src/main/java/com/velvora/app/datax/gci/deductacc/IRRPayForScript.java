/*
 * Runs the compensatory repayment pass. After init, it passes code "2801", the run's deductDate
 * and the shared connection to IRRTransPay.HandirrPayForAcc. It returns 1 on success or skip and 2
 * if that call throws.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class IRRPayForScript extends CommonExecuteUnit {
	 private int commitNum;
	 public int execute(){
	  try{
	   if(super.init().equalsIgnoreCase("skip"))
	    return 1;
	   logger.info("开始处理存量数据的代偿交易还款......");
	    new IRRTransPay().HandirrPayForAcc("2801",deductDate,connection);
	     logger.info("更新存量数据的代偿交易还款完成！");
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
