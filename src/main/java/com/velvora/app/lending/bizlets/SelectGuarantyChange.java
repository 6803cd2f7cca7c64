/*
 * Starts or reuses a change-log entry for one guaranty. A GUARANTY_CHANGE_LOG row in status '20'
 * makes it return "EXIST". A row in status '10' makes it return that row's serial number.
 * Otherwise it copies the current Guaranty_Info row into a new log row with status '10', commits,
 * and returns the new serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.sql.Types;

public class SelectGuarantyChange extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sGuarantyID = DataConvert.toString((String)this.getAttribute("GuarantyID"));
		String sUserId = DataConvert.toString((String)this.getAttribute("UserID"));
		String sBusinessDate = DataConvert.toString((String)this.getAttribute("BusinessDate"));
		String sContractNo = DataConvert.toString((String)this.getAttribute("ContractNo"));
		String sCustomerID = DataConvert.toString((String)this.getAttribute("CustomerID"));
		//转义单引号,防止SQL注入
		sGuarantyID = String.valueOf(sGuarantyID).replace("'", "''");
		sUserId = String.valueOf(sUserId).replace("'", "''");
		sBusinessDate = String.valueOf(sBusinessDate).replace("'", "''");
		sContractNo = String.valueOf(sContractNo).replace("'", "''");
		sCustomerID = String.valueOf(sCustomerID).replace("'", "''");
		String sNewSerialNo = "";
		
		String sOldSerialNo = DataConvert.toString(Sqlca.getString("select serialno from GUARANTY_CHANGE_LOG where guarantyID = '" + sGuarantyID + "' and ChangeStatus = '20'"));
		if(!"".equals(sOldSerialNo))
		{//押品正在变更流程中
			return "EXIST";
		}
		else
		{
			sOldSerialNo = DataConvert.toString(Sqlca.getString("select serialno from GUARANTY_CHANGE_LOG where guarantyID = '" + sGuarantyID + "' and ChangeStatus = '10'"));
			if(!"".equals(sOldSerialNo))
			{
				sNewSerialNo = sOldSerialNo;
			}
			
			if("".equals(sNewSerialNo))
			{
				String sSql = "";
				
				//开始进行数据复制
				ASResultSet rs = null;
				
				//取得押品信息
				sSql = "select * from Guaranty_Info where guarantyID = '" + sGuarantyID + "'";
				rs = Sqlca.getASResultSet(sSql);
				//生成新的变更记录流水号
				sNewSerialNo = com.velvora.are.sql.DBFunction.getSerialNo("GUARANTY_CHANGE_LOG","SERIALNO",Sqlca);
				int columnCount = rs.getColumnCount();
				if(rs.next()){
					//变更记录基础信息
					sSql = " insert into GUARANTY_CHANGE_LOG values('" + sNewSerialNo + "','10','" + sUserId + "','" + sBusinessDate + "','','','" + sContractNo + "','" + sCustomerID + "'" ;
					for (int i = 1; i <= columnCount; i++)
					{
						String sValue = rs.getString(i);
						if(isNumeric(rs.getColumnType(i)))
						{
							if(sValue == null)
							{
								sValue = "0";
							}
							// A numeric null is written as 0. Any other value is trimmed and
							// passed through BigDecimal, so " 12.50 " becomes 12.50 and text that
							// is not a number throws NumberFormatException.
							sSql += "," + new BigDecimal(sValue.trim()).toString();
						}
						else
						{
							if(sValue == null)
							{
								sValue = "";
							}
							sSql += ",'" + sValue.replace("'", "''") +  "'";
						}
							
					}
					sSql += ")";
					
					Sqlca.executeSQL(sSql);
					// The commit goes straight to the connection, so the new log row is kept
					// whatever the caller's transaction does afterwards.
					Sqlca.conn.commit();
				}
				rs.getStatement().close();
			}
			
			return sNewSerialNo;
		}
	}
	//是否是数值型
	private static boolean isNumeric(int columnType)
	{
		if(columnType == Types.DECIMAL 
				|| columnType == Types.NUMERIC
				|| columnType == Types.REAL
				|| columnType == Types.DOUBLE
				|| columnType == Types.BIGINT
				|| columnType == Types.FLOAT
				|| columnType == Types.SMALLINT)
		{
			return true;
		}else
		{
			return false;
		}
	}
}
