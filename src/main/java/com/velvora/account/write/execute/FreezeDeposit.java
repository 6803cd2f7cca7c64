/*
 * Sends deposit-certificate freeze (flag 01) or unfreeze (flag 02) requests for guaranties of type
 * 030010 and records each result in Guaranty_Info.attribute5. freezeDeposit chooses between two
 * paths. The batch path counts the pending guaranties with stat and sends one 10301 or 10302
 * transaction through dealFreeze or dealThaw. The per-row path, freezeAndunfreeze, calls the FCR
 * or SW interface once per guaranty, and singleFreezeThawDeposit also uses it for one guaranty.
 * The constructor opens Sqlca and stat, and both entry points disconnect Sqlca on every path.
 * compositeData keeps the latest interface response, which is what the entry points return.
 */
package com.velvora.account.write.execute;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.esb.SWESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 存单冻结/解冻处理。<br>
 * Guaranty_Info.attribute5记录发送状态：发送冻结成功后填写01，发送解冻成功后填写02。
 */
public class FreezeDeposit {

	/**
	 * Shared by every method; its connection also backs stat, so updates made through either are
	 * covered by the one commit in the entry points.
	 */
	private Transaction Sqlca = null;

	// 最近一次接口返回的报文
	private CompositeData compositeData = null;
	
	/**
	 * Request conditions for ESBTransaction.transferTrade. dealFreeze and dealThaw store the
	 * guaranty subquery under a key named for transaction 10301 or 10302, and entries are never
	 * removed.
	 */
	private HashMap<String, String> whereClause = new HashMap<String, String>();
	
	/**
	 * Request parameters for transferTrade. freezeDeposit adds description, org, user, branch and
	 * import serial, and dealFreeze or dealThaw adds the total count.
	 */
	private HashMap<String, String> paraHashMap = new HashMap<String, String>();
	
	/**
	 * Copied into every ESB instance and transaction before a request is sent; it stays empty
	 * unless set from outside before the call.
	 */
	public String BIZ_SEQ_NO = ""; //报文流水号

	/**
	 * Plain statement on Sqlca.conn used for the batch path's count query, its rightid lookups and
	 * its updates.
	 */
	private Statement stat = null;

	public FreezeDeposit() throws Exception {
		Sqlca = StringTools.getSqlca();
		stat = Sqlca.conn.createStatement();
	}
	
	/**
	 * Returns its argument unchanged; used to embed the guaranty query text as a subquery.
	 */
	public String myTrans(String strTmp) {
		return strTmp;
	}
	
