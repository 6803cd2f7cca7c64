/*
 * Ends the overdue-provision cycle for the day. It resets providedataflag to '0' with the next
 * provision date on every Ploan_Setup row, and sets DateFlag '1' on the ProvideDataTask rows for
 * deductDate or lastDate. It returns status 1, or 2 after sending notices.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.Statement;

/**
 *  逾期计提日终
 */
public class OverProvideBatch extends CommonExecuteUnit {

	public int execute(){
		try{
			String initFlag = super.init();
			if(initFlag.equalsIgnoreCase("skip")){
				return 1;
			}
			
			Statement stmt = connection.createStatement();
			//调整下一次逾期计提数据抽取日期
			stmt.execute("update Ploan_Setup set providedataflag = '0',nextprovidedatadate='"+nextDate+"' ");
			//调整数据抽取标志位
			stmt.execute("update BATCHTASK_STATUS set DateFlag='1' where (InputDate='"+deductDate+"' or InputDate='"+lastDate+"') and TargetName = 'ProvideDataTask' ");
			
			stmt.close();

			logger.info("日终处理完毕！");
			super.unitStatus = 1;	//纪录单元运行状态
		}catch(Exception e){
			// Mail and message failures are swallowed, so the original exception is still logged
			// and recorded as status 2.
			try{
				sendMail(deductDate, this.getName()+"【"+this.getDescribe()+"】", e.getMessage());
				sendMasage();
			}catch(Exception ex){ex.printStackTrace();}
			logger.error(e);//异常处理信息
			e.printStackTrace(); //调试信息打印
			super.unitStatus = 2;
		}
		super.clearResource(); //释放数据库资源
		return super.unitStatus;
	}

}
