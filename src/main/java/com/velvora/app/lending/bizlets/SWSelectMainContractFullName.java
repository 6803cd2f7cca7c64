/*
 * Builds a display string for one contract, chosen by the Flag attribute: a numbered contract
 * title, a bare title, a bare number, or the title or serial number of a guaranty contract. It
 * first reads the short name of the contract's managing organization and the contract's date,
 * business type, put-out type and subtype. It then runs GetContractPrintCount to get per-kind
 * guaranty counts. Flags are tested in a fixed order, and a matching branch returns at once, while
 * anything unmatched falls through to an empty string. Guaranty flags return the placeholder "  /
 * " when their count or contract type does not qualify.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class SWSelectMainContractFullName extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String) this.getAttribute("SerialNo");
		String flag = (String) this.getAttribute("Flag");
		ASResultSet rs = null;
		ASResultSet rs1 = null;
		String departName = "";
		String inputDate = "";
		String businessType = "";
		String putOutType = "";
		String businessSubType = "";
		// Missing SerialNo and Flag become empty strings, so the later equals tests and the SQL
		// never see null.
		if(serialNo == null) serialNo = "";
		if(flag == null) flag = "";
		//流水号拼入SQL前转义单引号
		String sqlSerialNo = serialNo.replace("'", "''");
		//默认担保类型为表头配置的字符串
		String guaranty = "  /  ";
		//合同管理机构简称
		rs = Sqlca.getResultSet("select NameForshort from Org_Info where OrgID = (select ContractManageOrg from sale_channel where ChannelCode = (select SaleTeamID from Business_Contract where SerialNo = '"+sqlSerialNo+"'))");
		// Only the first row is used; if the contract, channel or organization is not found,
		// departName stays empty and the title shows empty brackets.
		if(rs.next()) departName = rs.getString("NameForshort");
		if(departName == null) departName = "";
		rs.getStatement().close();
		// The InputDate substring read here fills the second bracket of every numbered title, and
		// the three type codes pick which title is built.
		rs1 = Sqlca.getResultSet("select substr(InputDate,0,4) as InputDate,BusinessType,PutOutType,BusinessSubType from Business_Contract where SerialNo = '"+sqlSerialNo+"'");
		if(rs1.next()){
			inputDate = rs1.getString("InputDate");
			businessType = rs1.getString("BusinessType");
			putOutType = rs1.getString("PutOutType");
			businessSubType = rs1.getString("BusinessSubType");
		}
		
		// Nulls in the row, or a missing row, leave all four values as empty strings, so
		// startsWith on businessSubType never runs on null.
		if(inputDate == null) inputDate = "";
		if(businessType == null) businessType = "";
		if(putOutType == null) putOutType = "";
		if(businessSubType == null) businessSubType = "";
		
		rs1.getStatement().close();
		// GetContractPrintCount runs for every flag, even the title-only ones; each guaranty
		// branch below calls toString on a value from the returned map, so the key it reads must
		// be present.
		Bizlet bp = new GetContractPrintCount();
		bp.setAttribute("SerialNo", serialNo);
		bp.setAttribute("ObjectType", "SWContractApply");
		HashMap hMap = (HashMap) bp.run(Sqlca);
		
		// 获取合同全称
		if ("general".equals(flag)) {
			// Business type 2170100 with put-out 010 is matched first, so each later subtype test
			// adds a not-2170100 check to stay exclusive. Example: put-out 010, business type
			// 1000, subtype 3110001 fails the 3160 test, matches 3110 and gives the 贷字 loan title.
			if("010".equals(putOutType) && "2170100".equals(businessType)) {//经营性委托贷款合同
				return "示银（"+departName+"）委贷字（"+inputDate+"）第（"+serialNo+"）号《委托贷款合同》";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3160") && !"2170100".equals(businessType)) {// 授信项下融资业务（开立保函）
				return "示银（"+departName+"）贷字（"+inputDate+"）第（"+serialNo+"）号《开立保函合同》";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3110") && !"2170100".equals(businessType)) {//授信项下融资业务（贷款合同类型）
				return "示银（"+departName+"）贷字（"+inputDate+"）第（"+serialNo+"）号《贷款合同》";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3140") && !"2170100".equals(businessType)) {//授信项下融资业务（汇票贴现合同）
				return "示银（"+departName+"）承兑字（"+inputDate+"）第（"+serialNo+"）号《汇票贴现合同》";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3150") && !"2170100".equals(businessType)) {//授信项下融资业务（汇票承兑合同）
				return "示银（"+departName+"）承兑字（"+inputDate+"）第（"+serialNo+"）号《汇票承兑合同》";
			}else if("030".equals(putOutType)) {//授信直接生成的综合授信合同
				return "示银（"+departName+"）授字（"+inputDate+"）第（"+serialNo+"）号《综合授信额度合同》";
			}
			
		}else if ("especially".equals(flag)) {
			// Unlike general and fullname, this flag also accepts put-out type 050 and returns
			// only the bracketed title, without organization, date or number.
			if( ("010".equals(putOutType)|| "050".equals(putOutType)) && "2170100".equals(businessType)) {//经营性委托贷款合同
				return "《委托贷款合同》";
			}else if( ("010".equals(putOutType)|| "050".equals(putOutType)) && businessSubType.startsWith("3160") && !"2170100".equals(businessType)) {// 授信项下融资业务（开立保函）
				return "《开立保函合同》";
			}else if( ("010".equals(putOutType)|| "050".equals(putOutType)) && businessSubType.startsWith("3110") && !"2170100".equals(businessType)) {//授信项下融资业务（贷款合同类型）
				return "《贷款合同》";
			}else if( ("010".equals(putOutType)|| "050".equals(putOutType)) && businessSubType.startsWith("3140") && !"2170100".equals(businessType)) {//授信项下融资业务（汇票贴现合同）
				return "《汇票贴现合同》";
			}else if( ("010".equals(putOutType)|| "050".equals(putOutType)) && businessSubType.startsWith("3150") && !"2170100".equals(businessType)) {//授信项下融资业务（汇票承兑合同）
				return "《汇票承兑合同》";
			}else if("030".equals(putOutType)) {//授信直接生成的综合授信合同
				return "《综合授信额度合同》";
			}
		}else if ("fullname".equals(flag)) {
			// Same cases as general, but returns only the number part, without the bracketed
			// title.
			if("010".equals(putOutType) && "2170100".equals(businessType)) {//经营性委托贷款合同
				return "示银（"+departName+"）委贷字（"+inputDate+"）第（"+serialNo+"）号";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3160") && !"2170100".equals(businessType)) {// 授信项下融资业务（开立保函）
				return "示银（"+departName+"）贷字（"+inputDate+"）第（"+serialNo+"）号";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3110") && !"2170100".equals(businessType)) {//授信项下融资业务（贷款合同类型）
				return "示银（"+departName+"）贷字（"+inputDate+"）第（"+serialNo+"）号";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3140") && !"2170100".equals(businessType)) {//授信项下融资业务（汇票贴现合同）
				return "示银（"+departName+"）承兑字（"+inputDate+"）第（"+serialNo+"）号";
			}else if("010".equals(putOutType) && businessSubType.startsWith("3150") && !"2170100".equals(businessType)) {//授信项下融资业务（汇票承兑合同）
				return "示银（"+departName+"）承兑字（"+inputDate+"）第（"+serialNo+"）号";
			}else if("030".equals(putOutType)) {//授信直接生成的综合授信合同
				return "示银（"+departName+"）授字（"+inputDate+"）第（"+serialNo+"）号";
			}
		}
		
		if ("Guaranty".equals(flag)) {//抵押担保合同
			// A title is given only when the mortgage count is positive and the contract is
			// neither business type 2170100 nor put-out 050; put-out 010 gets the ordinary title,
			// 030 the maximum-amount one, and any other put-out type keeps the placeholder.
			if (DataConvert.toInt(hMap.get("GuarantyHCount").toString())>0) {
				if(!"2170100".equals(businessType) && !"050".equals(putOutType)){
					if("010".equals(putOutType)){//一般合同
						guaranty = "《抵押担保合同》";
					}else if("030".equals(putOutType)){//最高额
						guaranty = "《最高额抵押担保合同》" ;
					}
				}
			}
			return guaranty;
		}else if ("GuarantySerialNo".equals(flag)) {
			// Under the same conditions, this flag returns the contract's own serial number for
			// put-out 010 or 030.
			if (DataConvert.toInt(hMap.get("GuarantyHCount").toString())>0){
				if(!"2170100".equals(businessType) && !"050".equals(putOutType)){
					if("010".equals(putOutType) || "030".equals(putOutType)) {//除委贷的一般合同、最高额
						guaranty = serialNo;
					}
				}
			}
			return guaranty;
		}
		//客户类型判断
		int typeCount = DataConvert.toInt(Sqlca.getString("select count(distinct case when ci.customertype='04' then '03' else customertype end) from business_applicant  ba,customer_info ci where ba.applicantid=ci.customerid and ba.objectno='" + sqlSerialNo + "' and ba.objecttype='SWContractApply'  and ba.applicanttype='030'"));
		// With two types, Assure1 and Assure2 both qualify on the sum of the three guarantor
		// counts, and their serial numbers get the suffixes _1 and _2, so each party has its own
		// guaranty number.
		if(typeCount == 2){//联合体
			if ("Assure1".equals(flag)) {//保证担保合同
				//联合体1号
				if (DataConvert.toInt(hMap.get("IndividualCount").toString())+DataConvert.toInt(hMap.get("CPApplicantorCount").toString())+DataConvert.toInt(hMap.get("CooperativetCount").toString())>0){
					if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
						if("010".equals(putOutType)){//一般合同
							guaranty = "《保证担保合同》";
						}else if("030".equals(putOutType)){//最高额
							guaranty = "《最高额保证担保合同》" ;
						}
					} 
				}
				return guaranty;
			}else if ("AssureSerialNo1".equals(flag)) {
				if (DataConvert.toInt(hMap.get("IndividualCount").toString())+DataConvert.toInt(hMap.get("CPApplicantorCount").toString())+DataConvert.toInt(hMap.get("CooperativetCount").toString())>0){
					if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
						if("010".equals(putOutType) || "030".equals(putOutType)) {//除委贷的一般合同、最高额
							guaranty = serialNo+"_1";
						}
					} 
				}
				return guaranty;
			}else if ("Assure2".equals(flag)) {
				//联合体2号
				if (DataConvert.toInt(hMap.get("IndividualCount").toString())+DataConvert.toInt(hMap.get("CPApplicantorCount").toString())+DataConvert.toInt(hMap.get("CooperativetCount").toString())>0){
					if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
						if("010".equals(putOutType)){//一般合同
							guaranty = "《保证担保合同》";
						}else if("030".equals(putOutType)){//最高额
							guaranty = "《最高额保证担保合同》" ;
						}
					} 
				}
				return guaranty;
			}else if ("AssureSerialNo2".equals(flag)) {
				if (DataConvert.toInt(hMap.get("IndividualCount").toString())+DataConvert.toInt(hMap.get("CPApplicantorCount").toString())+DataConvert.toInt(hMap.get("CooperativetCount").toString())>0){
					if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
						if("010".equals(putOutType) || "030".equals(putOutType)) {//除委贷的一般合同、最高额
							guaranty = serialNo+"_2";
						}
					} 
				}
				return guaranty;
			}
			
		}else{
			// Without exactly two types only the first guaranty slot is filled, using the
			// unsuffixed serial number, and Assure2 and AssureSerialNo2 always return the
			// placeholder.
			if ("Assure1".equals(flag)) {
				if (DataConvert.toInt(hMap.get("IndividualCount").toString())+DataConvert.toInt(hMap.get("CPApplicantorCount").toString())+DataConvert.toInt(hMap.get("CooperativetCount").toString())>0){
					if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
						if("010".equals(putOutType)){//一般合同
							guaranty = "《保证担保合同》";
						}else if("030".equals(putOutType)){//最高额
							guaranty = "《最高额保证担保合同》" ;
						}
					} 
				}
				return guaranty;
			}else if ("AssureSerialNo1".equals(flag)) {
				if (DataConvert.toInt(hMap.get("IndividualCount").toString())+DataConvert.toInt(hMap.get("CPApplicantorCount").toString())+DataConvert.toInt(hMap.get("CooperativetCount").toString())>0){
					if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
						if("010".equals(putOutType) || "030".equals(putOutType)) {//除委贷的一般合同、最高额
							guaranty = serialNo;
						}
					} 
				}
				return guaranty;
			}else if ("Assure2".equals(flag)) {
				return guaranty;
			}else if ("AssureSerialNo2".equals(flag)) {
				return guaranty;
			}
		}
		
		if ("CImpawn".equals(flag)) {//质押担保合同
			// Both pledge kinds count here: a title is given when CImpawnCount plus
			// OtherCImpawnCount exceeds zero.
			if ((DataConvert.toInt(hMap.get("CImpawnCount").toString())+DataConvert.toInt(hMap.get("OtherCImpawnCount").toString()))>0){
				if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
					if("010".equals(putOutType)){//一般合同
						guaranty = "《质押担保合同》";
					}else if("030".equals(putOutType)){//最高额
						guaranty = "《最高额质押担保合同》";
					}
				}
			}
			return guaranty;
		}else if ("CImpawnSerialNo".equals(flag)) {
			if ((DataConvert.toInt(hMap.get("CImpawnCount").toString())+DataConvert.toInt(hMap.get("OtherCImpawnCount").toString()))>0){
				if(!"2170100".equals(businessType) && !"050".equals(putOutType))  {
					if("010".equals(putOutType) || "030".equals(putOutType)) {//除委贷的一般合同、最高额
						guaranty = serialNo;
					}
				}
			}
			return guaranty;

		}	
		
		if ("Joint".equals(flag)) {//联合体
			// The joint title needs only a positive JointGuaranty and the type exclusions, with no
			// 010 or 030 check, unlike the other titles.
			if (DataConvert.toInt(hMap.get("JointGuaranty").toString())>0 ){
				if(!"2170100".equals(businessType) && !"050".equals(putOutType)){//除委贷
					guaranty = "《联合体担保合同》";
				}
			}
			return guaranty;
		}else if ("JointSerialNo".equals(flag)) {
			if (DataConvert.toInt(hMap.get("JointGuaranty").toString())>0 ){
				if(!"2170100".equals(businessType) && !"050".equals(putOutType)) {
					if("010".equals(putOutType) || "030".equals(putOutType)) {//除委贷的一般合同、最高额
						// The joint number is read from the contract's lbcontractserialno column
						// rather than being its own serial number.
						guaranty = DataConvert.toString(Sqlca.getString("select lbcontractserialno from business_contract where serialno='"+sqlSerialNo+"'"));
					}
				}
			}
			return guaranty;
		}
		// Reached by an unknown flag, or by general, especially or fullname when no type case
		// matched.
		return "";
	}

}
