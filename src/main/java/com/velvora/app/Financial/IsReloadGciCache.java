/*
 * Reloads the business-type configuration cache on this server through a loader created by class
 * name. It then marks the Cache4AccItf log entry with status 0 and the current time, and deletes
 * reloadCache log rows tagged with any other host address. Returns "true" once all three steps
 * finish; any exception propagates instead.
 */
package com.velvora.app.Financial;

import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.net.InetAddress;

public class IsReloadGciCache extends Bizlet {

	@Override
	public String run(Transaction Sqlca) throws Exception {
	    	String sSql = "";
	        String sReturn = "false";
	        

	      //重载缓存
			SysConfigLoader loader  = (SysConfigLoader) Class.forName("com.velvora.app.accounting.sysconfig.BusinessType").newInstance();
			loader.load(Sqlca.getConnection()); 
			System.out.println("刷新缓存成功");
			//广播更新cache
			sSql = "update system_Log set Laststatus= '0' ,occurtime=to_CHAR(sysdate,'YYYY/MM/DD HH24:MI:SS' ) WHERE Eventtype = 'Cache4AccItf'";
			Sqlca.executeSQL(sSql);
			
			String ip = InetAddress.getLocalHost().getHostAddress();
			// nvl maps a null RELATIVENO to '0000000', so such rows are deleted too unless this
			// host's address equals that text.
			sSql = " delete from system_log s where s.eventtype = 'reloadCache' and nvl(RELATIVENO,'0000000') <> '"+ip+"'" ;
			Sqlca.executeSQL(sSql);
			sReturn = "true";
			
			return sReturn;
			
	    }
	
}
