/*
 * Finds the active (status '1') banke_appointment_info row for a certificate number and copies its
 * EMPOWERNO into DSPCRELATIVESERIALNO of the AheadWill_Info row named by ObjectNo. Results use a
 * flag@message form, with s for success and f for failure. Any exception is printed and reported
 * as the f result instead of being thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

/**
 * 根据被代理人证件号码，在代理信息表中获取关联的代理人NO
 *
 */
public class UpdateDspcRelativeSerialNO extends Bizlet
{
	/**
	 * @CertId:入参，被代理人证件号码
	 * @throws Exception
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		String sCertId  = (String)this.getAttribute("CertId");
		String sObjectNo  = (String)this.getAttribute("ObjectNo");
		
		String sDspcRelativeSerialNO = "";
		try{
			String sSql = "";//存放SQL语句字符串
			//拼接取数的SQL
			sSql = "select * from banke_appointment_info b where  "+
						"b.certid = '"+escapeSql(sCertId)+"' "+
						"and b.status='1'";
			// When no value pool comes back, sDspcRelativeSerialNO stays "", so the update below
			// writes an empty string to the field.
			ScriptObject dsManager1 = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);//获取当前使用代理人的信息
			
			if(dsManager1 != null){
				sDspcRelativeSerialNO = DataConvert.toString((String)dsManager1.getAttribute("EMPOWERNO"));//获取当前的使用代理人的NO
			}
			//更新信息
			sSql = "update AheadWill_Info set DSPCRELATIVESERIALNO ='"+escapeSql(sDspcRelativeSerialNO)+"' where SerialNo='"+escapeSql(sObjectNo)+"'";
			Sqlca.executeSQL(sSql);
			return "s@更新成功";
		}catch(Exception e){
			e.printStackTrace();
			return "f@更新失败！";
		}
	}

	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
