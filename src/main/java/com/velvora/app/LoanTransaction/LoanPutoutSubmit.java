/*
 * Releases a contract's pending investments. For each user_contract row with status '0', investsum
 * is moved from the user's frozen balance to their usable balance and the row's status is set to
 * '2'. init returns "SUCCESSED" or "FAILD", and always disconnects the given transaction.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;

import java.sql.SQLException;

public class LoanPutoutSubmit {
	/**
	 * This field is static, so its value is shared by every instance. init resets it on each call.
	 */
	public static String SUCCESSED="SUCCESSED"; 
	private  String contractID;

	public void setContractID(String contractID) {
		this.contractID = contractID;
	}

	public String init(Transaction sqlca) throws Exception {

		String userID="";
		String investSum="";
		ASResultSet rs=null;
		SUCCESSED="SUCCESSED";
		try {
			String sSql1 = "select userid,investsum from user_contract where status='0'" +
					"and contractid=:ContractID ";
			rs=sqlca.getASResultSet(new SqlObject(sSql1).setParameter("ContractID", contractID));
			// Each pending row of the contract is handled in turn. A user with several rows gets
			// several balance updates.
			while (rs.next()) {
				userID=rs.getString("userid");
				investSum=rs.getString("investsum");
				//更改账户余额
				String sSql = "update user_account set FROZENBALANCE=FROZENBALANCE-" +
						investSum +
						",USABLEBALANCE=USABLEBALANCE+" +
						investSum +
						" where userid=:UserID";
					System.out.println("-----"+sSql);
				sqlca.executeSQL(new SqlObject(sSql).setParameter("UserID", userID));
				//更改合同状态
				String sSql2 = "update user_contract set status='2' where status='0' and userid=:UserID and contractid=:ContractID";

				sqlca.executeSQL(new SqlObject(sSql2)
						.setParameter("UserID", userID)
						.setParameter("ContractID", contractID));
			}
			rs.getStatement().close();
		} catch (SQLException e){
			sqlca.rollback();
			e.printStackTrace();
			SUCCESSED="FAILD";
			return SUCCESSED;
		} catch (Exception e) {
			sqlca.rollback();
			e.printStackTrace();
			SUCCESSED="FAILD";
			return SUCCESSED;
		}  finally {
			// The connection is closed on every path, so sqlca cannot be reused by the caller.
			try {
				sqlca.disConnect();
				sqlca=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return SUCCESSED;
	}

}
