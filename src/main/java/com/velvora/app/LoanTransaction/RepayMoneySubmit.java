/*
 * Moves a withdrawal amount from an organization account's usable balance into its frozen balance
 * and writes a matching Transaction_Record row. The four setters must be called before run, which
 * reads the fields directly. run looks up the account's org ID and bank channel through
 * getSingleValue, applies updateOrgAccount, inserts the record and commits, rolling back on any
 * exception. Whatever the outcome, run disconnects the passed Transaction, and it reports
 * SUCCESSED or the string FAILD.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RepayMoneySubmit {
	private String DrawMoney;//提现类型
	private String RepayMoney;//回款金额
	private String RelSerialNO;//机构关联流水号
	private String Balance;//可用余额
	
	public static String SUCCESSED = "SUCCESSED";

	public void setDrawMoney(String DrawMoney) {
		this.DrawMoney = DrawMoney;
	}

	public void setRepayMoney(String RepayMoney) {
		this.RepayMoney = RepayMoney;
	}

	public void setRelSerialNO(String RelSerialNO) {
		this.RelSerialNO = RelSerialNO;
	}

	public void setBalance(String Balance) {
		this.Balance = Balance;
	}


	/**
	 * Any exception, including a null DrawMoney or an unparsable RepayMoney or Balance, is caught,
	 * rolled back and turned into FAILD rather than rethrown.
	 */
	public String run(Transaction Sqlca) throws Exception {
		
		String sOrgID = "";//机构ID
		String sSerialno = "";//流水号
		String sTransType = "";//业务类型
		String sDirection = "";//收支标识
		String sRemark = "";//备注
		String sTransChannel = "";//交易渠道
		
		PreparedStatement statement = null;
		
		try {
			
			// A serial with no matching account row yields null here, which is normalised to an
			// empty string below and stored as USERID.
			sOrgID = getSingleValue(Sqlca, "select OrgID from Org_Account_Info where SerialNO=? ", RelSerialNO);
			
			// The channel is attribute2 of the BankNo code item whose item number equals the
			// account's accountbelong; when no code item matches, the scalar subquery gives null.
			sTransChannel = getSingleValue(Sqlca, "select (select attribute2 from code_library cl where cl.codeno = 'BankNo' and cl.itemno = oai.accountbelong) from org_account_info oai where oai.SerialNO=? ", RelSerialNO);
			
			// The new record key is taken before any write, so it is consumed even if a later step
			// fails and rolls back.
			sSerialno = DBKeyHelp.getSerialNo("Transaction_Record","serialno","",Sqlca);
			
			if(sOrgID==null) sOrgID = "";
			
			if(sTransChannel==null) sTransChannel = "";
			
			//按提现类型设置业务类型和备注，收支标识默认“P”
			sDirection = "P";
			// The three checks are independent, not else-if. A DrawMoney other than 10, 20 or 30
			// leaves TRANSTYPE and REMARK empty, but the withdrawal is still posted; for example,
			// 20 gives TRANSTYPE 1027.
			if(DrawMoney.equals("10")){
				sTransType = "1026";
				sRemark = "\u7f5a\u606f\u63d0\u73b0";
			}
			if(DrawMoney.equals("20")){
				sTransType = "1027";
				sRemark = "\u98ce\u9669\u91d1\u7ba1\u7406\u8d39\u63d0\u73b0";
			}
			if(DrawMoney.equals("30")){
				sTransType = "1025";
				sRemark = "\u98ce\u9669\u91d1\u63d0\u73b0";
			}
			
			//收入交易记录表TRANSACTION_RECORD 收入交易改变机构账户信息
			//机构账户更新机构账户信息的可用金额和冻结金额
			updateOrgAccount(Sqlca,Double.parseDouble(RepayMoney),RelSerialNO );
			
			//收入交易记录表TRANSACTION_RECORD 新增收入交易记录表
			String sSql = "insert into Transaction_Record(SERIALNO,USERID,DIRECTION,AMOUNT,BALANCE,TRANSTYPE,TRANSDATE,TRANSTIME"+
			" ,RELAACCOUNT,RELAACCOUNTTYPE,REMARK,INPUTTIME,STATUS,TRANSCHANNEL) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
			// The balance update has already run on this connection, so the insert and the update
			// are committed together below.
			statement = Sqlca.getConnection().prepareStatement(sSql);
			statement.clearParameters();
			statement.setString(1, sSerialno);
			statement.setString(2, sOrgID); 
			statement.setString(3, sDirection); 
			statement.setDouble(4, Double.parseDouble(RepayMoney));
			// BALANCE is the caller-supplied figure, not a value read back after the update.
			statement.setDouble(5, Double.parseDouble(Balance));
			statement.setString(6, sTransType); 
			statement.setString(7, StringFunction.getToday()); 
			statement.setString(8, StringFunction.getNow()); 
			statement.setString(9, RelSerialNO); 
			statement.setString(10, "002"); 
			statement.setString(11, sRemark);
			statement.setString(12, StringFunction.getTodayNow()); 
			statement.setString(13, "01");//交易状态
			statement.setString(14, sTransChannel);//交易渠道
			statement.execute();
			
			// Commit happens only after both writes; an exception before this point reaches a
			// catch that rolls both back.
			Sqlca.getConnection().commit();
			
		} catch (SQLException e) {
			Sqlca.rollback();
			e.printStackTrace();
			return "FAILD";

		} catch (Exception e) {
			Sqlca.rollback();
			e.printStackTrace();
			return "FAILD";

		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				// Disconnect runs on success and failure alike, so the caller's Transaction cannot
				// be used after run; clearing Sqlca affects only the local parameter.
				Sqlca.disConnect();
				Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return SUCCESSED;
	}
	
	/**
	 * 查询单个字段值，参数以绑定变量传入；无记录时返回null
	 */
	private String getSingleValue(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = Sqlca.getConnection().prepareStatement(sSql);
			ps.setString(1, sParam);
			rs = ps.executeQuery();
			// Only the first column of the first row is returned; further rows are ignored.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * 机构账户更新机构账户信息的可用金额和冻结金额
	 */
	public void updateOrgAccount(Transaction Sqlca,double amt,String orgSerialNo)throws Exception{
		
		// Usable balance drops by amt and frozen balance rises by the same amount, with nvl
		// treating null as zero: usable 500, frozen null and amt 120 give usable 380 and frozen
		// 120.
		String sSql = " Update Org_Account_Info oai Set oai.UsableBalance = nvl(oai.UsableBalance,0) + ?," + 
				"       oai.FrozenBalance = NVL(oai.FrozenBalance,0) + ?," + 
				"       oai.updatetime = to_char(sysdate,'yyyy/MM/dd HH24:mi:ss')" + 
				" Where oai.SerialNo = ? ";
		
		PreparedStatement pps = null;
		
		try {
			pps = Sqlca.getConnection().prepareStatement(sSql);
			// No check is made that the usable balance covers amt, and the update count is not
			// read, so a serial matching no row changes nothing and the method returns normally.
			pps.setDouble(1, 0-amt);
			pps.setDouble(2, amt);
			pps.setString(3, orgSerialNo);
			pps.executeUpdate();
		} finally {
			if (pps != null)
				pps.close();
		}
	}
}
