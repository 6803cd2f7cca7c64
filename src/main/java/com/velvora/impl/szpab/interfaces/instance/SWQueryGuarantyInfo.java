/*
 * Answers a guaranty-information query for one business object. execute first has getDataClause
 * validate the request and collect the object's guaranty rows into a clause map. It then hands
 * that map to the ESB transaction to build the response, and finally enriches each response entry
 * with a per-guaranty lookup in setADDATM. The outcome message, status and code travel separately
 * through the transaction's constants list, so a rejected request still produces a response, built
 * from an empty map. Both SQL queries use the same object-number and object-type filter, with
 * quotes doubled by escapeSql.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SWQueryGuarantyInfo implements IExecuteUnit{
	
	
	/**
	 * The order is fixed: getDataClause must fill the clause map and the status constants before
	 * getResponseCompositeData renders them, and setADDATM can only work on the INFO_ARRAY that
	 * rendering produced.
	 */
	public CompositeData execute(CompositeData esbRequest,ESBTransaction vTransaction, Transaction sqlca)	throws Exception {
		
		HashMap<String, ArrayList<HashMap<String, Object>>> dataClause = getDataClause(esbRequest, vTransaction, sqlca);
		// 执行报文交易
		CompositeData result = vTransaction.getResponseCompositeData( dataClause, sqlca.conn );
		// setADDATM changes the response in place and hands back the same object it was given.
		result = setADDATM(result,vTransaction,sqlca);
		return result;
	}

	/**
	 * 获取查询条件
	 * @throws Exception 
	 */
	public HashMap<String,ArrayList<HashMap<String,Object>>> getDataClause( CompositeData esbRequest, ESBTransaction vTransaction, Transaction Sqlca ) throws Exception {
		// Keys of this map are response array names. Only ASMAIN_1360_ARRAY is ever added, and
		// only when the existence check below finds a row, so every failure path returns an empty
		// map.
		HashMap<String, ArrayList<HashMap<String, Object>>> dataClause = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		
		// Each field goes through DataConvert.toString, and the checks below treat an empty string
		// as a missing field.
		String CHANNEL_TYPE = DataConvert.toString((String) ESBInstance
				.getValue(esbRequest, "CHANNEL_TYPE"));// 渠道代码
		String AUTH_UM_USER_ID = DataConvert.toString((String) ESBInstance
				.getValue(esbRequest, "AUTH_UM_USER_ID"));// 客户经理UM号
		String OBJECT_TYPE_CODE = DataConvert.toString((String) ESBInstance
				.getValue(esbRequest, "OBJECT_TYPE"));
		String OBJECT_SERIALNO = DataConvert.toString((String) ESBInstance
				.getValue(esbRequest, "SEQ_NO"));
		// The checks run in a fixed order (channel, manager UM number, object number, then object
		// type), so a request missing several fields reports only the first one.
		try{
			if("".equals(CHANNEL_TYPE)){
				throw new InputDataException("渠道代码不能为空");
			}else if("".equals(AUTH_UM_USER_ID)){
				throw new InputDataException("客户经理UM号不能为空");
			}else if("".equals(OBJECT_SERIALNO)){
				throw new InputDataException("对象编号不能为空");
			}else if("".equals(OBJECT_TYPE_CODE)){
				throw new InputDataException("对象类型不能为空");
			}else{
				ArrayList<HashMap<String,Object>> ASMAIN_1360_ARRAY = new ArrayList<HashMap<String,Object>>();
				
				// Selects every guaranty linked to the object through guaranty_relative. Each date
				// column has every '/' stripped in SQL, so dates reach the response as strings
				// without separators.
				ASResultSet rs = Sqlca.getASResultSet(new StringBuilder("select ")
						.append("GuarantyID,GuarantyType,GuarantySubType,HouseArea,CountryArea,RightID,")
						.append("Location,OwnerCount,HouseType,OtherRightID,GuarantyArea,replace(GuarantyDate,'/','') as GuarantyDate,EvalOrgName,")
						.append("replace(Date3,'/','') as Date3,EvalNetValue,ConfirmValue,ConfirmValueBank,GuarantyRate,Attribute1,GuarantyName,Attribute5,Attribute2,PromiseBank,Attribute3,Currency,")
						.append("replace(Date5,'/','') as Date5,replace(Date6,'/','') as Date6,OpenOrg,OutAccountNo,InOrg,InBank,InAccountNo,HoldOrg,HoldBank,HoldAccountNo,ManStatus,DepositSerialNo,SignOrg,replace(Date1,'/','') as Date1,Attribute4,")
						.append("getItemAllName('AreaCode',GuarantyArea) as GuarantyAreaName," )
						.append("replace(Date2,'/','') as Date2 ")
						.append("from guaranty_info where guarantyid in (select guarantyid from guaranty_relative where objectno='").append(escapeSql(OBJECT_SERIALNO)).append("' and objecttype='").append(escapeSql(OBJECT_TYPE_CODE)).append("')").toString());
				
				while(rs.next()){

					HashMap<String, Object> ASMAIN_1360_RECORD = new HashMap<String, Object>();
					ASMAIN_1360_RECORD.put("GUARANTY_ID",DataConvert.toString(rs.getString("GuarantyID")));//担保合同编号
					ASMAIN_1360_RECORD.put("ASSURE_TYPE",DataConvert.toString(rs.getString("GuarantyType")));//担保类型
					ASMAIN_1360_RECORD.put("HOUSE_TYPE",DataConvert.toString(rs.getString("GuarantySubType")));//担保方式
					ASMAIN_1360_RECORD.put("HOUSE_AREA",DataConvert.toDouble(rs.getString("HouseArea")));//建筑面积
					ASMAIN_1360_RECORD.put("OPERATE_FIELD_SQUARE",DataConvert.toDouble(rs.getString("CountryArea")));//占地面积
					ASMAIN_1360_RECORD.put("RIGHT_ID",DataConvert.toString(rs.getString("RightID")));//权证编号
					ASMAIN_1360_RECORD.put("ADDRESS",DataConvert.toString(rs.getString("Location")));//坐落
					ASMAIN_1360_RECORD.put("OWNER_NUM",DataConvert.toInt(rs.getString("OwnerCount")));//所有权人个数
					ASMAIN_1360_RECORD.put("HOUSE_TYPE1",DataConvert.toString(rs.getString("HouseType")));//房屋类型
					ASMAIN_1360_RECORD.put("RIGHTID_NUM",DataConvert.toString(rs.getString("OtherRightID")));//他证号
					ASMAIN_1360_RECORD.put("AREA_CODE2",DataConvert.toString(rs.getString("GuarantyArea")));//所在区域
					ASMAIN_1360_RECORD.put("FINISH_DATE",DataConvert.toString(rs.getString("GuarantyDate")));//落成日期
					ASMAIN_1360_RECORD.put("COMPANY_NAME",DataConvert.toString(rs.getString("EvalOrgName")));//评估机构名称
					ASMAIN_1360_RECORD.put("DATE_TIME1",DataConvert.toString(rs.getString("Date3")));//评估日期
					ASMAIN_1360_RECORD.put("EVALNET_VALUE",DataConvert.toDouble(rs.getString("EvalNetValue")));//评估价格
					ASMAIN_1360_RECORD.put("CONFIRM_VALUE",DataConvert.toDouble(rs.getString("ConfirmValue")));//预计变现值
					ASMAIN_1360_RECORD.put("CONFIRM_VALUE_BANK",DataConvert.toDouble(rs.getString("ConfirmValueBank")));//预计变现值(银行)
					ASMAIN_1360_RECORD.put("GUARANTY_RATE",DataConvert.toDouble(rs.getString("GuarantyRate")));//抵押率
					ASMAIN_1360_RECORD.put("SOIL_USE_DEADLINE",DataConvert.toString(rs.getString("Attribute1")));//土地使用年限
					ASMAIN_1360_RECORD.put("GUARANTY_NAME",DataConvert.toString(rs.getString("GuarantyName")));//权数
					ASMAIN_1360_RECORD.put("SEQ_NO",DataConvert.toString(rs.getString("Attribute5")));//抵/质押合同编号
					ASMAIN_1360_RECORD.put("PROMISE_NAME",DataConvert.toString(rs.getString("Attribute2")));//出金客户名称
					ASMAIN_1360_RECORD.put("PROMISE_BANK",DataConvert.toString(rs.getString("PromiseBank")));//出金客户开户银行
					ASMAIN_1360_RECORD.put("ENDORSE_CLIENT_NAME",DataConvert.toString(rs.getString("Attribute3")));//贴现申请人名称
					ASMAIN_1360_RECORD.put("CCY",DataConvert.toString(rs.getString("Currency")));//币种
					ASMAIN_1360_RECORD.put("START_DATE3",DataConvert.toString(rs.getString("Date5")));//起始日期
					ASMAIN_1360_RECORD.put("END_DATE3",DataConvert.toString(rs.getString("Date6")));//到期日期
					ASMAIN_1360_RECORD.put("DRAWER_BRANCH_NAME",DataConvert.toString(rs.getString("OpenOrg")));//付款行行名
					ASMAIN_1360_RECORD.put("DRAWER_ACCT_NO",DataConvert.toString(rs.getString("OutAccountNo")));//付款人账号
					ASMAIN_1360_RECORD.put("PAYEE_CLIENT_NAME",DataConvert.toString(rs.getString("InOrg")));//收款人名称
					ASMAIN_1360_RECORD.put("PAYEE_ACCT_OPEN_BRANCH_NAME",DataConvert.toString(rs.getString("InBank")));//收款人开户行行名
					ASMAIN_1360_RECORD.put("PAYEE_ACCT_NO",DataConvert.toString(rs.getString("InAccountNo")));//收款人账号
					ASMAIN_1360_RECORD.put("LAST_HOLDER_CLIENT_NAME",DataConvert.toString(rs.getString("HoldOrg")));//最后持票人名称
					ASMAIN_1360_RECORD.put("LAST_HOLDER_BRANCH_NAME",DataConvert.toString(rs.getString("HoldBank")));//最后持票人开户行行名
					ASMAIN_1360_RECORD.put("LAST_HOLDER_ACCT_NO",DataConvert.toString(rs.getString("HoldAccountNo")));//最后持票人账号
					ASMAIN_1360_RECORD.put("REGISTER_STATUS",DataConvert.toString(rs.getString("ManStatus")));//登记状态
					ASMAIN_1360_RECORD.put("DEPOSIT_NO",DataConvert.toString(rs.getString("DepositSerialNo")));//保证金账号
					ASMAIN_1360_RECORD.put("ACCT_OPEN_BRANCH_NAME",DataConvert.toString(rs.getString("SignOrg")));//开户行名
					ASMAIN_1360_RECORD.put("DATE_TIME",DataConvert.toString(rs.getString("Date1")));//接收/签收时间
					ASMAIN_1360_RECORD.put("SAVE_DEADLINE",DataConvert.toString(rs.getString("Attribute4")));//保管期限
					ASMAIN_1360_RECORD.put("HOME_ADDRESS",DataConvert.toString(rs.getString("GuarantyAreaName")));//住所地
					ASMAIN_1360_RECORD.put("EXPIRE_DATE",DataConvert.toString(rs.getString("Date2")));//到期日期
					ASMAIN_1360_ARRAY.add(ASMAIN_1360_RECORD);
				}
				rs.close();
				
				// A second query with the same filter decides the outcome, even though the loop
				// may already have collected rows. When it finds nothing, the call is marked F
				// with code 2222 and the collected list is left out of the map.
				rs = Sqlca.getASResultSet(new StringBuilder("select 1 from guaranty_info where guarantyid in (select guarantyid from guaranty_relative where objectno='").append(escapeSql(OBJECT_SERIALNO)).append("' and objecttype='").append(escapeSql(OBJECT_TYPE_CODE)).append("')").toString());
				if (rs.next()) {
					dataClause.put("ASMAIN_1360_ARRAY", ASMAIN_1360_ARRAY);
					// Success here uses code 000000, so rows are published only together with
					// status S.
					esbTransactionPut(vTransaction,"交易成功","S","000000");
				}else{
					esbTransactionPut(vTransaction,"交易失败，未查询到相应记录","F","2222");
				}
				rs.close();
			}
		}catch(InputDataException e){
		    // Validation failures and any other exception both end as status F with code 1111 and
		    // the exception's message. Only the general case also prints a stack trace.
		    esbTransactionPut(vTransaction,e.getMessage(),"F","1111");
		}catch(Exception e){
		    esbTransactionPut(vTransaction,e.getMessage(),"F","1111");
			e.printStackTrace();
		}
		return dataClause;
	}

	/**
	 * For each entry of the rendered INFO_ARRAY, makes one more ESB call keyed ASMAIN_13601_ARRAY
	 * with a where clause on that entry's GUARANTY_ID. It copies the RALATION_ARRAY of the first
	 * returned entry into the original entry, so three guaranties cost three extra calls. A
	 * response without INFO_ARRAY comes back unchanged.
	 */
	public CompositeData setADDATM(CompositeData result,ESBTransaction vTransaction, Transaction sqlca) throws Exception{
		CompositeData sData;
		String serialno = "";
		String aftype = "";
		Map dataClause = new HashMap();
		Array infoArray = (Array) ESBInstance.getValue(result, "INFO_ARRAY");
		Array infoArray2 = null;
		if (infoArray != null) {
			for (int i = 0; i < infoArray.size(); i++) {
				sData = infoArray.getStruct(i);
				serialno = (String) ESBInstance.getValue(sData, "GUARANTY_ID");
				// The same map is reused for every entry; clearing it leaves only this guaranty's
				// clause in it.
				dataClause.clear();
				dataClause.put("ASMAIN_13601_ARRAY", new StringBuilder(" where GuarantyID = '").append(escapeSql(serialno)).append("'").toString());
				CompositeData addatmata = vTransaction.getResponseCompositeData(dataClause, sqlca.conn);
				infoArray2 = (Array) ESBInstance.getValue(addatmata, "INFO_ARRAY");
				// Without this reset, sData would still point at the current response entry, and a
				// lookup returning no INFO_ARRAY would copy that entry's own RALATION_ARRAY back
				// into it.
				sData = null;
				if(infoArray2 != null){
					sData = infoArray2.getStruct(0);
				}
				if(sData != null){
					infoArray.getStruct(i).addArray("RALATION_ARRAY", sData.getArray("RALATION_ARRAY"));
				}
			}
		}
		return result;
	}

	/**
	 * Writes message, status and code into the transaction's constants list. Each call overwrites
	 * the previous values, so the last call on a path decides what is reported.
	 */
	private void esbTransactionPut(ESBTransaction vTransaction,String vMsg,String returnStatus, String returnCode){
		vTransaction.constantsList.put("RET_MSG", vMsg);
		vTransaction.constantsList.put("RET_STATUS", returnStatus);
		vTransaction.constantsList.put("RET_CODE", returnCode);
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside its quoted SQL literal; for example
		// ab'c becomes ab''c. A null passes through, and StringBuilder.append would then write the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}
}
