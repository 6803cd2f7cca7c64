/*
 * Runs a batch unit that loads compensatory overdue-list data through the worker threads in
 * OverdueAndPayforThreadDC, returning 1 on success or skip and 2 on failure. It follows the same
 * init, thread-count, load and error-handling sequence as OverdueAndPayfor but clears no interim
 * tables first.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 生成代偿逾期清单表的扣款数据
 */
public class OverdueAndPayforDC extends CommonExecuteUnit{

    private String frequency;
	/**
	 * @methodName : execute
	 * @description : 开始执行
	 */
	public int execute(){
		try {
			
			//获取加载日期
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			//初始化参数
			initPara();
			
			System.out.println("..........开始生成代偿逾期清单临时表........");
			System.out.println("。。。。。。"+deductDate+"。。。。。。");

			//计算执行加载的线程数
			calcThreadNum();
			//加载逾期情况
			multiThread("com.velvora.app.datax.gci.deductacc.thread.OverdueAndPayforThreadDC");
			
			//判断是否有线程执行异常
			if (errorThreadNumber > 0) {
		    	// Any failed worker thread is turned into an exception here, so notices are sent
		    	// and status 2 is returned.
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
}
