/*
 * Answers a service request for a credit-report summary. getWhereClause checks nine request fields
 * and has CCFTools fetch a report. It then finds the matching report with the largest refid and
 * totals overdue statuses, credit limits, balances, recent queries and overdue accounts from its
 * tables. Results and the RET_MSG, RET_STATUS and RET_CODE status fields are written into
 * esbTran.constantsList rather than returned. The steps must run in order, because getYDZYCCFInfo
 * reads the REF_ID, QUERY_ID and reporttime entries that getYDZYCCFRef puts into the same map.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.CCFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取人行征信报告，并汇总逾期次数、授信额度、已用额度、查询次数及有逾期的账户数
 */
public class QueryYDZYCCF implements IExecuteUnit {

    /**
     * getWhereClause returns null on every path, so the response content comes only from the
     * values it leaves in esbTran.constantsList.
     */
    @Override
    public CompositeData execute(CompositeData request, ESBTransaction esbTran, Transaction transaction) throws Exception {
        return esbTran.getResponseCompositeData(getWhereClause(request, esbTran, transaction),transaction.conn);
    }
    
    /**
	 * 存放成功及失败报文头信息
	 * @param esbTran
	 * @param msg,returnStatus, resultCode
	 * @return void
	 */
	public void esbTransactionPut(ESBTransaction esbTran, String msg,String returnStatus, String resultCode){
		// Each exit path of getWhereClause calls this exactly once, so these three keys carry the
		// outcome: F with 9999 or 1111 on failure, S with 0000 on success.
		esbTran.constantsList.put("RET_MSG",msg);
		esbTran.constantsList.put("RET_STATUS",returnStatus);
		esbTran.constantsList.put("RET_CODE",resultCode);
	}
	
	/**
	 * 调用征信服务，获取人行征信报告
	 * @param transaction
	 * @param globalType
	 * @param globalId
	 * @param clientName
	 * @param belongOrg
	 * @param custManagerNo
	 * @param channelCode
	 * @param operatorCode
	 * @param belongSysCode
	 * @return 获取结果，"F" 表示失败
	 * @throws Exception
	 */
	public String getCCFInfo(Transaction transaction,
			String globalType,
			String globalId,
			String clientName,
			String belongOrg,
			String custManagerNo,
			String channelCode,
			String operatorCode,
			String belongSysCode) throws Exception{
		CCFTools tools = new CCFTools(transaction);
		// Passes false as the ninth argument and belongSysCode last; the returned String is handed
		// straight back, and getWhereClause treats "F" as failure.
		return tools.getCCFInfo(transaction, globalType, globalId, clientName, belongOrg, custManagerNo, channelCode, operatorCode, false, belongSysCode);
	}
	
