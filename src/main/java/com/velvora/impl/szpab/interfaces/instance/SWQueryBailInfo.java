/*
 * Answers a bail-account query. getDataClause reads the channel, UM user, object number and object
 * type from the ESB request, and uses the object type to choose Bail_Info or Bail_Apply_Info. It
 * checks that a matching row exists, then maps every matching row into a keyed list, and
 * esbTransactionPut records the outcome status on the shared ESBTransaction. execute hands the
 * resulting map and the connection to getResponseCompositeData.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小微接口 查询保证金账户信息
 */
public class SWQueryBailInfo implements IExecuteUnit {
	/**
	 * Errors thrown inside getDataClause's try block are caught there, so a failed query still
	 * reaches getResponseCompositeData, with an empty map and the failure status already set.
	 */
	public CompositeData execute(CompositeData clientInput,ESBTransaction esbTxn,Transaction sqlca) throws Exception{
		HashMap<String, ArrayList<HashMap<String, Object>>> datalist = getDataClause(clientInput,esbTxn, sqlca);
		return esbTxn.getResponseCompositeData(datalist, sqlca.conn);
	}

	/**
	 * Returns a map whose only key, ASMAIN_1330_ARRAY, is added only when a matching row exists.
	 * Every failure path leaves the map empty and sets RET_STATUS F, with code 2222 when no record
	 * is found or 1111 for any exception, whose message becomes RET_MSG.
	 */
	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(
			CompositeData clientInput, ESBTransaction esbTxn, Transaction sqlca) throws Exception {
		ASResultSet rs;
		HashMap<String, ArrayList<HashMap<String, Object>>> result = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		HashMap<String, Object> dataMap;
		
		//获取执行查询的参数,若查询条件为空的，则抛出异常，讲异常结果返回给前端
		String CHANNEL_TYPE = DataConvert.toString((String)ESBInstance.getValue(clientInput,"CHANNEL_TYPE")); //渠道代码
		// These reads run before the try block, so an error while reading or casting a request
		// value propagates out of execute instead of becoming a 1111 status.
		String AUTH_UM_USER_ID = DataConvert.toString((String)ESBInstance.getValue(clientInput,"AUTH_UM_USER_ID")); //授权UM号
		String SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(clientInput,"SEQ_NO")); //对象编号
		String OBJECT_TYPE = DataConvert.toString((String)ESBInstance.getValue(clientInput,"OBJECT_TYPE")); //对象类型
		
