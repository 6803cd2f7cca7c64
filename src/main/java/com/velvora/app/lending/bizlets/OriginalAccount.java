/*
 * Records or checks the accounts of an initial-data object in original_account. For business_apply
 * it handles PayMentCardID and GatheringCardID. For business_putout it handles DeductAccNo, plus
 * AccountOutNo and AccountInNo of each putout_account row linked by RelativeSerialNo. OpetateType
 * dual inserts an account only when none is recorded and the source value is non-empty. check
 * writes nothing and sets the result to false if a recorded account differs from the source. The
 * two statement fields are prepared at the start of run and closed at its end, so the helpers that
 * use them work only inside run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 期初数据导入 添加账号信息
 */
public class OriginalAccount extends Bizlet {
	/**
	 * Shared by run and its helpers for a single call; each run prepares fresh statements into
	 * these fields.
	 */
	private PreparedStatement psInsert, psExistsOriginalAccount;
	/**
	 * Result text is "ture" or "false" as spelled. run resets it on
	 * every call.
	 */
	private String sReturn = "ture";
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		sReturn = "ture";
		// Any OpetateType other than dual or check makes each dealOriginalAccount call do nothing.
		String opetateType = DataConvert.toString((String) this.getAttribute("OpetateType")), //操作类型:dual-检测并添加|check-只进行检测
				objectType = DataConvert.toString((String) this.getAttribute("ObjectType")),
				objectNo = DataConvert.toString((String) this.getAttribute("ObjectNo")),
				userID = DataConvert.toString((String) this.getAttribute("UserID")),
				returnMsg = "",
				accountType = "";
		psExistsOriginalAccount = Sqlca.conn.prepareStatement("select AccountNo from original_account where ObjectType = ? and ObjectNo = ? and AccountType = ?");
		
		String inputOrg, inputUser, inputDate;
		PreparedStatement psOrg = Sqlca.conn.prepareStatement("select BelongOrg from user_info where UserID = ?");
		psOrg.setString(1, userID);
		ResultSet rsOrg = psOrg.executeQuery();
		// With no user_info row, the org is DataConvert's conversion of null.
		inputOrg = rsOrg.next() ? DataConvert.toString(rsOrg.getString(1)) : DataConvert.toString(null);
		rsOrg.close();
		psOrg.close();
		inputUser = userID;
		// Every row inserted during one run gets this same org, user and business date.
		inputDate = SystemConfig.getBusinessDate();
		psInsert = Sqlca.conn.prepareStatement("insert into original_account (ObjectType, ObjectNo, AccountType, AccountNo, InputOrg, InputUser, InputDate)" +
				"values (?, ?, ?, ?, ?, ?, ?)");
		
		
		if("business_apply".equals(objectType)){
			accountType = "PayMentCardID";
			dealOriginalAccount(opetateType, objectType, objectNo, accountType, getAccountNo(Sqlca, objectType, objectNo, accountType), inputOrg, inputUser, inputDate);
			accountType = "GatheringCardID";
			dealOriginalAccount(opetateType, objectType, objectNo, accountType, getAccountNo(Sqlca, objectType, objectNo, accountType), inputOrg, inputUser, inputDate);
		}else if("business_putout".equals(objectType)){
			accountType = "DeductAccNo";
			dealOriginalAccount(opetateType, objectType, objectNo, accountType, getAccountNo(Sqlca, objectType, objectNo, accountType), inputOrg, inputUser, inputDate);
			String sTableName = "putout_account",
					sSerialNo = "",
					sAccountOutNo = "",
					sAccountInNo = "";
			PreparedStatement psPutoutAccount = Sqlca.conn.prepareStatement("select SerialNo,AccountOutNo,AccountInNo from " + sTableName + " where RelativeSerialNo = ?");
			psPutoutAccount.setString(1, objectNo);
			ResultSet rs = psPutoutAccount.executeQuery();
			while(rs.next()){
				sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				sAccountOutNo = DataConvert.toString(rs.getString("AccountOutNo"));
				sAccountInNo = DataConvert.toString(rs.getString("AccountInNo"));
				// putout_account accounts are recorded under that table name and the row's own
				// SerialNo, not under the put-out.
				dealOriginalAccount(opetateType, sTableName, sSerialNo, "AccountOutNo", sAccountOutNo, inputOrg, inputUser, inputDate);
				dealOriginalAccount(opetateType, sTableName, sSerialNo, "AccountInNo", sAccountInNo, inputOrg, inputUser, inputDate);
			}
			rs.close();
			psPutoutAccount.close();
		}else{
			// Any other object type writes nothing and returns the initial result.
			System.out.println("这个ObjectType：" + objectType + " ？？？");
		}
		psInsert.close();
		psExistsOriginalAccount.close();
		// Commits the inserts; in check mode this class has written nothing to commit.
		Sqlca.conn.commit();
		return sReturn;
	}
	
	//数据校验或数据插入
	private void dealOriginalAccount(String opetateType, String objectType, String objectNo, String accountType, String accountNo, String inputOrg, String inputUser, String inputDate) throws Exception{
		// Looks up the account already recorded for this object and type; an empty string means
		// none is recorded.
		String accountNoEx = OriginalAccount(objectType, objectNo, accountType);
		if("dual".equals(opetateType)){
			if("".equals(accountNoEx) && !"".equals(accountNo)){//符合插入条件
				psInsert.setString(1, objectType);
				psInsert.setString(2, objectNo);
				psInsert.setString(3, accountType);
				psInsert.setString(4, accountNo);
				psInsert.setString(5, inputOrg);
				psInsert.setString(6, inputUser);
				psInsert.setString(7, inputDate);
				
				psInsert.execute();
			}
		}else if("check".equals(opetateType)){
			// A recorded account that matches the source, or no recorded account, leaves the
			// result unchanged. Once the result is false it stays false for the rest of the run,
			// because checks only ever set false.
			if(!"".equals(accountNoEx) && !accountNoEx.equals(accountNo)){
				sReturn = "false";
				return ;
			}
		}
	}
	
	/**
	 * Reuses the shared lookup statement, so run must have prepared psExistsOriginalAccount first;
	 * only the first row is read.
	 */
	private String OriginalAccount(String objectType, String objectNo, String accountType) throws Exception{
		String accountNo = "";
		psExistsOriginalAccount.setString(1, objectType);
		psExistsOriginalAccount.setString(2, objectNo);
		psExistsOriginalAccount.setString(3, accountType);
		
		ResultSet rs = psExistsOriginalAccount.executeQuery();
		if(rs.next()){
			accountNo = DataConvert.toString(rs.getString("AccountNo"));
		}
		rs.close();
		
		return accountNo;
	}
	
	/**
	 * The table and column names are joined into the SQL text, so they must be fixed identifiers
	 * like the ones run passes; the key is bound as a parameter. A missing row yields
	 * DataConvert's conversion of null.
	 */
	private static String getAccountNo(Transaction Sqlca, String objectType, String objectNo, String accountType) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement("select " + accountType + " from " + objectType + " where SerialNo = ?");
		try {
			ps.setString(1, objectNo);
			ResultSet rs = ps.executeQuery();
			try {
				return DataConvert.toString(rs.next() ? rs.getString(1) : null);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
