/*
 * Refreshes configuration caches in the running process on a timer, at most once per process
 * marker stored in system_log. reloadAllCacheSetTime schedules ReloadAllCache. Each run after the
 * first opens a transaction, builds a marker from the host address and the Runtime object's hash
 * code, and checks for a 'reloadCache' row with that serialNo. Only if none exists does it reload
 * every key in SysConfig.properties plus SystemConfig, insert the marker and commit, so later runs
 * in that process only open and close a connection. The transaction is held in a static field
 * shared by all runs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷缓存业务
 */
public class ReloadCache {
	static String startTime = "";
	static String startTimeT = "";
	static boolean startBool = true;
	

	static Transaction Sqlca = null;
 

	// 刷新SystemConfig缓存
	public void reloadAllCacheSetTime(){
		Timer ReloadAllCacheTask = new Timer();
		// The first run fires after 10000 ms and then every 60000 ms. Because the first run is
		// skipped, the first real check happens about 70 seconds after scheduling.
		ReloadAllCacheTask.schedule(new ReloadAllCache(),10000L, 60000L);
	}
	
	private static class ReloadAllCache extends TimerTask{
		public static int n = 0;
		@Override
		public void run() {
			// 首次执行时跳过
			if(n == 0) { 
				n++;
				return;
			}
			try{
				Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getDataSourceName())));
				String sSql = "";
				String sDocNo = "";
				ASResultSet rs = null;
				
				//获取当前服务器进程的唯一标识符
				sDocNo = InetAddress.getLocalHost().getHostAddress() + ":" +Runtime.getRuntime().hashCode();
				
				//查询system_log中是否已记录本进程的刷新
				sSql = "select serialNo from system_log where eventtype='reloadCache' and serialNo='" + sDocNo +"'";
				rs = Sqlca.getResultSet(sSql);

				Properties sysconfig = null;
				InputStream inSysConfig = null;
				
				//如果没有，则需要刷新缓存
				if (!rs.next())
				{

					inSysConfig = getClass().getClassLoader().getResourceAsStream("SysConfig.properties");
					sysconfig = new Properties();
					try {
						sysconfig.load(inSysConfig);
					} catch (IOException e) {
						System.out.println("Error: Read SysConfig.properties file failed!!!");
						e.printStackTrace();
					}
					
					for (Iterator it = sysconfig.keySet().iterator();it.hasNext();)
					{
						String key =(String) it.next();
						String value = (String) sysconfig.get(key);
						System.out.println("Now Loading " + key+"-"+value+"!!!");
						// Only the key is passed to reloadConfig; the property value is printed
						// and otherwise unused.
						ASConfigure.reloadConfig(key,Sqlca);
					}

					SystemConfig.loadSystemConfig(true,Sqlca.conn);
					Sqlca.getString("select curdeductdate from ploan_setup");					
					
					//将该标识插入表中，以便其他进程识别
					sSql = "insert into system_log(serialNo,eventType,OCCURTIME) values('"+sDocNo+"','reloadCache',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'))"; 
					Sqlca.executeSQL(sSql);
					Sqlca.conn.commit();
					System.out.println("SystemConfig\u7f13\u5b58\u5df2\u5237\u65b0");
				}
				
				rs.getStatement().close();
				Sqlca.disConnect();
			}catch(Exception e){	
				try{
					if(Sqlca != null){
						Sqlca.disConnect();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}

	}
}
