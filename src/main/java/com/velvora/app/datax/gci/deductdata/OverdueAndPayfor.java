/*
 * Runs one batch unit that empties seven interim tables and then loads overdue-list deduction data
 * through worker threads, returning 1 on success or skip and 2 on failure. execute drives a fixed
 * sequence: inherited init, reading properties, truncating, working out the thread count, then
 * multiThread with the worker class name. Worker failures are counted in the inherited
 * errorThreadNumber. Any positive count is turned into an exception, so one catch block handles
 * every failure: it sends notices, logs the error, sets status 2 and releases resources.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;

/**
 * 生成逾期清单表的扣款数据
 */
public class OverdueAndPayfor extends CommonExecuteUnit{

    private String frequency;
	/**
	 * @methodName : execute
	 * @description : 开始执行
	 */
	public int execute(){
		try {
			
			//获取加载日期
			if(super.init().equalsIgnoreCase("skip")){
				// A skip result returns 1 before any truncation or load runs, and clearResource is
				// not called on this path.
				return 1;
			}
			//初始化参数
			initPara();
			
			System.out.println("..........开始生成逾期清单临时表........");
			System.out.println("。。。。。。"+deductDate+"。。。。。。");
			//清空临时表
			dropTable();
			//计算执行加载的线程数
			calcThreadNum();
			//加载逾期情况
			multiThread("com.velvora.app.datax.gci.deductacc.thread.OverdueAndPayforThread");
			
			//判断是否有线程执行异常
			if (errorThreadNumber > 0) {
		    	// Throwing here sends thread failures through the same notify, log and status-2
		    	// handling as any other error.
		    	throw new Exception("计提"+errorThreadNumber+"个线程出现异常，请检查日志！");
		    }
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			//发送异常通知
			try {
				sendMail(deductDate, getName()+"【"+getDescribe()+"】", e.getMessage());
				sendMasage();
			} catch (Exception e1) {
				// A failed notification is only printed, so the original error is still logged and
				// the unit still returns 2.
				e1.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	
	//初始化参数
	private void initPara() throws Exception{
		//获取逾期清单加载频率
    	frequency = this.getProperty("frequency", "D");
	}
	
	//清空临时表语句
	private void dropTable(){
		System.out.println("--------------清空临时表开始！--------------");
		// The tables are cleared in this order, and the first failure stops the rest because
		// truncateTable rethrows.
		String dropTableSql = "truncate table table_name";
		String dropTableSql1 = "truncate table loanback_status_interim";
		String dropTableSql2 = "truncate table business_putout_interim";
		String dropTableSql3 = "truncate table ind_info_interim";
		String dropTableSql4 = "truncate table ind_relative_interim";
		String dropTableSql5 = "truncate table BUSINESS_APPLY_INTERIM";
		String dropTableSql6 = "truncate table credit_provision_interim";
		//清空临时表sql语句执行
		truncateTable(dropTableSql);
		truncateTable(dropTableSql1);
		truncateTable(dropTableSql2);
		truncateTable(dropTableSql3);
		truncateTable(dropTableSql4);
		truncateTable(dropTableSql5);
		truncateTable(dropTableSql6);
		System.out.println("--------------清空临时表成功！--------------");
	}
	
	//清空临时表方法
	private void truncateTable(String dropTableSql){
		// Starts as null so that finally skips close when prepareStatement itself throws.
		PreparedStatement stmt = null;
		// Each truncate failure is printed and rethrown, so the thread load does not start
		// and the unit ends with status 2.
		try{
			try{
				stmt = connection.prepareStatement(dropTableSql);
				stmt.execute();
			}finally{
				if(stmt != null){
					stmt.close();
				}
			}
		}catch(Exception e){
			System.out.println("--------------清空临时表失败！--------------");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
