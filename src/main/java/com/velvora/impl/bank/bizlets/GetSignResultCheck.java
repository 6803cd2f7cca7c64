/*
 * Maps the latest telephone sign-off record for an application to a short result code. The newest
 * TelSign row in icr_tellist is found by the highest SERIALNO and its SIGNRESULT is read. For
 * results 020 to 050, the application's SALES_CHANNEL picks one of two codes; 010 gives Y whatever
 * the channel. Any other or missing result returns an empty string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获得尽调结果类型
 *
 */
public class GetSignResultCheck extends Bizlet
{
    /**
     *  ObjectType       业务类型
     * ObjectNo         关联流水号
     */
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sObjectType = (String)this.getAttribute("ObjectType");
    	String sObjectNo = (String)this.getAttribute("ObjectNo");
    	String sSerialNo=(String)this.getAttribute("SerialNo");
    	if(sObjectType == null) sObjectType = "";
    	if(sObjectNo == null)   sObjectNo = "";
    	if(sSerialNo == null)	sSerialNo = "";
    	String sReturnValue="";//Y,N,N1,N2,N3,N4,N5,NO,NO2
    	String sSql="";
    	sSql="select MAX(SERIALNO) from icr_tellist where relativeserialno = '"+sObjectNo.replace("'", "''")+"' and objecttype = 'TelSign'";
		String sSerialno=Sqlca.getString(sSql);
		if("".equals(sSerialno)||sSerialno==null)sSerialno="";
		sSql="select SIGNRESULT from icr_tellist where serialno = '"+sSerialno.replace("'", "''")+"'";
		String sSIGNRESULT=Sqlca.getString(sSql);
		if("".equals(sSIGNRESULT)||sSIGNRESULT==null)sSIGNRESULT="";
		if("010".equals(sSIGNRESULT))sReturnValue="Y";//尽调成功且本人签字
		sSql="select SALES_CHANNEL from business_apply where SerialNo = '"+sObjectNo.replace("'", "''")+"'";
		String sSALES_CHANNEL=Sqlca.getString(sSql);
		// Each else binds to the inner if, so it runs only when the outer result matched: result
		// 020 with channel 0001 gives N1, and with any other channel it gives N3.
		if("020".equals(sSIGNRESULT))if("0001".equals(sSALES_CHANNEL))sReturnValue="N1";else sReturnValue="N3";//若尽调不成功，则为N1/N3
		if("030".equals(sSIGNRESULT))if("0001".equals(sSALES_CHANNEL))sReturnValue="N4";else sReturnValue="N5";//未取得尽调结果
		if("040".equals(sSIGNRESULT))if("0001".equals(sSALES_CHANNEL))sReturnValue="N";else sReturnValue="N2";//尽调不成功且非本人签字
		if("050".equals(sSIGNRESULT))if("0001".equals(sSALES_CHANNEL))sReturnValue="NO";else sReturnValue="NO2";//连线不成功
        return sReturnValue;
    }
}