	/**
	 * 获取人行征信的报告编号、查询编号、旧客户号、业务条线及报告时间
	 * @param transaction
	 * @param globalType
	 * @param globalId
	 * @param clientName
	 * @param YDZYCCFInfo
	 * @return 查询编号为空时返回 true
	 * @throws Exception 
	 */
	public boolean getYDZYCCFRef(Transaction transaction,String globalType,String globalId,String clientName,Map<String, String> YDZYCCFInfo) throws Exception{
		// All four start empty, so they keep that value when the join below returns no row.
		String partyNo = "";//旧客户号
		String conditionNo = "";//查询编号
		String sourceTargetCd = "";//业务条线
		String reportTime = "";//报告时间，用来统计最近半年的查询次数
		// Takes the largest refid, compared as a number, among reports whose name, ID type and ID
		// number all match; the three inputs are quote-escaped before being spliced in.
		String refId = transaction.getString("select max(to_number(refid)) as refid from ccf_ccfreport t where  queryedname='"+escapeSql(clientName)+"' and queryedidtype = '"+escapeSql(globalType)+"' and queryedidno ='"+escapeSql(globalId)+"'");
		// Log rows are linked to the report by CONSUMER_SEQ_NO, which is "CCF" followed by the
		// refid.
		ASResultSet rsYD = transaction.getASResultSet("select r.refid,ccf.conditionno as conditionno,ccf.partyno as partyno,ccf.sourcetargetcd as sourcetargetcd,r.reporttime as reporttime from ccf_transaction_log ccf, ccf_ccfreport r where ccf.CONSUMER_SEQ_NO='CCF" + refId + "'" +" and r.refid = '" + refId+"'");
		// If several rows match, the last one read overwrites the earlier values.
		while (rsYD.next()) {
			conditionNo = rsYD.getString("conditionno");
			partyNo = rsYD.getString("partyno");
			sourceTargetCd = rsYD.getString("sourcetargetcd");
			reportTime = rsYD.getString("reporttime");
		}
		if(rsYD != null) rsYD.close();
		YDZYCCFInfo.put("REF_ID", DataConvert.toString(refId));
		YDZYCCFInfo.put("QUERY_ID", DataConvert.toString(conditionNo));
		YDZYCCFInfo.put("CLIENT_NUM", DataConvert.toString(partyNo));
		YDZYCCFInfo.put("DATA_SOURCE_TARGET", DataConvert.toString(sourceTargetCd));
		YDZYCCFInfo.put("reporttime", DataConvert.toString(reportTime));
		// An empty query number means no log row was joined; returning true makes getWhereClause
		// stop with 报告编号空白.
		if("".equals(DataConvert.toString(conditionNo)))
			return true;
		else return false;
	}
	
	
	/**
	 * 获得总逾期次数（信用卡24期还款状态中为1~8的次数）、授信额度、已用额度（信用卡账户余额）、最近6个月被查询的次数，
	 * 以及还款状态前12期中有逾期的账户数
	 * @param transaction
	 * @param globalType
	 * @param globalId
	 * @param clientName
	 * @param map
	 * @return 
	 * @throws Exception
	 */
	public Map<String,String> getYDZYCCFInfo(Transaction transaction,String globalType,String globalId,String clientName,Map<String, String> map) throws Exception{
		//取出上一步写入的报告信息
		String refId = map.get("REF_ID");
		String queryId = map.get("QUERY_ID");
		String clientNum = map.get("CLIENT_NUM");
		String dataSourceTarget = map.get("DATA_SOURCE_TARGET");
		// reporttime must hold at least ten characters in yyyy/mm/dd form, since the query count
		// below takes substring(0,10) and throws StringIndexOutOfBoundsException when it is
		// shorter; queries from the report month minus six months onward are counted, so a report
		// in month 8 counts queries dated from month 2 of that year.
		String reportTime = map.get("reporttime");
		
		int totalTimes = 0;//总逾期次数
		// Each row has 26 columns: indices 0 to 23 are the 24 monthly repayment statuses, 24 is
		// the settlement date reformatted to yyyy/mm/dd and 25 is the highest used amount.
		String[][] viewsMonth = transaction.getStringMatrix
				("select " +
						"ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT," +
						"NINE,TEN,ELEVEN,TWELVE,THIRTEEN,FOURTEEN,FIFTEEN,SIXTEEN," +
						"SEVENTEEN,EIGHTEEN,NINETEEN,TWENTY,TWENTY_ONE,TWENTY_TWO,TWENTY_THREE,TWENTY_FOUR," +
						"to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE" +
						",b.Used_Highest_Amount " +
						"from ccf_payingstateoflatest24mon a," +
						"ccf_pbc_bank_repay_info b " +
						"where a.refid=b.refid and a.snumber=b.ref_id and a.refid='"
						+refId+"' and a.objecttype='ccPaying'"
						);
		int loop,loop2;
		// Every overdue month in every credit card row is counted, so a single row can add up to
		// 24.
		for(loop=0;loop<viewsMonth.length;loop++){
        	if(viewsMonth[loop][24]!=null && !"".equals(viewsMonth[loop][24])){
        		// A converted date is exactly ten characters long; rows whose settlement date has
        		// any other length are skipped.
        		if(((viewsMonth[loop][24].length())==10)){	
        			for(loop2=0;loop2<viewsMonth[loop].length-1;loop2++){
        				// The loop bound stops before the last column, and this test also keeps
        				// the settlement date at index 24 out of the count.
        				if(loop2<24){
        					// indexOf > 0 counts a status found after the leading comma: "3" is at
        					// index 5 and counts, while "N" gives -1 and an empty status gives 0,
        					// so neither counts.
        					if(",1,2,3,4,5,6,7,8".indexOf(viewsMonth[loop][loop2]) > 0) totalTimes++;
        				}
        			}
        		}
        	}
        }
        
		//授信额度
		String credLimitAmount = transaction.getString("select sum(ai.credit_limit_amount) from ccf_pbc_credit_detail cd," +
				"ccf_pbc_bank_awardcredit_info ai where cd.refid=ai.refid and cd.seq_no=ai.ref_id and cd.refid='" +refId+ "' and cd.credit_detail_type_cd='2'");
		//已用额度(信用卡账户余额)
		String credLimitBalance = transaction.getString(" select sum(bri.scheduled_payment_amount) as scheduled_payment_amount from ccf_pbc_bank_repay_info bri," +
				" ccf_pbc_credit_detail cd where cd.refid=bri.refid and cd.seq_no=bri.ref_id and cd.credit_detail_type_cd='2' "+
				"and cd.refid='" + refId+"'");
		
		//====查询次数
		String queryTimes = transaction.getString(
					"SELECT sum(case when "+
					"to_date(to_char(add_months(to_date('" + reportTime.substring(0,10)+"','yyyy/mm/dd'), -6),'yyyy/mm'),'yyyy/mm') <=to_date(substr(QueryDate,0,7),'yyyy/mm') then 1 else 0 end)" + 
					" as paloanquery from CCF_QUERYRECORD where refid = '" + refId + "'"
					+" and QueryPerson not like '%前海大数金融%'"
					);
		
		// accNum is a double, so ACC_NUM is written in decimal form such as "2.0".
		double accNum = 0.0;//还款状态前12期中有逾期的账户数
		// Same query as viewsMonth, read again for the per-account count.
		String[][] view = transaction.getStringMatrix
				("select " +
						"ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT," +
						"NINE,TEN,ELEVEN,TWELVE,THIRTEEN,FOURTEEN,FIFTEEN,SIXTEEN," +
						"SEVENTEEN,EIGHTEEN,NINETEEN,TWENTY,TWENTY_ONE,TWENTY_TWO,TWENTY_THREE,TWENTY_FOUR," +
						"to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE" +
						",b.Used_Highest_Amount " +
						"from ccf_payingstateoflatest24mon a," +
						"ccf_pbc_bank_repay_info b " +
						"where a.refid=b.refid and a.snumber=b.ref_id and a.refid='"
						+refId+"' and a.objecttype='ccPaying'"
						);
		
        for(loop=0;loop<view.length;loop++){
        	if(view[loop][24]!=null && !"".equals(view[loop][24])){
        		if(((view[loop][24].length())==10)){	//校验结算时间是否为日期型，防止返回“--”
        			for(loop2=0;loop2<view[loop].length-1;loop2++){
        				// Only the first 12 statuses, indices 0 to 11, are examined here.
        				if((loop2)<12){
        					// Status 1 is not in this list, unlike the overdue total; the break
        					// lets each account add at most one, e.g. statuses 1, 2 and 5 within
        					// the first 12 months add 1.
        					if(",2,3,4,5,6,7,8".indexOf(view[loop][loop2]) > 0){
        	            		accNum += 1.0;
        						break;
        					}
        				}	
        			}
        		}
        	}
        }
				
		// Results are added to the map passed in, which getWhereClause then copies into
		// constantsList.
		map.put("TOTAL_TIMES", String.valueOf(totalTimes));
		// The two sums and the query count are stored as the raw strings returned by
		// transaction.getString.
		map.put("CREDIT_LIMIT_AMOUNT", credLimitAmount);
		map.put("CREDIT_LIMIT_AMOUNT_BALANCE", credLimitBalance);
		map.put("QUERY_TIMES", queryTimes);
		map.put("ACC_NUM", String.valueOf(accNum));
		return map;
	}
	
