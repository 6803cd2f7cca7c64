/*
 * Thread base whose final run calls the subclass's execute. It holds a batch flag, file and
 * message inputs, and the result list, which setParList can replace with a list shared with the
 * caller.
 */
package com.velvora.app.crqs2.thread;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class BuildSQLThread extends Thread {
	
	protected boolean isBatch = false;
	
	protected File bFile = null;
	
	protected List<File> fileList = new LinkedList<File>();
	
	protected List<String> msgList = new LinkedList<String>();
	
	protected List<BuildSQLParameter> parList = new LinkedList<BuildSQLParameter>();
	
	public final void run(){
		this.execute();
	}
	
	public abstract void execute();
	
	public List<BuildSQLParameter> getParList() {
		return parList;
	}

	public void setParList(List<BuildSQLParameter> parList) {
		this.parList = parList;
	}
}
