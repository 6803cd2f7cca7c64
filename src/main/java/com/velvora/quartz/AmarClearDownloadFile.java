/*
 * Quartz job that empties the export directory named by the DWDownloadFilePath configuration
 * entry. A missing configuration becomes an exception, which is logged and rethrown as a
 * JobExecutionException.
 */
package com.velvora.quartz;

import com.velvora.awe.Configure;

import java.io.File;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 * 功能：导出产生文件清理
 */
public class AmarClearDownloadFile extends RuleJob  implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("AmarClearDownloadFile:execute()=== 导出产生文件清理单元 START TIME"+df.format(new Date()));
		try {
			   Configure curConfig = Configure.getInstance();
				if(curConfig==null){
					throw new Exception("读取配置文件错误！请检查amarsoft.xml");
				}					
				String sPath = curConfig.getConfigure("DWDownloadFilePath");
    			File fDeletePath = new File(sPath);
    			deleteFile(fDeletePath);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("AmarClearDownloadFile:execute()=== 导出产生文件清理单元 ERROR TIME"+df.format(new Date()), e);
			
			throw new JobExecutionException(e);
		}
		logger.info("AmarClearDownloadFile:execute()=== 导出产生文件清理单元  END TIME"+df.format(new Date()));
	}
	
	/**
	 * Recurses depth-first and deletes only non-directories, so the start directory and every
	 * subdirectory stay in place, just emptied. The result of delete is ignored, and a path that
	 * does not exist is neither a directory nor removed, so nothing happens for it.
	 */
	private void deleteFile(File oldPath) { 
		if (oldPath.isDirectory()) {  //判断是否为一个文件夹吗？
			//遍历文件夹，目录本身保留
	        File[] files = oldPath.listFiles(); 
	        for (File file : files) { 
	            deleteFile(file); 
	        } 	        
	    } else { 
	    	//删除文件（一定是文件）
	    	oldPath.delete();  
		} 
	} 
	
}
