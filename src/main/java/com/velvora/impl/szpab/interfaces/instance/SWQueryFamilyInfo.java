/*
 * Validates a family-information query, finds the customer behind an application or contract
 * serial number, and builds a where clause over Customer_Relative that the ESB transaction turns
 * into the response. execute calls getWhereData first. getWhereData records the outcome in the
 * transaction's shared constantsList through esbTransactionPut, and returns the clause under
 * ASMAIN_1310_ARRAY only when at least one relative row matches. execute then passes that map and
 * the connection to getResponseCompositeData. Request values enter SQL literals only after
 * escapeSql doubles their quotes.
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
 * 客户经理综合业务办理界面查询家庭信息
 * 
 */
public class SWQueryFamilyInfo implements IExecuteUnit {

	/**
	 * 综合业务办理界面-查询家庭信息
	 * 
	 */
	@Override
	public CompositeData execute(CompositeData inData, ESBTransaction transaction, Transaction velvoraTransaction)
			throws Exception {

		CompositeData outData = new CompositeData();
		// Must run before the response is built, because it also sets the return status, code and
		// message on the transaction.
		Map whereData = getWhereData(inData, transaction, velvoraTransaction);
		
		outData = transaction.getResponseCompositeData(whereData, velvoraTransaction.conn);

		return outData;

	}

	/**
	 * 获取入参以及查询条件
	 * 
	 */
	public Map getWhereData(CompositeData inData, ESBTransaction transaction, Transaction velvoraTransaction) throws Exception {

		Map asData = new HashMap();

		// These fields are read outside the try block, so an exception here reaches the caller
		// instead of becoming a 1111 status.
		String sChannelType = DataConvert.toString((String) ESBInstance.getValue(inData, "CHANNEL_TYPE"));
		String sCustManagerUmId = DataConvert.toString((String) ESBInstance.getValue(inData, "AUTH_UM_USER_ID"));
		String sObjectType = DataConvert.toString((String) ESBInstance.getValue(inData, "OBJECT_TYPE"));
		String sObjectNo = DataConvert.toString((String) ESBInstance.getValue(inData, "SEQ_NO"));
		String sRelativeShipType = DataConvert.toString((String) ESBInstance.getValue(inData, "RELATIVE_SHIP_TYPE"));

		// Any validation or lookup failure below leaves asData empty and sets status F with code
		// 1111. A valid request with no matching relative row gets F with code 2222.
		try {

			// 校验
			if ("".equals(sChannelType)) {
				throw new InputDataException("渠道类型不能为空");
			} else if ("".equals(sCustManagerUmId)) {
				throw new InputDataException("客户经理UM不能为空");
			} else if ("".equals(sObjectType)) {
				throw new InputDataException("对象类型不能为空");
			} else if ("".equals(sObjectNo)) {
				throw new InputDataException("对象编号不能为空");
			} else if ("".equals(sRelativeShipType)) {
				throw new InputDataException("关联关系不能为空");
			} else if (checkCodeBySql(velvoraTransaction, "select 1 from CODE_LIBRARY where CodeNo = 'RelationShip'", sRelativeShipType)) {
				throw new InputDataException("方案编码无此代码项");
			}

			String sCustomerID = "";
			String sCustomerType  = "";
			
			// 根据流水号等查询客户ID和客户类型
			String sGetCustomerIdSql = "";
			
			// Only these two object types choose a source table; any other value is rejected as
			// invalid input.
			if ("SWCreditApply".equals(sObjectType)) {
				sGetCustomerIdSql = "select CustomerID,CustomerType from business_apply where SerialNo = '"+escapeSql(sObjectNo)+"'";
			} else if ("SWContractApply".equals(sObjectType)) {
				sGetCustomerIdSql = "select CustomerID,CustomerType from business_contract where SerialNo = '"+escapeSql(sObjectNo)+"'";
			} else {
				throw new InputDataException("传入对象类型：'"+sObjectType+"'有误");
			}
			
			ASResultSet rs = velvoraTransaction.getASResultSet(sGetCustomerIdSql);
			
			// Only the first matching row is used. If none matches, ID and type stay empty strings
			// and the later query filters on an empty CustomerID.
			if(rs.next()) {
				sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
				sCustomerType = DataConvert.toString(rs.getString("CustomerType"));
			}

			rs.close();
			
			// 客户类型为05时，查询家族树的where条件还需限定对象类型和对象编号
			String sWhereClause = "";
			// For customer type 05, relatives are also limited to this object type and number;
			// other types match on the customer alone. In both cases RelationShip must be longer
			// than two characters and start with the requested type, so type 01 matches 0101 but
			// not 01 itself.
			if("05".equals(sCustomerType)) {
				sWhereClause = " where CustomerID = '"+escapeSql(sCustomerID)+"' and ObjectType = '"+escapeSql(sObjectType)+"' and " +
				"ObjectNo = '"+ escapeSql(sObjectNo) +"' " +
				"and length(RelationShip)>2 and RelationShip like '"+escapeSql(sRelativeShipType) + "%'";
			} else {
				sWhereClause = " where CustomerID = '"+escapeSql(sCustomerID)+"' and length(RelationShip)>2 and RelationShip like '"+escapeSql(sRelativeShipType) + "%'";
			}

			// 查询
			String sGetDataSql = "Select 1 from Customer_Relative "+ sWhereClause;
		
			ASResultSet rsRelative = velvoraTransaction.getASResultSet(sGetDataSql);

			if (rsRelative.next()) { // 交易成功才有asData存在
				// Only the clause text is returned, not the rows; getResponseCompositeData
				// receives it under this key.
				asData.put("ASMAIN_1310_ARRAY", sWhereClause); // 添加where查询语句

				// 封装公共变量集合
				esbTransactionPut(transaction, "交易成功", "S", "0000");
			} else {
				// 封装公共变量集合
				esbTransactionPut(transaction, "交易失败，未查询到相应记录", "F", "2222");
			}

			rsRelative.close();


		} catch (InputDataException e) { // 判断导入数据是否合理
			esbTransactionPut(transaction, "查询失败：" + e.getMessage(), "F","1111");
		} catch (Exception e) {
			e.printStackTrace();
			esbTransactionPut(transaction, "查询失败：" + e.getMessage(), "F", "1111");
		}

		return asData;

	}

	/**
	 * 公共变量集合put
	 * 
	 */
	public void esbTransactionPut(ESBTransaction transaction, String msg,String status, String code){
		
		// Stores the outcome in constantsList on the transaction passed in, where the response
		// builder can read it.
		transaction.constantsList.put("RET_STATUS", status);
		transaction.constantsList.put("RET_CODE", code);
		transaction.constantsList.put("RET_MSG", msg);
		
	}
	
	/**
	 *  公共方法——
	 *  检验字典表中字段是否属实
	 */
	private boolean checkCodeBySql(Transaction Sqlca,String prefixSql, String paramValue)
    throws Exception {

	boolean result = false;
	String sql = "";
	String values = "";

	// An empty value returns false straight away, so it is never reported as an unknown code.
	if ("".equals(paramValue)) {
	    return result;
	}
	// The caller's prefix must already contain a where clause, because this appends an and
	// condition.
	sql = prefixSql+" and ItemNo='" + escapeSql(paramValue) + "'";

	values = DataConvert.toString(Sqlca.getString(sql));

	if ("".equals(values)) {
	    result = true;
	}
    return result;
}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside one SQL string literal, e.g. O'Brien
		// becomes O''Brien; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
