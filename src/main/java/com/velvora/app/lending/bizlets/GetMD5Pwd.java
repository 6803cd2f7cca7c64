/*
 * Produces a password digest through FlowPAMethod.SHADes. When the configuration holds a non-empty
 * DefaultUserPwd, that value is hashed in place of the supplied Password, which then only has to
 * pass the null and "undefined" check.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.awe.Configure;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetMD5Pwd extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sPassword=(String) this.getAttribute("Password");
		if( sPassword ==null || "undefined".equals(sPassword) ){
			throw new Exception("密码不能为空!");
		}
		String sReturn = "";
		Configure CurConfig = null;
    	try{
		CurConfig = Configure.getInstance();
		//配置了默认密码时使用默认密码
		String sDefaultUserPwd=CurConfig.getConfigure("DefaultUserPwd");
		if(sDefaultUserPwd==null||"".equals(sDefaultUserPwd))sDefaultUserPwd=sPassword;
		sReturn = FlowPAMethod.SHADes(sDefaultUserPwd);
    	}
    	catch(Exception e) {
    		// The stack trace is printed and the same exception is rethrown, so the caller still
    		// sees the failure.
    		e.printStackTrace();
    		throw e;
    	}

    	
		return sReturn;
	}
}
