/*
 * Returns checklist entries for a business object. getDataClause validates channel, customer
 * manager, object number and object type, builds a where clause over CKLST_DATA and confirms that
 * a matching row exists. execute then hands the clause to esbTransaction.getResponseCompositeData.
 * The status goes into esbTransaction.constantsList; on any failure the map is empty and the
 * response is still built from it.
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

//查询检查清单
public class SWQueryCheckList implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData input, ESBTransaction esbTransaction, Transaction sqlca) throws Exception {

		// getDataClause catches its own errors, so a response is built here even from an empty
		// map.
		return esbTransaction.getResponseCompositeData(getDataClause(input, esbTransaction, sqlca), sqlca.conn);
	}
	//组织查询条件
	public Map getDataClause(CompositeData input, ESBTransaction esbTransaction, Transaction sqlca) throws Exception {
		Map map = new  HashMap();
		//取入参
		String channelType = DataConvert.toString((String)ESBInstance.getValue(input,"CHANNEL_TYPE"));	//渠道类型
		String custManagerUmNo = DataConvert.toString((String)ESBInstance.getValue(input,"CUST_MANAGER_UM_NO")); //客户经理UM号
		String objectNo = DataConvert.toString((String)ESBInstance.getValue(input,"SEQ_NO")); //对象编号
		String objectType = DataConvert.toString((String)ESBInstance.getValue(input,"OBJECT_TYPE")); //对象类型
		DataConvert.toString((String)ESBInstance.getValue(input,"CLIENT_NAME"));
		//SQL组织查询Checklist表
		String whereClause = null;
		try {
			// The else-if chain reports only the first missing field, checked in the order
			// channel, manager, object number, object type.
			if("".equals(channelType)){
				throw new InputDataException("渠道代码不能为空");
			}else if("".equals(custManagerUmNo)){
				throw new InputDataException("客户经理UM号不能为空");
			}else if("".equals(objectNo)){
				throw new InputDataException("对象编号不能为空");
			}else if("".equals(objectType)){
				throw new InputDataException("对象类型不能为空");
			}else {
				// A contract number is swapped for its credit application, e.g. contract C1 with
				// RelativeSerialNo A9 ends up querying ObjectType SWCreditApply and ObjectNo A9.
				if("SWContractApply".equals(objectType)){
					//检查传入的合同编号是否生成了对应的申请记录
					String requestNo = sqlca.getString("select RelativeSerialNo from BUSINESS_CONTRACT where SerialNo = '"+objectNo.replace("'", "''")+"'");
					objectType = "SWCreditApply";
					objectNo = DataConvert.toString(requestNo);
					//传入的合同编号未查询到对应的申请编号，抛异常
					if("".equals(objectNo))throw new InputDataException("传入的合同编号未查询到对应的申请编号");
				}
				// Only rows flagged Contractcheck = '1' count, and quotes in both values are
				// doubled so they stay inside the literals.
				whereClause = " where ObjectType='"+objectType.replace("'", "''")+"' and ObjectNo = '"+objectNo.replace("'", "''")+"' and Contractcheck = '1'";
			}
			String sql = "select 1 from CKLST_DATA " + whereClause;
			ASResultSet rs=sqlca.getASResultSet(sql);
			// The clause is stored only when at least one row exists, so a no-match result leaves
			// the map empty with RET_CODE 2222.
			if(rs.next()){
				map.put("ASMAIN_1240_ARRAY", whereClause);
				esbTransactionPut(esbTransaction, "交易成功", "S", "0000");
			}else{
				esbTransactionPut(esbTransaction, "交易失败，未查询到相应记录", "F", "2222");
			}
			rs.close();
		}catch (InputDataException e) {
			// Input errors and all other exceptions both end with RET_CODE 1111; only the other
			// exceptions also print a stack trace.
			esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
		}catch (Exception e) {
			e.printStackTrace();
			esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
		}
		return map;
	}
	/**
	 * Overwrites the three status keys, so the last call wins.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String msg,String status,String endSign1){
		esbTransaction.constantsList.put("RET_MSG", msg);
		esbTransaction.constantsList.put("RET_STATUS", status);
		esbTransaction.constantsList.put("RET_CODE", endSign1);
	}
}
