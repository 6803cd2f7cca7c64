/*
 * Finds an applicant's single customer_column record in three steps. business_apply gives the
 * customer id and column type, ind_info gives that customer's certificate type and number, and
 * customer_column is counted and then read on those keys. Results are flattened by executeSql with
 * "#@" after each field and read back by position with replaceStr. Failures return "false", which
 * has no "@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 查询客户分布表中的客户信息<br>
 * 查询结果各字段以"#@"拼接成String返回
 */
public class CheckColumnGetCustomer extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		return "";
	}
	
	/**
	 * Fields returned: 0 contractserialno, 1 customertype, 2 customername, 3 certtype, 4 certid, 5
	 * businesssum (null read as 0), 6 effectdate, 7 maxeffectdate, which is effectdate from
	 * position 12 on, or the whole effectdate when that part is null.
	 */
	public String getCustomerColumnContractserialno(Transaction Sqlca, String serialno) throws Exception{
		String sSql = "";
		String customerid = "";
		String certType = "";
		String certId = "";
		String columns = "";
		String customercolumntype = "";
		//通过申请流水号查询当前客户的customerid和customercolumntype
		sSql = "select ba.customerid,ba.customercolumntype from business_apply ba where ba.serialno='" + escapeSql(serialno) + "'";
		
		columns = executeSql(Sqlca, sSql, 2);		
		customerid = replaceStr(columns, 0);
		customercolumntype = replaceStr(columns, 1);
		
		//customercolumntype为空，返回false
		if("".equals(customercolumntype))
		{
			return "false";
		}
		else
		{
			//通过customerid查询ind_info表，获取certtype和certid
			sSql = "select ii.certtype,ii.certid from ind_info ii where customerid='" + escapeSql(customerid) + "'";
			
			columns = executeSql(Sqlca, sSql, 2);
			certType = replaceStr(columns, 0);
			certId = replaceStr(columns, 1);
			
			sSql = "select count(1) from customer_column cc where cc.certtype='" + escapeSql(certType) + "' and cc.certid='" + escapeSql(certId) + "' " +
					"and cc.customertype='" + escapeSql(customercolumntype) + "'";
			int count = DataConvert.toInt(Sqlca.getString(sSql));
			
			//记录不唯一，返回false
			if(count!=1)
			{
				return "false";
			}
			else
			{
				sSql = "select cc.contractserialno,cc.customertype,cc.customername,cc.certtype,cc.certid,"
						+ "nvl(cc.businesssum,0) as businesssum,cc.effectdate,"
						+ "case when substr(cc.effectdate,12) is null then effectdate else substr(cc.effectdate,12) end as maxeffectdate "
						+ " from customer_column cc where cc.certtype='" + escapeSql(certType) + "' and cc.certid='" + escapeSql(certId) + "' " +
								"and cc.customertype='" + escapeSql(customercolumntype) + "'";
				
				columns = executeSql(Sqlca, sSql, 8);
				
				return columns;
			}	
		}
	}
	
	//执行sql语句，k表示返回字段个数，各字段以#@分割
	public String executeSql(Transaction Sqlca, String sql, int k) throws Exception{
		String columns = "";
		//获取数据集
		ASResultSet Asrs = Sqlca.getASResultSet(sql);
		
		//拼接各行各字段
		while(Asrs.next())
		{
			// Rows are appended in turn, so a second row's fields start at index k; for example,
			// two rows of two fields give "a#@b#@c#@d#@".
			for(int i = 0; i < k; i++) columns += Asrs.getString(i+1) + "#@";
		}
		//关闭数据集
		closeASResultSet(Asrs);
		return columns;
	}
	
	private void closeASResultSet(ASResultSet rs) throws Exception
	{
		if (rs != null)
			rs.close();
	}

	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 将String字符串分割返回需要位置的信息
	 * @param s
	 * @param index
	 * @return
	 */
	public static String replaceStr(String s, int index) {  
        if(!s.contains("@"))
        {
        	return "";
        }
        // split drops the trailing empty part, and every "#" in the chosen field is removed, so
        // "a#@b#@" with index 1 gives "b"; an index past the last field throws.
        String[] columnArray = s.split("@");
        return columnArray[index].replace("#", "");  
    }

}
