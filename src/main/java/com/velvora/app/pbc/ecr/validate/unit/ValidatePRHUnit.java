/*
 * Sets up the result-handling unit before it processes records. It reads the rule number,
 * information category and type from unit properties, and publishes the type globally. The
 * rule-number prefix then selects one of two error-handler setups. Both write to
 * ECR_VALIDATEERRORS, keyed on ERRNO, commit every 2000 records and skip checking for existing
 * rows. The I0000401 setup uses a different record-set source and handler, and it lists the
 * columns to insert.
 */
package com.velvora.app.pbc.ecr.validate.unit;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.units.dpx.PRHUnit;

/**
 * note:Description校验结果处理类
 */
public class ValidatePRHUnit extends PRHUnit {

	@Override
	protected void preprocess() throws RecordSetException {
		String ruleNo = getProperty("unit.RuleNo");
		String InfrecType = getProperty("unit.InfrecType");
		String type = getProperty("unit.type");
		// Missing properties become empty strings, so neither the length check nor the global
		// property ever receives null.
		if(type==null){type="";}
		if(ruleNo ==null){ruleNo = "";}
		if(InfrecType ==null){InfrecType ="";}
		// The type goes into ARE-wide properties rather than the unit's own, so code elsewhere
		// that reads "type" through ARE sees it.
		ARE.setProperty("type", type);
		String prefix ="";
		// Only a 10-character rule number yields a prefix: I000040107 gives I0000401. Any other
		// length leaves the prefix empty, which sends control to the else branch.
		if(ruleNo.length()==10){
		prefix = ruleNo.substring(0,8);
		}
		// The default provider applies only when none is configured, so an explicit setting takes
		// precedence.
		if (getProperty("unit.provider") == null) {
			setProperty("unit.provider",
					"com.velvora.task.dpx.recordset.DefaultDataSourceProvider");
		}
		if("I0000401".equals(prefix)){
			//业务校验
			setProperty("unit.recordSet","datasource:ndb:ecr_data:select * from ECR_VALIDATEERRORS" + ":" +
			"etc/ecr_are.xml" + ":" + ",");	//设置输出记录集
			setProperty(
					"unit.handlers",
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401"
					);	
			//设置校验异常输出对象
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401.database",
					"ecr");	//配置读取数据库名称；
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401.table", "ECR_VALIDATEERRORS");	
			//配置读取的数据表名称
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401.keyColumns", "ERRNO");	
			//配置数据表主键字段
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401.commitNumber", "2000");	
			//配置每满2000条记录提交一次；
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401.checkDBRecord", "false");	
			//不检查数据库中已有记录
			setProperty("com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401.insertColumns",
					"ERRNO,BUSIIDSERIALNO,APPLICATIONCODE,ERRCODE,ERRMSG,ERRTABLE,ERRTABLENAME,ERRFIELD,ERRFIELDNAME,ERRFIELDVALUE,RULENO,BSBUSIIDSERIALNO,INFRECTYPE,VALIDATELEVEL,OCCURDATE"); //需要插入的字段列表；  
		}else{
			//业务校验
			setProperty("unit.recordSet","datasource:db:ecr:select * from ECR_VALIDATEERRORS");	
			//设置输出记录集
			setProperty(
					"unit.handlers",
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandler"
					);	
			//设置校验异常输出对象
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandler.database",
					"ecr");	//配置读取数据库名称；
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandler.table", "ECR_VALIDATEERRORS");	
			//配置读取的数据表名称
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandler.keyColumns", "ERRNO");	
			//配置数据表主键字段
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandler.commitNumber", "2000");	
			//配置每满2000条记录提交一次；
			setProperty(
					"com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandler.checkDBRecord", "false");	
			}
		}

}