	/**
	 * DueBillNo carries the operation flag: 01 freezes, 02 unfreezes, and any other value sends
	 * nothing. Returns the last interface response, or null when the batch path finds no pending
	 * guaranty.
	 */
	public CompositeData freezeDeposit(String contractsaerialno,String DueBillNo, String OperateUser,
			String OperateOrgId) throws Exception {		

		// A flag of "0" selects the batch path. Any other value selects the per-row path, with the
		// contract number passed as the condition.
		if ("0".equals(OCIConfig.getAS400EsbFlag())) { //ESB
			try {
				
				// Collects the type-030010 guaranties linked to the contract through
				// Guaranty_Relative with object type CBContractApply.
				String guarantyIdSql = "select distinct GuarantyID from Guaranty_Info where GuarantyID in ( select GuarantyID from Guaranty_Relative "
					+ " where ObjectType='CBContractApply' "
					+ " and ObjectNo = '" + StringEscapeUtils.escapeSql(contractsaerialno) + "')"
					+ " and GuarantyType='030010' ";
				
				// Skips guaranties whose attribute5 already holds the requested flag, so a
				// repeated freeze sends only those not yet frozen; a null attribute5 counts as
				// pending.
				guarantyIdSql += " and (Attribute5 is null or Attribute5 <>'" + StringEscapeUtils.escapeSql(DueBillNo) + "' )" ;
				
				ResultSet rsTmp = stat.executeQuery(guarantyIdSql);
				String guarantyIds1 = "";
				int num = 0;
				
				// Only counts the rows; the ids are fetched again later, through this same query
				// text used as a subquery.
				while (rsTmp.next()) {
					num++;
				}
				
				// More than six pending guaranties are rejected before anything is sent. For
				// example, seven rows throw, while six go out in one request.
				if (num > 6) {
					if(stat != null) stat.close();
					if(Sqlca != null) Sqlca.disConnect();
					throw new Exception(" @批量存单冻结数量不能超过6条");
				}
				
				if(rsTmp != null) rsTmp.close();
				
				// Nothing is pending, so no request is sent and null is returned without a commit.
				if (num == 0) {
					if(stat != null) stat.close();
					if(Sqlca != null) Sqlca.disConnect();
					return null;
				}
				
				//批量发送
				guarantyIds1 = " where  GuarantyID in ( " + myTrans(guarantyIdSql) + " ) "; 
				// guarantyIds1, built just above, wraps the query as "where GuarantyID in (...)",
				// the condition the 10301 or 10302 request uses to pick its certificate rows.
				paraHashMap.put("DESCRIBE", "  查询guarantyID条件为:" + guarantyIdSql);
				paraHashMap.put("ORGID", OperateOrgId);
				paraHashMap.put("USERID", OperateUser);
				// BRANCH_ID is the mainframe org resolved from the contract; it can be empty when
				// no org is found.
				paraHashMap.put("BRANCH_ID", this.getMainOrg(contractsaerialno, DueBillNo));
				paraHashMap.put("ESBIMPORTSERIALNO", "GC" + contractsaerialno);
				
				// The flag picks the transaction: 01 sends 10301 through dealFreeze and 02 sends
				// 10302 through dealThaw, each as a Many batch.
				if("01".equals(DueBillNo)){
					this.dealFreeze(guarantyIds1, DueBillNo, guarantyIdSql, num,"Many");
				}
				if("02".equals(DueBillNo)){
					this.dealThaw(guarantyIds1, DueBillNo, guarantyIdSql, num, "Many");
				}
				
				if(stat != null) stat.close();
				// Commits the attribute5 and certificate updates that dealFreeze or dealThaw made
				// through stat.
				Sqlca.conn.commit();
				Sqlca.disConnect();
				
			} catch (Exception e) {
				Sqlca.disConnect();
				throw e;
			}
		
		}else {
			// Per-row path: freezeAndunfreeze gets the contract number, sends one request per
			// pending guaranty and updates each success. Those updates are committed here even
			// when a later row failed and stopped the loop.
			try{			
				freezeAndunfreeze(contractsaerialno,DueBillNo, OperateUser, OperateOrgId);
				Sqlca.conn.commit();
				Sqlca.disConnect();
			}catch (Exception e) {
				Sqlca.disConnect();
				throw e;
			}
		}
		return compositeData;
	}


	/**
	 * Targets one guaranty by id through a ready-made where clause, so freezeAndunfreeze skips the
	 * type and attribute5 filters and sends even if the flag is already recorded. Only 01 and 02
	 * send anything, but the commit still runs for other values.
	 */
	public CompositeData singleFreezeThawDeposit(String guarantyid,String DueBillNo, String OperateUser, String OperateOrgId) throws Exception {
		try {
			String condition = " where guarantyID='"+ StringEscapeUtils.escapeSql(guarantyid) + "'";
			if("01".equals(DueBillNo)){
				freezeAndunfreeze(condition, "01", OperateUser, OperateOrgId);
			}
			if("02".equals(DueBillNo)){
				freezeAndunfreeze(condition, "02", OperateUser, OperateOrgId);
			}
			
			Sqlca.conn.commit();
			Sqlca.disConnect();
		}catch(Exception e){
			Sqlca.disConnect();
			throw e;
		}
		
		return compositeData;
	}

