/*
 * Blocks changes to a loan contract once disbursement has been requested. For contracts with
 * PutOutType 010 or 050, any Business_Putout row for that contract with a status other than 6, or
 * with no status, returns an "F@" message. Every other case returns the "S@" success string, where
 * the text before "@" is the status letter.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckSWContractModify extends Bizlet
{

    public Object run(Transaction Sqlca) throws Exception
    {
        String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));//---合同流水号
        String sPutOutType = Sqlca.getString("Select PutOutType from Business_Contract where SerialNo = '"+escape(sObjectNo)+"'");
        String sReturnValue = "S@成功";
        if("010".equals(sPutOutType) || "050".equals(sPutOutType))
        {
			// The explicit null test is needed because a null PutOutStatus does not satisfy <> '6'
			// in SQL, so such rows would otherwise be missed.
			ASResultSet AsReturnValue = Sqlca.getASResultSet("SELECT 1 FROM BUSINESS_PUTOUT BP where BP.CONTRACTSERIALNO='"+escape(sObjectNo)+"' and (PutOutStatus <> '6' Or PutOutStatus is Null)");
			if(AsReturnValue.next())
				sReturnValue = "F@此贷款合同已经发起出账申请，不能修改合同信息";
			AsReturnValue.close();
        }
        return sReturnValue;
    }

    private static String escape(String sValue)
    {
        return sValue == null ? null : sValue.replaceAll("'", "''");
    }
}
