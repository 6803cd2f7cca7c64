/*
 * Checks whether a customer has deposit-offset-loan earnings records in a date window and, if so,
 * hands back the SQL where clause for them. getWhereClause resolves the customer id from a client
 * number or a converted certificate type and number through CommonUnit, then settles a window that
 * defaults to six months. It builds a join over the three financing tables and runs an existence
 * query with it. Status, dates and the clause go into esbCore.constantsList, and on success the
 * clause itself is returned under RES_591_ARRAY.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class QueryFinacingMessage implements IExecuteUnit{

	public CompositeData execute(CompositeData reqCompositeData,
			ESBTransaction esbCore, Transaction trans)throws Exception {
		return esbCore.getResponseCompositeData(getWhereClause(reqCompositeData, esbCore,trans),trans.conn);
	}
	
	/**
	 * 通道编号转换，原样返回
	 * @param sTradeCode
	 * @return
	 */
	public String myTrans(String sTradeCode){
		return sTradeCode;
	}
	
	/**
	 * 校验客户及日期区间，生成存抵贷收益的查询条件
	 * 
	 * @param reqCompositeData
	 * @return
	 * @throws Exception
	 */
	public Map getWhereClause(CompositeData reqCompositeData,
			ESBTransaction esbCore, Transaction trans) throws Exception {
		
		Map hmAccountStatus = new HashMap();
		// Once false, later lookups and the query are skipped, but dates and DESCRIBE are still
		// written to constantsList.
		boolean bflag = true ;

		// 接收ESB请求参数
		String CLIENT_NO = (String) ESBInstance.getValue(reqCompositeData,
				"CLIENT_NO");
		String GLOBAL_TYPE = (String) ESBInstance.getValue(reqCompositeData,
				"GLOBAL_TYPE");
		String GLOBAL_ID = (String) ESBInstance.getValue(reqCompositeData,
				"GLOBAL_ID");
		String START_DATE = (String) ESBInstance.getValue(reqCompositeData,
				"START_DATE");
		String END_DATE = (String) ESBInstance.getValue(reqCompositeData,
				"END_DATE");
		
		// Absent fields become empty strings, so the later checks effectively compare against "".
		if(CLIENT_NO == null)
			CLIENT_NO = "";
		if(GLOBAL_TYPE == null)
			GLOBAL_TYPE = "";
		if(GLOBAL_ID == null)
			GLOBAL_ID = "";
		if(START_DATE == null)
			START_DATE = "";
		if(END_DATE == null)
			END_DATE = "";
		
		
		String CUSTID = "";
		// A client number alone, or both certificate type and number, is enough; an empty client
		// number with either certificate field empty fails with code 001.
		if (("".equals(CLIENT_NO) || CLIENT_NO == null) && (GLOBAL_TYPE == null || "".equals(GLOBAL_TYPE) || 
				"".equals(GLOBAL_ID) || GLOBAL_ID == null)) {
			//客户编号为空且证件类型或证件号码为空时的处理
			esbCore.constantsList.put("RET_STATUS","F");
			esbCore.constantsList.put("RET_CODE","001");
			esbCore.constantsList.put("RET_MSG","传入数据不完整");	
			bflag = false;
		}
	
		if (bflag){
			GLOBAL_TYPE = CommonUnit.transCodeToRCPM("ESB","CertType",GLOBAL_TYPE);
			CUSTID = CommonUnit.getCustomerID(GLOBAL_TYPE,GLOBAL_ID,CLIENT_NO);
			if ("".equals(CUSTID)||CUSTID == null) {
				esbCore.constantsList.put("RET_STATUS","F");
				esbCore.constantsList.put("RET_CODE","002");
				esbCore.constantsList.put("RET_MSG","未获取到该客户对应的个贷客户编号");			
				bflag = false;				
			}
		}
		
		String sDate = "";
		if (bflag){
			// 只有开始日期时，结束日期取开始日期后6个月
			if (!("".equals(START_DATE)) && "".equals(END_DATE)) {
				if (END_DATE.length() == 8) {
					sDate = END_DATE.substring(0, 4) + "/"
							+ END_DATE.substring(4, 6) + "/"
							+ END_DATE.substring(6, 8);
					
				}
				END_DATE = DateTools.getRelativeDate(START_DATE, "M", 6);
			}
			// With neither date, the window ends on the business date and starts six months
			// earlier.
			if ("".equals(START_DATE) && "".equals(END_DATE)) {
				END_DATE = SystemConfig.getBusinessDate(trans.conn);
				START_DATE = DateTools.getRelativeDate(END_DATE, "M", -6);
			}

			// With only an end date, the start becomes six months before the end.
			if (("".equals(START_DATE)) && !("".equals(END_DATE))) {
				if (START_DATE.length() == 8) {
					sDate = START_DATE.substring(0, 4) + "/"
							+ START_DATE.substring(4, 6) + "/"
							+ START_DATE.substring(6, 8);
				}
				START_DATE = DateTools.getRelativeDate(END_DATE, "M", -6);
			}

			// Eight-character dates in yyyyMMdd form are rewritten as yyyy/MM/dd; dates of any
			// other length are left as they are.
			if (!(("".equals(START_DATE)) || ("".equals(END_DATE)))
					&& bflag) {
				if (START_DATE.length() == 8) {
					START_DATE = START_DATE.substring(0, 4) + "/"
							+ START_DATE.substring(4, 6) + "/"
							+ START_DATE.substring(6, 8);
				}
				if (END_DATE.length() == 8) {
					END_DATE = END_DATE.substring(0, 4) + "/"
							+ END_DATE.substring(4, 6) + "/"
							+ END_DATE.substring(6, 8);
				}
			}
		}
		
		// Dates are echoed back without slashes, even when validation has already failed.
		if (!("".equals(START_DATE))) 
			esbCore.constantsList.put("START_DATE",START_DATE.replaceAll("/",""));
		if (!("".equals(END_DATE))) 
			esbCore.constantsList.put("END_DATE",END_DATE.replaceAll("/",""));
		
		// The joins link account to relation by finacingaccno and relation to record by repay
		// account, keeping only relations whose accounttype is '01'.
		String sWhereClause = "   where fa.finacingaccno = fr.finacingaccno "
			+" and fr.savingaccno = fc.repayaccno " 
			+"  and fr.accounttype = '01'" ;
		sWhereClause += " and fa.customerid = '"+CUSTID.replace("'", "''")+"' and fc.calcdate between '"
			+START_DATE.replace("'", "''")+"' and '"+END_DATE.replace("'", "''")+"'";
		
		String sDescribe = sWhereClause;
		esbCore.constantsList.put("DESCRIBE",sDescribe);
		// Only existence is checked here; the caller receives the where clause rather than any
		// rows.
		if (bflag) {
			try {
				ASResultSet rs = trans.getASResultSet("select 1 from"
						+ " finacing_account  fa, finacing_relative fr, finacing_record fc "
						+ sWhereClause);
				if (rs.next()) {
					esbCore.constantsList.put("RET_STATUS","S");
					esbCore.constantsList.put("RET_CODE","000000");
					esbCore.constantsList.put("RET_MSG","交易成功");						
					hmAccountStatus.put("RES_591_ARRAY", sWhereClause);					
				} else {
					esbCore.constantsList.put("RET_STATUS","F");
					esbCore.constantsList.put("RET_CODE","003");
					esbCore.constantsList.put("RET_MSG","不存在满足条件的存抵贷收益");
				}
				rs.getStatement().close();
				rs = null;
			} catch (Exception e) {
				esbCore.constantsList.put("RET_STATUS","F");
				esbCore.constantsList.put("RET_CODE","003");
				esbCore.constantsList.put("RET_MSG","不存在满足条件的存抵贷收益");
				// Failure status is set before the exception is rethrown, so constantsList already
				// holds code 003 when it propagates.
				throw e;
			}
		}
    	
    	//返回对象		
		return hmAccountStatus;
	}
}
