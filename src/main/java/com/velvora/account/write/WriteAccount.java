/*
 * Posts one transaction's accounting entries to two back ends in turn: PAB rows through ESB
 * transaction ASMAIN0200 and SDB rows through ASMAIN0290. EntryImmediately first checks
 * entry_array_400 for rows of each side and posts PAB. It then either reverses an earlier SDB
 * posting (CXFK/CXHK, or same-day GJJZXCFK/GJJZXCHK) or posts SDB, reversing the other side when
 * SDB fails. The returned sequence numbers are joined with "@" into
 * Trans_Relative.RelativeSerialNo, and GJJ_TRANSACTION_LOG is linked back to the serial number.
 * BIZ_SEQ_NO must be set through setSerialno before a call and is cleared at its end, while
 * BIZ_SEQ_NO_FCR_ICS carries the PAB response into the later SDB calls.
 */
package com.velvora.account.write;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public  abstract class WriteAccount implements IWriteAccount {
	
	/**
	 * Set by setSerialno and copied onto each ESB transaction as its business sequence number;
	 * EntryImmediately resets it to "" once it finishes normally.
	 */
	public String BIZ_SEQ_NO = "";

	/**
	 * Filled from the BIZ_SEQ_NO of the PAB response. It becomes the business sequence number for
	 * SDB reversals, and for SDB posting when BIZ_SEQ_NO is empty.
	 */
	public String BIZ_SEQ_NO_FCR_ICS = "";
	
	/**
	 * 批次号
	 */
	protected String STATEMENT_NO = "";
	
	/**
	 * Last-resort teller and branch values that getBranUserID returns when neither OCIConfig nor,
	 * for PAB, the environment property supplies one.
	 */
	private static String FCRUSERID = "VIRTU";
	private static String FCRBRANCHID = "9998";
	private static String ICSUSERID = "EB001";
	private static String ICSBRANCHID = "9998";

	/**
	 * Returns the last ESB response received, or null when neither side had entries. Any ESB call
	 * that returns null raises an exception; in the posting and write-back phases the connection
	 * is disconnected before the exception is rethrown.
	 */
	@Override
	public CompositeData EntryImmediately(String serNo,String dutyUser,String requestType) throws Exception {
		String rlativeSerialNoPAB = "";
		String retCode = "", esbName = "", retStatus = "";
		String flagSerialno = "";
		String sdbSeqNo = "";
		
		CompositeData cdo = null;
		ESBTransaction esb = null;
		// All statements share this one connection, and every write is committed explicitly.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String pabFlag = "";
		String sdbflag = "";
		ResultSet resultSet1 = null;
		try {
		// host_OrgID and userid are only used when the PAB posting is reversed through
		// RushTransTask.
		String host_OrgID = OrgInfoConfig.getMainFrameOrgId(dutyUser);//获取当前柜员所属主机机构号
		String userid = getBranUserID("UserID");// 主机柜员号
		//查询该笔交易是否有PAB、SDB的记账分录
		PreparedStatement preStatement = conn.prepareStatement("select 'X' from entry_array_400 where Seq_No = ? and BankFlag='PAB'");
		preStatement.setString(1, serNo);
		PreparedStatement preStatement1 = conn.prepareStatement("select 'X' from entry_array_400 where Seq_No = ? and BankFlag='SDB'");
		preStatement1.setString(1, serNo);
		// Each query only turns its flag into "X" when at least one entry row exists; with no rows
		// the flag stays "".
		ResultSet resultSet  = preStatement.executeQuery();
		if(resultSet.next()){
			pabFlag = resultSet.getString(1);
		}
		resultSet.close();
		resultSet1  = preStatement1.executeQuery();
		if(resultSet1.next()){
			sdbflag = resultSet1.getString(1);
		}
		resultSet1.close();
		
		if("X".equals(pabFlag)){
			esb = OCIConfig.getTransactionByCode("ASMAIN0200");
			esb.BIZ_SEQ_NO = BIZ_SEQ_NO;
			// STATEMENT_NO is passed only to the PAB posting, not to the SDB one.
			cdo = TransAccountEntryArray.TransAccountCompositeDataFCR(sqlca,esb,serNo,STATEMENT_NO,dutyUser,requestType);
			if(cdo==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
			retStatus = DataConvert.toString((String) ESBInstance.getValue(cdo, "RET_STATUS"));
			esbName = DataConvert.toString((String) ESBInstance.getValue(cdo, "SERV_SEQ_NO"));
			retCode =  DataConvert.toString((String) ESBInstance.getValue(cdo, "RET_CODE"));
			// flagSerialno is the key used later to reverse the PAB posting and to find the
			// GJJ_TRANSACTION_LOG row.
			flagSerialno =  DataConvert.toString((String) ESBInstance.getValue(cdo, "CONSUMER_SEQ_NO"));
			BIZ_SEQ_NO_FCR_ICS = DataConvert.toString((String) ESBInstance.getValue(cdo, "BIZ_SEQ_NO"));
		}	
		
		// 拼接回写的关联流水号，各段以"@"结尾，无流水号时记为NODATA
 		if("".equals(esbName) == false){
			// Builds the PAB segment first: esbName "A1" gives "A1@", an empty one gives
			// "NODATA@". After an SDB sequence "B2" the value becomes "A1@B2@", so the SDB number
			// is always the second segment.
			rlativeSerialNoPAB += String.valueOf(esbName) + "@";
		} else {
			rlativeSerialNoPAB = rlativeSerialNoPAB + esbName + "NODATA" + "@"; 
		}
		
		// && binds tighter than ||, so this branch runs when PAB returned S with a service
		// sequence number, or when there were no PAB entries at all.
		if("S".equals(retStatus) && "".equals(esbName) == false || "".equals(pabFlag)){ //主机记账成功或无主机分录
			String transId = DataConvert.toString(queryString(conn, "select transid from Trans_Relative where SerialNo=?", serNo));
			boolean falg = false;
			String sql = "";
			String billSerialno = "";
			String businessDate = "";
			String basSDBConSerNo = "";//待冲正的SDB流水号
			//如果外围该笔交易已经冲正则对应的当笔出票也要冲正
			if(transId.equals("CXFK") || transId.equals("CXHK")){
				String BAL_SEQ_NO = "";
				if(transId.equals("CXFK")){ //出票冲正
					billSerialno = queryString(conn, "Select bb.SerialNo from Trans_Relative TR,Back_Bill BB  Where TR.ObjectNo=BB.BillNo And TR.ObjectType ='BackBill' And tr.TransID='CXFK' AND TR.SerialNo=?", serNo);
					BAL_SEQ_NO = queryString(conn, "Select relativeserialno from Trans_Relative where serialno =? and objecttype ='BusinessPutOut'", billSerialno);
				}else{
					billSerialno = queryString(conn, "Select bb.SerialNo from Trans_Relative TR,Back_Bill BB  Where TR.ObjectNo=BB.BillNo And TR.ObjectType ='BackBill' And tr.TransID='CXHK' AND TR.SerialNo=?", serNo);
					BAL_SEQ_NO = queryString(conn, "Select relativeserialno from Trans_Relative where serialno =? and objecttype ='BackBill'", billSerialno);
				}
				// Reads the second "@" segment, the SDB position in the format this method writes.
				String con[] = BAL_SEQ_NO.split("@");
				basSDBConSerNo = con[1];//SDB冲正流水号
				//冲正SDB
				if(basSDBConSerNo!=null && !"".equals(basSDBConSerNo) && !"NODATA".equals(basSDBConSerNo)){
					FCRESBInstance esbins = new FCRESBInstance();
					esbins.BIZ_SEQ_NO = BIZ_SEQ_NO_FCR_ICS;//将平安银行交易序列号记录
					cdo = esbins.RushTransTaskForSdb(basSDBConSerNo);
					if(cdo==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
					retStatus = DataConvert.toString((String) ESBInstance.getValue(cdo, "RET_STATUS"));
					sdbSeqNo = DataConvert.toString((String) ESBInstance.getValue(cdo, "CONSUMER_SEQ_NO"));
					String sdbRelaSeriaNo = sdbSeqNo;
					if("".equals(sdbRelaSeriaNo) == false){
						rlativeSerialNoPAB += String.valueOf(sdbRelaSeriaNo) + "@";
					} else {
						rlativeSerialNoPAB += "NODATA@";
					}
				}
			}
			// These transactions reverse SDB only when the bill's AccDate equals the current
			// business date. On any other day falg stays false and SDB is posted as usual.
			if(transId.equals("GJJZXCFK") || transId.equals("GJJZXCHK")){ //公积金支行出票/还款 记账成功后，后台入账失败冲正
				String consumerSerialNo = "";//交易流水号
				String billSerialNo = "";
				businessDate = SystemConfig.getBusinessDate();
				String sqlTemp = "Select bb.SerialNo,bb.RelativeBillNo from Trans_Relative TR,Back_Bill BB  Where TR.ObjectNo=BB.BillNo And TR.ObjectType ='BackBill' And tr.TransID=? AND TR.SerialNo=?";
				PreparedStatement psTemp = conn.prepareStatement(sqlTemp);
				psTemp.setString(1, transId);
				psTemp.setString(2, serNo);
				ResultSet ars = psTemp.executeQuery();
				if(ars.next()){
					consumerSerialNo = DataConvert.toString(ars.getString("SerialNo")); 
					billSerialNo = DataConvert.toString(ars.getString("RelativeBillNo"));
				}
				ars.close();
				psTemp.close();
				String sysdate = DataConvert.toString(queryString(conn, "select AccDate from back_bill where BillNo = ?", billSerialNo));//获取出票日期
				if(businessDate.equals(sysdate)){
					falg = true;
					if("GJJZXCFK".equals(transId)){
						// The original posting is looked up as GJJPutOut for GJJZXCFK and as
						// BackBill for GJJZXCHK.
						sql = "Select relativeserialno from Trans_Relative where serialno =? and objecttype ='GJJPutOut'";
					}else{
						sql = "Select relativeserialno from Trans_Relative where serialno =? and objecttype ='BackBill'";
					}
					String relativeSerialNoSDB = queryString(conn, sql, consumerSerialNo);
					String con[] = relativeSerialNoSDB.split("@");
					basSDBConSerNo = con[1];//SDB冲正流水号
					
					if(basSDBConSerNo!=null && !"".equals(basSDBConSerNo) && !"NODATA".equals(basSDBConSerNo)){
						FCRESBInstance esbins = new FCRESBInstance();
						esbins.BIZ_SEQ_NO = BIZ_SEQ_NO_FCR_ICS;//将平安银行交易序列号记录
						cdo = esbins.RushTransTaskForSdb(basSDBConSerNo);
						if(cdo==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
						retStatus = DataConvert.toString((String) ESBInstance.getValue(cdo, "RET_STATUS"));
						sdbSeqNo = DataConvert.toString((String) ESBInstance.getValue(cdo, "CONSUMER_SEQ_NO"));
						String sdbRelaSeriaNo = sdbSeqNo;
						if("".equals(sdbRelaSeriaNo) == false){
							rlativeSerialNoPAB += String.valueOf(sdbRelaSeriaNo) + "@";
						} else {
							rlativeSerialNoPAB += "NODATA@";
						}
					}
				}
			}
			// Makes falg true for every reversal case. Example: GJJZXCHK with an AccDate before
			// today leaves falg false, so the SDB posting below runs.
			if(transId.equals("CXFK") || transId.equals("CXHK") || falg){
				falg = true;
			}else{
				falg = false;
			}
			// 未做冲正时，进行SDB记账
			if(falg == false){
				if("X".equals(sdbflag)){ //外界序列需要写账
					esb = OCIConfig.getTransactionByCode("ASMAIN0290");
					esb.BIZ_SEQ_NO = BIZ_SEQ_NO;
					// Without a caller-supplied serial number, the PAB response's business
					// sequence number is used instead.
					if("".equals(BIZ_SEQ_NO)){
						esb.BIZ_SEQ_NO = BIZ_SEQ_NO_FCR_ICS;//将平安银行交易序列号记录流水交易
					}
					cdo = TransAccountEntryArray.TransAccountCompositeDataICS(sqlca,esb,serNo,dutyUser,requestType);
					if(cdo==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
					retStatus = DataConvert.toString((String) ESBInstance.getValue(cdo, "RET_STATUS"));
					String relaSerialNo = DataConvert.toString((String) ESBInstance.getValue(cdo, "SERV_SEQ_NO"));
					retCode =  DataConvert.toString((String) ESBInstance.getValue(cdo, "RET_CODE"));
					sdbSeqNo = DataConvert.toString((String) ESBInstance.getValue(cdo, "CONSUMER_SEQ_NO"));
				}
				// Runs even when there are no SDB entries, adding "NODATA@" so the SDB number
				// keeps its second-segment position.
				if("".equals(sdbSeqNo) == false){
					rlativeSerialNoPAB += String.valueOf(sdbSeqNo) + "@";
				} else {
					rlativeSerialNoPAB += "NODATA@"; //增加外界序列sdb
				}
				// In this branch PAB status was S or PAB was never called, so "F" here can only
				// come from the SDB posting.
				if("F".equals(retStatus)){
					FCRESBInstance esbins = new FCRESBInstance();
					/**
					 * SDB记账超时，冲正SDB
					 * */
					if("F".equals(retStatus) && retCode != null && retCode.contains("330135")){ // 主机返回超时时
						CompositeData retOb = esbins.RushTransTaskForSdb(sdbSeqNo);
						if(retOb==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
						if("F".equals(DataConvert.toString((String) ESBInstance.getValue(retOb, "RET_STATUS")))){ //超时冲正时，记录需要处理的流水信息。
							TransAccountEntryArray.InsertTimeOutRecord(sqlca,sdbSeqNo,serNo,dutyUser,"SDB"); 
						}
						
						/**
						 * 主机已记账，冲正主机
						 * */
						if("X".equals(pabFlag)){
							CompositeData retObj = esbins.RushTransTask(flagSerialno, host_OrgID, userid);
							if(retObj==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
							if("F".equals(DataConvert.toString((String) ESBInstance.getValue(retObj, "RET_STATUS")))){ //超时冲正时，记录需要处理的流水信息。
								TransAccountEntryArray.InsertTimeOutRecord(sqlca,flagSerialno,serNo,dutyUser,"PAB"); 
							}
						}
					} 
					/**
					 * SDB记账失败，冲正主机
					 * */
					if("X".equals(pabFlag) && !(retCode != null && retCode.contains("330135"))){
						CompositeData retObj = esbins.RushTransTask(flagSerialno, host_OrgID, userid);
						if(retObj==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
						if("F".equals(DataConvert.toString((String) ESBInstance.getValue(retObj, "RET_STATUS")))){ //超时冲正时，记录需要处理的流水信息。
							TransAccountEntryArray.InsertTimeOutRecord(sqlca,flagSerialno,serNo,dutyUser,"PAB"); 
						}
					}
				} 
			}
		} else {
			// Reached when PAB entries existed but PAB did not return S with a service number.
			// Only code 330135 leads to a PAB reversal, and SDB is never posted on this path.
			if("F".equals(retStatus) && retCode != null && retCode.contains("330135")){ // 主机记账超时，冲正主机
				FCRESBInstance esbins = new FCRESBInstance();
				CompositeData retOb = esbins.RushTransTask(flagSerialno, host_OrgID, userid);
				if(retOb==null) throw new Exception("\u4e3b\u673a\u4ea4\u6613\u901a\u8baf\u8d85\u65f6\uff01");
				if("F".equals(DataConvert.toString((String) ESBInstance.getValue(retOb, "RET_STATUS")))){ //超时冲正时，记录需要处理的流水信息。
					TransAccountEntryArray.InsertTimeOutRecord(sqlca,flagSerialno,serNo,dutyUser,"PAB"); 
				}
			}
		}
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}
		try {
			// 回写主机Trasn_Relative表
			if("S".equals(retStatus) && (("X".equals(pabFlag) && "".equals(esbName) == false) || ("X".equals(sdbflag) && "".equals(sdbSeqNo) == false))){
				PreparedStatement ps1 = conn
						.prepareStatement(" update Trans_Relative set RelativeSerialNo = ? "
								+ " where SerialNo = ? ");
				ps1.setString(1, rlativeSerialNoPAB);
				ps1.setString(2, serNo);
				ps1.execute();
				conn.commit();
			}
			// Response code 80078 also triggers the write-back, whatever the status.
			if(retCode.contains("80078")){
				PreparedStatement ps2 = conn
						.prepareStatement(" update Trans_Relative set RelativeSerialNo = ? "
								+ " where SerialNo = ? ");
				ps2.setString(1, rlativeSerialNoPAB);
				ps2.setString(2, serNo);
				ps2.execute();
				conn.commit();
			}
		} catch (Exception e) {
			resultSet1.close();
			sqlca.disConnect();
			throw e;
		}
		PreparedStatement ps3 = conn
				.prepareStatement(" update GJJ_TRANSACTION_LOG set TransSerialNo = ? "
						+ " where CONSUMER_SEQ_NO = ? ");
		// Links the log row carrying the PAB consumer sequence number to this transaction's serial
		// number.
		ps3.setString(1, serNo);
		ps3.setString(2, flagSerialno);
		ps3.execute();
		conn.commit();
		ps3.close();
		sqlca.disConnect();
		// Clearing the field forces the next call to set it again; the last ESB transaction used
		// is also given the empty value.
		BIZ_SEQ_NO = "";
		/**
		 * 清空交易的业务流水号
		 * */
		if(esb != null)
			esb.BIZ_SEQ_NO = BIZ_SEQ_NO;
		
		return cdo;
	}

	/* (non-Javadoc)
	 * @see
	 * com.velvora.account.write.IWriteAccount#setSerialno(java.lang.String)
	 */
	@Override
	public void setSerialno(String serialno) {
		this.BIZ_SEQ_NO = serialno;
	}
	
	/* (non-Javadoc)
	 * @see com.velvora.account.write.IWriteAccount#setStatementNo(java.lang.String)
	 */
	@Override
	public void setStatementNo(String StatementNo) {
		this.STATEMENT_NO = StatementNo;
	}
	
	/**
	 * 取主机或SDB的机构号、柜员号，未配置时取默认值
	 */
	public static String getBranUserID(String param) {
		// SDB keys fall back straight to the constants. PAB keys try OCIConfig, then the
		// environment property, then the constant. Example: "UserID" with no OCIConfig value and
		// no FCRUSERID property returns "VIRTU". Any other key returns "".
		if ("BranchID_SDB".equals(param)) {
			String branchID = OCIConfig.getBranchID_SDB();
			if(branchID == null || "".equals(branchID)){
				branchID = ICSBRANCHID;
			}
			return branchID;
		} else if ("UserID_SDB".equals(param)) {
			String userID = OCIConfig.getUserID_SDB();
			if(userID == null || "".equals(userID)){
				userID = ICSUSERID;
			}
			return userID;
		} else if ("BranchID".equals(param)) {
			String branchID = OCIConfig.getBranchID();
			if(branchID == null || "".equals(branchID)){
				branchID = DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));
			}
			if(branchID == null || "".equals(branchID)){
				branchID = FCRBRANCHID;
			}
			return branchID;
		} else if ("UserID".equals(param)) {
			String userID = OCIConfig.getUserID();
			if(userID == null || "".equals(userID)){
				userID = DataConvert.toString(EnvTools.getProperty("FCRUSERID"));
				if (userID == null || "".equals(userID)) {
					userID = FCRUSERID;
				} 
			}
			return userID;
		}
		return "";
	}

	public static String getWrtType(Transaction sqlca,String BillNo) throws Exception{
		// Convenience overload that runs the same lookup on the transaction's connection.
		return getWrtType(sqlca.conn,BillNo);
	}

	/**
	 * Binds each parameter as a string in order from index 1. Returns column 1 of the first row,
	 * or null when there is none, and closes the result set and statement either way.
	 */
	private static String queryString(Connection conn, String sql, String... params) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	// 客户类型以05开头的记SDB，其余记PAB
	public static String getWrtType(Connection conn,String BillNo) throws Exception{
		// The sub-select maps the contract serial number to its credit application, whose
		// applicant with ApplicantType '040' supplies the customer type.
		String sqlPsTemp = "select CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
				+ " where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  "
				+ " (select RelativeSerialNo from Business_Contract where serialno = ?) and BA.ApplicantType='040'";
		PreparedStatement psTemp = conn.prepareStatement(sqlPsTemp);
		psTemp.setString(1, BillNo); 
		ResultSet rsTemp = psTemp.executeQuery();
		
		// With no matching row the type stays "", which does not start with "05" and so gives
		// "PAB". A type such as "0501" gives "SDB".
		String sCustomerType4 = "";
		if(rsTemp.next()){
			sCustomerType4 = DataConvert.toString(rsTemp.getString("CustomerType"));
		}
		rsTemp.close();
		psTemp.close();
		if (!sCustomerType4.startsWith("05"))
			return "PAB";
		else
			return "SDB";
	}
}
