/*
 * Answers a paged project and scheme search from an ESB request. getDataClause first rejects
 * requests that lack one of project number, name or area, or any of sales manager, channel and
 * work number. It then resolves the sales manager's linked organization and builds a filtered
 * Project_Contract query, counts it, and wraps it in a rownum window chosen by the page flag. Each
 * row is enriched with the manager's name, a yearly rate, available credit and in-progress counts
 * before being added to ASMAIN_1040_ARRAY. execute hands that map to
 * transaction.getResponseCompositeData, and status codes go into transaction.constantsList. The
 * input fields are overwritten on every call, so they always hold the last request handled by this
 * instance.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分页查询项目、方案信息
 */
public class QueryProjectInfo implements IExecuteUnit{
	
	//输入参数
	private String sProjectNo 	= "";// 项目编号,PROJECT_NO
	private String sProjectName = "";// 项目名称,PROJECT_NAME
	private String sProjectArea = "";// 项目地区,PROJECT_AREA
	private String sSaleManager = "";// 客户经理,SALES_PERSON_NO
	private String sInputChannel= "";// 申请渠道,CHANNEL_TYPE
	private String sCurInputUser= "";// 跨行客户经理工作号,UM_SEQ_NO
	private int    sPage 		= 0;// 第几页,QUERY_KEY
	private int    sCount 		= 0;// 每页数量,PER_PAGE_NUM
	private String sFlag        = "";// 请求页面标识,PGUP_OR_PGDN
	
	
	@Override
	public CompositeData execute(CompositeData request, ESBTransaction transaction, Transaction sqlca) throws Exception {
		return transaction.getResponseCompositeData(getDataClause(request, transaction, sqlca), sqlca.conn);
	}

