/*
 * Copies rate configuration rows from XYD_RATE_CONFIG into the log table XYD_RATE_CONFIG_LOG,
 * stamping each copy with the database's current time. With flag "save", it copies the rows of one
 * RelativeSerialNo. With flag "batchUpdate", it copies every configuration whose relative serial
 * matches a customer_column_rate row of the given CustomerType. The copy is done by one INSERT ...
 * SELECT, so it writes one log row per source row. run returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**保存客户等级比例配置历史信息
 * 
 * 传递参数
 * @Attribute RelativeSerialNo：对应XYD_RATE_CONFIG的RELATIVESERIALNO，XYD_RATE_CONFIG_LOG的RELATIVESERIALNO
 *            flag:批量修改； 保存
 *            CustomerType:批量修改时的方式，对应customer_column_rate中的customertype
 * **/

public class CustomerScoreLog extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		// 将相应的等级比例配置，复制插入的客户等级比例配置历史信息表中
		
		String sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
		String CustomerType = (String)this.getAttribute("CustomerType");
		String flag = (String)this.getAttribute("flag");
		String sSql = "";
		if("save".equals(flag)){
			// Every source column, serialno included, is copied as is; only lastmodifydate is new,
			// formatted as 'YYYY/MM/DD HH24:MI:SS' from sysdate.
			sSql = "insert into XYD_RATE_CONFIG_LOG (relativeserialno,sorce_min,customerlevel,rate,sorce_max,inputdate,serialno,excuterate,lastmodifydate) " +
					"select relativeSerialno,sorce_min,customerlevel,rate,sorce_max,inputdate,serialno,excuterate," +
					"to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') from XYD_RATE_CONFIG where relativeserialno='"+escapeSql(sRelativeSerialNo)+"'";
		}else if("batchUpdate".equals(flag)){
			// The join to customer_column_rate picks the configurations by customer type, so
			// several relative serial numbers can be logged in one statement.
			sSql ="insert into XYD_RATE_CONFIG_LOG (relativeserialno,sorce_min,customerlevel,rate,sorce_max,inputdate,serialno,excuterate,lastmodifydate)" +
					" select xrc.relativeSerialno,xrc.sorce_min,xrc.customerlevel,xrc.rate,xrc.sorce_max,xrc.inputdate,xrc.serialno,xrc.excuterate," +
					"to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') from XYD_RATE_CONFIG xrc,customer_column_rate ccr " +
					"where xrc.relativeserialno=ccr.serialno and ccr.customertype='"+escapeSql(CustomerType)+"'";
		}
		
		Sqlca.executeSQL(sSql);
		
		return null;
	}

	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	

}
