/*
 * Checks a card number against a contract through an ESB account query and returns a string of the
 * form S@message or F@reason. The contract supplies the currency, customer name, org and user for
 * the query. The reply must have RET_STATUS S, an account name equal to the trimmed customer name,
 * and both status arrays. Card statuses are scanned first, and account statuses only when no
 * listed card status was found; a status found in either map sets an F result with that map's
 * text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;

/**
 * 后台校验合同客户的卡号：户名是否一致，卡状态与账户状态是否正常
 */
public class CheckAccountNOforEdep extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sContractSerialNo = DataConvert.toString((String) this.getAttribute("sContractSerialNo"));
		String sAccountNo = DataConvert.toString((String) this.getAttribute("sAcctNo")); 
		System.out.println("sContractSerialNo:"+sContractSerialNo+"      sAccountNo:"+sAccountNo);
		String sCurrency = "" , sCustomerName = "" , sInputUser ="" , sInputOrg = "";
		// This default is replaced on every branch below, so each outcome carries its own reason.
		String sResult = "F@失败";
		
		if(!"".equals(sContractSerialNo)){
			ASResultSet rs = Sqlca.getASResultSet("Select  bc.customername,bc.currency,bc.operateorgid,bc.operateuserid from business_contract bc where bc.serialno='"+sContractSerialNo.replaceAll("'", "''")+"'");
			// A contract number with no row leaves these fields empty, so the query runs with an
			// empty currency and the name check compares against an empty string.
			if(rs.next()){
				sCurrency = DataConvert.toString(rs.getString("currency"));
				sCustomerName = DataConvert.toString(rs.getString("customername"));
				sInputUser = DataConvert.toString(rs.getString("operateuserid"));
				sInputOrg = DataConvert.toString(rs.getString("operateorgid"));
			}
			rs.close();
			
			if(!"".equals(sAccountNo)){
				try{			
					CompositeData resMap = null;
					String sCertStatus = "" , sAccStatus = "" , sStauts , sStautsM;
					boolean cStatus = true , aStatus = true;	
					
					//卡状态
					HashMap cardStatus = new HashMap();
					cardStatus.put("80", "卡已取消");
					cardStatus.put("74", "银行卡书面挂失");
					cardStatus.put("71", "法院要求冻结");
					cardStatus.put("72", "停止付款");
					cardStatus.put("75", "等待身份验证（已激活-示例银行网点位置）");
					cardStatus.put("76", "等待身份验证（未激活-示例银行网点位置）");
					cardStatus.put("77", "等待身份验证（已激活——非示例银行网点位置）");
					cardStatus.put("78", "等待身份验证（未激活——非示例银行网点位置）");
					cardStatus.put("79", "卡已丢弃");
					cardStatus.put("90", "过期卡");
										
					//账户状态			
					HashMap acctStatus = new HashMap();
					acctStatus.put("42", "法院冻结");
					acctStatus.put("43", "止付");
					acctStatus.put("44", "等待身份认证（卡与账户未激活）");
					acctStatus.put("46", "转收益");
					acctStatus.put("47", "等待身份认证（卡激活，账户未激活）");
					acctStatus.put("70", "不收不付");

					// Only a value that OCIConfig.CheckCardAccNo classifies as CardNo is queried;
					// anything else gets the card-number failure message.
					if("CardNo".equals(OCIConfig.CheckCardAccNo(sAccountNo))){
						//查询账户信息
						resMap = new FCRESBInstance().queryAccountStatus(sAccountNo, sCurrency, "", "", sInputOrg, sInputUser);
							
						String processResultMap = DataConvert.toString((String) FCRESBInstance.getValue(resMap, "RET_STATUS"));
						String processRspCodeMap = DataConvert.toString((String) FCRESBInstance.getValue(resMap, "RET_MSG"));

						if("S".equals(processResultMap)){
							String sAccountName = DataConvert.toString((String) FCRESBInstance.getValue(resMap, "ACCT_NAME"));
											
							// Only the contract name is trimmed, so an account name with
							// surrounding spaces fails; the message quotes both names.
							if(!sCustomerName.trim().equals(sAccountName)){
								sResult = "F@开户户名为"+sAccountName+"和"+sCustomerName+"不匹配";
							}else{
								Array Cert_Array =  (Array) FCRESBInstance.getValue(resMap, "CERT_ARRAY");
								Array Acct_Array = (Array) FCRESBInstance.getValue(resMap, "ACCT_ARRAY");
								
								if(Acct_Array==null || Cert_Array==null){
									sResult = "F@卡状态或者账户状态查询失败";	
								}else{
									CompositeData certMap,acctMap;
									Array Cert_Property_Array, Acct_Property_Array;
									
									//解析卡状态
									certLabel:for(int i=0;i<Cert_Array.size();i++){
										certMap = Cert_Array.getStruct(i);
										Cert_Property_Array = (Array) FCRESBInstance.getValue(certMap, "CERT_PROPERTY_ARRAY");
									
										if(Cert_Property_Array != null){	
											for(int cp = 0; cp < Cert_Property_Array.size(); cp++){
												CompositeData certProperty = Cert_Property_Array.getStruct(cp);
												sStauts = DataConvert.toString((String) FCRESBInstance.getValue(certProperty, "CERT_STATUS"));
												sCertStatus = sStauts;
											
												if(cardStatus.get(sStauts)!=null && !"".equals(cardStatus.get(sStauts))){
													cStatus = false;
													break certLabel;
												}
											}
										}
									}
									
									//解析账户状态
									acctLabel:for(int i = 0 ; i < Acct_Array.size() && cStatus ; i++){
										acctMap = Acct_Array.getStruct(i);
										Acct_Property_Array = (Array) FCRESBInstance.getValue(acctMap, "ACCT_PROPERTY_ARRAY");
									
										if(Acct_Property_Array !=null){
											for(int ap = 0 ; ap < Acct_Property_Array.size() ; ap ++){
												CompositeData acctMapProperty = Acct_Property_Array.getStruct(ap);	
												sStautsM = DataConvert.toString((String) FCRESBInstance.getValue(acctMapProperty, "ACCT_STATUS"));
												sAccStatus = sStautsM;
											
												if(acctStatus.get(sStautsM)!=null && !"".equals(acctStatus.get(sStautsM))){
													aStatus = false;
													break acctLabel;
												}
											}
										}
									}
									
									if(!cStatus){
										sResult = "F@"+cardStatus.get(sCertStatus);
									}
									if(!aStatus){
										sResult = "F@"+acctStatus.get(sAccStatus);
									}
									// Empty status arrays leave both flags true, so a reply with
									// no entries also counts as normal.
									if(cStatus && aStatus){
										sResult = "S@账户信息正常";
									}						
								}
							}
						}else{
							sResult = "F@" + processRspCodeMap;
						}
					}else{
						sResult = "F@该卡号位数异常";
					}	
				}catch(Exception e){
					// Any exception, whether from the query or from a cast of a reply field,
					// becomes a generic retry message instead of propagating.
					e.printStackTrace();
					sResult = "F@异常情况，请重新校验账户信息！";
				}
			}else{
				sResult = "F@传入的帐号为空！";
			}
		}else{
			sResult = "F@传入的合同号为空！";
		}
		return sResult;   

	}
}
