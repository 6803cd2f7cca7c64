/*
 * Queries clearing bank numbers through ESBInstance.queryBankID and flattens the reply into one
 * delimited string. Status S gives "S", the total count, and one group per returned bank, with the
 * BRANCH_ID and BRANCH_NAME values joined by [~~]. Status F gives "F" and the reply's message. Any
 * other status gives an empty string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

/**
 * 清算行行号查询
 * 成功时返回：S[@@]总数[@@]行号[~~]行名...
 * 失败时返回：F[@@]错误信息
 * */
public class GetBankListUpp extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数
		String sBankName = (String)this.getAttribute("BankName");
		String sCity = (String)this.getAttribute("City");
		String sOrgID = (String)this.getAttribute("OrgID");
		String sUserID = (String)this.getAttribute("UserID");
		String sClearingType = (String)this.getAttribute("ClearingType");
		String sPageIndex = (String)this.getAttribute("PageIndex");
		
		if(sBankName == null)sBankName="";
		if(sCity == null)sCity="";
		if(sOrgID == null)sOrgID="";
		if(sUserID == null)sUserID="";
		if(sClearingType == null)sClearingType="";
		if(sPageIndex == null)sPageIndex="";

		// Each pair holds a reply field name and its label. Only the field names are read, and
		// their order fixes the order of values within each bank's group.
		String szB[][] = { { "BRANCH_ID", "行号" }, { "BRANCH_NAME", "行名" } };
	
		//调用核心接口
		ESBInstance instance = new ESBInstance();
		
		//执行接口
		CompositeData ret = instance.queryBankID(sOrgID, sUserID, sBankName,sCity, sClearingType, sPageIndex);
		String retCode = (String) ESBInstance.getValue(ret, "RET_STATUS");
		String errMsg = "";
		StringBuffer sb = new StringBuffer();
		if("S".equals(retCode))
		{
			Array array1 = (Array)ESBInstance.getValue(ret,"BANK_INF_ARRAY");
			String count = (String) ESBInstance.getValue(ret, "TOTAL_NUM");
			sb.append("S");
			sb.append("[@@]" + count);
			// Example: TOTAL_NUM 2 with two banks gives S[@@]2[@@]id1[~~]name1[@@]id2[~~]name2. A
			// null array leaves just S[@@]2.
			for ( int i = 0; (array1 != null) && (i < array1.size()); i++ ) 
			{
				CompositeData data = array1.getStruct(i);
				sb.append("[@@]");
				for ( int j = 0; j < szB.length; j++ ) 
				{
					// If getValue returns null for a field, StringBuffer.append writes the text
					// null in its place.
					sb.append((String) ESBInstance.getValue(data, szB[j][0]));
					if (j < szB.length-1) 
					{
						sb.append("[~~]");
					}
				}
			}
		}
		if ( "F".equals(retCode) )
		{
			sb.append("F");
			errMsg = (String) ESBInstance.getValue(ret, "RET_MSG");
			sb.append("[@@]" + errMsg);
		}
		return sb.toString();
	}

}
