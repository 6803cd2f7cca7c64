/*
 * Completes identity details for an existing platform user. init finds the user by Customername
 * and stops while loans are unfinished. It requires the stored phone to equal Phone and Idcard to
 * pass CheckIdCard. It then writes the identity to user_account, account_detail,
 * USER_AUTHENTICATION and Ind_info and commits. Call the setters before init. It returns "NoUser",
 * "UnCompleteLoan", "CheckUserFaild", "CHECKIDFAILD" or "FAILD" when a step stops it, and the user
 * ID, "@" and the sex code on success.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InitCustomer {
	public static String SUCCESSED = "SUCCESSED";
	private String Idcard;			//身份证号码
	private String userID;			//用户编号
	private String UserName;		//用户名称
	private String City;			//城市
	private String Prov;			//省份
	private String Customername;		
	private String Monthincome;						//月收入
	private String JobType;						    //职位
	private String HireType;						//用工方式
	private String Phone;									//手机 
	private String SEX;							//性别
	private String CREATED_BY;						//创建人
	private String UPDATED_BY;						//最后更新人
	private String Isnew;		
	/**
	 * Written as CERTTYPE to account_detail and Ind_info; USER_AUTHENTICATION gets the same
	 * literal directly.
	 */
	private String certType = "Ind01";		
	public void setIdcard(String Idcard) {
		this.Idcard = Idcard;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	public void setCity(String City) {
		this.City = City;
	}	
	public void setProv(String Prov) {
		this.Prov = Prov;
	}	
	public void setMonthincome(String Monthincome) {
		this.Monthincome = Monthincome;
	}
	public void setCustomername(String Customername) {
		this.Customername = Customername;
	}
	public void setJobType(String JobType) {
		this.JobType = JobType;
	}
	public void setHireType(String HireType) {
		this.HireType = HireType;
	}
	public void setPhone(String Phone) {
		this.Phone = Phone;
	}
	public void setSEX(String SEX) {
		this.SEX = SEX;
	}
	
	public void setCREATED_BY(String CREATED_BY) {
		this.CREATED_BY = CREATED_BY;
	}
	public void setUPDATED_BY(String UPDATED_BY) {
		this.UPDATED_BY = UPDATED_BY;
	}

	/**
	 * Turns a 15-character ID into the 18-character layout by inserting "19" before the two-digit
	 * year and appending a check character. That character is picked from "10X98765432" by the
	 * weighted digit sum mod 11, so a remainder of 2 yields 'X'. Null or any other length comes
	 * back unchanged, so 18-character IDs pass straight through.
	 */
	private static String toEighteen(String id) {
		if (id == null || id.length() != 15) return id;
		String s = id.substring(0, 6) + "19" + id.substring(6);
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
		return s + "10X98765432".charAt(sum % 11);
	}

	public String init(Transaction Sqlca) throws Exception {
		String sql;
		Configure CurConfig = Configure.getInstance();
		CurConfig.getConfigure("severletPath");
		
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		
		int sage = 0;
		String sbirthday="";
		String ssex = "";
		String result = "SUCCESSED";
		try {
		  ps1 = Sqlca.getConnection().prepareStatement("select ua.UserID from user_account ua where ua.username=?");
		  ps1.setString(1, Customername);
		  ResultSet rs1 = ps1.executeQuery();
		  String ssUserID = rs1.next() ? rs1.getString(1) : null;
		  rs1.close();
			   
		  // A missing user row and an empty UserID are both reported as "NoUser".
		  if(ssUserID ==null) ssUserID = ""; 
		  if(ssUserID.equals("")){
			result = "NoUser";
		  }else if(!ssUserID.equals("")){//判断用户是本平台用户进行业务处理
			  
			  String sPhonetel = Sqlca.getString("select phonetel from user_account where userid='"+ssUserID+"'");
			  
			  String sRealname = Sqlca.getString("select realname from account_detail where userid='"+ssUserID+"'");
			  String sCertID = Sqlca.getString("select certid from account_detail where userid='"+ssUserID+"'");
			  System.out.println("-----------"+Idcard);
			  //验证是否有未完成借款
			  
			  String sCount1 = Sqlca.getString("select count(*) from loan_apply la,user_account ua where ApplyStatus='010' and la.userid=ua.userid and la.userid='"+ssUserID+"'");
			  // The three counts cover three cases: applications in status '010'; applications in
			  // '020' whose contract has a project in status '0', '1' or '2'; and loans whose
			  // LoanStatus is not '92', '10', '20', '30' or '91'. Any nonzero count gives
			  // "UnCompleteLoan".
			  int s1 = Integer.parseInt(sCount1);
			  		
			  System.out.println("s1------------------------"+s1);
			  
			  String sCount2 = Sqlca.getString("select count(*) from loan_apply la,user_account ua,PROJECT_INFO pi,business_contract bc where ApplyStatus='020'and pi.ContractID=bc.SerialNo and  bc.SerialNo=la.precontractno and pi.status in ('0','1','2') and la.userid=ua.userid and la.userid='"+ssUserID+"'");
			  int s2 = Integer.parseInt(sCount2);
			  		
			  System.out.println("s2======================="+s2);
			  
			  
			  String sCount3 = Sqlca.getString("select count(*) from acct_loan al,project_info pi,user_account ua where al.serialno=pi.contractid and LoanStatus not in('92','10','20','30','91')  and al.customerid=ua.userid and al.customerid='"+ssUserID+"'");
			  int s3 = Integer.parseInt(sCount3);
			  		
			  System.out.println("s3+++++++++++++++++++"+s3);
			  if(s1 <=0 &&  s2 <= 0 && s3 <= 0){  //验证是否有未完成借款
				  // Null lookups become empty strings, so the equals call below cannot throw; a
				  // null Phone simply fails the match.
				  if(sPhonetel == null)	sPhonetel = "";
				  if(sRealname == null)	sRealname = "";
				  if(sCertID == null)	sCertID = "";
				  //验证是否为同一用户
				  if(sPhonetel.equals(Phone)){		  
					  CheckIdCard checkid = new CheckIdCard();
					  checkid.setID(Idcard);
					  if(checkid.CheckLisince()=="true"){//验证身份证信息
						  
						  // Age, birthday and sex come from the 18-character form because the
						  // CheckIdCard getters read 18-character positions. The raw Idcard is
						  // still what gets stored as CERTID and DOCID.
						  String sIdcard18 = toEighteen(Idcard);
						  sage = CheckIdCard.getAge(sIdcard18);
						  sbirthday = CheckIdCard.getBirthday(sIdcard18);
						  ssex = CheckIdCard.getSex(sIdcard18);
						  
						  String sSql5 = " Update user_account set USERAUTHFLAG='2' where userId='"+ssUserID+"' ";
						  // This update goes through the Transaction passed in, before Sqlca is
						  // replaced on the next line.
						  Sqlca.executeSQL(sSql5);
						  // From here Sqlca is a new Transaction on the "alsP2P" connection. The
						  // commit, any rollback in the catch, and the disConnect in finally all
						  // act on it, not on the Transaction passed in.
						  Sqlca = new Transaction(ARE.getDBConnection("alsP2P"));
						  sql = "UPDATE  account_detail  SET City = ?, INCOME = ?, CERTTYPE = ?, MOBILPHONE = ?,POSITION = ? ,EMPLOYEETYPE = ?,PROV=?,SEXUAL=?,BORNDATE=?,AGE=?,REALNAME=?,CERTID=? where UserID = ? ";
						  ps = Sqlca.getConnection().prepareStatement(sql);
						  ps.clearParameters();
						  ps.setString(1, City);
						  ps.setString(2, Monthincome);
						  ps.setString(3, certType);
						  ps.setString(4, Phone);
						  ps.setString(5, JobType);
						  ps.setString(6, HireType);
						  ps.setString(7, Prov);
						  ps.setString(8, ssex);
						  ps.setString(9, sbirthday);
						  ps.setLong(10, sage);
						  ps.setString(11, UserName);
						  ps.setString(12, Idcard);
						  ps.setString(13, ssUserID);
						  ps.execute();
						  //判断用户身份信息是否已存在
						  String sCount4 = Sqlca.getString("select count(*) from USER_AUTHENTICATION where USERID='"+ssUserID+"'");
						  int s4 = Integer.parseInt(sCount4);
						  System.out.println("-----------s4---------"+s4);
						  // A USER_AUTHENTICATION row is added only when none exists for the user;
						  // an existing row is left unchanged.
						  if(s4 <= 0){ //不存在
							   sql = "Insert into USER_AUTHENTICATION(USERID,IDTYPE,DOCID,STATUS,INPUTTIME) values (?,?,?,?,?)";
							   ps4 = Sqlca.getConnection().prepareStatement(sql);
							   ps4.clearParameters();
							   ps4.setString(1, ssUserID);
							   ps4.setString(2, "Ind01");
							   ps4.setString(3, Idcard);
							   ps4.setString(4, "2");
							   ps4.setString(5, StringFunction.getTodayNow());
							   ps4.execute();
						  } 
						    
						  String sIndUserID = Sqlca.getString("select CUSTOMERID from Ind_info where CUSTOMERID='"+ssUserID+"'");
						  if(sIndUserID ==null) sIndUserID = "";
						  // Ind_info gets an insert when the user has no row there and an update
						  // otherwise, with the same values either way.
						  if(sIndUserID.equals("")){//判断为是否为信贷用户
							  sql = "Insert into Ind_info(CUSTOMERID,FULLNAME,CERTID,CERTTYPE,MOBILETELEPHONE,SEX,CREATED_BY,UPDATED_BY,BIRTHDAY,age) values (?,?,?,?,?,?,?,?,?,?)";
							  ps2 = Sqlca.getConnection().prepareStatement(sql);
							  ps2.clearParameters();
							  ps2.setString(1, ssUserID);
							  ps2.setString(2, UserName);
							  ps2.setString(3, Idcard);
							  ps2.setString(4, certType);
							  ps2.setString(5, Phone);
							  ps2.setString(6, ssex);
							  ps2.setString(7, CREATED_BY);
							  ps2.setString(8, UPDATED_BY);
							  ps2.setString(9, sbirthday);
							  ps2.setLong(10, sage);
							  ps2.execute();
						  }else if (!sIndUserID.equals("")){
							  sql = "UPDATE  Ind_info  SET FULLNAME = ?, CERTID = ?, CERTTYPE = ?, MOBILETELEPHONE = ?,SEX = ? ,CREATED_BY = ?,UPDATED_BY=?,BIRTHDAY=?,age=? where CUSTOMERID = ? ";
							  ps3 = Sqlca.getConnection().prepareStatement(sql);
							  ps3.clearParameters();
							  ps3.setString(1, UserName);
							  ps3.setString(2, Idcard);
							  ps3.setString(3, certType);
							  ps3.setString(4, Phone);
							  ps3.setString(5, ssex);
							  ps3.setString(6, CREATED_BY);
							  ps3.setString(7, UPDATED_BY);
							  ps3.setString(8, sbirthday);
							  ps3.setLong(9, sage);
							  ps3.setString(10, ssUserID);
							  ps3.execute();
						  }	
					
						  Sqlca.getConnection().commit();
						  // For a user whose ID sex digit is even, the result ends in "@2".
						  result = ssUserID + "@" + ssex; 
						   
					  }else{
						  result = "CHECKIDFAILD";
					  }
			  }else{
				  result = "CheckUserFaild";
			  }
			  
			  }else {
				  result = "UnCompleteLoan";
			  }	
		  }
		}
		catch (SQLException e) {
			// Only SQLException is caught. A NumberFormatException from the count parsing leaves
			// init after finally has run.
			Sqlca.rollback();
			e.printStackTrace();
			result = "FAILD";
		}finally {
			try {
				if(ps!=null)
					ps.close();
				 if(ps1!=null)
					ps1.close();  
				if(ps2!=null)
						ps2.close();
				if(ps3!=null)
						ps3.close();
				Sqlca.disConnect();
				Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