		try{
			// Each empty check throws into the catch below, so only the first missing field is
			// reported; fields after it are not checked.
			if ("".equals(CHANNEL_TYPE)){
				throw new Exception("渠道代码不能为空");
			}
			if ("".equals(AUTH_UM_USER_ID)){
				throw new Exception("客户经理UM号不能为空");
			}
			if ("".equals(SEQ_NO)){
				throw new Exception("对象编号不能为空");
			}
			if ("".equals(OBJECT_TYPE)){
				throw new Exception("对象类型不能为空");
			}
			//转义单引号，防止SQL注入
			SEQ_NO = SEQ_NO.replace("'", "''");
	
			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			String sChildSql="";
			String sSql="";
			// OBJECT_TYPE is concatenated unescaped, but only the three literals tested here can
			// reach the SQL; any other value throws before a query runs.
			if ("SWPutOutApply".equals(OBJECT_TYPE)){
				// Slashes are stripped from inputdate and updatedate inside the SQL, so a
				// slash-separated date arrives as digits only.
				sSql = "select objecttype,objectno,bailaccount,bailmfcustomer,mfcustomername,bailfreezeaccount,mffreezecustomername,bailreleaseaccount,mfreleasecustomername,bailbaserate,bailcurrency,bailratio,"
						+"depositno,status,isanotherbailflag,replace(inputdate,'/','') as inputdate,inputuserid,inputorgid,replace(updatedate,'/','') as updatedate,updateuserid,updateorgid,subserialno,bankflag,bailSum,ChangeSum from Bail_Info where objectno='"+SEQ_NO+"' and objecttype='"+OBJECT_TYPE+"'";
				sChildSql = "select 1 from Bail_Info where objectno='"+SEQ_NO+"' and objecttype='"+OBJECT_TYPE+"'";
			}else if ("SWCreditApply".equals(OBJECT_TYPE) || "SWContractApply".equals(OBJECT_TYPE)){
				// Bail_Apply_Info supplies the relative and joint-guarantee relative columns that
				// the Bail_Info query does not select.
				sSql = "select objecttype,objectno,relativetype,relativeserialno,relativename,relativesubtype,relativesubserialno,relativesubname,bailaccount,bailmfcustomer,mfcustomername,bailfreezeaccount,mffreezecustomername,bailreleaseaccount,mfreleasecustomername,"
						+"bailbaserate,bailcurrency,bailratio,depositno,status,isanotherbailflag,replace(inputdate,'/','') as inputdate,inputuserid,inputorgid,replace(updatedate,'/','') as updatedate,updateuserid,updateorgid,subserialno,bankflag,BailSum,ChangeSum from Bail_Apply_Info "
						+ "where objectno='"+SEQ_NO+"' and objecttype='"+OBJECT_TYPE+"'";
				sChildSql = "select 1 from Bail_Apply_Info where objectno='"+SEQ_NO+"' and objecttype='"+OBJECT_TYPE+"'";
			}else{
				throw new Exception("不支持的对象类型");
			}
			// The select 1 probe shares sSql's where clause, so the full query runs only when at
			// least one row will come back; otherwise result stays empty and F/2222 is set.
			ASResultSet childRs = sqlca.getASResultSet(sChildSql);
			if (childRs.next()){
				rs = sqlca.getASResultSet(sSql);
				while(rs.next()){
					dataMap = new HashMap<String, Object>();
					dataMap.put("OBJECT_TYPE", DataConvert.toString(rs.getString("objecttype"))); //对象类型
					dataMap.put("SEQ_NO", DataConvert.toString(rs.getString("objectno"))); //对象编号
					// Relative columns are read only for the two apply types, because only the
					// Bail_Apply_Info query selects them.
					if ("SWCreditApply".equals(OBJECT_TYPE)	|| "SWContractApply".equals(OBJECT_TYPE)){
						dataMap.put("RELATIVE_TYPE", DataConvert.toString(rs.getString("relativetype"))); //关联类型
						dataMap.put("RELATIVE_SERIAL_NO", DataConvert.toString(rs.getString("relativeserialno"))); //关联编号
						dataMap.put("RELATIVE_NAME", DataConvert.toString(rs.getString("relativename"))); //关联名称
						dataMap.put("SUB_RELATIVE_TYPE", DataConvert.toString(rs.getString("relativesubtype"))); //联保关联类型
						dataMap.put("SUB_RELATIVE_SERIAL_NO", DataConvert.toString(rs.getString("relativesubserialno"))); //联保关联编号
						dataMap.put("SUB_RELATIVE_NAME", DataConvert.toString(rs.getString("relativesubname"))); //联保关联名称
					}else{
						// Bail_Info rows get empty strings for these six keys, so every row
						// carries the same key set whichever table was read.
						dataMap.put("RELATIVE_TYPE", ""); //关联类型
						dataMap.put("RELATIVE_SERIAL_NO", ""); //关联编号
						dataMap.put("RELATIVE_NAME", ""); //关联名称
						dataMap.put("SUB_RELATIVE_TYPE", ""); //联保关联类型
						dataMap.put("SUB_RELATIVE_SERIAL_NO", ""); //联保关联编号
						dataMap.put("SUB_RELATIVE_NAME", ""); //联保关联名称
					}
					dataMap.put("GUARANTEE_ACCT_NO", DataConvert.toString(rs.getString("bailaccount"))); //保证金账户
					dataMap.put("ACCT_NO", DataConvert.toString(rs.getString("bailmfcustomer"))); //保证金客户
					dataMap.put("GUARANTEE_ACCT_NAME", DataConvert.toString(rs.getString("mfcustomername"))); //保证金账户名称
					dataMap.put("GUARANTEE_DEDUCT_ACCT_NO", DataConvert.toString(rs.getString("bailfreezeaccount"))); //保证金冻结账户
					dataMap.put("ACCT_NAME1", DataConvert.toString(rs.getString("mffreezecustomername"))); //保证金冻结账户名称
					dataMap.put("GUARANTEE_RELEASE_ACCT_NO", DataConvert.toString(rs.getString("bailreleaseaccount"))); //保证金解冻账户
					dataMap.put("ACCT_NAME2", DataConvert.toString(rs.getString("mfreleasecustomername"))); //保证金解冻账户名称
					dataMap.put("GUARANTEE_RATE_LEVEL1", DataConvert.toString(rs.getString("bailbaserate"))); //保证金利率
					dataMap.put("CCY", DataConvert.toString(rs.getString("bailcurrency"))); //币种
					dataMap.put("GUARANTEE_RATE", DataConvert.toDouble(rs.getString("bailratio"))); //保证金比例
					dataMap.put("DEPOSIT_SERIAL_NO", DataConvert.toString(rs.getString("depositno"))); //保证金执行编号
					dataMap.put("STATUS", DataConvert.toString(rs.getString("status"))); //保证金状态
					dataMap.put("GUARANTEE_TYPE", DataConvert.toString(rs.getString("isanotherbailflag"))); //保证金处理类型
					dataMap.put("DATE_TIME", DataConvert.toString(rs.getString("inputdate"))); //登记日期
					dataMap.put("REGISTER_CLIENT_NAME", DataConvert.toString(rs.getString("inputuserid"))); //登记客户经理
					dataMap.put("ORG_NAME", DataConvert.toString(rs.getString("inputorgid"))); //登记机构名称
					dataMap.put("DATE_TIME1", DataConvert.toString(rs.getString("updatedate"))); //更新日期
					dataMap.put("CREATOR_NAME", DataConvert.toString(rs.getString("updateuserid"))); //更新客户经理
					dataMap.put("ORG_NAME1", DataConvert.toString(rs.getString("updateorgid"))); //更新机构名称
					dataMap.put("SERIAL_NO", DataConvert.toString(rs.getString("subserialno"))); //申请流水号
					dataMap.put("BUSS_TYPE", DataConvert.toString(rs.getString("bankflag"))); //银行标志
					dataMap.put("GUARANTEE_AMT", DataConvert.toDouble(rs.getString("BailSum"))); //保证金账户金额
					dataMap.put("GUARANTEE_AMT_BALANCE", DataConvert.toDouble(rs.getString("ChangeSum"))); //保证金账户余额
					//将所有数据项存入数组
					dataList.add(dataMap);
				}	
				rs.close();
				// dataList holds one map per matching row, in result-set order.
				result.put("ASMAIN_1330_ARRAY", dataList);
				
				//设置公共返回数据
				esbTransactionPut(esbTxn, "交易成功", "S", "000000");
			}else{
				//执行异常
				esbTransactionPut(esbTxn, "交易失败，未查询到相应记录", "F", "2222");
			}
			childRs.close();
		}catch(Exception e){
			//设置返回异常信息
			esbTransactionPut(esbTxn, e.getMessage(), "F", "1111");
		}
		
		return result;
	}
	
    //设置公共返回数据
	public void esbTransactionPut(ESBTransaction esbTxn,String sRsMg,String sRsflg,String sRscode){
		//设置返回异常信息
		esbTxn.constantsList.put("RET_MSG", sRsMg);
		// All three status entries are overwritten on each call, so when several calls happen in
		// one request, the last one decides the reported outcome.
		esbTxn.constantsList.put("RET_STATUS", sRsflg);
		esbTxn.constantsList.put("RET_CODE", sRscode);
	}
}
