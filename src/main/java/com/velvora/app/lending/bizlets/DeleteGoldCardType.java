/*
 * Removes a card-level marking for one application through the ESB client, and does so only when
 * the active Flag code item is "1" and the application's BAR_CODE_NO starts with KB0016. It
 * queries the level of the application's PAYMENTCARDID, maps that level through the
 * GoldLoanCardFlag code items, and when a mapping exists calls alterCardType with "D". Either ESB
 * call returning status F raises an exception; every other path returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.dc.eai.data.CompositeData;

public class DeleteGoldCardType extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo")); //获取参数：业务申请流水号
		String sUserID = (String)this.getAttribute("UserID");						//获取参数：用户ID
		
		String sSql = "";
		
		//根据业务流水号获取信贷系统内的业务信息
		 sSql = "Select * from Business_Apply where SerialNo = '"+sObjectNo.replace("'", "''")+"'";
		// Loads the Business_Apply row into a ScriptObject whose attributes are read below by
		// column name.
		ScriptObject BusinessInfo = InitMemoryUnit.creditASValuePool(Sqlca, sSql, false);
		
		//判断是否开启特殊处理逻辑
		String getFlagSql = "select Itemno from code_library where codeno = 'Flag' and isInuse = '1'";
		// Reads the ItemNo of the in-use Flag code item; only the value "1" enables the extra
		// steps.
		String isSpecialFlag = DataConvert.toString(Sqlca.getString(getFlagSql));
		
		//1.开启且业务条码以KB0016开头时进行特殊逻辑处理
		if("1".equals(isSpecialFlag) && DataConvert.toString((String)BusinessInfo.getAttribute("BAR_CODE_NO")).startsWith("KB0016")){
			//2.查询卡等级
			FCRESBInstance fcresbInstance = new FCRESBInstance();
			CompositeData cardLevel = fcresbInstance.queryCardLevelByCardNo(DataConvert.toString((String)BusinessInfo.getAttribute("PAYMENTCARDID")));
			String RET_STATUS = (String)FCRESBInstance.getValue(cardLevel, "RET_STATUS");
			// Only status S continues, F throws, and any other status returns "1" without changing
			// the card.
			if("S".equals(RET_STATUS)){
				//2.1.判断卡等级是否为金领通卡
				String sCardLevel = DataConvert.toString((String)FCRESBInstance.getValue(cardLevel, "CARD_LEVEL"));
				String getGoldCardLevel = "select Attribute1 from code_library where codeno = 'GoldLoanCardFlag' and isinuse = '1' and itemno = '"+sCardLevel+"'";
				String goldCardLevel = DataConvert.toString(Sqlca.getString(getGoldCardLevel));
				// An empty Attribute1 means the card's level has no GoldLoanCardFlag mapping, so
				// the card is left untouched.
				if(!"".equals(goldCardLevel)){
					//2.2.撤销金领通卡标记
					CompositeData com = new FCRESBInstance().alterCardType(DataConvert.toString((String)BusinessInfo.getAttribute("PAYMENTCARDID")), goldCardLevel, "D");
					String DeleteReturnId = (String)FCRESBInstance.getValue(com, "RET_STATUS");
					//3.校验是否撤销金领通卡成功
					if("F".equals(DeleteReturnId)){
						throw new Exception("给客户所持金领通卡解除标记出错,请重新提交！");
					}
				}
			}else if("F".equals(RET_STATUS)){
				throw new Exception("查询客户卡等级失败,无法给客户金领通卡解除标记");
			}
		}

		return "1";
	}
}
