/*
 * Splits the items in list round-robin over pool threads; each thread, supplied by a subclass,
 * fills its own BuildSQLParameter list. The method then waits until the pool reports no active
 * threads, merges those lists, picks and dedups the SQL per key, and runs it in one transaction in
 * batches of exeNum. The subclass fills list and supplies the connection and thread; opConfig and
 * file should be set before execute.
 */
package com.velvora.app.crqs2.thread;

import com.velvora.app.crqs2.tool.LoadParse;
import com.velvora.are.ARE;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BuildSQLHandler {

	protected List list = new LinkedList();
	
	protected File file = null;
	
	protected int exeNum = 0;
	
	protected String opConfig = null;
	
	/**
	 * Any failure, including missing config or a missing or non-numeric exeNum, falls back to 2000
	 * statements per batch.
	 */
	protected void initProperty(){
		Map<String, String> threadMap;
		try {
			threadMap = LoadParse.getInstance().getProperties(this.getOpConfig());
			this.setExeNum(Integer.valueOf(threadMap.get("exeNum")));
		} catch (Exception e) {
			ARE.getLog().warn("获取数据操作参数出现错误，现使用默认配置..."+e);
			this.setExeNum(2000);
		}
	}
	
	/**
	 * 对新传入的报文进行拆分并入库
	 */
	public boolean execute() {
		this.initProperty();
		List<List<BuildSQLParameter>> collectlist = new LinkedList<List<BuildSQLParameter>>();
		ThreadPoolManager manager = new ThreadPoolManager();
		// Threads are capped at the item count so no partition is empty. With an empty list, no
		// thread starts and an empty SQL list is committed.
		int threadCount = manager.getCorePoolSize();
		if(this.list.size() < threadCount){
			threadCount = this.list.size();
		}
		
		ARE.getLog().info("程序检测到["+this.list.size()+"]个待入库信用报告，即将拆分成["+threadCount+"]个线程进行执行，请注意...");
		List<List> listArr = calculate(threadCount);
		for (int i = 0; i < listArr.size(); i++) {
			List<BuildSQLParameter> templist = new LinkedList<BuildSQLParameter>();
			collectlist.add(templist);
			manager.execute(getThread(listArr.get(i), templist,this.file));
		}
		// Waits 5 s before the first poll, then polls every 5 s until getActiveCount reports 0, so
		// execute blocks at least 5 s. Interrupts are printed and waiting continues.
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		while(true){
			if(manager.getActiveCount() == 0){
				break;
			}else{
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		manager.shutDown();
		
		ARE.getLog().info("所有线程执行完毕，开始汇总入库sql语句..." );
		List<BuildSQLParameter> eParList = mergeList(collectlist);
		List<String> sqlList = arrangeBuildSQLPar(eParList);
		ARE.getLog().info("入库sql语句筛选完毕，开始批量导入数据库..." );
		return executeSQL(sqlList);
	}
	
	protected List<BuildSQLParameter> mergeList(List<List<BuildSQLParameter>> list){
		List<BuildSQLParameter> bParList = new LinkedList<BuildSQLParameter>();
		Iterator<List<BuildSQLParameter>> i = list.iterator();
		while(i.hasNext()){
			Iterator<BuildSQLParameter> i2 = i.next().iterator();
			while(i2.hasNext()){
				bParList.add(i2.next());
			}
		}
		return bParList;
	}
	
	/**
	 * An error parameter adds its error SQL, then its status SQL. The first valid parameter for a
	 * key adds its full SQL; later ones with that key, null included, add only status SQL. Each
	 * add skips strings already present.
	 */
	protected List<String> arrangeBuildSQLPar(List<BuildSQLParameter> list){
		List<String> sqlList = new LinkedList<String>();
		List<String> keyList = new LinkedList<String>();
		Iterator<BuildSQLParameter> i = list.iterator();
		while(i.hasNext()){
			BuildSQLParameter bPar = i.next();
			if(bPar.isErr()){
				bPar.addToErrSQL(sqlList);
				bPar.addToStaSQL(sqlList);
			}else{
				if(!keyList.contains(bPar.getKey())){
					bPar.addToAllSQL(sqlList);
					keyList.add(bPar.getKey());
				}else{
					bPar.addToStaSQL(sqlList);
					ARE.getLog().warn("主键为："+bPar.getKey()+"的对象重复，不会入库...");
				}
			}
		}
		return sqlList;
	}
	
	/**
	 * The local counter shadows the field and flushes each time it reaches getExeNum(). For
	 * example, 2000 with 4500 statements runs batches at 2000 and 4000 and the last 500 after the
	 * loop, then commits once. With exeNum 0 or below, everything runs as one final batch. Any
	 * exception rolls back every batch, since autocommit is off.
	 */
	protected boolean executeSQL(List<String> list){
		Iterator<String> i = list.iterator();
		Connection connection = null;
		Statement psInsert = null;
		int exeNum = 0;
		try {
			connection = initConn();
			psInsert = connection.createStatement();
			connection.setAutoCommit(false);
			while (i.hasNext()) {
				String sqlstr = i.next();
				psInsert.addBatch(sqlstr);
				exeNum++;
				if (exeNum == this.getExeNum()) {
					psInsert.executeBatch();
					psInsert.clearBatch();
					exeNum = 0;
				}
			}
			psInsert.executeBatch();
			connection.commit();
			return true;
		} catch (Exception e) {
			ARE.getLog().error("信用报告发生错误，数据已回滚，请查看..."+e);
			try {
				if (connection != null) connection.rollback();
				return false;
			} catch (SQLException e1) {
				ARE.getLog().error("信用报告发生错误，数据回滚出现错误，请查看..."+e1);
				return false;
			}
		}finally{
			// Autocommit is restored before close. A failure here is only logged and does not
			// change the returned value.
			try {
				if (psInsert != null) psInsert.close();
				psInsert = null;
				if(connection != null){
					connection.setAutoCommit(true);
					connection.close();
				}
				connection = null;
			} catch (Exception e4) {
				ARE.getLog().error("关闭连接失败，不过对象已经销毁"+e4);
			}
		}
	}
	
	/**
	 * @param threadCount 需要拆分为几份
	 * @return 拆分完成的List集合
	 */
	protected List<List> calculate(int threadCount) {
		// Deals items out in turn. For example, 5 items into 2 parts gives items 0, 2, 4 and items
		// 1, 3.
		List<List> lList = new LinkedList<List>();
		for (int i = 0; i < threadCount; i++) {
			lList.add(new LinkedList());
		}
		Iterator i = this.list.iterator();
		int m = 0;
		while (i.hasNext()) {
			Object obj = i.next();
			lList.get(m).add(obj);
			m++;
			if (m == threadCount)
				m = 0;
		}
		return lList;
	}
	
	protected abstract Connection initConn() throws Exception;
	
	/**
	 * The returned Runnable must add its results to parList. execute reads only those lists, so
	 * anything not added there is never run.
	 */
	protected abstract Runnable getThread(List list, List<BuildSQLParameter> parList, File file);
	
	public int getExeNum() {
		return exeNum;
	}



	public void setExeNum(int exeNum) {
		this.exeNum = exeNum;
	}



	public String getOpConfig() {
		return opConfig;
	}



	public void setOpConfig(String opConfig) {
		this.opConfig = opConfig;
	}



	public void setFile(File file) {
		this.file = file;
	}
}
