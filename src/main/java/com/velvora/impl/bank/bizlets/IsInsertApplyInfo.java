/*
 * Decides how an electronic-signing request should proceed. It returns NewSuccess when no
 * ElectronicCredit row has the serial number, Success when a row exists but its name, ID number or
 * phone differ from the submitted values, and Fail when all three still match.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class IsInsertApplyInfo extends Bizlet {
	/**
	 * 判断点击电子签约时的数据错误情况,给出错误提示
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
        //获得输入参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//申请流水号
        String sComcustomer = (String)this.getAttribute("Comcustomer");//客户名称
        String sCertID = (String)this.getAttribute("CertID");//证件号码
        String sCustomerMobileTelePhone = (String)this.getAttribute("CustomerMobileTelePhone");//客户手机号
        
        if(sSerialNo == null) sSerialNo = "";
        if(sComcustomer == null) sComcustomer = "";
        if(sCertID == null) sCertID = "";
        if(sCustomerMobileTelePhone == null) sCustomerMobileTelePhone = "";

        String result = "";
		//判断该笔业务之前是否已经生成了记录
		result = DataConvert.toString(Sqlca.getString("select count(*)  from    ElectronicCredit   where   SerialNo='"+escapeSql(sSerialNo)+"'"));
		System.out.println("-------------记录----------------="+result);
		// The count comes back as text, so it is compared with the string 0; any other value moves
		// on to the second query.
		if("0".equals(result)){
			return "NewSuccess";//新增
		}else{
			result = DataConvert.toString(Sqlca.getString("select count(*)  from    ElectronicCredit   where   SerialNo='"+escapeSql(sSerialNo)+"' and  CUSTOMERNAME='"+escapeSql(sComcustomer)+"'   and  CERTID='"+escapeSql(sCertID)+"'  and CUSTOMERMOBILETELEPHONE='"+escapeSql(sCustomerMobileTelePhone)+"'"));
			// Zero rows matching on all four fields means at least one of name, ID number or phone
			// was changed since the row was written.
			if("0".equals(result)){
				return "Success";
			}else{
				return "Fail";//信息没有改正或完善
			}
		}
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles single quotes for a quoted SQL literal; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
