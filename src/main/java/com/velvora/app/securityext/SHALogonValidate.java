/*
 * Checks a logon attempt against user_info. The password is hashed with SHA-256 over its GBK bytes
 * and hex-encoded, and it must match together with the user id; after that the account status and
 * an optional password rule manager are checked. The result is a boolean, and the reason is left
 * in errorCode for the caller to read afterwards.
 */
package com.velvora.app.securityext;

import com.velvora.are.ARE;
import com.velvora.awe.security.LogonUser;
import com.velvora.awe.security.pwdrule.PasswordRuleManager;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;

import java.security.MessageDigest;

public class SHALogonValidate {

	private int errorCode;


	/**
	 * Failure codes are 10 for wrong credentials, 11 for status 0 and 12 for status 2; other
	 * statuses fail without a code. Status is read first but only compared after the credentials
	 * match, so a missing user gives 10 instead of an exception. Exceptions are logged and fail
	 * the logon without touching errorCode.
	 */
	public boolean isLogonSuccessful(LogonUser asUser,
	                                 PasswordRuleManager pwm,
	                                 Transaction sqlca) {
		boolean isSucc = true;
		try{
			String state = getUserState(asUser, sqlca);
			if(!userIsExist(asUser,sqlca)){// no user with this id and password
				isSucc = false;
				this.setErrorCode(10);
			}
			else if(!state.equals("1")){
				isSucc = false;
				if(state.equals("0")){
					this.setErrorCode(11);
				}else if(state.equals("2")){
					this.setErrorCode(12);
				}
			}
			else if(pwm != null && !pwm.isAccept(asUser, asUser.getUserPassword())){
				isSucc = false;
				this.setErrorCode(pwm.getErrorCode());
			}
		}
		catch(Exception e){
			isSucc = false;
			ARE.getLog().error("Logon error", e);
		}
        return isSucc;
	}
	
	private boolean userIsExist(LogonUser asUser, Transaction sqlca) throws Exception
	{
		boolean isExist = false;
		String pwdMD5 = getEncryptedPwd(asUser.getUserPassword());
		SqlObject asql = new SqlObject("select 1 from user_info where userId=:UserID and password=:Password");
		asql.setParameter("UserID", asUser.getUserId()).setParameter("Password", pwdMD5);
		ASResultSet rs = sqlca.getASResultSet(asql);
		isExist = rs.next();
		rs.close();
		return isExist;
	}
	
	protected String getEncryptedPwd(String pwd) throws Exception{
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(pwd.getBytes("GBK"));
		return bytes2Hex(digest.digest());
	}
	
	private String getUserState(LogonUser asUser, Transaction sqlca) throws Exception
	{
		String state = null;
        String selectSQL = "select status from user_info where userID=:UserID";
		ASResultSet rs = sqlca.getASResultSet(new SqlObject(selectSQL).setParameter("UserID", asUser.getUserId()));
		// state stays null when no row has this user id.
		if(rs.next()) state = rs.getString(1);
		rs.close();
		return state;
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
    public static String bytes2Hex(byte[] bts) { 
        String des = ""; 
        String hex = null; 
        for (int i = 0; i < bts.length; i++) { 
                // Masking with 0xFF maps negative bytes to 0–255, and a single hex digit gets a
                // leading zero, so each byte yields two lowercase characters: 0x0A becomes "0a"
                // and 0xFF becomes "ff".
                hex = (Integer.toHexString(bts[i] & 0xFF)); 
                if (hex.length() == 1) { 
                        des += "0"; 
                } 
        des += hex; 
        } 
        return des; 
   } 
}
