/*
 * Base class for the Quartz jobs, giving them a shared log4j logger named quartzLog, a shared
 * timestamp format, and a factory for database transactions.
 */
package com.velvora.quartz;

import com.velvora.awe.Configure;
import com.velvora.are.sql.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class RuleJob {
	public static Logger logger = Logger.getLogger("quartzLog");
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Sets the global Transaction.iChange from the DBChange setting, then opens a Transaction on
	 * the DataSource setting. On any exception it logs and returns null instead of throwing, so
	 * callers receive null.
	 */
	public static Transaction getSqlca()throws Exception{
		logger.info("RuleJob：getSqlca()=== 获取数据库连接 START TIME"+df.format(new Date()));
		Configure asc = null;
		try{
			asc = Configure.getInstance();
			try{
				Transaction.iChange = Integer.valueOf(asc.getConfigure("DBChange"));
				Transaction Sqlca = new Transaction(asc.getConfigure("DataSource"));
				return Sqlca;
			}catch(Exception e){
				logger.error("RuleJob：getSqlca())=== 获取数据库连接失败 ERROE TIME"+df.format(new Date()), e);
				e.printStackTrace();
				System.out.println("InnerEvaluationJob :getSqlca():"+e.getMessage());
			}
		}catch(Exception e){
			logger.error("RuleJob：getSqlca())=== 获取数据库连接失败  ERROE TIME"+df.format(new Date()), e);
			e.printStackTrace();
		}
		// This line is reached only on failure, because success returns from inside the inner try.
		logger.info("RuleJob：getSqlca()=== 获取数据库连接 END TIME"+df.format(new Date()));
		return null;
	}
}