	public void esbTransactionPut(ESBTransaction transaction, String msg, String status, String code) {
		transaction.constantsList.put("RET_MSG", msg);
		transaction.constantsList.put("RET_STATUS", status);
		transaction.constantsList.put("RET_CODE", code);
	}
	
	
	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(CompositeData request, ESBTransaction transaction, Transaction sqlca) throws Exception{
		HashMap<String,ArrayList<HashMap<String, Object>>>  returnData = new HashMap<String,ArrayList<HashMap<String, Object>>>();
		ArrayList<HashMap<String,Object>> tempBlock = new ArrayList<HashMap<String, Object>>();
		HashMap<String,Object> tempRecord = null;
		
		
		sProjectNo 		= DataConvert.toString((String)ESBInstance.getValue(request, "PROJECT_NO"));
		sProjectName 	= DataConvert.toString((String)ESBInstance.getValue(request, "PROJECT_NAME"));
		sProjectArea 	= DataConvert.toString((String)ESBInstance.getValue(request, "PROJECT_AREA"));
		sSaleManager 	= DataConvert.toString((String)ESBInstance.getValue(request, "SALES_PERSON_NO"));
		sInputChannel   = DataConvert.toString((String)ESBInstance.getValue(request, "CHANNEL_TYPE"));
		sCurInputUser 	= DataConvert.toString((String)ESBInstance.getValue(request, "UM_SEQ_NO"));
		// A missing or unparsable QUERY_KEY and PER_PAGE_NUM go through DataConvert.toInt; a page
		// size of 0 is replaced by 10 just below.
		sPage 			= DataConvert.toInt((String)ESBInstance.getValue(request, "QUERY_KEY"));
		sCount 			= DataConvert.toInt((String)ESBInstance.getValue(request, "PER_PAGE_NUM"));	
		sFlag           = DataConvert.toString((String)ESBInstance.getValue(request, "PGUP_OR_PGDN"));
		
		// Without this default, the page windows below would multiply by 0 and select no rows.
		if(sCount == 0){
			sCount = 10;
		}
		
		String sSql = "";
		ASResultSet rs = null;
		ResultSet rs2 = null;
		
		//对传入参数进行检查：项目编号、名称、地区至少一项，客户经理、渠道、工作号必输
		if(("".equals(sProjectNo) && "".equals(sProjectName) && "".equals(sProjectArea)) || "".equals(sSaleManager) || 
			"".equals(sInputChannel) || "".equals(sCurInputUser)){
			// On a validation failure the method returns an empty map, with status F and code 1111
			// already set.
			esbTransactionPut(transaction,"交易失败，有必输字段没有录入", "F", "1111");
			return returnData;
		}
		
		//查询对应跨行的机构信息
		sSql = "select oi.relativeorgid "
				+ "from org_info oi "
				+ "where oi.orgid=(select belongorg from sale_channel where channelcode=(select belongorg from sale_manager where serialno='"+escapeSql(sSaleManager)+"'))";
		
		// Follows a chain of lookups: sale_manager serialno to its belongorg, then sale_channel
		// channelcode to its belongorg, then org_info orgid to relativeorgid. That relativeorgid
		// filters contracts by branch_bank_orgid.
		String sOrgId=DataConvert.toString(sqlca.getString(sSql));
		String sSelect = "select * from ";
		// The inner select exposes rownum as rc so that the outer page query can filter on a row
		// number fixed before the outer WHERE is applied.
		sSql = 	"select rownum as rc,ProjectNo,InputDate,getorgname(Input_OrgID) as Input_OrgID,ProjectName,Project_Owner,Project_Area,getbusinessname(BusinessType) as BusinessType,"
					+"BusinessSum,Manager_UserID,Project_CZL,Project_FSFW,"
					+"Project_XCSJ,Project_SNDJYL,Project_SHS,Project_ZJSP,Project_SCPJ,"
					+"Project_Approve_Rate,Enter_Year,Enter_Area,Enter_YZJYQ,Enter_Sale_Sum,"
					+"Enter_SRGSFS,PROJECT_APPROVE_RATE_TYPE,IsPaymentMode"
					+" from Project_Contract "
					+"where contract_status='1' and branch_bank_orgid = '"+ escapeSql(sOrgId) +"' ";
			// Each optional filter is appended only when it is non-empty; the project name is
			// matched as a substring with LIKE.
			if(!"".equals(sProjectNo)){
			      sSql += " and ProjectNo = '" + escapeSql(sProjectNo) + "' ";
			}
			if(!"".equals(sProjectName)){
			      sSql += " and ProjectName like '%" + escapeSql(sProjectName) + "%' ";
			} 
			if(!"".equals(sProjectArea)){
			      sSql += " and Project_Area = '" + escapeSql(sProjectArea) + "' ";
			} 			
		// The count wraps the fully filtered query, so TOTAL_NUM reflects every matching contract,
		// not just one page.
		String sql_count = "select count(*) from ("+sSql+")";
		String sAmount = sqlca.getString(sql_count);
		if("0".equals(sAmount)){
			esbTransactionPut(transaction, "未查询到数据", "F", "1111");
			// No rows returns null rather than the empty map used for validation failures.
			return null;
		}
		
		
		//按翻页标识拼接分页查询
		String sPageSql;
		// Flag 0, and any flag not handled below, returns only the first sCount rows.
		if("0".equals(sFlag)){
			sPageSql = sSelect + " (" + sSql + ") where rc<=" + sCount;
		}else if("1".equals(sFlag)){
			//检查上一页
			if(sPage - 2 < 0){ throw new Exception("没有前一页"); }
			// Flag 1 moves to the previous page. For example, sPage=3 and sCount=10 limit the
			// inner query to rownum<=20 and keep rc>=11, which is rows 11 to 20. If sPage is below
			// 2, an exception is thrown before this point.
			sPageSql = sSelect + " (" + sSql + "  and rownum <=  " + (sPage-1)*sCount + ")  where rc >= " + ((sPage-2)*sCount+1);
		}else if("2".equals(sFlag)){
			// Flag 2 moves to the next page. For example, sPage=3 and sCount=10 give rownum<=40
			// and rc>=31, which is rows 31 to 40.
			sPageSql = sSelect + " (" + sSql + " and rownum <= " + (sPage+1)*sCount + ")  where rc >= " + (sPage*sCount+1);
		}else if("4".equals(sFlag)){
			// Flag 4 returns page sPage itself. For example, sPage=3 and sCount=10 give rownum<=30
			// and rc>=21, which is rows 21 to 30.
			sPageSql = sSelect + " (" + sSql + " and rownum <= " + sPage*sCount + ")  where rc >= " + ((sPage-1)*sCount+1);
		}else{
			sPageSql = sSelect + " (" + sSql + ")  where rc<=" + sCount;
		}
		//ESB返回
		transaction.constantsList.put("QUERY_KEY", String.valueOf(sPage));
		// QUERY_KEY echoes the page number as received, even when flag 1 or 2 actually returned a
		// neighbouring page.
		transaction.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
		transaction.constantsList.put("TOTAL_NUM", sAmount);
		//按项目+风险敞口的金额需要用Prepared
		PreparedStatement ps = sqlca.conn.prepareStatement("SELECT SUM(BC.BUSINESSSUM) as bs "
				+ "FROM BUSINESS_CONTRACT BC "
				+ " WHERE BC.BUSINESSTYPE = '1140130' "
				+ "AND BC.PROJECTNO = ? "
				+ " AND BC.FINISHDATE IS NULL AND BC.FREEZEFLAG IN ('1', '2')");
		
		// These totals live outside the loop, so each row overwrites the values left by the
		// previous row.
		double project_risk = 0,used_risk=0,proBalance=0;
		try{
		// The page query runs inside try so that the prepared statement is closed in finally even
		// if a row fails.
		rs = sqlca.getASResultSet(sPageSql);
		while(rs.next()){
			tempRecord = new HashMap<String,Object>();
			String ManagerID = DataConvert.toString(rs.getString("Manager_UserID"));
			// Looks up the manager's display name by workid, issuing one extra query per row.
			String sSql2 = "select salername from sale_manager where workid='"+escapeSql(ManagerID)+"'";
			String AcctExecName=DataConvert.toString(sqlca.getString(sSql2));
			
			tempRecord.put("PROJECT_NO", DataConvert.toString(rs.getString("ProjectNo")));
			tempRecord.put("APPLY_TIME", DataConvert.toString(rs.getString("InputDate")));
			tempRecord.put("COMPANY_NAME", DataConvert.toString(rs.getString("Input_OrgID")));
			tempRecord.put("SCHEME_NAME",DataConvert.toString(rs.getString("ProjectName")));
			tempRecord.put("PROJECT_OWNER", DataConvert.toString(rs.getString("Project_Owner")));
			tempRecord.put("PROJECT_AREA", DataConvert.toString(rs.getString("Project_Area")));
			tempRecord.put("PRODUCT_TYPE_NAME", DataConvert.toString(rs.getString("BusinessType")));
			tempRecord.put("BUSINESS_SUM", DataConvert.toString(rs.getString("BusinessSum")));
			tempRecord.put("ACCT_EXEC_NAME", AcctExecName);
			tempRecord.put("CUST_MANAGER_UM_NO", DataConvert.toString(rs.getString("Manager_UserID")));
			tempRecord.put("PROJECT_CZL", DataConvert.toString(rs.getString("Project_CZL")));
			tempRecord.put("PROJECT_FSFW", DataConvert.toString(rs.getString("Project_FSFW")));
			tempRecord.put("TERM1", DataConvert.toString(rs.getString("Project_XCSJ")));
			tempRecord.put("TRANS_NUM", DataConvert.toString(rs.getString("Project_SNDJYL")));
			tempRecord.put("TRADER_NUM", DataConvert.toString(rs.getString("Project_SHS")));
			tempRecord.put("PRICE_LEVEL", DataConvert.toString(rs.getString("Project_ZJSP")));
			tempRecord.put("GRADE", DataConvert.toString(rs.getString("Project_SCPJ")));
			// Converts the stored approval rate to a yearly figure according to its rate type,
			// then stores it as a string.
			tempRecord.put("INT_RATE", DataConvert.toString(Double.valueOf(changeToYearRate(
					DataConvert.toDouble(rs.getString("Project_Approve_Rate")),
					DataConvert.toString(rs.getString("PROJECT_APPROVE_RATE_TYPE"))))));
			
			tempRecord.put("TERM", DataConvert.toString(rs.getString("Enter_Year")));
			tempRecord.put("BUSINESS_RANGE", DataConvert.toString(rs.getString("Enter_Area")));
			tempRecord.put("MON_RENTAL", DataConvert.toString(rs.getString("Enter_YZJYQ")));
			tempRecord.put("ANNUAL_INCOME", DataConvert.toString(rs.getString("Enter_Sale_Sum")));
			tempRecord.put("CAL_MODE", DataConvert.toString(rs.getString("Enter_SRGSFS")));
			tempRecord.put("PAY_MODE", DataConvert.toString(rs.getString("IsPaymentMode")));
			
			// Available credit is BusinessSum minus the sum over unfinished contracts of type
			// 1140130 with freeze flag 1 or 2. For example, 1,000,000 minus 300,000 gives 700,000,
			// stored as a Double rather than a string.
			project_risk = DataConvert.toDouble(rs.getString("BusinessSum"));
			ps.setString(1, DataConvert.toString(rs.getString("ProjectNo")));
			// The same prepared statement is re-executed for each row, with only the project
			// number parameter changing.
			rs2 = ps.executeQuery();
			if(rs2.next()){
				used_risk = DataConvert.toDouble(rs2.getString("bs"));
			}
			rs2.close();
			tempRecord.put("AVAIL_CREDIT_AMT", project_risk-used_risk);
			
			//获取在途项目数和项目金额
			ASResultSet tempRS = sqlca.getASResultSet("select count(serialno) as aaa,"
					+"sum(businesssum) as bbb from project_list_info where projectno='"+escapeSql(DataConvert.toString(rs.getString("ProjectNo")))+"' and status='1'");
			if(tempRS.next()){
				tempRecord.put("COUNTS", DataConvert.toString(tempRS.getString("aaa")));
				tempRecord.put("CREDIT_AMT", DataConvert.toString(tempRS.getString("bbb")));
			}
			tempRS.close();
			
			tempBlock.add(tempRecord);
		}
		rs.close();
		}finally{
			// Closes the prepared statement whether the loop finishes or throws.
			ps.close();
		}
		
		returnData.put("ASMAIN_1040_ARRAY", tempBlock);

		// Success is reported only after every row has been built.
		esbTransactionPut(transaction, "交易成功", "S", "0000");

		return returnData;
	}
	
	/**
	 * 将不同还款方式下利息率转换为年利率
	 */
	private double changeToYearRate(double rate,String type){
		double rl = 0;
		// Type 03 treats the rate as parts per ten thousand per day over a 360-day year, giving a
		// percent. For example, 2 becomes 2*360/10000*100 = 7.2.
		if("03".equals(type)){//按天 360天
			rl = rate*360/10000*100;
		}else if("02".equals(type)){//按月
			// Type 02 treats the rate as parts per thousand per month, giving a percent. For
			// example, 5 becomes 5*12/1000*100 = 6.
			rl = rate*12/1000*100;
		}else{//其他按年
			// Any other type, including null, is already yearly and is returned unchanged.
			rl = rate;
		}
		return rl;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubling each single quote keeps the value inside its quoted SQL literal, so O'Neil
		// becomes O''Neil; null is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
