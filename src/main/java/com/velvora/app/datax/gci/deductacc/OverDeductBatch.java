/*
 * Ends the deduction cycle for the day. In one transaction it resets DeductDealFlag to '0' with
 * the next deduction date on every Ploan_Setup row, and sets DateFlag '1' on the PMDeductData task
 * rows for deductDate or lastDate. It returns 1 after committing. On failure it sends mail and
 * message notices and returns 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.Statement;

/**
 *<B>说明: </B>
 计提日终处理  将补扣日期标志位改为可用
 调用：修改状态，提交事务，打印日志
 */
public class OverDeductBatch extends CommonExecuteUnit {

	//业务处理
	public int execute(){
		try{
			String initFlag = super.init();
			if(initFlag.equalsIgnoreCase("skip")){
				return 1;
			}

			// Prints the run's date parameters to standard output in addition to the logger.
			System.out.println("######################################----------OverDeductBatch param nextDate:"+nextDate+"--deductDate:"+deductDate+"--lastDate:"+lastDate+"----------##################################");
			
			Statement stmt = connection.createStatement();
			//调整补扣日期执行标志位
			stmt.execute("update Ploan_Setup set DeductDealFlag='0',NextDeductExecuteDate='"+nextDate+"'");
			//调整当日和补扣日期的数据抽取标志位
			stmt.execute("update BATCHTASK_STATUS set DateFlag='1' where (InputDate='"+deductDate+"' or InputDate='"+lastDate+"') and TargetName = 'PMDeductData'");
			
			// Both updates become durable together only at this commit.
			connection.commit();
			stmt.close();

			logger.info("日终处理完毕！");
			super.unitStatus = 1;	//纪录单元运行状态
			super.clearResource(); //释放数据库资源
			
			System.out.println("######################################----------OverDeductBatch param unitStatus:"+unitStatus+"---------------##################################");
			
			return super.unitStatus;
		}catch(Exception e){
			// Notification errors are caught separately, so the original failure is still logged
			// and returns status 2.
			try{
				//系统失败后，短信和邮件通知
				sendMail(deductDate, this.getName()+"【"+this.getDescribe()+"】", e.getMessage());
				sendMasage();
			}catch(Exception ex){ex.printStackTrace();}
			logger.error(e);//异常处理信息
			e.printStackTrace(); //调试信息打印
			super.unitStatus = 2;
			super.clearResource(); //释放数据库资源
			return super.unitStatus;
		}
	}

}
