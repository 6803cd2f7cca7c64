/*
 * Validates a query for the applicants linked to an object and hands a WHERE fragment to the ESB
 * layer, which builds the response from it. getWhereData checks the required fields, checks the
 * optional relation code against code_library through changeCodeTrance, and then runs a probe
 * query. Only when a row exists does it put the fragment into the returned map under
 * ASMAIN_1300_ARRAY. Outcomes go into esbTransaction.constantsList through esbTransactionPut, and
 * nothing is written to the database.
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

public class SWQueryApplicantInfo implements  IExecuteUnit{

	public CompositeData execute(CompositeData requestData,
			ESBTransaction esbTransaction, Transaction transaction)
			throws Exception {
		
		CompositeData result = new CompositeData();
		Map whereData = getWhereData(requestData, esbTransaction, transaction);
		// After any failure the map is empty, so the response is built without a query fragment.
		result = esbTransaction.getResponseCompositeData(whereData,transaction.conn);
		return result;
	}
	
	public Map getWhereData(CompositeData compositeData,
			ESBTransaction esbTransaction, Transaction transaction)
			throws Exception {
		Map map = new HashMap();
		//字段定义，按照接口给出的字段名称进行取值
		String channelType = DataConvert.toString((String)ESBInstance.getValue(compositeData, "CHANNEL_CODE"));
		String userName = DataConvert.toString((String)ESBInstance.getValue(compositeData, "CUST_MANAGER_UM_NO"));
		String objectType = DataConvert.toString((String)ESBInstance.getValue(compositeData, "OBJECT_TYPE"));
		String objectNo = DataConvert.toString((String)ESBInstance.getValue(compositeData, "SEQ_NO"));
		// RELATE_RELATION is optional; when it is empty, every applicant type except 010, 040 and
		// 050 matches.
		String applicantType = DataConvert.toString((String)ESBInstance.getValue(compositeData, "RELATE_RELATION"));

		try{
			//非空校验,判断业务参数不能为空
			if ("".equals(channelType))
				throw new InputDataException("渠道类型不能为空");
			if ("".equals(userName))
				throw new InputDataException("客户经理UM不能为空");
			if ("".equals(objectType))
				throw new InputDataException("对象类型不能为空");
			if ("".equals(objectNo))
				throw new InputDataException("对象编号不能为空");
			//代码值校验,判断接口传入的代码值是否在字典项中存在
			boolean eapplicantTypeFlag = changeCodeTrance(transaction,"ApplicantType", applicantType);
			// changeCodeTrance returns true when the code is not in use, so true means the request
			// is rejected.
			if (eapplicantTypeFlag)
				throw new InputDataException("关联关系无此代码项");
			//编写查询语句
			String sWhereBlock = " and bap.ObjectType = '"+escapeSql(objectType)+"' and bap.ObjectNo = '"+escapeSql(objectNo)+"' and bap.Status = '1' and bap.ApplicantType not in ('010','040','050') ";
			if(!"".equals(applicantType))
				sWhereBlock +="and bap.ApplicantType = '"+escapeSql(applicantType)+"'";
			ASResultSet rs1 = transaction.getASResultSet("Select 1 from business_applicant bap where 1 = 1"+sWhereBlock);
			if(rs1.next()){
				//将查询语句传入返回的map
				map.put("ASMAIN_1300_ARRAY", sWhereBlock);
				// 交易成功，用于反馈处理
				esbTransactionPut(esbTransaction, "交易成功", "S", "0000");
			}else{
				esbTransactionPut(esbTransaction, "交易失败，未查询到相应记录", "F", "2222");
			}
			rs1.close();
			}catch (InputDataException ide) {
			// Failures prefix the message and return an empty map; no rollback is done because
			// only reads take place.
			esbTransactionPut(esbTransaction, "查询失败：" + ide.getMessage(), "F", "1111");
		} catch (Exception e) {
			e.printStackTrace();
			esbTransactionPut(esbTransaction, "查询失败：" + e.getMessage(), "F", "1111");
		}
		return map;
	}

	/**
	 *	反馈处理
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String retMessage, String retStatus, String retCode)
	{
		esbTransaction.constantsList.put("RET_STATUS", retStatus);
		esbTransaction.constantsList.put("RET_CODE", retCode);
		esbTransaction.constantsList.put("RET_MSG", retMessage);
	}

	/**
	* 通过 代码项+代码值查找校验代码值是否存在
	* @param transaction
	* @param codeNo 代码项
	* @param itemNo 代码值
	* @return 代码值不存在时返回true
	*/
	private boolean changeCodeTrance(Transaction transaction,String codeNo ,String itemNo) throws Exception {
		boolean flag = false;
		//关联关系没有传值，直接跳过
		if("".equals(itemNo)){
			// An empty code skips the lookup and counts as valid.
			flag = false;
			return flag;
		}
		String selectSEL = "select 1 from code_library where codeno = '"+escapeSql(codeNo)+"' and ItemNo = '"+escapeSql(itemNo)+"' and isinuse = '1'";
		String sValue = DataConvert.toString(transaction.getString(selectSEL));
		// An empty lookup result means no active row exists, so for example ApplicantType with an
		// unknown item yields true.
		if("".equals(sValue)){
			flag = true;
		}
		return flag;
	}
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
