/*
 * Reports the outcome of a cancelled application to an ESB service and mirrors the reply in the
 * comcustomer row named by SerialNo. The operator, business date and org are stamped on the row
 * first. DelAlsRequest is then sent with the caller's serial number, status, message, org and
 * user. The FLAG field of its reply picks both the new Status and the return value.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;

/**
 *取消申请--反馈服务（响应）
 *
 */

public class ECIFResponse extends com.velvora.biz.bizlet.Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {

    	String sMFSerialNo = (String)this.getAttribute("MFSerialNo");//应银行业务编号
    	String sStatus = (String)this.getAttribute("Status");//处理结果
    	String sMsg = (String)this.getAttribute("Msg");//处理信息
    	String sOrgID = (String)this.getAttribute("OrgID");//操作机构
    	String sUserID = (String)this.getAttribute("UserID");//操作用户
    	String SerialNo = (String)this.getAttribute("SerialNo");//本存储流水号
    	
    	// These inputs reach the SQL and the ESB request as empty strings rather than null;
    	// SerialNo is not defaulted and only passes through sqlQuote.
    	if(sMFSerialNo == null) sMFSerialNo = "";
    	if(sStatus == null) sStatus = "";
    	if(sMsg == null) sMsg = "";
    	if(sOrgID == null) sOrgID = "";
    	if(sUserID == null) sUserID = "";
    	if(sMFSerialNo == null) sMFSerialNo = "";
    	
		//登记操作登记  
		Sqlca.executeSQL("update comcustomer set OPERUSERID = '"+sqlQuote(sUserID)+"',OPERDATE = '"+SystemConfig.getBusinessDate(Sqlca.conn)+"',OPERORG = '"+sqlQuote(sOrgID)+"' where SerialNo = '"+sqlQuote(SerialNo)+"'");
		
    	// The operator stamp above is issued before this call, so it is made whatever FLAG comes
    	// back.
    	String sResults = (String)ESBInstance.getValue(new ESBInstance().DelAlsRequest(sMFSerialNo,sStatus,sMsg,sOrgID,sUserID),"FLAG");//取消申请成功标志
		
		if("Y".equals(sResults)){//成功
			Sqlca.executeSQL(" update comcustomer set Status = '2' where SerialNo = '"+sqlQuote(SerialNo)+"' ");//修改流水表状态 2-线上取消成功
			return "Y";
		}else if("N".equals(sResults)){//失败
			Sqlca.executeSQL(" update comcustomer set Status = '3' where SerialNo = '"+sqlQuote(SerialNo)+"' ");//修改流水表状态 3-线上取消失败
			return "N";
		}else if("E".equals(sResults)){//异常退出
			Sqlca.executeSQL(" update comcustomer set Status = '4' where SerialNo = '"+sqlQuote(SerialNo)+"' ");//修改流水表状态 4-线上取消异常
			return "E";
		}else {//无标识
			Sqlca.executeSQL(" update comcustomer set Status = '4' where SerialNo = '"+sqlQuote(SerialNo)+"' ");//修改流水表状态 4-线上取消异常
			return "X";
		}
		
	}

	//转义SQL字符串常量中的单引号
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
