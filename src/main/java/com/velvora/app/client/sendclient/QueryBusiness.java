/*
 * Asks the interface for the current phase of one putout record and returns a Chinese status text.
 * Autocommit is turned off first, and the commit runs only at the end, so the status update and
 * the commit happen together. An exception before the commit leaves the update uncommitted. Phase
 * "8000" also sets PutoutStatus to '2'.
 */
package com.velvora.app.client.sendclient;

import com.velvora.app.client.uti.InterFaceClientUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Map;

/**
 * MPOS2 查询信息
 *
 */
public class QueryBusiness extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {		
		// From here on, changes wait for the commit at the end of the method.
		Sqlca.conn.setAutoCommit(false);
		String Result = "";
		//获取游离页流水号参数
		String PutoutSerialno = DataConvert.toString((String)(this.getAttribute("PutOutNo")));	
		System.out.println("出账流水号："+PutoutSerialno);
		//调用接口查询业务流程信息
		Map<String ,Object> obj =  new InterFaceClientUtil(Sqlca).queryApplyInfo(Sqlca,PutoutSerialno);
		String phaseName = "";
		// On any response code other than "cmd0000", the interface's RspMsg is returned unchanged.
		if (DataConvert.toString(String.valueOf(obj.get("RspCode"))).equals("cmd0000")) {
			phaseName = DataConvert.toString(String.valueOf(obj.get("PhaseName")));	
			// 已提交发送审批，返回信息为贷款否决阶段，更改申请状态为审批否决（业务停用）
			if("8000".equals(phaseName)) {
				Sqlca.executeSQL("update business_putout set PutoutStatus='2' where serialno = '"+PutoutSerialno.replace("'", "''")+"'");
				Result = "申请处于贷款否决阶段！";
			}else {
				//判断阶段码，加入其他注释信息
				if("0030".equals(phaseName)) {
					Result = "申请处于征信调查阶段！";
				}if("0040".equals(phaseName)) {
					Result = "申请处于退回征信阶段！";
				}if("0050".equals(phaseName)) {
					Result = "申请处于贷款审批阶段！";
				}if("0055".equals(phaseName)) {
					Result = "申请处于退回审批阶段！";
				}if("0060".equals(phaseName)) {
					Result = "申请处于质控检查阶段！";
				}if("3000".equals(phaseName)) {
					Result = "申请处于补件处理阶段！";
				}if("1000".equals(phaseName)) {
					Result = "申请处于审批通过阶段！";
				}
			}			
		}else {
			Result = DataConvert.toString(String.valueOf(obj.get("RspMsg")));
		}		
		// Commits on every path that returns normally, including ones that made no update.
		Sqlca.conn.commit();
		return Result;				
	}	  
}
