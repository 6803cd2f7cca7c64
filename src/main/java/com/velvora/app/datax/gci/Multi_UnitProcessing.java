package com.velvora.app.datax.gci;

import java.util.HashSet;
import java.util.Set;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;

public class Multi_UnitProcessing extends CommonExecuteUnit{

	// Threads started again after a failure. One of them that fails too is not started again.
	private Set<BatchThread> restartedThreads = new HashSet<BatchThread>();

	/**
	 * Returns 1 on success or skip and 2 on failure. Resources are cleared on both paths.
	 */
	public int execute(){
		try
		{
			String sReturn = super.init();
			if(sReturn.equalsIgnoreCase("skip")) return 1;
			
			//主程序
			multiThread();
			unitStatus=1;		
		
			/////执行完毕，释放资源
			clearResource();
			return unitStatus;
		}
		catch(Exception e)
		{
			logger.error(e.toString());
			e.printStackTrace();		
			unitStatus=2;			
			/////执行完毕，释放资源 
			clearResource();
			return unitStatus;		
		}	
	}
	
	public void multiThread() throws Exception
	{ 
		int i = 1;	
		String sParmValue = "";			
		BatchThread thread = null;
		runningThreadNumber = 0;// 正在启动或运行的线程数。
		
		// Keys are read as ParallelProcess1, ParallelProcess2 and so on. The first missing or
		// blank key ends the list, so entries after a gap are never started.
		while( getProperty("ParallelProcess"+i) != null && !getProperty("ParallelProcess"+i).trim().equals("") )
		{ 
			sParmValue = getProperty("ParallelProcess"+i);
		
			thread = (BatchThread)Class.forName("com.velvora.app.datax.gci.deductacc.thread.MultiUnitProcessingThread").newInstance(); 
			thread.init(this,runningThreadNumber+1,sParmValue,deductDate);
			thread.start();
			logger.info("线程 [" + thread.getName() + "]启动 ...");
			System.out.println("线程 [" + thread.getName() + "]启动 ...");
			runningThreadNumber++;
			i ++; 
		}
		
		// Polls every 30s. The count drops only on a successful log-off, or on a failure of a
		// restarted thread or of a restart.
		while( runningThreadNumber > 0 )
		{
			if(runningThreadNumber < threadNumber){
				logger.info("  还有 [" + runningThreadNumber + "] 个任务线程 正在运行 ...");
			}
			try 
			{
				Thread.sleep(30000);//暂停30s
			}catch(InterruptedException e)
			{
				logger.info("\n\nThreadScheduler.sleep( this.sleepRetry ) be InterruptedException !");
			}
		}	
		
		// Any thread that failed again after its restart, or could not be restarted, fails the
		// whole unit, once all other threads have finished.
		if(errorThreadNumber>0) throw new Exception("存在不成功的线程，请向前查看日志！");
	}
	@Override
	public synchronized void threadLogOff( BatchThread thread,int iTransStatus){ 
		if(iTransStatus == 1){
			runningThreadNumber--; 
			System.out.println("线程 [" + thread.getName() + "]的已成功执行，已成功注销。");
			logger.info("线程 [" + thread.getName() + "]的已成功执行，已成功注销。");
		}else{
			System.out.println("线程 [" + thread.getName() + "]的未成功执行，已成功注销。");
			logger.info("线程 [" + thread.getName() + "]的未成功执行，已成功注销。");
			try{
				if(restartedThreads.contains(thread)) throw new Exception("线程 [" + thread.getName() + "]重启后仍未成功执行。");
				Thread.sleep(120000);
				BatchThread bthread = (BatchThread)Class.forName( "com.velvora.app.datax.gci.deductacc.thread.MultiUnitProcessingThread" ).newInstance(); 
				bthread.init(this,runningThreadNumber+1,thread.getProcedure(),deductDate);
				restartedThreads.add(bthread);
				bthread.start();
			}catch(Exception e){
				e.printStackTrace();
				runningThreadNumber--;
				errorThreadNumber++;
			}
						
		}
	}
}
