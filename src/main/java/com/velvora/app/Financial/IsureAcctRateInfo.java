/*
 * Sets status '1' on the Acct_Rate_info row for RateNo, then reloads the rate configuration cache.
 * It then applies the same Cache4AccItf update and reloadCache cleanup as the business-type
 * reload. Returns "true" whenever no step throws, even if no rate row matched.
 */
package com.velvora.app.Financial;

import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.net.InetAddress;

public class IsureAcctRateInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
    	String sRateNo = (String)getAttribute("RateNo");
        if(sRateNo == null) sRateNo = "";
        
        String sSql="";
        //单引号转义为两个单引号，防止SQL注入
        sSql = "update Acct_Rate_info set status='1' where RateNo='"+sRateNo.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);
	      //重载缓存
			SysConfigLoader loader  = (SysConfigLoader) Class.forName("com.velvora.app.accounting.sysconfig.RateConfig").newInstance();
			// The loader reads through Sqlca's connection, so it runs after the status update in
			// this same transaction.
			loader.load(Sqlca.getConnection()); 
			//广播更新cache
			sSql = "update system_Log set Laststatus= '0' ,occurtime=to_CHAR(sysdate,'YYYY/MM/DD HH24:MI:SS' ) WHERE Eventtype = 'Cache4AccItf'";
			Sqlca.executeSQL(sSql);
			
			String ip = InetAddress.getLocalHost().getHostAddress();
			// Only reloadCache entries whose RELATIVENO matches this host's address survive.
			sSql = " delete from system_log s where s.eventtype = 'reloadCache' and nvl(RELATIVENO,'0000000') <> '"+ip+"'" ;
			Sqlca.executeSQL(sSql);
    	return "true";
    }
    
	
}
