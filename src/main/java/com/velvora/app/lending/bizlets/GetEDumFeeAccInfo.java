/*
 * Returns one field for printing the transfer voucher of a credit-line occupancy fee; the field is
 * chosen by the ColumnName attribute, for the putout record named by SerialNo. run loads the
 * contract serial, currency, operator, organisation and deduction account, and fails when no
 * contract serial is found. BankInAccNo comes from the organisation's configured account and
 * BankInAccName is a fixed name. BankOutAccName comes from queryOpenBankName, which matches the
 * deduction account against the customer's cards returned by an ESB query and maps the card's
 * opening unit to an organisation name. Any other column name yields null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

/**
 * Title: 获取额度占用费转账凭证打印中的相关信息
 * 
 */
public class GetEDumFeeAccInfo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String result = null;
		//获取相关参数（出账流水号、查询字段）
		String sPutoutSerialNo  = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sColumnName  = DataConvert.toString((String)this.getAttribute("ColumnName"));
		
		String contractSerialNo = null;
		String currency = null;
		String operUserID = null;
		String operOrgID = null;
		ASResultSet putoutSet = null;
		String deductAccNo=null;
		// Only the first matching putout row is used; if none exists the contract serial stays
		// null and the check below throws.
		putoutSet =  Sqlca.getASResultSet("select ContractSerialNo,CustomerName,Currency,OperateUserID,OperateOrgID,getOrgName(OperateOrgID) as OperateOrgName,DeductAccNo from BUSINESS_PUTOUT where SerialNo='"+sPutoutSerialNo.replace("'", "''")+"'");
		if(putoutSet.next()){
				contractSerialNo= DataConvert.toString(putoutSet.getString("ContractSerialNo"));
				currency = DataConvert.toString(putoutSet.getString("Currency"));
				operUserID = DataConvert.toString(putoutSet.getString("OperateUserID"));
				operOrgID = DataConvert.toString(putoutSet.getString("OperateOrgID"));
				deductAccNo = DataConvert.toString(putoutSet.getString("DeductAccNo"));
		}
		if(putoutSet!=null){putoutSet.close();}
		
		if(contractSerialNo==null||"".equals(contractSerialNo)){
			throw new Exception("合同信息不存在！");
		}
		
		if("BankInAccNo".equals(sColumnName)){
			//如果是查询划入账号，则根据贷款发放机构查询该机构的账号
			result = OrgInfoConfig.getAccountNo(operOrgID, "4040203", currency, "10");
			if(result==null||"".equals(result)){
				throw new Exception("查询划入账号失败！");
			}
		}
		
		if("BankInAccName".equals(sColumnName)){
			//划入账号名称取默认值
			result = "样例信息服务公司";
		}
		
		if("BankOutAccName".equals(sColumnName)){
			//根据扣款账号查询开户行名称
			result = queryOpenBankName(Sqlca,contractSerialNo,deductAccNo,operUserID,operOrgID);
		}
		
		System.out.println("额度占用费转账凭证打印信息: ["+sColumnName+"] = ["+result+"]");
		return result;
	}
	
	/** 查询授信额度占用费的收取银行行名称 */
	private String queryOpenBankName(Transaction Sqlca,String contractSerialNo,String deductAccNo,String inputUserId,String inputOrgId)throws Exception{
		// Certificate type and number stay empty strings when the contract's customer has no
		// CUSTOMER_INFO row, and the ESB query is still made with them.
		ASResultSet  rset = null;
		
		String certType = "";//查询开户行账号参数
		String certID = "";//查询开户行账号参数
		
		//查询并获得证件类型、证件号码
		rset = Sqlca.getASResultSet("select CertType,CertID from CUSTOMER_INFO where CustomerID=(select CustomerID from BUSINESS_CONTRACT where SerialNo='"+contractSerialNo.replace("'", "''")+"')");
		if(rset.next()){
			certType = rset.getString("CertType");
			certID = rset.getString("CertID");
		}
		rset.close();
				
		//调用ESB接口查询当前贷款的收取手续费账号所属开户行信息
		ESBInstance esbInstance = new ESBInstance();
		CompositeData response = esbInstance.queryAccount(inputOrgId, inputUserId, certType, certID, "", "");
		String ret_status = (String)ESBInstance.getValue(response, "RET_STATUS");
		String ret_msg = (String)ESBInstance.getValue(response, "RET_MSG");
		System.out.println("ret_status:"+ret_status+"@ret_msg:"+ret_msg); 
		
		String unitNo = null;
		// Cards are searched only when the ESB status is "S"; the first card whose trimmed number
		// equals the deduction account, ignoring case, supplies the opening unit.
		if( "S".equals(ret_status) ){		
			Array cardArray = (Array)ESBInstance.getValue(response, "CARD_ARRAY");
			for(int i=0;cardArray!=null && i<cardArray.size();i++){
				CompositeData cardCompositeD = cardArray.getStruct(i);
				String cardNo = (String)ESBInstance.getValue(cardCompositeD, "CARD_NO");
				String cardUnitNo = (String)ESBInstance.getValue(cardCompositeD, "CARD_OPEN_UNIT");
				
				if(cardNo != null && deductAccNo.equalsIgnoreCase(cardNo.trim())){
					unitNo = cardUnitNo;
					break;
				}
			}
		}
		
		// Both a non-"S" status and a missing card match end here, and the ESB status and message
		// are put into the exception text.
		if(unitNo==null){//若未查询到指定账号
			throw new Exception("调用ESB接口查询开户行信息失败！ ret_status:"+ret_status+"@ret_msg:"+ret_msg);
		}
		
		// The ESB opening unit is matched to ORG_INFO.MainFrameOrgID; if no organisation has that
		// code, the method throws.
		rset = Sqlca.getASResultSet("select OrgName from ORG_INFO where MainFrameOrgID='"+unitNo.replace("'", "''")+"'");
		if(rset.next()){
			String result = rset.getString("OrgName");
			rset.close();
			return result;
		}else{
			rset.close();
			throw new Exception("个贷系统中没有机构编号【"+unitNo+"】对应的机构名称！");
		}
	}//end method queryOpenBankName
}
