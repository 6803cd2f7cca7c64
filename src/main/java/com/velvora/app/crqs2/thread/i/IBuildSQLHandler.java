/*
 * Specialises BuildSQLHandler with the "IDBOperationConfig" operation config, a new
 * IBuildSQLThread per worker and connections from DBConnection.getIConnection(). IBuildSQLBatch
 * builds it with the list constructor, then calls setFile and execute.
 */
package com.velvora.app.crqs2.thread.i;

import com.velvora.app.crqs2.thread.BuildSQLHandler;
import com.velvora.app.crqs2.thread.BuildSQLParameter;
import com.velvora.app.crqs2.tool.DBConnection;

import java.io.File;
import java.sql.Connection;
import java.util.List;

/**
 * 主要功能：对私T+1应答文件的多线程分段处理
 */
public class IBuildSQLHandler extends BuildSQLHandler {
	
	/**
	 * 构造方法1<br>
	 * 初始化线程处理器配置目录
	 */
	public IBuildSQLHandler(){
		setOpConfig("IDBOperationConfig");
	}
	/**
	 * 构造方法2<br>
	 * 初始化线程处理器配置目录
	 */
	public IBuildSQLHandler(List list){
		setOpConfig("IDBOperationConfig");
		this.list = list;
	}

	/**
	 * getThread：设置运行的线程
	 */
	@Override
	protected Runnable getThread(List list,List<BuildSQLParameter> templist,File file) {
		return new IBuildSQLThread(list,templist,file);
	}

	/**
	 * initConn：初始化连接
	 */
	@Override
	protected Connection initConn() throws Exception {
		return DBConnection.getIConnection();
	}

	
	
}