	/**
	 * 冻结或解冻存单
	 * 
	 * @param condition 以where开头的查询条件，或合同流水号
	 * @param DueBillNo 01冻结；02解冻
	 * @param OperateUser
	 * @param OperateOrgId
	 * @throws Exception 
	 */
	public void freezeAndunfreeze(String condition,String DueBillNo,String OperateUser,String OperateOrgId) throws Exception{
    String BODY_10104_CUR = "RMB";
    String BODY_10104_BUSINESSKIND = "";
    String CARDTYPE="";//存款账号
		//*********************************增加ESB方式**************************//
		FCRESBInstance esbinstance = new FCRESBInstance();
		esbinstance.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
		
		//*********************************增加信贷SW接口报文**************************//
		SWESBInstance esbswinstance = new SWESBInstance();
		esbswinstance.BIZ_SEQ_NO = this.BIZ_SEQ_NO;		
		  ASResultSet rs = null;
		  String guarantyID = "",depositSerialNo = "",businessKind = "",ownertype = "";
		  String SQL_RS = "";
		  // A condition starting with "where" (leading spaces and case ignored) is appended as it
		  // is. Anything else is taken as a contract number and gets the same relation, type and
		  // attribute5 filters as the batch query.
		  if(condition.trim().toLowerCase().startsWith("where")){
			  SQL_RS = " select gi.ownertype,gi.BUSINESSKIND,gi.DEPOSITSERIALNO,rownum as CERT_SERIAL_NO,gi.currency as CCY,gi.confirmvalue as FREEZE_AMT, gi.rightid as CARD_OR_ACCT_NO,GuarantyID from guaranty_info gi "+condition;
		  }else{
			  SQL_RS = " select gi.ownertype,gi.BUSINESSKIND,gi.DEPOSITSERIALNO,rownum as CERT_SERIAL_NO,gi.currency as CCY,gi.confirmvalue as FREEZE_AMT, gi.rightid as CARD_OR_ACCT_NO,GuarantyID from guaranty_info gi " +
		  		" where " +
		  		" GuarantyID in(select guarantyid from Guaranty_Relative " +
		  		"where objecttype='CBContractApply' and objectno='"+StringEscapeUtils.escapeSql(condition)+"')" +
		  		" and gi.guarantytype='030010' " +
		  		" and (gi.attribute5 is null or gi.attribute5<>'"+StringEscapeUtils.escapeSql(DueBillNo)+"')";
		  }
		  rs = Sqlca.getASResultSet(SQL_RS);
			while(rs.next()){
				CARDTYPE = rs.getString("CARD_OR_ACCT_NO");
				depositSerialNo = rs.getString("DEPOSITSERIALNO");
				guarantyID = rs.getString("GuarantyID");
				BODY_10104_CUR = rs.getString("CCY");
				businessKind = rs.getString("BUSINESSKIND");
				ownertype =  rs.getString("ownertype");
				// BODY_10104_BUSINESSKIND is set from BUSINESSKIND only when OCIConfig classifies
				// the rightid as a card number; otherwise the value from earlier rows, or empty,
				// is sent.
				if ("CardNo".equals(OCIConfig.CheckCardAccNo(CARDTYPE))) {
					BODY_10104_BUSINESSKIND = businessKind;
				}
				// Owner type 05 goes through the SW interface, with S to freeze or C to unfreeze.
				// Every other owner type goes through FCR code 43, with A to freeze or D to
				// unfreeze.
				if("01".equals(DueBillNo)){
					//止付
					if("05".equals(ownertype)) {
						compositeData = esbswinstance.sdbFreezeAndUnfreeze("S", CARDTYPE,  depositSerialNo, "", "");//冻结
					}else {
						compositeData = esbinstance.freezeAndUnfreeze("43", "A",CARDTYPE,depositSerialNo,BODY_10104_CUR,BODY_10104_BUSINESSKIND,OperateOrgId,OperateUser);//冻结
					}
					
		      	}else if("02".equals(DueBillNo)){
				//解止
					if("05".equals(ownertype)) {
						compositeData = esbswinstance.sdbFreezeAndUnfreeze("C", CARDTYPE,  depositSerialNo, "", "");// 解冻
					}else {
						compositeData = esbinstance.freezeAndUnfreeze("43","D",CARDTYPE,depositSerialNo,BODY_10104_CUR,BODY_10104_BUSINESSKIND,OperateOrgId,OperateUser);// 解冻	
					}
					
		      	}
				// Only RET_STATUS S records the flag in attribute5, plus the business date in
				// DATE3 on a freeze. Any other status ends the loop, leaving later rows unsent and
				// the failed response in compositeData for the caller.
				if("S".equals((String)FCRESBInstance.getValue(compositeData, "RET_STATUS"))){
					Sqlca.executeSQL("update Guaranty_Info set attribute5='"+StringEscapeUtils.escapeSql(DueBillNo)+"' where GuarantyID='"+StringEscapeUtils.escapeSql(guarantyID)+"'");
					if("01".equals(DueBillNo)){
						Sqlca.executeSQL("update Guaranty_Info set DATE3='"+SystemConfig.getBusinessDate(Sqlca.conn)+"' where GuarantyID='"+StringEscapeUtils.escapeSql(guarantyID)+"'");
					}
				}else{
					//失败则停止处理，返回失败结果
					break;
				}
			}
		if (rs != null) {
			rs.close();
		}
		
	}
	/**
	 * 根据合同流水号取得对应的主机机构号
	 * @param contractsaerialno
	 * @param dueBillNo
	 * @return
	 * @throws Exception
	 */
	public String getMainOrg(String contractsaerialno,String dueBillNo)throws Exception{
		// Looks for the contract's org in business_putout, then loan_balance, then
		// business_contract, stopping at the first non-empty value, and maps it with
		// OrgInfoConfig.getMainFrameOrgId. When every lookup gives null, the result stays empty.
		String mainOrg = "";
		String SQL = "";
		String operateOrgId = "";
		
		SQL = "select distinct operateorgid from business_putout where contractserialno = '"+ StringEscapeUtils.escapeSql(contractsaerialno) +"' and rownum = 1 ";
		operateOrgId = Sqlca.getString(SQL);
		
		if(operateOrgId == null || "".equals(operateOrgId)){
			SQL = "select distinct orgid from loan_balance where contractserialno = '"+ StringEscapeUtils.escapeSql(contractsaerialno) +"' and rownum = 1 ";
			operateOrgId = Sqlca.getString(SQL);
		}
		
		if(operateOrgId == null || "".equals(operateOrgId)){
			SQL = "select distinct operateorgid from business_contract where serialno = '"+ StringEscapeUtils.escapeSql(contractsaerialno) +"' and rownum = 1 ";
			operateOrgId = Sqlca.getString(SQL);
		}
		
		if(operateOrgId != null){
			mainOrg = OrgInfoConfig.getMainFrameOrgId(operateOrgId);
		}
		
		return mainOrg;
	}
	/**
	 * 
	 * @param condition
	 * @param flag
	 * @param sql
	 * @param num
	 * @param type
	 * 1、如果guarantyID是多个，type="Many"
	 * 2、如果guarantyID是单个，type="Single"
	 * @throws Exception
	 */
	public void dealFreeze(String condition, String flag, String sql,int num, String type)throws Exception{
		try{
			// condition becomes the certificate selector of transaction 10301 and num its total
			// count. sql is the pending-guaranty query text for Many, or a guaranty id for Single.
			paraHashMap.put("FREEZE_TOTAL_NUM", Integer.toString(num));
			whereClause.put("BODY_10301_CERTIFICATE_ARRAY", condition);
			ESBTransaction et = OCIConfig.getTransactionByCode("10301");
			et.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
			compositeData = et.transferTrade(whereClause,paraHashMap);
			
			String RET_STATUS = "";
			String CARD_OR_ACCT_NO = ""; 
			String STOP_DATE = "";
			String STOP_FLAG1 = "";
			String STOP_FLAG2 = "";
			String STOP_TIME = "";
			String ACCT_NO = "";
			String SERIAL_NO = "";
			
			RET_STATUS = (String)ESBInstance.getValue(compositeData, "RET_STATUS");
			// Certificate rows are written back only when the whole request returns S.
			if("S".equals(RET_STATUS)){
				//设置
				Array array = null;
				CompositeData arrayCD = null;
				String guarantyID = "";
				
				if(compositeData!=null)
					array = compositeData.getStruct("BODY").getArray("CERTIFICATE_ARRAY");
				
				if(array != null){
					// At most num response entries are processed, even if the array is longer.
					for(int i = 0;i<array.size() && i<num;i++){
						arrayCD = array.getStruct(i);
						ACCT_NO = (String)ESBInstance.getValue(arrayCD, "ACCT_NO");
						STOP_FLAG1 = (String)ESBInstance.getValue(arrayCD, "STOP_FLAG1");
						STOP_FLAG2 = (String)ESBInstance.getValue(arrayCD, "STOP_FLAG2");
						STOP_DATE =  (String)ESBInstance.getValue(arrayCD, "STOP_DATE");
						STOP_TIME = (String)ESBInstance.getValue(arrayCD, "STOP_TIME");		
						SERIAL_NO = (String)ESBInstance.getValue(arrayCD, "SERIAL_NO");
						CARD_OR_ACCT_NO = (String)ESBInstance.getValue(arrayCD, "CARD_OR_ACCT_NO");
						// An eight-character yyyyMMdd stop date is stored as yyyy/MM/dd; other
						// lengths are stored as received.
						if(STOP_DATE != null && STOP_DATE.trim().length() == 8){
							STOP_DATE = STOP_DATE.substring(0,4)+"/"+STOP_DATE.substring(4,6)+"/"+STOP_DATE.substring(6,8); 
						}
						
						if("Single".equals(type))
							guarantyID = sql;
						// Maps a response entry back to its guaranty by adding a rightid filter
						// for the returned card or account number to the pending query. With no
						// match, guarantyID stays empty.
						if("Many".equals(type)){//根据rightid查询出guarantyID
							guarantyID = "";
							String querySql = sql + " and rightid = '" + StringEscapeUtils.escapeSql(DataConvert.toString(CARD_OR_ACCT_NO)) + "' ";
							ResultSet rs = stat.executeQuery(querySql);
							if(rs.next())
								guarantyID = rs.getString(1);
							if(rs != null) rs.close();
						}
						// Stores the account, both stop flags, stop date and time, and serial
						// returned for the entry. Attribute5 gets the flag, so the guaranty drops
						// out of later pending queries.
						String updateSql = "update Guaranty_Info set  INSURNO='"+StringEscapeUtils.escapeSql(ACCT_NO)+"',FLAG1='"
						+StringEscapeUtils.escapeSql(STOP_FLAG1)+"',FLAG2='"+StringEscapeUtils.escapeSql(STOP_FLAG2)+"',DATE3='"
						+StringEscapeUtils.escapeSql(STOP_DATE)+"',stop_time='"+StringEscapeUtils.escapeSql(STOP_TIME)
						+"',VEHICLERACKNO='"+StringEscapeUtils.escapeSql(SERIAL_NO)+"',Attribute5='"+StringEscapeUtils.escapeSql(flag)+"'"
						+" where GuarantyID='"+StringEscapeUtils.escapeSql(guarantyID)+"'";
						stat.executeUpdate(updateSql);			
					}
					
				}
			}
		}catch(Exception e){
			Sqlca.disConnect();
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * 
	 * @param condition
	 * @param flag
	 * @param sql
	 * @param num
	 * @param type
	 * 1、如果guarantyID是多个，type="Many"
	 * 2、如果guarantyID是单个，type="Single"
	 * @throws Exception
	 */
	public void dealThaw(String condition, String flag, String sql,int num, String type) throws Exception{
		try{
			// Builds the request the same way as dealFreeze, under transaction 10302, but the
			// response array is not read.
			paraHashMap.put("UNFREEZE_TOTAL_NUM", Integer.toString(num));
			whereClause.put("BODY_10302_CERTIFICATE_ARRAY", condition);
			ESBTransaction et = OCIConfig.getTransactionByCode("10302");
			et.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
			compositeData = et.transferTrade(whereClause,paraHashMap);
			String guarantyIds = "";
			
			// Single quotes the id into an IN list. Many reuses the pending query text as a
			// subquery, so one update marks every guaranty that was sent.
			if("Single".equals(type))
				guarantyIds = "'"+StringEscapeUtils.escapeSql(DataConvert.toString(sql))+"'";
			if("Many".equals(type))
				guarantyIds = DataConvert.toString(sql);
			
			// Success sets only Attribute5; the stop fields written on freeze are left as they
			// are.
			if("S".equals((String)ESBInstance.getValue(compositeData, "RET_STATUS"))){
				//设置
				String sqltmp = "update Guaranty_Info set Attribute5='"+StringEscapeUtils.escapeSql(flag)+"' " +
						"where GuarantyID in ("+DataConvert.toString(guarantyIds)+")";
				stat.executeUpdate(sqltmp);
			}
		}catch(Exception e){
			// Exceptions here are printed and rethrown, so the caller does not commit.
			e.printStackTrace();
			throw e;
		}
	}
	
}
