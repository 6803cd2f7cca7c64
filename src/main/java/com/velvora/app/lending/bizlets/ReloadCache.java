/*
 * Runs a timer task that reloads system caches once per node. The first run is 10 seconds after
 * reloadAllCacheSetTime, and later runs follow every 30 seconds. Each run looks in system_log for
 * a reloadCache row tagged with this host's IP. When there is none, it runs every loader class
 * named in accounting-sysconfig.properties, reloads each SysConfig.properties entry and the system
 * configuration, and then inserts that row. The inserted row is what stops later runs on the same
 * node from reloading again.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.accounting.jndi.pool.OCIConfig;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.ARE;
import com.velvora.awe.Configure;
import com.velvora.config.ASConfigure;
import com.velvora.are.sql.Transaction;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * <p>java定时器,启动10秒后首次执行,之后每隔30秒执行一次</p>
 */
public class ReloadCache  {
	static String startTime = "";
	static String startTimeT = "";

	static boolean startBool = true;
	/**
	 * Shared by every run. It is replaced at the start of each run and disconnected at the end, or
	 * in the catch block.
	 */
	static Transaction Sqlca = null;

	/**
	 * 刷新缓存
	 * 定义定时器
	 */
	public void reloadAllCacheSetTime() {
		// Each call creates another Timer with its own thread, so calling this twice schedules two
		// reload tasks.
		Timer t = new Timer();
		t.schedule(new ReloadAllCache(),
				10 * 1000, 30 * 1000);// 延迟10秒,间隔30秒
	}
	/**
	 * 定时器用内部类进行定义
	 */
	private static class ReloadAllCache extends TimerTask {
		public void run() {

			ResultSet rs = null;
			PreparedStatement ps = null;

			try {
				Configure CurConfig = Configure.getInstance();
				String sRCPM_DS=CurConfig.getConfigure(OCIConfig.getDataSourceName());
				//连接数据库
				Sqlca = new Transaction(sRCPM_DS);
				//获取服务器IP
				String ip = InetAddress.getLocalHost().getHostAddress();
				//查询系统日志判断当前节点是否执行过刷新缓存
				String sSql = " select serialNo from system_log where eventtype='reloadCache' and nvl(RELATIVENO,'0000000')='"+ip+"'";
				Connection conn = Sqlca.getConnection();
				ps = conn.prepareStatement(sSql);
				rs = ps.executeQuery();
				//查询不到当前节点相关信息则重新执行刷新缓存
				if(!rs.next())
				{
					ARE.getLog().debug("当前系统IP不存在则执行刷新所有缓存 "+sSql);
					
				
					Properties setting = null;
					InputStream in = null;
					try {
						in = this.getClass().getClassLoader().getResourceAsStream("accounting-sysconfig.properties");
						setting = new Properties();
						setting.load(in);
					} catch (IOException e) {
						System.out.println("Error: Read SysConfig.properties file failed!!!");
						e.printStackTrace();
					} finally {
						if(in!=null)
							in.close();
					}
					
					System.out.println("IP:["+ip+"] "+ "Begin 正在刷新系统相关缓存 .......");
					// Each value is a class name. It is created by reflection through its
					// no-argument constructor and must implement SysConfigLoader. Any failure
					// jumps to the catch block before the log row is written, so the next run
					// tries the whole reload again.
					Iterator<?> iter = setting.keySet().iterator();
					String key;
					String parameterValue;
					SysConfigLoader loader;
					while (iter.hasNext()) {
						key = (String) iter.next();
						parameterValue = (String) setting.get(key);
						System.out.println("Now Loading " + key + "-" + parameterValue + "!!!");
						loader = (SysConfigLoader) Class.forName(parameterValue).newInstance();
						loader.load(Sqlca.getConnection());
					}
					// 006's caches as its copy reloaded them: the platform caches SysConfig.properties names, the account configuration
					in = this.getClass().getClassLoader().getResourceAsStream("SysConfig.properties");
					setting = new Properties();
					setting.load(in);
					in.close();
					for (Object name : setting.keySet()) {
						ASConfigure.reloadConfig((String) name, Sqlca);
					}
					SystemConfig.loadSystemConfig(true, Sqlca.getConnection());

					System.out.println("IP:["+ip+"] "+ "End   刷新系统相关缓存结束 .......");
					//当前节点刷新动作执行完成，往系统日志中插入记录
					String sUid = UUID.randomUUID().toString();
					// RELATIVENO holds the IP, which is the value the lookup query compares
					// against.
					String inSql="insert into system_log(serialNo,eventType,OCCURTIME,RELATIVENO) values('"+sUid+"','reloadCache',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),'"+ip+"')";
					
					Sqlca.executeSQL(inSql);
					// The commit makes the row visible to later runs, so this node is not reloaded
					// again.
					Sqlca.commit();
				}
				// These closes run only on the success path. On an error, the catch block only
				// disconnects Sqlca.
				rs.close();
				ps.close();
				conn.close();
				Sqlca.disConnect();
			} catch (Exception e) {
	
				// Every exception is caught and printed rather than thrown out of run. An
				// exception escaping a TimerTask would cancel its Timer and stop all later runs.
				try {
					if (Sqlca != null){
						Sqlca.disConnect();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}

	}
}
