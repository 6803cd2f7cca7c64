/*
 * Records an application's applicant, and any extra parties passed in FraudUser, as
 * suspected-fraud rows in CUSTOMER_XIAOXIAO, then mails the users who hold role M31. run reads the
 * applicant through the BUSINESS_APPLY row named by ObjectNo, then each party ID from the
 * @-separated list. It inserts a row only when no row of customer type 2 or 3 already has the same
 * certificate type and number. The names of newly inserted people collect in one comma list that
 * feeds the mail body and sets the result: SUCCESS when anything was inserted, HAVE when nothing
 * was, or the exception text when the work before mailing fails.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AddBlackListCustomer extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		ASResultSet rs = null;
		ASResultSet rsparty = null;
		try{
			// ObjectNo is the BUSINESS_APPLY serial: it is the lookup key for the applicant and
			// the RELATIVESERIALNO stored on every inserted row.
			String SerialNo=(String)this.getAttribute("ObjectNo");
			String PartyIDs=(String)this.getAttribute("FraudUser");
			String Remark=(String)this.getAttribute("Remark");
			String InputUserID=(String)this.getAttribute("InputUserID");
			String InputOrgID=(String)this.getAttribute("InputOrgID");
			String DenyReason="疑似欺诈"; //拒绝理由
			String DenyNature="欺诈"; //拒绝性质
			
			// Null attributes become empty strings, so the later concatenation never writes the
			// text null for them.
			if(SerialNo==null) SerialNo="";
			if(PartyIDs==null) PartyIDs="";
			if(Remark==null) Remark="";			
			if(InputUserID==null) InputUserID="";
			if(InputOrgID==null) InputOrgID="";
			
			//转义单引号，避免拼接SQL时被注入
			SerialNo=SerialNo.replace("'", "''");
			Remark=Remark.replace("'", "''");
			InputUserID=InputUserID.replace("'", "''");
			InputOrgID=InputOrgID.replace("'", "''");
			
			// sdf_1 gives the full timestamp for APPROVEDATE and the mail text; sdf_2 gives the
			// date-only BEGINDATE.
			SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    		SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy/MM/dd");
    		String CustomerID="";
    		String customerids="";
    		// The application's operating org is copied into OPERATEORGID of each inserted row,
    		// for the applicant and for listed parties alike.
    		String OperateOrgID=sqlText(Sqlca.getString("SELECT ba.operateorgid FROM business_apply ba WHERE ba.serialno='"+SerialNo+"'"));
			rs=Sqlca.getASResultSet("SELECT II.FULLNAME,II.CUSTOMERID,II.CERTTYPE,II.CERTID,II.WORKCORP,II.WORKTEL,II.FAMILYTEL,II.MOBILETELEPHONE,II.WORKADD,II.FAMILYADD FROM" +
					" IND_INFO II WHERE II.CUSTOMERID=(SELECT BA.CUSTOMERID FROM BUSINESS_APPLY BA WHERE BA.SERIALNO='"+SerialNo+"')");
			while(rs.next()){
				// Inserts only when no row of customer type 2 or 3 has this certificate type and
				// number; the new row itself has type 3, so running again for the same person adds
				// nothing and leaves customerids unchanged.
				if(Sqlca.getDouble("select count(*) from customer_xiaoxiao cx where CUSTOMERTYPE in ('2','3') and (cx.certtype,cx.certid) in" +
						" (select '"+sqlText(rs.getString("CERTTYPE"))+"','"+sqlText(rs.getString("CERTID"))+"' from dual)") <=0){
					String sNewSerialNo=DBFunction.getSerialNo("CUSTOMER_XIAOXIAO", "SerialNo", "RL", null);
					// Besides the person's IND_INFO fields, the row carries fixed values: ApplySum
					// 0, Resources 3, STATUS1 1, CustomerType 3, FRAUDFLAG 1 and an empty
					// FraudType.
					Sqlca.executeSQL("INSERT INTO CUSTOMER_XIAOXIAO(SERIALNO,CustomerID,CustomerName,CertType,CertID,ApplySum,DenyReason,DenyNature,APPROVEDATE,WorkCorpName,WorkTelNO,HomeTelNO,MobilePhone,WorkCorpAdd,HomeAdd,Resources,STATUS1,CustomerType,Remark,FraudType,INPUTUSERID,INPUTORGID,OPERATEORGID,RELATIVESERIALNO,FRAUDFLAG,BEGINDATE) " +
							" VALUES('"+sNewSerialNo+"','"+sqlText(rs.getString("CUSTOMERID"))+"','"+sqlText(rs.getString("FULLNAME"))+"','"+sqlText(rs.getString("CERTTYPE"))+"','"+sqlText(rs.getString("CERTID"))+"','"+
							"0"+"','"+DenyReason+"','"+DenyNature+"'," +
							"'"+sdf_1.format(new Date())+"','"+sqlText(rs.getString("WORKCORP"))+"','"+sqlText(rs.getString("WORKTEL"))+"','"+sqlText(rs.getString("FAMILYTEL"))+"','"+sqlText(rs.getString("MOBILETELEPHONE"))+"','"
							+sqlText(rs.getString("WORKADD"))+"','"+sqlText(rs.getString("FAMILYADD"))+"','"+"3"+"','"+"1"+"','"+"3"+"','"+Remark+"','"+"','"+InputUserID+"','"+InputOrgID+"','"+OperateOrgID+"','"+
							SerialNo+"','"+"1"+"','"+sdf_2.format(new Date())+"')");
					// CustomerID holds the full name plus a comma; only newly inserted people are
					// appended, so customerids is the list of names for the mail.
					CustomerID = rs.getString("FULLNAME")+",";
					customerids = customerids+CustomerID;
				}
			}
			if (PartyIDs != null && !"".equals(PartyIDs)) {
				String[] partyIdArray = PartyIDs.split("@");
				// Index 0 is skipped, so the list is read as starting with @: "@C1@C2" splits into
				// "", "C1", "C2" and looks up C1 and C2, while "C1@C2" looks up only C2.
				for (int i = 1; i < partyIdArray.length; i++) {
					rsparty=Sqlca.getASResultSet("SELECT II.FULLNAME,II.CUSTOMERID,II.CERTTYPE,II.CERTID,II.WORKCORP,II.WORKTEL,II.FAMILYTEL,II.MOBILETELEPHONE,II.WORKADD,II.FAMILYADD FROM" +
							" IND_INFO II WHERE II.CUSTOMERID='"+partyIdArray[i].replace("'", "''")+"'");
					while(rsparty.next()){
						// Same duplicate check as for the applicant, written as two equality tests
						// instead of a tuple IN.
						if(Sqlca.getDouble("select count(*) from customer_xiaoxiao cx where CUSTOMERTYPE in ('2','3') and cx.certtype='"+sqlText(rsparty.getString("CERTTYPE"))+"' and cx.certid ='"+sqlText(rsparty.getString("CERTID"))+"'") <=0){
							String sNewSerialNo=DBFunction.getSerialNo("CUSTOMER_XIAOXIAO", "SerialNo", "RL", null);
							Sqlca.executeSQL("INSERT INTO CUSTOMER_XIAOXIAO(SERIALNO,CustomerID,CustomerName,CertType,CertID,ApplySum,DenyReason,DenyNature,APPROVEDATE,WorkCorpName,WorkTelNO,HomeTelNO,MobilePhone,WorkCorpAdd,HomeAdd,Resources,STATUS1,CustomerType,Remark,FraudType,INPUTUSERID,INPUTORGID,OPERATEORGID,RELATIVESERIALNO,FRAUDFLAG,BEGINDATE) " +
									" VALUES('"+sNewSerialNo+"','"+sqlText(rsparty.getString("CUSTOMERID"))+"','"+sqlText(rsparty.getString("FULLNAME"))+"','"+sqlText(rsparty.getString("CERTTYPE"))+"','"+sqlText(rsparty.getString("CERTID"))+"','"+
									"0"+"','"+DenyReason+"','"+DenyNature+"'," +
									"'"+sdf_1.format(new Date())+"','"+sqlText(rsparty.getString("WORKCORP"))+"','"+sqlText(rsparty.getString("WORKTEL"))+"','"+sqlText(rsparty.getString("FAMILYTEL"))+"','"+sqlText(rsparty.getString("MOBILETELEPHONE"))+"','"
									+sqlText(rsparty.getString("WORKADD"))+"','"+sqlText(rsparty.getString("FAMILYADD"))+"','"+"3"+"','"+"1"+"','"+"3"+"','"+Remark+"','"+"','"+InputUserID+"','"+InputOrgID+"','"+OperateOrgID+"','"+
								SerialNo+"','"+"1"+"','"+sdf_2.format(new Date())+"')");
							CustomerID = rsparty.getString("FULLNAME")+",";
							customerids = customerids+CustomerID;
						}
					}
				}
			}
			try{
				// An empty customerids means nothing was inserted, and the result is HAVE with no
				// mail sent.
				if(!"".equals(customerids)){
				StringBuffer Usercheck = new StringBuffer();
				if(!"".equals(customerids)){
					// Drops the trailing comma, so "A,B," becomes "A,B" in the mail body.
					customerids = customerids.substring(0, customerids.length()-1);
				}
				// Recipients are the distinct users holding role M31; each ID becomes one entry of
				// the comma-separated toList, and empty IDs are skipped.
				ASResultSet rs1=Sqlca.getASResultSet("select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = 'M31'  ");
				while(rs1.next()){
					String UserID = rs1.getString("UserID");
					if( UserID == null || UserID.equals("")) continue;
					Usercheck.append(UserID).append("@mail.example,");
				}
				rs1.close();
				
				 HashMap paramMapT =new HashMap();
				 paramMapT.put("Subject","零售信贷疑似欺诈案件调查任务");
				 paramMapT.put("Description","用户"+InputUserID+"于"+sdf_1.format(new Date())+"在零售信贷管理系统中举报了（"+customerids+"）疑似欺诈，请及时调查核实。<br>");
				 paramMapT.put("toList",Usercheck.toString());
				 MailSend tMail = new MailSend(paramMapT);
				 tMail.mailSend();
				return "SUCCESS";
				}else
					return "HAVE";
			}catch(Exception e){
				// A mail failure is only logged: the inserts stay in place, and the result is
				// still SUCCESS when any row was added.
				e.printStackTrace();
				if(!"".equals(customerids)){
					return "SUCCESS";
				}else{
					return "HAVE";
				}
			}
			
		}catch(Exception e){
			// Any failure before the mail step returns the exception text as the result instead of
			// throwing it to the caller.
			e.printStackTrace();
			return e.toString();
		}finally {
			// Closes the result sets still referenced; a close failure is logged and does not
			// change the value already being returned.
			try {
				if (rsparty != null) {
					rsparty.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Doubles single quotes for use inside a SQL literal; a null column becomes the text null
	 * through String.valueOf.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
}
