/*
 * Marks a contract's fund message as sent, using one of two paths chosen by a switch row in
 * code_library. When the switch is not "1", it finds the contract's related apply record and that
 * apply's operating org, sends the contract through FCRESBInstance, and sets SENDFUNDMESSAGEFLAG
 * only when the response status is "S". When the switch is "1", it records the fund link locally
 * instead. It reads the accumulation_apply row for the contract, then either inserts a
 * gjj_business_info row plus a contract_relative row or updates the deduct account of an existing
 * row. The contract flag is set in the same committed transaction. Results are "S", "F", or "F@"
 * followed by the error message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SendFundMessage extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// The contract serial number is the key for every query on both paths.
		String sSerialNo = DataConvert.toString((String)this.getAttribute("ContractSerialNo"));
		// Any value other than "1", including a missing switch row, takes the ESB path. Only "1"
		// takes the local table path.
		if (!"1".equals(DataConvert.toString(Sqlca.getString("select isInUse from code_library where codeno = '功能开关' and itemno = 'GJJSystemChangeSZ'")))){
	        try {
	        	//合同关联业务申请流水号
	            String sBprSerialNo = selectString(Sqlca, "select RelativeSerialNo from business_contract where SerialNo = ?", sSerialNo);
	      
	            //业务申请的经办机构
	            String sOperateOrgID = selectString(Sqlca, "SELECT BA.Operateorgid FROM BUSINESS_APPLY BA WHERE BA.SERIALNO=?", sBprSerialNo);
	            //调用ESB接口发送公积金信息
	            FCRESBInstance bi = new FCRESBInstance();

	            // If either lookup found no row, the operating org is null and is still passed to
	            // the send.
	            CompositeData cdResponse = bi.sendFundMessage(sSerialNo,sOperateOrgID);
		    	
	            //成功
	            if(cdResponse!=null && "S".equals(ESBInstance.getValue(cdResponse, "RET_STATUS"))){
	            	// A null response or any status other than "S" returns "F" and leaves the
	            	// contract untouched, so the flag is set only after a confirmed send.
	            	String sSql = " Update Business_Contract Set SENDFUNDMESSAGEFLAG='1' Where SerialNo=?";
	            	updateBySql(Sqlca, sSql, sSerialNo);
	            }else{
	            	return "F";
	            }
	            
	            return "S";
	        } catch (Exception e) {
	        	// Any failure in the lookups, the send or the update rolls back the connection and
	        	// is returned as "F@" plus the message instead of being thrown.
	        	Sqlca.conn.rollback();
	            e.printStackTrace();
	            return "F@" + e.getMessage();
	        }
		}
		else{
            PreparedStatement ps1 = null;
            PreparedStatement ps2 = null;
            PreparedStatement ps3 = null;
            PreparedStatement ps4 = null;
            PreparedStatement ps5 = null;
            ResultSet rs = null;
            try {
                // Auto-commit is turned off so the insert or update below and the contract flag
                // commit together at the end, or roll back together in the catch.
                Sqlca.conn.setAutoCommit(false);
                String sBusinessDate = SystemConfig.getBusinessDate();
                // All three write statements are prepared up front. The two inserts run only when
                // no record exists for the fund serial, and the update runs only when one does.
                ps1 = Sqlca.conn.prepareStatement("insert into gjj_business_info(  SerialNo,GJJSerialNo,DeductAccNo,BusinessType,PhaseStatus,  Status,OperateOrgID,OperateUserID,InputOrgID,InputUserID,  InputDate,CustomerName,CertType,CertID,Sex,  OrgID  )values(  ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,  ?  )");
                ps2 = Sqlca.conn.prepareStatement("insert into contract_relative(  SerialNo,ObjectType,ObjectNo,InputOrg,InputUser,  InputDate  )values(  ?,?,?,?,?,  ?  )");
                ps3 = Sqlca.conn.prepareStatement(" update gjj_business_info set DeductAccNo = ? where SerialNo = ?");
                String sql = "select FundSerialNo,PaymentCardID from accumulation_apply where ContractNo = ?";
                ps4 = Sqlca.conn.prepareStatement(sql);
                ps4.setString(1, sSerialNo);
                String sFundSerialNo = "";
                String sPaymentCardID = "";
                rs = ps4.executeQuery();
                // Only the first accumulation_apply row for the contract is used. With no row, the
                // fund serial stays empty.
                if (rs.next()) {
                	sFundSerialNo = DataConvert.toString(rs.getString("FundSerialNo"));
                    sPaymentCardID = DataConvert.toString(rs.getString("PaymentCardID"));
                }
                rs.close();
                // An empty fund serial throws the "not entered" message, which the catch turns
                // into a rollback and an "F@" result.
                if ("".equals(sFundSerialNo)) {
                    throw new Exception("未录入关联公积金贷款信息");
                } else {
                    // Existing records are matched by fund serial number, so running again for the
                    // same fund serial updates that record instead of inserting a second one.
                    String sObjectNo = DataConvert.toString(selectString(Sqlca, "select SerialNo from gjj_business_info where GJJSerialNo = ?", sFundSerialNo));
                    if ("".equals(sObjectNo)) {
                        // A new record serial comes from DBFunction.getSerialNo, called with the
                        // table, the column and "GJJSZ".
                        sObjectNo = DBFunction.getSerialNo("GJJ_BUSINESS_INFO", "SerialNo", "GJJSZ", Sqlca);
                        // The org for the new record is read from DecisionScript4 of business type
                        // 1200060, the same type code written into BusinessType below.
                        String sOrgID = DataConvert.toString(Sqlca.getString("select DecisionScript4 from business_type where TypeNo = '1200060'"));
                        String sOutSerialNo = "";
                        String sOperateUserID = "";
                        String sCustomerName = "";
                        String sCertType = "";
                        String sCertID = "";
                        String sSex = "";
                        String sql1 = "select bp.SerialNo,bp.OperateUserID,ii.FullName,ii.CertType,ii.CertID,ii.Sex from business_putout bp,ind_info ii where bp.ContractSerialNo = ? and bp.CustomerID = ii.CustomerID";
                        ps5 = Sqlca.conn.prepareStatement(sql1);
                        ps5.setString(1, sSerialNo);
                        rs = ps5.executeQuery();
                        // Only the first putout joined to an ind_info customer is read. With none,
                        // the putout serial and customer fields keep their empty defaults and are
                        // inserted that way.
                        if (rs.next()) {
                            sOutSerialNo = DataConvert.toString(rs.getString("SerialNo"));
                            sOperateUserID = DataConvert.toString(rs.getString("OperateUserID"));
                            sCustomerName = DataConvert.toString(rs.getString("FullName"));
                            sCertType = DataConvert.toString(rs.getString("CertType"));
                            sCertID = DataConvert.toString(rs.getString("CertID"));
                            sSex = DataConvert.toString(rs.getString("Sex"));
                        }
                        rs.close();
                        // The org fills the operate, input and OrgID columns, and the user fills
                        // both the operate and input user columns. Phase status "8" and status "0"
                        // are fixed values.
                        ps1.setString(1, sObjectNo);
                        ps1.setString(2, sFundSerialNo);
                        ps1.setString(3, sPaymentCardID);
                        ps1.setString(4, "1200060");
                        ps1.setString(5, "8");
                        ps1.setString(6, "0");
                        ps1.setString(7, sOrgID);
                        ps1.setString(8, sOperateUserID);
                        ps1.setString(9, sOrgID);
                        ps1.setString(10, sOperateUserID);
                        ps1.setString(11, sBusinessDate);
                        ps1.setString(12, sCustomerName);
                        ps1.setString(13, sCertType);
                        ps1.setString(14, sCertID);
                        ps1.setString(15, sSex);
                        ps1.setString(16, sOrgID);
                        ps1.execute();
                        // The link row ties the new record to the putout serial under object type
                        // GJJCenterContract and is dated with the business date.
                        ps2.setString(1, sObjectNo);
                        ps2.setString(2, "GJJCenterContract");
                        ps2.setString(3, sOutSerialNo);
                        ps2.setString(4, sOrgID);
                        ps2.setString(5, sOperateUserID);
                        ps2.setString(6, sBusinessDate);
                        ps2.execute();
                    } else {
                        // For an existing record, only the deduct account is refreshed from the
                        // current payment card.
                        ps3.setString(1, sPaymentCardID);
                        ps3.setString(2, sObjectNo);
                        ps3.execute();
                    }

                    String sql2 = " update business_contract set SendFundMessageFlag = '1' where SerialNo=?";
                    // The flag update runs on the same connection before commit, so a failure here
                    // also rolls back the insert or update above.
                    updateBySql(Sqlca, sql2, sSerialNo);
                    Sqlca.conn.commit();
                    return "S";
                }
            } catch (Exception e) {
                Sqlca.conn.rollback();
                e.printStackTrace();
                return "F@" + e.getMessage();
            } finally {
                // Closing here covers whichever result set rs last pointed to, including the
                // putout query's result.
                if (rs != null) {
                    rs.close();
                }
                if (ps1 != null) {
                    ps1.close();
                }
                if (ps2 != null) {
                    ps2.close();
                }
                if (ps3 != null) {
                    ps3.close();
                }
                if (ps4 != null) {
                    ps4.close();
                }
                if (ps5 != null) {
                    ps5.close();
                }
            }
		}
	}

	/**
	 * Binds every parameter as a string and returns the first column of the first row, or null
	 * when there is no row. The result set and statement are closed even when the query throws.
	 */
	private static String selectString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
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

	/**
	 * Binds every parameter as a string and returns the affected row count, which the callers here
	 * do not use.
	 */
	private static int updateBySql(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
