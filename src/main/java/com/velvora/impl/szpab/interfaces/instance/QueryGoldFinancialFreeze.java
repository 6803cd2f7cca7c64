/*
 * Answers a query for the gold and financial-asset pledge records of one contract. execute hands
 * the request to dealDataQueryRequest, which runs businessControlManager; if that throws, it rolls
 * back the connection, records a failure status and returns null data. businessControlManager
 * checks the three identifying fields and counts the rows that join guaranty_gold_apply to
 * guaranty_info. It then wraps the query in a row-number window chosen by the paging flag and maps
 * each row into the ASMAIN_0910_ARRAY list. The paging values are instance fields that are
 * overwritten at the start of each businessControlManager call and read later in the same call.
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

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 查询黄金、金融资产冻结
 *
 */

public class QueryGoldFinancialFreeze implements IExecuteUnit{

	/**
	 * Page number taken from QUERY_KEY; it is the base from which the row window is computed and
	 * is echoed back as QUERY_KEY.
	 */
	private int sPage = 0;
	/**
	 * Page size from PER_PAGE_NUM; it becomes 10 whenever the request value converts to 0.
	 */
	private int sCount = 0;
	/**
	 * Paging direction from PGUP_OR_PGDN: 0 is the first page, 1 the previous page, 2 the next
	 * page and 4 the same page; any other value is treated as the first page.
	 */
	private String sFlag = "";

	@Override
	public CompositeData execute(CompositeData comData,
			ESBTransaction transaction, Transaction sqlca) throws Exception {
		HashMap<String, ArrayList<HashMap<String, Object>>> aResData = dealDataQueryRequest(comData, transaction, sqlca);
		return transaction.getResponseCompositeData(aResData, sqlca.conn);
	}
	
	public HashMap<String, ArrayList<HashMap<String, Object>>> dealDataQueryRequest(CompositeData requestCD, ESBTransaction transaction,Transaction sqlca) throws Exception{  

		//定义最开始的返回结果
		HashMap<String, ArrayList<HashMap<String, Object>>> aResData = null;

		try {
			// 处理业务
			aResData = businessControlManager(requestCD, transaction, sqlca);

		} catch (Exception e) {
			// The rollback comes before the status is recorded, so no partial database work
			// survives a failed query.
			sqlca.conn.rollback();
			// The exception text becomes RET_MSG with status F and code 1111, and the null
			// aResData is then passed to getResponseCompositeData by execute.
			esbTransactionPut(transaction, e.getMessage(), "F", "1111");
			e.printStackTrace();
		}
		return aResData;
	}

