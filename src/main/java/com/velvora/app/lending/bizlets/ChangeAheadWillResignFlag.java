/*
 * Sets the re-sign state of an AheadWill_Info record according to Flag. "ReSignFlag" sets status
 * 00, "SubmitResign" sets 01 and "ExitResign" sets 02, and the last two also stamp resigntime.
 * Every branch sets resignflag to 01, records the user as resignhandler, commits and switches the
 * connection to auto-commit. Any other Flag changes nothing and still returns "Success". On an
 * error the connection is rolled back and a new Exception is thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 意向书重签标志操作
 */
public class ChangeAheadWillResignFlag extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{		
		//获取参数
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sFlag = (String) this.getAttribute("Flag");
		String sUserID = (String) this.getAttribute("UserID");
		String sLineID = (String) this.getAttribute("LineID");
		String sPartnerName = (String) this.getAttribute("PartnerName");
		String sCustomerName = (String) this.getAttribute("CustomerName");
		String sCertID = (String) this.getAttribute("CertID");
		String sOpinionNo = (String) this.getAttribute("OpinionNo");
		String sBusinessType = (String) this.getAttribute("BusinessType");
		String sCenterID = (String) this.getAttribute("CenterID");
		
		System.out.println("sOpinionNo===="+sOpinionNo+"---sBusinessType=--"+sBusinessType+"--sCustomerName--"+sCustomerName+"--sCertID--"+sCertID+"--sCenterID--"+sCenterID);
		
		//将空值转化为空字符串
		if (sSerialNo == null) sSerialNo = "";
		// With these defaults an absent UserID or SerialNo is bound as an empty string, so with no
		// SerialNo the update matches no row.
		if (sUserID == null) sUserID = "";
		if (sPartnerName == null) sPartnerName = "";
		if (sLineID == null) sLineID = "";
		if (sFlag == null) sFlag = "";
		if (sOpinionNo == null) sOpinionNo = "";
		if (sCenterID == null) sCenterID = "";
		
		// The timestamp is taken once, before any branch, and written as resigntime.
		String sNow = StringFunction.getTodayNow();
		
		//获取操作
		try
		{
			if("ReSignFlag".equals(sFlag)){//重签标志
				PreparedStatement ps = Sqlca.conn.prepareStatement("update AheadWill_Info set resignflag='01',resignstatus='00',resignhandler=? where Serialno=?");
				ps.setString(1, sUserID);
				ps.setString(2, sSerialNo);
				ps.executeUpdate();
				ps.close();
				Sqlca.conn.commit();
				// After the commit the connection is left in auto-commit mode, which also applies
				// to any later statement run on the same Sqlca.
				Sqlca.conn.setAutoCommit(true);
			}else if("ExitResign".equals(sFlag)){//退出重签	
				PreparedStatement ps = Sqlca.conn.prepareStatement("update AheadWill_Info set resignflag='01',resignstatus='02',resignhandler=?,resigntime=? where Serialno=?");
				ps.setString(1, sUserID);
				ps.setString(2, sNow);
				ps.setString(3, sSerialNo);
				ps.executeUpdate();
				ps.close();
				Sqlca.conn.commit();
				Sqlca.conn.setAutoCommit(true);	
			}else if("SubmitResign".equals(sFlag)){//重签流程		
				PreparedStatement ps = Sqlca.conn.prepareStatement("update AheadWill_Info set resignflag='01',resignstatus='01',resignhandler=?,resigntime=? where Serialno=?");
				ps.setString(1, sUserID);
				ps.setString(2, sNow);
				ps.setString(3, sSerialNo);
				ps.executeUpdate();
				ps.close();
				Sqlca.conn.commit();
				Sqlca.conn.setAutoCommit(true);		
			}
			return "Success";
		}catch(Exception e){
			e.printStackTrace();
			// The rollback can only undo the update if the failure happened before the commit.
			Sqlca.conn.rollback();
			// The thrown Exception carries no message or cause; the original stack trace is only
			// printed above.
			throw new Exception();
		}		
	}	
}
