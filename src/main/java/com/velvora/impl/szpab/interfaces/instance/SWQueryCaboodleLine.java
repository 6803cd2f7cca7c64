/*
 * Answers a query for target customer group credit lines. execute first has getDataClause validate
 * the input and build a where clause over business_contract, then passes that clause to
 * esbTransaction.getResponseCompositeData, then has setADDATM add relation data to each returned
 * credit line. getDataClause writes the return status into esbTransaction.constantsList, so the
 * status reflects only its existence check and not the later enrichment. When the check fails the
 * map stays empty, and execute still builds a response from it.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/*
 * 查询目标客户群额度
 */
public class SWQueryCaboodleLine implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData input, ESBTransaction esbTransaction, Transaction sqlca) throws Exception {
		// Bad input never throws out of here: getDataClause catches validation and lookup errors
		// and reports them as RET_CODE 1111, so the map may be empty.
		Map map = getDataClause(input, esbTransaction, sqlca);
		//业务处理结束，调用共同业务核心处理
		CompositeData response = esbTransaction.getResponseCompositeData(map, sqlca.conn);
		//拼装额度结构
		response = setADDATM(response, esbTransaction, sqlca);
		return response;
	}

	//设置返回码
	public void esbTransactionPut(ESBTransaction esbTransaction, String msg, String status, String endSign1) {
		// The three keys are overwritten on each call, so the last call decides the status the
		// caller sees.
		esbTransaction.constantsList.put("RET_MSG", msg);
		esbTransaction.constantsList.put("RET_STATUS", status);
		esbTransaction.constantsList.put("RET_CODE", endSign1);
	}
	//组织查询sql
	public Map getDataClause(CompositeData input, ESBTransaction esbTransaction, Transaction sqlca) throws Exception {
		Map map = new  HashMap();
		//取入参
		String channelType = DataConvert.toString((String)ESBInstance.getValue(input,"CHANNEL_TYPE"));	//渠道代码
		String custManagerUmNo = DataConvert.toString((String)ESBInstance.getValue(input,"CUST_MANAGER_UM_NO")); //客户经理UM号
		String seqNo = DataConvert.toString((String)ESBInstance.getValue(input,"SEQ_NO")); //目标客户群额度编号
		String clientName = DataConvert.toString((String)ESBInstance.getValue(input,"CLIENT_NAME")); //目标客户群名称
		String businessDate = SystemConfig.getBusinessDate();
		//SQL组织查询group额度
		String whereClause = null;
		String groupRelative = "";
		//目标客户群额度编号和目标客户群名称不为空时分别作为查询条件
		try {
			// Each check throws into the catch below, which turns the message into a 1111 return
			// with status F.
			if("".equals(channelType)){//渠道类型为空,抛出异常
				throw new Exception("渠道代码不能为空");
			}
			if("".equals(custManagerUmNo)){//客户经理UM号为空,抛出异常
				throw new Exception("客户经理UM号不能为空");
			}
			// At least one filter is required; when both are given they are joined with and, e.g.
			// seqNo X1 and clientName Li add SerialNo = 'X1' and CustomerName like '%Li%'.
			if("".equals(seqNo) && "".equals(clientName)){//目标客户群额度编号、目标客户群名称必须至少录入一项,抛出异常
				throw new Exception("查询失败，目标客户群额度编号、目标客户群名称必须至少录入一项");
			}
			if(!"".equals(seqNo)){//目标客户群额度编号不为空
				// Doubling single quotes keeps the value inside the SQL literal, e.g. A'B becomes
				// 'A''B'.
				groupRelative += " and SerialNo = '"+seqNo.replace("'", "''")+"'";
			}
			if(!"".equals(clientName)){//目标客户群名称不为空
				groupRelative += " and CustomerName like '%"+clientName.replace("'", "''")+"%'";
			}
			
			// Limits the search to contracts whose term covers the system business date and that
			// carry the fixed business type and freeze flag, before the optional filters are
			// added.
			whereClause  = " where PutOutDate<='"+businessDate+"' and MaturityDate >='"+businessDate+"' "
					+ " and BusinessType = '2190200' and Freezeflag = '1'"
					+ groupRelative;

			// Only checks that at least one row exists; the response builder fetches the rows
			// later using the stored where clause.
			String sql = "select 1 from business_contract " + whereClause;
			ASResultSet rs=sqlca.getASResultSet(sql);
			if(rs.next()){
				// The clause is stored only when rows exist, so a no-match result leaves the map
				// empty alongside RET_CODE 2222.
				map.put("ASMAIN_1290_ARRAY", whereClause);
				esbTransactionPut(esbTransaction, "交易成功", "S", "0000");
			}else{
				esbTransactionPut(esbTransaction, "交易失败，未查询到相应记录", "F", "2222");
			}
			rs.close();
			
		} catch (Exception e) {
			esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
		}

		return map;
	}
	
	/**
	 * Enriches the response in place. For each entry in CREDIT_ARRAY it runs a second lookup keyed
	 * by that entry's SEQ_NO and attaches the RALATION_ARRAY of the first struct returned. Entries
	 * with no match are left unchanged, and a response without CREDIT_ARRAY is returned as is.
	 */
	public CompositeData setADDATM(CompositeData input, ESBTransaction esbTransaction, Transaction sqlca) throws Exception{
		String seqNo = "";
		Array creditArray = (Array)ESBInstance.getValue(input, "CREDIT_ARRAY");
		Map tempMap = null;
		CompositeData tempData = null, tempCD = null;
		if(creditArray != null ){
			for (int i = 0 ; i < creditArray.size() ; i++){
				//获取额度流水号
				tempCD = creditArray.getStruct(i);
				seqNo = (String)ESBInstance.getValue(tempCD, "SEQ_NO");
				//按额度流水号查询关联信息
				tempMap = new HashMap();
				// String.valueOf turns a null SEQ_NO into the text null instead of failing.
				tempMap.put("ASMAIN_12901_ARRAY", " where BCSerialNo = '"+String.valueOf(seqNo).replace("'", "''")+"'");
				tempData = esbTransaction.getResponseCompositeData(tempMap, sqlca.conn);
				Array relationArray = (Array)ESBInstance.getValue(tempData, "CREDIT_ARRAY");
				CompositeData tempRD = null;
				if(relationArray != null){
					// Only the first relation struct is used; any further structs in the lookup
					// result are ignored.
					tempRD = relationArray.getStruct(0);
				}
				System.out.println(tempRD);
				if(tempRD != null){
					tempCD.addArray("RALATION_ARRAY", tempRD.getArray("RALATION_ARRAY"));
				}
			}
		}
		return input;
	}
}