	public HashMap<String, ArrayList<HashMap<String, Object>>> businessControlManager(CompositeData requestCD, ESBTransaction transaction,Transaction sqlca) throws Exception{   

		String global_type = DataConvert.toString((String)ESBInstance.getValue(requestCD, "GLOBAL_TYPE"));//证件类型
		String global_id = DataConvert.toString((String)ESBInstance.getValue(requestCD, "GLOBAL_ID"));//证件号码
		String contract_no = DataConvert.toString((String)ESBInstance.getValue(requestCD, "CONTRACT_NO"));//合同流水号
		
		sPage = DataConvert.toInt((String)ESBInstance.getValue(requestCD, "QUERY_KEY"));
		sCount = DataConvert.toInt((String)ESBInstance.getValue(requestCD, "PER_PAGE_NUM"));
		if (sCount == 0) sCount=10;
		sFlag = DataConvert.toString((String)ESBInstance.getValue(requestCD, "PGUP_OR_PGDN"));
		
		// Only the first empty field in the order type, number, contract is reported, and the
		// exception is caught in dealDataQueryRequest.
		if("".equals(DataConvert.toString(global_type))){
			throw new Exception("证件类型不能为空");
		} else if("".equals(DataConvert.toString(global_id))){
			throw new Exception("证件号码不能为空");
		} else if("".equals(DataConvert.toString(contract_no))){
			throw new Exception("合同流水号不能为空");
		}
		
		HashMap<String, ArrayList<HashMap<String, Object>>> resData = new HashMap<String, ArrayList<HashMap<String, Object>>>();//整个返回结果
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		// row_number ordered by guarantyid numbers the matches 1..n as rc, which the paging
		// windows below filter on; the contract number is escaped before concatenation.
		String sql = "select row_number() over(order by gga.guarantyid) rc,gga.contractserialno, gga.guarantyid, gga.guarantytype, gga.rightid, gga.acctno, gga.status, gga.inputdate, "+
			"gga.begindate, gga.finishdate, gga.changesum, gga.beforechangesum, gga.afterchangesum, gga.beforeresumesum, gga.afterresumesum, "+
			"gi.date1,gi.confirmvalue,gi.Attribute2,gi.Businesskind, gga.BuildBankId from guaranty_gold_apply gga,guaranty_info gi where gga.guarantyid=gi.guarantyid "+
			"and gga.contractserialno='"+StringEscapeUtils.escapeSql(contract_no)+"'";
		// The total is counted on the unpaged query and returned as TOTAL_NUM; when it is "0" the
		// unwrapped query runs as is and yields no rows.
		String total = sqlca.getString("select count(*) from ("+sql+")");
		if(!"0".equals(total)){
			if("0".equals(sFlag)){
				sql = " ("+sql+"  order by gga.guarantyid) where rc<="+sCount;
			}else if("1".equals(sFlag)){
				// Previous page with sPage=3 and sCount=10 selects rc 11 to 20; a page number
				// below 2 throws instead.
				if(sPage-2<0){
					throw new Exception("没有前一页");
				}
				sql = " ("+sql+" order by gga.guarantyid)  where rc between "+((sPage-2)*sCount+1)+" and "+((sPage-1)*sCount);
			}else if("2".equals(sFlag)){
				// Next page with sPage=3 and sCount=10 selects rc 31 to 40.
				sql = " ("+sql+" order by gga.guarantyid)  where rc between "+(sPage*sCount+1)+" and "+((sPage+1)*sCount);
			}else if("4".equals(sFlag)){
				// Same page with sPage=3 and sCount=10 selects rc 21 to 30.
				sql = " ("+sql+" order by gga.guarantyid)  where rc between "+((sPage-1)*sCount+1)+" and "+(sPage*sCount);
			}else {
				sql = " ("+sql+" order by gga.guarantyid)  where rc<="+sCount;
			}
			// The outer select is needed because the rc alias can only be filtered from outside
			// the query that defines it.
			sql = "select * from"+sql;
		}
		ASResultSet rs = sqlca.getASResultSet(sql);
		while(rs.next()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("CONTRACT_NO", DataConvert.toString(rs.getString("contractserialno")));//合同流水号
			map.put("PLEDGE_NO", DataConvert.toString(rs.getString("guarantyid")));//担保品编号
			map.put("PLEDGE_TYPE", DataConvert.toString(rs.getString("guarantytype")));//担保品类型
			map.put("RIGHT_ID", DataConvert.toString(rs.getString("rightid")));//权证编号
			map.put("ACCT_NO", DataConvert.toString(rs.getString("acctno")));//账户号码
			map.put("STATUS", DataConvert.toString(rs.getString("status")));//担保品状态
			map.put("DATE", DataConvert.toString(rs.getString("inputdate")));//操作日期
			map.put("EFFECT_DATE", DataConvert.toString(rs.getString("begindate")));//凭证登记起期
			map.put("EXPIRE_DATE", DataConvert.toString(rs.getString("finishdate")));//凭证登记止期
			// Amount columns are read with getDouble and stored as numbers, while every other
			// field is a converted string.
			map.put("CHANGE_AMT", rs.getDouble("changesum"));//操作金额/份数
			map.put("PLEDGEE_AMT", rs.getDouble("confirmvalue"));//凭证金额/份数
			map.put("OPEN_DATE", DataConvert.toString(rs.getString("date1")));//开户日期
			map.put("BEFORE_VALID_CONTRACT_AMT", rs.getDouble("beforechangesum"));//操作前有效合同金额
			map.put("AFTER_VALID_CONTRACT_AMT", rs.getDouble("afterchangesum"));//操作后有效合同金额
			map.put("BEFORE_INVALID_CONTRACT_AMT", rs.getDouble("beforeresumesum"));//操作前无效合同金额
			map.put("AFTER_INVALID_CONTRACT_AMT", rs.getDouble("afterresumesum"));//操作后无效合同金额
			map.put("BUSS_TYPE_NO", DataConvert.toString(rs.getString("Businesskind")));//业务品种
			map.put("ACCT_OPEN_BRANCH_ID", DataConvert.toString(rs.getString("BuildBankId")));//开户机构
			list.add(map);
		}
		rs.close();
		
		resData.put("ASMAIN_0910_ARRAY", list);
		
		// Paging values and the total are echoed only when rows were found; an empty page is still
		// reported as success, but with a different message.
		if(list.size()>0){
			transaction.constantsList.put("QUERY_KEY",String.valueOf(sPage));
			transaction.constantsList.put("PER_PAGE_NUM",String.valueOf(sCount));
			transaction.constantsList.put("TOTAL_NUM",total);
			esbTransactionPut(transaction, "交易成功", "S", "0000");
		}else{
			esbTransactionPut(transaction, "无质押记录", "S", "0000");
		}		

		return resData;
	}
	
	public void esbTransactionPut(ESBTransaction transaction, String message, String status, String retCode) {
		//放数据进入esbTransaction，返回必要信息
		transaction.constantsList.put("RET_STATUS", status);
		transaction.constantsList.put("RET_CODE", retCode);
		transaction.constantsList.put("RET_MSG", message);
	}
}
