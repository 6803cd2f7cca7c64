/*
 * Adds the applicant of a retail credit application, plus any extra suspected customers passed in,
 * to the CUSTOMER_XIAOXIAO list as suspected fraud, then mails the users who hold a fixed role.
 * The applicant is found through BUSINESS_APPLY and IND_INFO using the ObjectNo attribute. Extra
 * customers come from the '@'-separated FraudUser attribute. A person is inserted only when no row
 * with CustomerType '2' or '3' already has the same certificate type and number, and the names of
 * inserted people make up the mail text. run returns "SUCCESS" when at least one row was inserted,
 * "HAVE" when none was, or the exception text when the lookup and insert phase fails.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 *零售信贷欺诈案件新增客户进入黑名单
 */
public class AddBlackListCustomer extends Bizlet{

	/**
	 * Doubles each single quote so a value stays inside the quoted SQL literal it is pasted into,
	 * e.g. O'Brien becomes O''Brien; null is returned unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		ASResultSet rs = null;
		ASResultSet rs2 = null;
		try{
			String sObjectNo = (String) this.getAttribute("ObjectNo");//业务申请流水号	
			String sFraudUser = (String) this.getAttribute("FraudUser");//嫌疑欺诈用户
			String sRemark = (String) this.getAttribute("Remark");//案件描述
			String sInputUserID = (String) this.getAttribute("InputUserID");//报案用户
			String sInputOrgID=(String) this.getAttribute("InputOrgID");//报案机构

			// Missing attributes become empty strings, so the SQL and the mail text below never
			// contain the word null for them.
			if(sObjectNo == null){
				sObjectNo = "";
			}
			if(sFraudUser == null){
				sFraudUser = "";
			}
			if(sRemark == null){
				sRemark = "";
			}
			if(sInputUserID == null){
				sInputUserID = "";
			}
			if(sInputOrgID==null)
				sInputOrgID="";
			
			// df stamps APPROVEDATE and the mail time with date and time; df2 stamps BEGINDATE
			// with the date only.
			SimpleDateFormat df=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");				
			SimpleDateFormat df2=new SimpleDateFormat("yyyy/MM/dd");
			String sSql = "";
			String sFraudName = "";
			
			// The managing org of the application is read once and written as OPERATEORGID on
			// every row inserted below, for the applicant and the extra customers alike.
			String operateOrgid = Sqlca.getString("SELECT ba.operateorgid FROM business_apply ba WHERE ba.serialno='"+escapeSql(sObjectNo)+"'");//案件管理机构
			sSql="SELECT II.FULLNAME,II.CUSTOMERID,II.CERTTYPE,II.CERTID,II.WORKCORP,II.WORKTEL,II.FAMILYTEL,II.MOBILETELEPHONE,II.WORKADD,II.FAMILYADD FROM IND_INFO II WHERE II.CUSTOMERID=(SELECT BA.CUSTOMERID FROM BUSINESS_APPLY BA WHERE BA.SERIALNO='"+escapeSql(sObjectNo)+"')";
			rs = Sqlca.getASResultSet(sSql);
			
			// Loops over the IND_INFO rows of the application's customer; if the application or
			// its customer is not found, nothing is inserted here.
			while(rs.next()){
				// The row-value IN against a one-row select from dual matches on both certificate
				// type and number; any existing row of CustomerType '2' or '3' with that pair
				// counts as already listed.
				double i = Sqlca.getDouble("select count(*) from customer_xiaoxiao cx where CUSTOMERTYPE in ('2','3') and (cx.certtype,cx.certid) in (select '"+escapeSql(rs.getString("CERTTYPE"))+"','"+escapeSql(rs.getString("CERTID"))+"' from dual)");
				
				// Rows inserted below use CustomerType '3', so a certificate met again later in
				// this call, such as the applicant also named in FraudUser, finds that row and is
				// not inserted twice.
				if(i <= 0){
					String sSerialNo = com.velvora.awe.util.DBKeyHelp.getSerialNo("CUSTOMER_XIAOXIAO","SerialNo","RL",null);
					// ApplySum is 0, APPROVEDATE is now, RELATIVESERIALNO ties the row back to the
					// application, Remark carries the case description and FraudType is written as
					// an empty string.
					String sSqlInsert = "INSERT INTO CUSTOMER_XIAOXIAO(SERIALNO,CustomerID,CustomerName,CertType,CertID,"
				        +"ApplySum,DenyReason,DenyNature,APPROVEDATE,WorkCorpName,WorkTelNO,HomeTelNO,MobilePhone,WorkCorpAdd,HomeAdd,Resources,STATUS1,CustomerType,Remark,FraudType,INPUTUSERID,INPUTORGID,OPERATEORGID,RELATIVESERIALNO,FRAUDFLAG,BEGINDATE) " 
				        +" VALUES('"+sSerialNo+"','"+escapeSql(rs.getString("CUSTOMERID"))+"','"+escapeSql(rs.getString("FULLNAME"))+"','"
				        +escapeSql(rs.getString("CERTTYPE"))+"','"+escapeSql(rs.getString("CERTID"))+"','"
				        +"0"+"','"+"疑似欺诈"+"','"+"欺诈"+"','"
				        +df.format(new java.util.Date())+"','"+escapeSql(rs.getString("WORKCORP"))+"','"
				        +escapeSql(rs.getString("WORKTEL"))+"','"
				        +escapeSql(rs.getString("FAMILYTEL"))+"','"
				        +escapeSql(rs.getString("MOBILETELEPHONE"))+"','"
				        +escapeSql(rs.getString("WORKADD"))+"','"
				        +escapeSql(rs.getString("FAMILYADD"))+"','"
				        +"3"+"','"+"1"+"','"
				        +"3"+"','"+escapeSql(sRemark)+"','"+"','"+escapeSql(sInputUserID)+"','"+escapeSql(sInputOrgID)+"','"+escapeSql(operateOrgid)+"','"+escapeSql(sObjectNo)+"','"+"1"+"','"+df2.format(new java.util.Date())+"')";
				        
				    Sqlca.executeSQL(sSqlInsert);
					// Each inserted name is appended with a trailing comma, e.g. "A,B,"; the comma
					// is trimmed before mailing.
					sFraudName = sFraudName + rs.getString("FULLNAME") + ",";
				}
			}
						
			if(sFraudUser != null && !"".equals(sFraudUser)){
				// Splitting on '@' and starting at index 1 drops whatever comes before the first
				// '@': "@C01@C02" gives ["", "C01", "C02"] and looks up C01 and C02, while "C01"
				// alone gives one element and nothing is looked up.
				String[] sList = sFraudUser.split("@");
				for(int i = 1; i < sList.length; i++ ){
					sSql="SELECT II.FULLNAME,II.CUSTOMERID,II.CERTTYPE,II.CERTID,II.WORKCORP,II.WORKTEL,II.FAMILYTEL,II.MOBILETELEPHONE,II.WORKADD,II.FAMILYADD FROM IND_INFO II WHERE II.CUSTOMERID='"+escapeSql(sList[i])+"'";
					rs2 = Sqlca.getASResultSet(sSql);
				
					while(rs2.next()){
						// Uses the same duplicate rule as for the applicant, written as two
						// equality tests.
						double dCount = Sqlca.getDouble("select count(*) from customer_xiaoxiao cx where CUSTOMERTYPE in ('2','3') and cx.certtype='"+escapeSql(rs2.getString("CERTTYPE"))+"' and cx.certid ='"+escapeSql(rs2.getString("CERTID"))+"'");
						if(dCount <= 0){
							String sSerialNo = com.velvora.awe.util.DBKeyHelp.getSerialNo("CUSTOMER_XIAOXIAO","SerialNo","RL",null);
							String sSqlInsert = "INSERT INTO CUSTOMER_XIAOXIAO(SERIALNO,CustomerID,CustomerName,CertType,CertID,"
								+"ApplySum,DenyReason,DenyNature,APPROVEDATE,WorkCorpName,WorkTelNO,HomeTelNO,MobilePhone,WorkCorpAdd,HomeAdd,Resources,STATUS1,CustomerType,Remark,FraudType,INPUTUSERID,INPUTORGID,OPERATEORGID,RELATIVESERIALNO,FRAUDFLAG,BEGINDATE) " 
								+" VALUES('"+sSerialNo+"','"+escapeSql(rs2.getString("CUSTOMERID"))+"','"+escapeSql(rs2.getString("FULLNAME"))+"','"
								+escapeSql(rs2.getString("CERTTYPE"))+"','"+escapeSql(rs2.getString("CERTID"))+"','"
								+"0"+"','"+"疑似欺诈"+"','"+"欺诈"+"','"
								+df.format(new java.util.Date())+"','"+escapeSql(rs2.getString("WORKCORP"))+"','"
								+escapeSql(rs2.getString("WORKTEL"))+"','"
								+escapeSql(rs2.getString("FAMILYTEL"))+"','"
								+escapeSql(rs2.getString("MOBILETELEPHONE"))+"','"
								+escapeSql(rs2.getString("WORKADD"))+"','"
								+escapeSql(rs2.getString("FAMILYADD"))+"','"
								+"3"+"','"+"1"+"','"
								+"3"+"','"+escapeSql(sRemark)+"','"+"','"+escapeSql(sInputUserID)+"','"+escapeSql(sInputOrgID)+"','"+escapeSql(operateOrgid)+"','"+escapeSql(sObjectNo)+"','"+"1"+"','"+df2.format(new java.util.Date())+"')";
									
							Sqlca.executeSQL(sSqlInsert);
							sFraudName = sFraudName + rs2.getString("FULLNAME") + ",";
						}
					}
				}
			}

			try{
				// An empty name list means every person found was already listed, or nobody was
				// found, so no mail is sent.
				if(!"".equals(sFraudName)){
//					1.获取反欺诈风控管理角色的管理成员
					StringBuffer sb=new StringBuffer();
					if(!"".equals(sFraudName)){
						// Drops the trailing comma, so "A,B," becomes "A,B".
						sFraudName=sFraudName.substring(0,sFraudName.length()-1);
					}
					//获取相关邮件接收人
					String userIdSql="select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = 'M31'  ";//反欺诈风控管理角色为M31
					ASResultSet userIdRS=Sqlca.getASResultSet(userIdSql);
					while(userIdRS.next()){
						String tempUserId=userIdRS.getString("UserID");
						if(tempUserId!=null&&!tempUserId.equals("")){
							// Each non-empty user id becomes a mail address and is joined with
							// commas; the list keeps a trailing comma.
							sb.append(tempUserId+"@corp.example,");
						}
					}
					userIdRS.close();
								
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Subject","零售信贷疑似欺诈案件调查任务"); 
					map.put("Description","用户"+sInputUserID+"于"+df.format(new java.util.Date())+"在零售信贷管理系统中举报了（"+sFraudName+"）疑似欺诈，请及时调查核实。<br>"); 
					map.put("toList",sb.toString());
					MailSend ms = new MailSend(map);
					ms.mailSend();
					return "SUCCESS";
				}else{
					return "HAVE";
				}			
			}catch(Exception ex){
				// A failure while finding recipients or sending mail is only printed; the result
				// is still chosen from the name list, so the inserts above are reported as
				// SUCCESS.
				ex.printStackTrace();
				if(!"".equals(sFraudName)){
					return "SUCCESS";
				}else{
					return "HAVE";
				}
			}
		}catch(Exception e){
			// Failures in the lookup and insert phase are not rethrown; the caller gets the
			// exception's text as the result instead of SUCCESS or HAVE.
			e.printStackTrace();
			return e.toString();
		}finally{
	  		// Both result sets are closed on every exit, including the early returns above; a
	  		// close failure is only printed.
	  		try {
	  			if(rs2!=null) {
	  				rs2.close();
	  			}
	  			if(rs != null){
	  				rs.close();
	  			}
	  		} catch (SQLException e) {
	  			e.printStackTrace();
	  		}		
		}
	}
}
