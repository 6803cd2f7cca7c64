/*
 * Looks up a customer's accounts through ESB services and matches them against a card number. Both
 * public methods read the certificate type and number from customer_info by CustomerID and copy
 * BIZ_SEQ_NO onto their ESB client. getAccount pages through the ECIF customer query to pick an
 * account tied to the card. checkAccountExist makes one account query and reports whether a given
 * account sits under the card.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.ECIFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

public class CheckFinacingAccAcount {
	/**
	 * Copied onto each ESB client before its call, so it must be set before either method is
	 * called.
	 */
	public String BIZ_SEQ_NO = "";

	/**
	 * 功能描述：通过ecif接口查询该客户在卡号下的账号
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getAccount(String CustomerID, String cardNo, Transaction sqlca) throws Exception {
		String accountNo = "";
		String certType = sqlca.getString("select certtype from customer_info where customerid = '" + quote(CustomerID) + "'");
		String certID = sqlca.getString("select certID from customer_info where customerid = '" + quote(CustomerID) + "'");

		CompositeData rspData = null;

		FCRESBInstance esb = new FCRESBInstance();
		esb.BIZ_SEQ_NO = BIZ_SEQ_NO;
		ECIFTools tools = new ECIFTools();
		String custID = tools.findECIF(certType, certID, sqlca);

		// Pages start at 1 and advance after each response; the loop ends on END_FLAG Y, on a
		// failed call, or once a card match of type 8104 is found.
		int endFlag = 0;
		int queryNum = 1;
		while (endFlag == 0) {// 调用ecif接口，分页循环查找所有账户，直到最后一页
			rspData = esb.queryCustomerFromECIF(custID, certType, certID, "", Integer.toString(queryNum));
			String rspState = (String) ESBInstance.getValue(rspData, "RET_STATUS");

			String endFlag1 = (String) FCRESBInstance.getValue(rspData, "END_FLAG");
			if ("S".equals(rspState)) {			//调用ecif请求成功
				String bussType = "";
				Array thearray = (Array) ESBInstance.getValue(rspData, "ACCT_ARRAY");
				CompositeData map1 = null;
				String creditAcct = null;
				// In each account entry, the cards are scanned first for type 8104, which wins
				// outright: accountNo becomes the code 8104 itself and all scanning stops.
				loop1: for (int r1 = 0; thearray !=null && r1 < thearray.size(); r1++) {
					map1 = thearray.getStruct(r1);
					Array cardArray = (Array) ESBInstance.getValue(map1, "CARD_ARRAY");
					CompositeData map2 = null;
					for (int r2 = 0; cardArray !=null && r2 < cardArray.size(); r2++) {		//先优先找保险账号
						map2 = cardArray.getStruct(r2);
						String account = (String) ESBInstance.getValue(map2, "CARD_NO");
						if (cardNo.equals(account)) {
							bussType = (String) ESBInstance.getValue(map1, "BUSS_TYPE");
							bussType = DataConvert.toString(bussType);
							if ("8104".equals(bussType)) {					//若该客户有保险账号，则不管该客户是否有授信账号都以保险账号为准	
								accountNo = bussType;
								creditAcct = null;
								endFlag = 1;
								break loop1;
							}
						}
					}
					// Otherwise, the first 8101 entry on the page that holds the card sets
					// creditAcct to its ACCT_NO, or to an empty string when ACCT_NO is missing;
					// later entries cannot replace it.
					for (int r2 = 0; cardArray !=null && r2 < cardArray.size(); r2++) {		//再找授信账号
						map2 = cardArray.getStruct(r2);
						String account = (String) ESBInstance.getValue(map2, "CARD_NO");
						if (cardNo.equals(account)) {
							String authAcct = (String) ESBInstance.getValue(map1, "ACCT_NO");
							bussType = (String) ESBInstance.getValue(map1, "BUSS_TYPE");
							bussType = DataConvert.toString(bussType);
							if ("8101".equals(bussType) && creditAcct == null) {					//找到授信类型的账号
								if(authAcct!=null && !"".equals(authAcct)){		
									creditAcct = authAcct;
									break;
								}else{
								    //该户没有授信账号，账号为空字符串
									creditAcct = "";
									break;
								}
							}
						}
					}
				}
				// creditAcct starts as null on each page, so a later page with a match overrides
				// an earlier one, and a page with no match keeps the previous result.
				if (creditAcct != null)
					accountNo = creditAcct;
			} else {//调用ecif接口失败，账号为空字符串
				// A failed call also clears any account found on earlier pages.
				accountNo = "";
				endFlag = 1;
			}
			queryNum += 1;
			if ("Y".equals(endFlag1))
				endFlag = 1;// 已是最后一页，终止循环
		}
	
		return accountNo;
	}

	/**
	 * 功能描述：金账户交易，需要验证在该卡号下的授信科目账号
	 * 
	 * @param CustomerID
	 * @param cardNo
	 * @param sqlca
	 * @param acct
	 * @return
	 * @throws Exception
	 */
	public boolean checkAccountExist(String CustomerID,String cardNo, Transaction sqlca,String acct) throws Exception {
		boolean find = false;
		CompositeData rspData = null;
		String certType = sqlca.getString("select certtype from customer_info where customerid = '" + quote(CustomerID) + "'");
		String certID = sqlca.getString("select certID from customer_info where customerid = '" + quote(CustomerID) + "'");
		ESBInstance esb = new ESBInstance();
		esb.BIZ_SEQ_NO = BIZ_SEQ_NO;
		rspData = esb.queryAccount("Wangyin", "1", certType, certID, "", "", "");
		String rspState = (String) esb.getValue(rspData, "RET_STATUS");
		if ("S".equals(rspState)) {		//查询账户接口成功
			Array thearray = (Array) esb.getValue(rspData, "ACCT_ARRAY");
			CompositeData map = null;
			for (int r = 0; thearray !=null && r < thearray.size(); r++) {
				map = (thearray.getStruct(r));
				String interr101 = "";
				// The card field compared is RELATE_CARD_NO when the AS400 ESB flag is 0, and
				// CARD_NO otherwise.
				if ("0".equals(OCIConfig.getAS400EsbFlag())) {
					interr101 = (String) esb.getValue(map, "RELATE_CARD_NO");
				} else {
					interr101 = (String) esb.getValue(map, "CARD_NO");
				}
				String acct_no = (String) esb.getValue(map, "ACCT_NO");
				// Both the card and the account must match; any matching entry makes the result
				// true, and a failed call returns false.
				if (cardNo.equals(interr101) && acct.equals(acct_no)) {
					find = true;
				}
			}
		}
		return find;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	private static String quote(String value) {
		return DataConvert.toString(value).replace("'", "''");
	}
}