	/**
	 * 对有可能在转义中为空的字段进行校验
	 * @param channelCode
	 * @param operatorCode
	 * @param custManagerNo
	 * @param globalType
	 * @param globalId
	 * @param clientName
	 * @param birthDate
	 * @param sex
	 * @param barcode
	 * @return
	 */
	public boolean check(String channelCode,
			String operatorCode,
			String custManagerNo,
			String globalType,
			String globalId,
			String clientName,
			String birthDate,
			String sex,
			String barcode){
		// Each of the nine fields must be non-null and non-empty, and the first one that fails
		// returns false; "".equals is tested first, and it does not throw on null.
		if(!"".equals(channelCode) && channelCode != null){
			if(!"".equals(operatorCode) && operatorCode != null){
				if(!"".equals(custManagerNo) && custManagerNo != null){
					if(!"".equals(globalType) && globalType != null){
						if(!"".equals(globalId) && globalId != null){
							if(!"".equals(clientName) && clientName != null){
								if(!"".equals(birthDate) && birthDate != null){
									if(!"".equals(sex) && sex != null){
										if(!"".equals(barcode) && barcode != null){
											return true;
										}else return false;
									}else return false;
								}else return false;
							}else return false;
						}else return false;
					}else return false;
				}else return false;
			}else return false;
		}else return false;
	}
	
