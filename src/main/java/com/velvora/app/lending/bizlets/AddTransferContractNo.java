/*
 * Hands out a new key for the CONTRACT_TRANSFER table, chosen by the "type" attribute. SerialNo
 * draws a serial for the SerialNo column, and TransferContractNo draws one for the
 * TransferContract column with the "TXT" argument.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @classname    : 合同转让类--获得流水号
 * @decription   : 生成合同转让的主键，并且可以通过参数控制生成的序列 
 */
public class AddTransferContractNo extends Bizlet{

    /**
     * @methodname   : run()
     * @description  : 运行该类完成相应功能
     * @param Sqlca Transaction对象，用于运行该方法过程中数据库的操作。
     * @return       ：String类型的变量，该变量保存程序运行的结果。
     */
	public Object run(Transaction Sqlca) throws Exception{
		
		String sTypeTemp = (String)this.getAttribute("type");
		
		String sReturn = "";
		if("SerialNo".equals(sTypeTemp))
		{	//CONTRACT_TRANSFER
			sReturn = DBFunction.getSerialNo("CONTRACT_TRANSFER", "SerialNo", Sqlca);	
		}
		else if("TransferContractNo".equals(sTypeTemp))
		{
			sReturn = DBFunction.getSerialNo("CONTRACT_TRANSFER", "TransferContract", "TXT", Sqlca);	
		}
		// Any other or missing type draws no number and returns an empty string.
		return sReturn;
	}

}
