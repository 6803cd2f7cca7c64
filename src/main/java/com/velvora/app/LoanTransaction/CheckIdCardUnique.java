/*
 * Checks that a guarantor ID is not yet in Guarantor_msg. init returns "SUCCESSED" when the count
 * is zero, and "FAILD" when rows exist or a SQLException occurs.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CheckIdCardUnique {
	public static String SUCCESSED = "SUCCESSED";
	private String GuarantorIdCard;		//担保人身份证号码
	
	public void setGuarantorIdCard(String guarantorIdCard) {
		GuarantorIdCard = guarantorIdCard;
	}

	public String init(Transaction Sqlca) throws Exception {
		
		PreparedStatement ps = null;
		// The result lives in the static SUCCESSED field, shared by every instance. It is reset
		// here because an earlier call may have left "FAILD".
		SUCCESSED = "SUCCESSED";
		try {
			ps = Sqlca.getConnection().prepareStatement("select count(*) from Guarantor_msg " +
			"where GuarantorIdCard=?");
			ps.setString(1, GuarantorIdCard);
			ResultSet rs = ps.executeQuery();
			String sCount = rs.next() ? rs.getString(1) : null;
			rs.close();
			int iCount = Integer.parseInt(sCount);
			if(iCount == 0) {
				// Returning here still runs finally, so Sqlca is disconnected on this path too.
				return SUCCESSED;
				}
			System.out.println("++++++++++++++++++++++++++"+iCount);
			SUCCESSED = "FAILD";
		}
		catch (SQLException e) {
			SUCCESSED = "FAILD";
			Sqlca.rollback();
			e.printStackTrace();
		}finally {
			try {
				if(ps!=null)
					ps.close();
				Sqlca.disConnect();
				Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return SUCCESSED;
	}
}