	/**
	 * Runs the whole request in order: validate, look up the organisation, fetch the report,
	 * resolve its identifiers, then total its figures, stopping at the first failure with a status
	 * written by esbTransactionPut.
	 */
	public Map getWhereClause(CompositeData request, ESBTransaction esbTran, Transaction sqlca) throws Exception {
		//获取报文头信息
		String channelCode = DataConvert.toString((String)ESBInstance.getValue(request, "CHANNEL_CODE"));//渠道编码
		String operatorCode = DataConvert.toString((String)ESBInstance.getValue(request, "OPERATOR_CODE"));//操作员编码
		String custManagerNo = DataConvert.toString((String)ESBInstance.getValue(request, "CUST_MANAGER_UM_NO"));//客户经理工号
		//获取征信信息
		String globalType = DataConvert.toString((String)ESBInstance.getValue(request, "GLOBAL_TYPE"));//协查申请人证件类型
		String globalId = DataConvert.toString((String)ESBInstance.getValue(request, "GLOBAL_ID"));//协查申请人证件号码
		String clientName = DataConvert.toString((String)ESBInstance.getValue(request, "CLIENT_NAME"));//协查申请人姓名
		String birthDate = DataConvert.toString((String)ESBInstance.getValue(request, "BIRTH_DATE"));//出生日期
		String sex = DataConvert.toString((String)ESBInstance.getValue(request, "SEX"));//性别
		String barcode = DataConvert.toString((String)ESBInstance.getValue(request, "BARCODE"));//条形码
        //对有可能为空的字段进行校检
		boolean isOK = check(channelCode,operatorCode,custManagerNo,globalType,globalId,clientName,birthDate,sex,barcode);
		// Any missing field ends the request before any database or report call is made.
		if(isOK == false){
			esbTransactionPut(esbTran,"必输字段不能为空","F", "9999");
			return null;
		}
		//由渠道编码取对应的机构编码
		String belongOrg = sqlca.getString("select sc.belongorg from sale_channel sc where sc.channelcode='"+escapeSql(channelCode)+"'");
	    Map<String, String> YDZYCCFInfo = new HashMap<String, String>();
		// The channel and operator arguments are sent as empty strings, and the barcode goes in as
		// belongSysCode.
		String flage = DataConvert.toString(getCCFInfo(sqlca,globalType,globalId,clientName,DataConvert.toString(belongOrg),DataConvert.toString(custManagerNo),"","",barcode));
		
		if("F".equals(flage)) {
			esbTransactionPut(esbTran, "获取人行报告失败", "F", "1111");
			return null;
		}
		//从征信表里面获取所需要的字段
		boolean isTrue = getYDZYCCFRef(sqlca, globalType, globalId, clientName, YDZYCCFInfo);
		// true means getYDZYCCFRef found no query number for the report with the largest refid.
		if(isTrue==true){
			//未取到查询编号，返回报告编号空白
			esbTransactionPut(esbTran,"报告编号空白","F","9999");
			return null;
		}
		//已经获取到报告号，开始获取所需要的字段
		getYDZYCCFInfo(sqlca, globalType, globalId, clientName, YDZYCCFInfo);
		
		//返回的字段
		esbTran.constantsList.put("QUERY_ID",YDZYCCFInfo.get("QUERY_ID"));//查询编号
		esbTran.constantsList.put("CLIENT_NUM",YDZYCCFInfo.get("CLIENT_NUM"));//旧客户号
		esbTran.constantsList.put("REF_ID",YDZYCCFInfo.get("REF_ID"));//报告编号
		esbTran.constantsList.put("TOTAL_TIMES",YDZYCCFInfo.get("TOTAL_TIMES"));//总逾期次数
		esbTran.constantsList.put("CREDIT_LIMIT_AMOUNT",YDZYCCFInfo.get("CREDIT_LIMIT_AMOUNT"));//授信额度
		esbTran.constantsList.put("CREDIT_LIMIT_AMOUNT_BALANCE",YDZYCCFInfo.get("CREDIT_LIMIT_AMOUNT_BALANCE"));//信用卡账户余额
		esbTran.constantsList.put("QUERY_TIMES",YDZYCCFInfo.get("QUERY_TIMES"));//最近半年被查询次数
		esbTran.constantsList.put("ACC_NUM",YDZYCCFInfo.get("ACC_NUM"));//有逾期的账户数
		esbTran.constantsList.put("DATA_SOURCE_TARGET",YDZYCCFInfo.get("DATA_SOURCE_TARGET"));//业务条线
		// The success header is set last, only after every figure has been stored.
		esbTransactionPut(esbTran,"成功","S", "0000");
		return null;
	}
	
	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays within its SQL literal, e.g. a'b becomes
		// a''b; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
