/*
 * Checks that a small-business loan application exists for a given serial number and customer
 * manager. getDataClause validates CHANNEL_CODE, CUST_MANAGER_UM_NO and APPLY_SEQ_NO and probes
 * Business_Apply with the built WHERE clause. On a match it puts that clause into the map under
 * ASMAIN_1020. It records RET_MSG, RET_STATUS and RET_CODE in esbTs.constantsList, with codes 0000
 * for found, 2222 for not found and 1111 for errors. execute hands the map to
 * esbTs.getResponseCompositeData, which builds the reply.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：小微企业贷款申请信息查询
 */
public class QuerySWCreditApplyInfo implements IExecuteUnit{
	public CompositeData execute(CompositeData cdReq,ESBTransaction esbTs,Transaction sqlca) throws Exception {
		
		return esbTs.getResponseCompositeData(getDataClause(cdReq,esbTs,sqlca),sqlca.conn);
	}

	public Map getDataClause(CompositeData cdReq,ESBTransaction esbTs,Transaction sqlca) throws Exception 
	{
		Map map=new HashMap();
		//系统传过来的参数
		String sInputChannel = DataConvert.toString((String)ESBInstance.getValue(cdReq, "CHANNEL_CODE"));//渠道
		String sInputUserID = DataConvert.toString((String)ESBInstance.getValue(cdReq, "CUST_MANAGER_UM_NO"));//客户经理um号
		String sSerialNo = DataConvert.toString((String)ESBInstance.getValue(cdReq, "APPLY_SEQ_NO"));//贷款申请编号
		ASResultSet rs=null;
		String sStr = " where 1 = 1";//加通用的参数
		try {
			// Each empty input throws InputDataException, and the catch below turns it into status
			// "F" with code 1111, leaving the map empty.
			if("".equals(sInputChannel)){
				throw new InputDataException("渠道代码不能为空");
			}
			if("".equals(sInputUserID)){
				throw new InputDataException("客户经理UM号不能为空");
			}
			sStr += " and ba.inputuserid = '"+sInputUserID.replace("'", "''")+"'";//录入者为客户经理的um号
			if("".equals(sSerialNo)){
				throw new InputDataException("申请编号不能为空");
			}
			sStr +=" and ba.SerialNo = '"+sSerialNo.replace("'", "''")+"'";
			
			String sSql = " select 1 from Business_Apply ba "+sStr+"";
			rs = sqlca.getASResultSet(sSql);

			if(rs.next()){
				// The stored value is the WHERE clause itself, beginning " where 1 = 1", not a
				// query result.
				map.put("ASMAIN_1020",sStr);
				esbTransactionPut(esbTs,"交易成功","S","0000");
			}else{
				esbTransactionPut(esbTs,"交易失败，未查询到相应记录","F","2222");
			}
		} catch (Exception e) {
			esbTransactionPut(esbTs,e.getMessage(),"F","1111");
		}finally{
			// The result set is closed even when validation or the query throws.
			if(rs!=null)
				rs.close();
		}
		return map;
	}
	
	//返回交易状态
	public void esbTransactionPut(ESBTransaction esbTs,String sRetMessage,String sRetCode,String sStatus){
		esbTs.constantsList.put("RET_MSG",sRetMessage);
		esbTs.constantsList.put("RET_STATUS",sRetCode);
		esbTs.constantsList.put("RET_CODE",sStatus);	
	}
}
