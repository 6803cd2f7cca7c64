/*
 * Tells whether the newest automatic-collection termination remark on an object has reason 02.
 * Apply_Remark rows with Source 20 and IsInuse equal to FlowConstant.YesNo_1 are read newest
 * first. Only the first row's Reason is checked, giving Y for 02 and N otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检查自动征集终止原因
 * 
 *
 */
public class GetTelCustTerminateCheck extends Bizlet
{
    //功能描述：取最新的自动征集终止备注，原因为02时返回Y
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sObjectType = (String)this.getAttribute("ObjectType");
    	String sObjectNo = (String)this.getAttribute("ObjectNo");
    	String sSerialNo=(String)this.getAttribute("SerialNo");
    	if(sObjectType == null) sObjectType = "";
    	if(sObjectNo == null)   sObjectNo = "";
    	if(sSerialNo == null)	sSerialNo = "";
    
        String sReturn = "N";      //默认为不满足条件
        // The four values fill the placeholders in order: ObjectType, ObjectNo, Source and
        // IsInuse.
        List<Object> ParamValueList = new ArrayList<Object>();
        ParamValueList.add(sObjectType);
        ParamValueList.add(sObjectNo);
        ParamValueList.add("20");//20自动征集终止
        ParamValueList.add(FlowConstant.YesNo_1);
        //拼装SQL
        List<Map<String, Object>> ApplyRemarkList = FlowPAMethod.getHashMapFromTable(" select Reason from Apply_Remark where ObjectType = ? and ObjectNo = ? and Source = ? and IsInuse = ? order by SerialNo desc",ParamValueList,Sqlca.getConnection());
        // Because of the descending SerialNo order, element 0 is the latest remark, so older
        // remarks with reason 02 do not count.
        Map<String, Object> ApplyRemarkMap = ApplyRemarkList.get(0);
	    String sReason=((String)ApplyRemarkMap.get("Reason".toUpperCase()));
	    if(sReason == null)sReason="";
	    if("02".equals(sReason))sReturn="Y";
        sReturn = sReturn.toUpperCase();        //字母转成大写。
        return sReturn;
    }
}
