/*
 * Runs a scheduled database job as a TimerTask. run hands the work to Exce on a fresh instance.
 * Exce reads a query text from a CODE_LIBRARY configuration row and runs it. For each returned row
 * it calls GetCCFInfo, marks the matching FLOW_TASK row and commits. The static isRunning flag is
 * shared by every instance, so a call to Exce made while another is still inside it returns at
 * once. checkTime tests a minute-hour-day-month-weekday pattern against the clock, and nothing in
 * this class calls it.
 */
package com.velvora.app.ServletContextListener;

import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.GetCCFInfo;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

/**
 * 程序执行功能
 * @see TimerTask
 *
 * */
public class SystemDeal extends TimerTask{
	private static final int SysCommand = 0;
	private static final int SysSQL = 1;
	private static final int AmarMethod = 2;
	
	/**
	 * Static, so the guard holds across the separate instances that run creates. It is cleared in
	 * Exce's finally block, so a failing run still releases it.
	 */
	private static boolean isRunning = false;//是否运行
	/**
	 * 核心方法
	 * 
	 * */
	public void run(){
		SystemDeal td = new SystemDeal();
		td.Exce(); //根据类型执行接口或者命令
		td.cancel(); 
	}

	/**
	 * 根据参数执行sql命令或者操作类
	 * */
	public void Exce(){
		// A call seen while a run is active skips the whole job rather than waiting for it.
		if(isRunning) return;
		isRunning = true;
		Transaction Sqlca = null ;
		try {
				Sqlca = StringTools.getSqlca();
			
				// The query to run is stored as data in Attribute1. A null or empty value means no
				// work, and only the log line below is printed. The query's rows must supply
				// SerialNo and FTSerialNo columns.
				String sSql = Sqlca.getString("select Attribute1 from CODE_LIBRARY where CodeNo = 'XqueryRestrict' and ItemNo = '070' ");
				if(sSql!=null && !"".equals(sSql)){
					ASResultSet rs = Sqlca.getASResultSet(sSql);
					// Each row is its own unit of work. A failure rolls back only that row and the
					// loop moves on, so rows committed earlier stay committed.
					while(rs.next()){
						try{
							GetCCFInfo gcf = new GetCCFInfo();
							gcf.setAttribute("SerialNo", rs.getString("SerialNo"));
							gcf.setAttribute("InputUserID", "OPS");
							gcf.run(Sqlca);
							
							Sqlca.executeSQL("update FLOW_TASK set PhaseOpinion3 = '020' where SerialNo = '"+rs.getString("FTSerialNo")+"' ");
							Sqlca.conn.commit();
						}catch (Exception e) {
							Sqlca.conn.rollback();
							e.printStackTrace();
						}
					}
					rs.close();
				}
				
				System.out.println("间隔一钟来定时执行任务"+new Date().toString());
				Sqlca.disConnect();
				Sqlca = null;
		} catch (Exception e) {
			try {
				if(Sqlca!=null)Sqlca.disConnect();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			isRunning = false;
		}
	}
	
	/**
	 * 启动时间的验证
	 * @param time 时间格式如：*-*-*-*-* 分-时-日-月-周
	 * @return 验证结果
	 * */
	public boolean checkTime(String time){
		Calendar cd = Calendar.getInstance();
		if(time==null){ //时间未定义，系统不执行
			System.out.println("执行时间未定义，系统不执行！");
			return false;
		}
		String[] t = time.split("-"); //系统配置的时间
		if(t.length!=5){ //系统配置时间不准确，功能提醒
			System.out.println("执行时间定义不准确，系统不执行！");
			return false;
		}
		int[] c = new int[5]; //当前时间
		c[0] = cd.get(Calendar.MINUTE);
		c[1] = cd.get(Calendar.HOUR_OF_DAY);
		c[2] = cd.get(Calendar.DATE);
		// Calendar.MONTH counts from 0, so January becomes 1 to match the configured month.
		c[3] = cd.get(Calendar.MONTH)+1;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives Sunday=0 through
		// Saturday=6.
		c[4] = cd.get(Calendar.DAY_OF_WEEK)-1;

		// Every branch parses the minute field first, so a "*" minute throws NumberFormatException
		// instead of matching. "30-*-*-*-*" matches at minute 30 of every hour.
		if(((Integer.valueOf(t[0])==c[0])&&("*").equals(t[1])&&("*").equals(t[2])&&("*").equals(t[3])&&("*").equals(t[4]))){ //每小时执行一次
			return true;
		}else if((Integer.valueOf(t[0])==c[0])&&(Integer.valueOf(t[1])==c[1])&&("*").equals(t[2])&&("*").equals(t[3])&&("*").equals(t[4])){ //每天执行一次
			System.out.println(32432432);
			return true;
		}else if((Integer.valueOf(t[0])==c[0])&&(Integer.valueOf(t[1])==c[1])&&("*").equals(t[3])&&("*").equals(t[4])&&(Integer.valueOf(t[2])==c[2])){ //每月执行一次
			return true;
		}else if((Integer.valueOf(t[0])==c[0])&&(Integer.valueOf(t[1])==c[1])&&("*").equals(t[4])&&(Integer.valueOf(t[2])==c[2])&&(Integer.valueOf(t[3])==c[3])){ //每年执行一次
			return true;
		}else if((Integer.valueOf(t[0])==c[0])&&(Integer.valueOf(t[1])==c[1])&&("*").equals(t[2])&&("*").equals(t[3])&&(Integer.valueOf(t[4])==c[4])){ //每周执行一次
			return true;
		}else{
			return false;
		}
		
	}
}
