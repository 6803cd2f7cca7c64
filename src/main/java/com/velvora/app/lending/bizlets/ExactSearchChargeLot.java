/*
 * Lets a user claim one pre-application task from AheadWill_Info by serial number, as its sales
 * assistant. A user who already holds three open tasks that are not temp-saved is refused.
 * Otherwise the task's FLAG, its current sales assistant and its temp-save mark decide whether the
 * claim goes through. A claim also records the user's business assistant, taken from sale_manager.
 * The result is an s@ or f@ string, and any exception is reported as an f@ failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

public class ExactSearchChargeLot  extends com.velvora.biz.bizlet.Bizlet{
	/**
	 * 功能描述: 根据用户和流水号，自动判断是否需要回收并再分配
	 * 			 当前用户申请自己的流水号
	 * 输入参数:  
	 * 			UserID 当前用户
	 * 			SerialNo  主流水号
	 * 输出参数: 返回类型，及错误代码
	 * 			 s@ *:处理成功
	 * 			 f@ *:处理失败及失败原因
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "f@f";//返回值
		String sSerialNo = (String)this.getAttribute("SerialNo");//主流水号
		if(sSerialNo == null) sSerialNo = "";
		String sUserID = (String)this.getAttribute("UserID");//用户ID
		if(sUserID == null) sUserID = "";

		ASResultSet rs=null;
		String sFlag="";//申请状态
		String sSalesAssistant="";//销售助理
		String sBusinessAssistant ="";//业务助理
		String sChargeLotTempSave="" ;//任务移交暂存标志
		try{
			
			//判断该用户目前未处理的任务是否达到3条，若达到3条则无法精确获取
			double  dApplyCount=Sqlca.getDouble("select count(1) from AheadWill_Info AWI where AWI.ChargeLotFlag='01' and AWI.SalesAssistant='"+sqlQuote(sUserID)+"' and FLAG = '04' and (CHARGELOTTEMPSAVE ='' OR CHARGELOTTEMPSAVE is null)");

			// With 3 open tasks the call stops here with f@; with 2 it goes on, so a successful
			// claim can bring the user to 3.
			if(dApplyCount>=3){
				sReturn = "f@当前待处理任务已经达到3条，不能精确获取任务...";
				return sReturn;
			}
			
			rs=Sqlca.getASResultSet("select AWI.SalesAssistant,AWI.FLAG,AWI.CHARGELOTTEMPSAVE from AheadWill_Info AWI where AWI.SerialNo='"+sqlQuote(sSerialNo)+"'");
			// Only the first matching row is read; when there is no row, FLAG stays empty and the
			// call ends in the final failure branch.
			if(rs.next()){
				sSalesAssistant=rs.getString("SalesAssistant");
				sFlag=rs.getString("FLAG");
				sChargeLotTempSave=rs.getString("CHARGELOTTEMPSAVE");
			}
			if(sSalesAssistant ==null){sSalesAssistant="";}
			if(sFlag ==null){sFlag="";}
			if(sChargeLotTempSave ==null){sChargeLotTempSave="";}
			
			// The business assistant is the largest sale_manager serial number for this user with
			// work type 02.
			sBusinessAssistant=DataConvert.toString(Sqlca.getString("select max(sm.serialno)  from sale_manager sm where  sm.uuid= '"+sqlQuote(sUserID)+"' and sm.worktype='02'"));
			
			// An empty sales assistant takes this branch even when the temp-save mark is Y, and
			// the mark is then left as it was.
			if("04".equals(sFlag) && "".equals(sSalesAssistant)) { //如果还没分配销售助理则进行消息刷新
				Sqlca.executeSQL("update AheadWill_Info set BusinessAssistant='"+sqlQuote(sBusinessAssistant)+"', SalesAssistant ='"+sqlQuote(sUserID)+"' where SerialNo='"+sqlQuote(sSerialNo)+"'");
				sReturn = "s@精确获取任务成功";
			}else if("04".equals(sFlag) && !"".equals(sSalesAssistant) && !"Y".equals(sChargeLotTempSave)){
				String sSalesStatus = DataConvert.toString(Sqlca.getString("select STATUS  from user_info where  userid = '"+sqlQuote(sSalesAssistant)+"'"));
				// A task held by someone else is taken over only when that holder's user_info
				// STATUS is not 1.
				if(!"1".equals(sSalesStatus)){//原销售助理状态不为1时可重新获取
					Sqlca.executeSQL("update AheadWill_Info set BusinessAssistant='"+sqlQuote(sBusinessAssistant)+"', SalesAssistant ='"+sqlQuote(sUserID)+"' where SerialNo='"+sqlQuote(sSerialNo)+"'");
					sReturn = "s@精确获取任务成功";
				}else{
					System.out.println("ExactSearchChargeLot fail: 申请编号"+sSerialNo+"的业务助理不为空，且该业务助理在职...");
					sReturn = "f@不符合精准获取条件，不可操作";
				}
			}else if("04".equals(sFlag) && "Y".equals(sChargeLotTempSave)){ //如果流程被暂存回来则进行消息刷新
				// A temp-saved task that already has an assistant is claimed, and its temp-save
				// mark is cleared in the same update.
				Sqlca.executeSQL("update AheadWill_Info set CHARGELOTTEMPSAVE='',BusinessAssistant='"+sqlQuote(sBusinessAssistant)+"', SalesAssistant ='"+sqlQuote(sUserID)+"' where SerialNo='"+sqlQuote(sSerialNo)+"'");
				sReturn = "s@精确获取任务成功";
			}else{
				sReturn = "f@精确获取任务失败";
			}
		}catch(Exception e){
			e.printStackTrace();
			sReturn = "f@精确获取任务失败";
		}
		
		return sReturn;
	}

	//转义SQL字符串常量中的单引号
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
