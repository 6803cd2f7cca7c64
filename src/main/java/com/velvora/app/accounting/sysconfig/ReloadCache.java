/*
 * Each timer run reloads all configuration caches once per server and records that in system_log.
 * The run opens a Transaction on the configured DataSource and looks up a reloadCache row keyed by
 * this host's IP. If there is no such row, it reloads SystemConfig and every CacheLoaderFactory
 * cache, then writes the row and commits. Either way, it closes the statement and disconnects.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.dict.als.cache.CacheLoaderFactory;

import java.net.InetAddress;
import java.util.TimerTask;

public class ReloadCache extends TimerTask{
	static String startTime = "";//创建日期
	static String startTimeT = "";//结束日期
	static boolean startBool  = true;//状态
	static Transaction Sqlca = null;
	public void run(){
		ASResultSet rs = null;
		try{
			//取配置文件的参数
			Configure CurConfig = Configure.getInstance();   
			// A new Transaction is opened on each run and held in the static field, so the catch
			// block can disconnect it when a later step throws.
			Sqlca = new Transaction(CurConfig.getConfigure("DataSource"));
			
			//查询缓存更新的记录
	        String ip = InetAddress.getLocalHost().getHostAddress();
			// The key is this host's IP, so each server tracks its own reload; an existing row
			// makes the run skip straight to cleanup.
			String sSql = "select serialNo from system_log where eventtype='reloadCache' and serialNo='"+ip+"'";
			rs = Sqlca.getResultSet(sSql);
			
			if(!rs.next()){
				//刷新缓存信息
				SystemConfig.loadSystemConfig(Sqlca.getConnection(),null);
				CacheLoaderFactory.reloadAll();
				System.out.println("缓存刷新已完成！");
				
				//更新日志表
		        String sBusinessDate = Sqlca.getString("select curdeductdate from ploan_setup");		
		        // The logged time is the business date from ploan_setup, a space, then the current
		        // clock time.
		        String occurTime = sBusinessDate+" "+StringFunction.getNow();
		        String inSql = "insert into system_log(serialNo,eventType,OCCURTIME) values('"+ip+"','reloadCache','"+occurTime+"')";
		        Sqlca.executeSQL(inSql);
		        Sqlca.commit();
			}
			rs.getStatement().close();
			Sqlca.disConnect();
		}catch(Exception e){
			try{
				if(Sqlca!=null)
				Sqlca.disConnect();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
}
