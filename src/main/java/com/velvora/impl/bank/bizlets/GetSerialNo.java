/*
 * Produces a new serial number for a key column of a table, picking a DBKeyHelp.getSerialNo
 * overload by which of the SerialNoFormate and Prefix attributes are set, and returns it as the
 * bizlet's result.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 创建业务流水号
 *
 */
public class GetSerialNo extends Bizlet{
    public Object run(Transaction Sqlca) throws Exception
    {
        //获取传入的参数值，关键字表、关键字字段、流水号格式，前缀
        String sTableName = (String)this.getAttribute("TableName");
        String sColumnName = (String)this.getAttribute("ColumnName");
        String sSerialNoFormate = (String)this.getAttribute("SerialNoFormate");
        String sPrefix  = (String)this.getAttribute("Prefix");
        //对参数赋初值
        if(sSerialNoFormate == null) sSerialNoFormate = "";
        if(sPrefix == null) sPrefix = "";
        
        String sSerialNo = "";
        //若流水号格式未定义，则表明按系统默认方式产生
        if(sSerialNoFormate.equals("")){
            if(sPrefix.equals("")){
                sSerialNo = DBKeyHelp.getSerialNo(sTableName, sColumnName, Sqlca);
            }else {
                sSerialNo = DBKeyHelp.getSerialNo(sTableName, sColumnName, sPrefix, Sqlca);
            }
        }else {//若流水号格式有定义，则按格式产生
            // The format goes in the same argument position the prefix uses.
            sSerialNo = DBKeyHelp.getSerialNo(sTableName, sColumnName, sSerialNoFormate, Sqlca);
        }
        return sSerialNo;
    }
}
