/*
 * Asks an ESB service for the cards held by a customer, keeps those whose type fits the active
 * JDLDCardTypeParam entry, and returns them as one delimited string. The customer's external
 * number comes from customer_info, the card list from FCRESBInstance.queryCardNoByEcifno, and the
 * type test from CardInfo.typeIsSomeType.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.utils.CardInfo;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;

public class GetCardInfoArray extends Bizlet {	
	public Object run(Transaction Sqlca) throws Exception	{

		String sCustomID = (String) getAttribute("CustomerID");
		String sOrgID = (String) getAttribute("OrgID");
		String sUserID = (String) getAttribute("UserID");
		if(sCustomID==null)sCustomID="";
		if(sOrgID==null)sOrgID="";
		if(sUserID==null)sUserID="";
		// itemdescribe of the active JDLDCardTypeParam code row holds the accepted card types that
		// typeIsSomeType checks each card against.
		String cardTypes = DataConvert.toString(Sqlca.getString("select itemdescribe from code_library where codeno='JDLDCardTypeParam' AND isinuse='1'"));
		String entCustNo = DataConvert.toString(Sqlca.getString(" select ci.mfcustomerid,ci.* from customer_info ci where ci.customerid='"+sCustomID.replace("'", "''")+"' "));
		FCRESBInstance fcresbInstance = new FCRESBInstance();
		CompositeData cd = fcresbInstance.queryCardNoByEcifno(entCustNo);
		String retStatus = (String) FCRESBInstance.getValue(cd, "RET_STATUS");
		String retMsg = "";
		StringBuffer cardInfoArrayStr = new StringBuffer();
		
		if ("S".equals(retStatus)) {// 查询成功
			// Success output is 'S[@@]' followed by entries joined with '[~~]', each
			// 'cardNo@typeName@是'. For example, two cards give 'S[@@]111@A@是[~~]222@B@是'.
			cardInfoArrayStr.append("S");
			cardInfoArrayStr.append("[@@]");
			ArrayList cardInfoList = new ArrayList();
			Array cardArray = (Array)FCRESBInstance.getValue(cd, "CARD_ARRAY");
			// A missing CARD_ARRAY is treated the same as an empty one.
			for(int i = 0;cardArray != null && i < cardArray.size();i++){
				CompositeData cdHH = cardArray.getStruct(i);
				String cardNo =(String) FCRESBInstance.getValue(cdHH, "CARD_NO");
				CardInfo cardInfo = new CardInfo(cardNo);
				String cardTypeValue = (String) FCRESBInstance.getValue(cdHH, "CARD_TYPE");
				cardInfo.setCardType(cardTypeValue);
				String cardTypeNameValue = (String) FCRESBInstance.getValue(cdHH, "CARD_TYPENAME");
				cardInfo.setCardTypeName(cardTypeNameValue);
				
				if(cardInfo.typeIsSomeType(cardTypes)){
					cardInfoList.add(cardInfo);
					System.out.println(cardInfo.toString());
				}
			}
			for(int i = 0;i < cardInfoList.size();i ++){
				if(i >0) cardInfoArrayStr.append("[~~]");
				CardInfo cardInfo = (CardInfo)cardInfoList.get(i);
				cardInfoArrayStr.append(cardInfo.getCardNo()+"@"+cardInfo.getCardTypeName()+"@是");
			}
			// With no matching cards the 'S[@@]' prefix is kept and 'F[~~]' plus a no-card message
			// is appended, so callers see 'S[@@]F[~~]' followed by that message.
			if(cardInfoList.size()< 1){
				cardInfoArrayStr.append("F[~~]该客户名下没有贷贷卡");
			}
		}
		else{
			// Failure output is 'F[@@]' followed by the service's RET_MSG.
			cardInfoArrayStr.append("F");
			 retMsg = (String) FCRESBInstance.getValue(cd, "RET_MSG");
			 cardInfoArrayStr.append("[@@]");
			 cardInfoArrayStr.append(retMsg);
		}
		return cardInfoArrayStr.toString();
	}
	
}
