/*
 * Closes trust accounts tied to one loan business type for borrowers whose last such loan finished
 * on the same month and day one year earlier. It selects loans finished on that date and drops any
 * customer who still has a live or later-finished loan of that type. For each remaining loan, it
 * finds the trust bank account through the contract and applicant chain, and it reads the deposit
 * number from the putout record. It then checks that no other customer still uses the account for
 * live loans. After that, an account status query and a close call go through the ESB service, and
 * on success the account flag is cleared. A failure on one loan is written as an error record and
 * the batch moves on to the next loan.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.BatchErrorRecord;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

public class BatchDestoryTrustNo extends CommonExecuteUnit{
	
	public int execute() {
		
		try {
			//批量初始化，获取日期/数据库连接共用变量
			if (super.init().equalsIgnoreCase("skip")) { //如果初始化失败，跳过批量
				return 1;
			}
			
			logger.info("开始进行委托贷款销户处理...");
			DestoryTrustNo();
			logger.info("开始进行委托贷款销户处理销户完成！");
			
			// 1 marks success; the catch below reports 2 for any exception that escapes
			// DestoryTrustNo.
			unitStatus=1;
			clearResource();
			return unitStatus;
			
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus=2;
			clearResource();
			return unitStatus;
		}
	}
	
	private void  DestoryTrustNo()throws Exception{
		// Keeps characters 4 to 9 of deductDate after the year, so with lastYear "2022" and
		// deductDate "2023/05/17" this gives "2022/05/17".
		String finishDate = lastYear+deductDate.substring(4, 10); //去年同月日
		
		FCRESBInstance esb = new FCRESBInstance();
		String sql1       = " select customerid,OrgID,Currency,Putoutno from loan_balance where finishdate = '"+finishDate+"' and businessType = '1190030'";
		PreparedStatement ps1 = connection.prepareStatement(sql1);
		// Counts the customer's other loans of this type that are still open with status 0, 1, 4
		// or 5, or that finished after finishDate; any hit skips the customer.
		String sqlCount   = " select count(*) as cnt from loan_balance where customerid = ? and ((finishDate is null and loanStatus in('0','1','4','5')) or finishdate>'"+finishDate+"') and businessType = '1190030' ";
		PreparedStatement psCount = connection.prepareStatement(sqlCount);
		// The nested "=" subqueries walk from putout to contract to applicant to ind_info, and
		// only a row with isusebankno '1' counts. With no match, trustbankno and customerid2 stay
		// "".
		String sqlinfo    = " SELECT ii.TrustBankNo,ii.customerid FROM ind_info ii WHERE ii.customerid = "
		                  + " (SELECT business_applicant.applicantid"
				          + " FROM business_applicant"
				          + " WHERE objecttype = 'CBCreditApply'  AND applicantType = '040'"
				          + " AND ObjectNo =  (SELECT business_contract.relativeserialno FROM business_contract WHERE SerialNo = "
				          + " (SELECT loan_balance.contractserialno FROM loan_balance WHERE putoutno = ?)))  "
				          + " AND ii.isusebankno = '1' ";
	
		logger.info("查询委托人委托号:::"+sqlinfo);
		PreparedStatement psinfo = connection.prepareStatement(sqlinfo);
		PreparedStatement psIsUseBankNo = connection.prepareStatement(" update ind_info set isUseBankNo = '0' where customerid = ?");
		ResultSet rsl = ps1.executeQuery();
		while(rsl.next()){
			
			int count = 0;	
			String customerid = rsl.getString("customerid");
			psCount.setString(1, customerid);
			ResultSet rsst = psCount.executeQuery();
			if(rsst.next()){
				count = rsst.getInt("cnt");
			}
			rsst.close();
			
			if(count>0){
				continue;
			}
			String trustbankno  = "";
			
			String putoutNo 	= rsl.getString("Putoutno");
			
			psinfo.setString(1, putoutNo);
			ResultSet rs = psinfo.executeQuery();
			String customerid2 = "";
			if(rs.next()){
				trustbankno  = rs.getString("TrustBankNo");
				customerid2  = rs.getString("customerid");
			}
			rs.close();
			
			// Prepared and closed once per loan, unlike the statements above, which are reused
			// across the loop.
			String sqlDun = " select DunDepositNo from Business_PutOut where businessType = '1190030' and serialno=?";
			PreparedStatement psDun = connection.prepareStatement(sqlDun);
			psDun.setString(1, putoutNo);
			ResultSet rsDun = psDun.executeQuery();
			String dundepositno = "";
			if(rsDun.next()){
				dundepositno = rsDun.getString("DunDepositNo");
			}
			rsDun.close();
			psDun.close();
			
			// False when another customer who shares this trust account still has live loans.
			if(!isDestory(trustbankno,customerid,finishDate)){ //判断是否销户
				continue;
			}
			
			try{
				
				String orgID        = rsl.getString("OrgID");
				String currencyCode = rsl.getString("Currency");//币种
				
				String transPW = "";
				logger.info("开始帐户状态查询...");
				CompositeData cd = new FCRESBInstance().queryAccountStatus(trustbankno,currencyCode,"","","批量","批量");
				String ret_status = (String)FCRESBInstance.getValue(cd,"RET_STATUS");
				String ret_msg = (String)FCRESBInstance.getValue(cd,"RET_MSG");
				// Only RET_STATUS "S" goes on; any other status throws with RET_MSG and becomes an
				// error record below.
				if("S".equals(ret_status)){
					String subBranchId = (String)FCRESBInstance.getValue(cd,"SUB_BRANCH_ID");
					// An empty SUB_BRANCH_ID skips the loan silently, with no close and no error
					// record.
					if(subBranchId !=null && !"".equals(subBranchId)){
						logger.info("开始销户...");
						// Sends an empty password and a fixed "RMB" currency, whatever
						// currencyCode was read above.
						String result = esb.destroyBail(trustbankno, transPW, "RMB", dundepositno, orgID,"","","");
						logger.info("销户结果..."+result);
						if("S".equalsIgnoreCase(result)){
							// Clears the flag for the applicant found through the contract chain,
							// not for the loan_balance customerid.
							psIsUseBankNo.setString(1, customerid2);
							psIsUseBankNo.executeUpdate();
						}else{
							logger.error("交易失败ret_status="+result+"@ret_msg="+"销户交易失败！");
							throw new Exception("销户交易失败！");
						}
					}else{continue;}
				}else{
					logger.error("交易失败ret_status="+ret_status+"@ret_msg="+ret_msg);
					throw new Exception(ret_msg);
				}
			}catch(Exception e){
				e.printStackTrace();
				// Keyed by the loan_balance customerid; catching here keeps one failed loan from
				// stopping the rest of the batch.
				errorRecord(customerid,"委托贷款销户失败");
			}
		}
		
		rsl.close();
		ps1.close();
		psCount.close();
		psinfo.close();
		psIsUseBankNo.close();
	}
	
	/**
	 * Starts as true and turns false if any other customer flagged on the same trust account is
	 * applicant on a loan finished after finishDate or still in status 0, 1, 4 or 5. With no such
	 * customers, it returns true.
	 */
	private boolean isDestory(String trustBankNo,String customer_id,String finishDate) throws SQLException{
		/**
		 * 1.同一委托人同一委托帐号项下是否有多笔贷款(customerid相同)
		 * 2.同一委托人多个委托帐号项下是否有多笔贷款（委托人相同）
		 */
		boolean bBoolean = true;
		String sql = " SELECT customerid FROM ind_info WHERE customerid <> ? AND trustbankno = ? AND isusebankno = '1'";
		PreparedStatement ps = connection.prepareStatement(sql);
		ps.setString(1, customer_id);
		ps.setString(2, trustBankNo);
		String sql1 = " SELECT COUNT(*) AS cnt FROM  loan_balance lb,business_contract bc,business_applicant bp "
					+ " WHERE lb.contractserialno = bc.serialno  "
					+ " AND bp.objecttype = 'CBCreditApply' "
					+ " AND bp.applicantType = '040' "
					+ " AND bp.objectno = bc.relativeserialno "
					+ " AND bp.applicantid = ?  "
					+ " AND (lb.finishDate >? or lb.loanstatus IN('0','1','4','5')) "  
					+ " AND lb.businessType = '1190030' ";
		logger.info("查询委托人项下是否有多笔贷款:::"+sql1);
		PreparedStatement ps1 = connection.prepareStatement(sql1);
		ResultSet rsl = ps.executeQuery();
		while(rsl.next()){
			int count = 0;
			ps1.setString(1, rsl.getString("customerid"));
			ps1.setString(2, finishDate);
			ResultSet rs1 = ps1.executeQuery();
			if(rs1.next()){
				count = rs1.getInt("cnt");
				if(count>0){
					bBoolean = false;
				}
			}
			rs1.close();
		}
		ps1.close();
		ps.close();
		rsl.close();
		return bBoolean;
	}
	
	
	/**
	 * Writes one error row as a "CustomerInfo" object, stamped with the target and task names and
	 * deductDate, through the shared connection.
	 */
	public void errorRecord(String objectNo, String errorDescribe)
			throws SQLException, ParseException {
		BatchErrorRecord errorRecord = new BatchErrorRecord();
		errorRecord.setObjectNo(objectNo);
		errorRecord.setObjectType("CustomerInfo");
		errorRecord.setTargetName(this.getTarget().getName());
		errorRecord.setTargetDescribe(this.getTarget().getDescribe());
		errorRecord.setTaskName(this.getName());
		errorRecord.setTaskDescribe(this.getDescribe());
		errorRecord.setInputDate(deductDate);
		errorRecord.setErrorDescribe(errorDescribe);
		errorRecord.errorRecord(connection);
	}
}
