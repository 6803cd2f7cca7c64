/*
 * Freezes (objectType "01") or unfreezes ("02") the deposit-type pledged collateral of a contract
 * through an ESB service, then records the state on Guaranty_Info. fincancfreezeDeposit calls
 * fincancFreezeAndunfreeze on the connection opened by the constructor, then commits and
 * disconnects. BIZ_SEQ_NO has to be set before that call because it is copied into the ESB client.
 * attribute5 keeps the objectType of the last successful request, which decides which collateral
 * rows the next freeze or unfreeze selects.
 */
package com.velvora.account.write.execute;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

public class fincancingFreezeDeposit {
	private Transaction Sqlca = null;
	
	/**
	 * Opens a connection per instance; fincancfreezeDeposit disconnects it, so an instance serves
	 * one call.
	 */
	public fincancingFreezeDeposit() throws Exception{
		Sqlca = StringTools.getSqlca();
	}
	
	public String BIZ_SEQ_NO = "";
	/**
	 * Returns its argument unchanged.
	 */
	public String myTrans(String msg)
	{
		return msg;
	}
	/**
	 * 
	 * @param objectNo              流水号
	 * @param userId                登录用户ID
	 * @param objectType			对象类型
	 * @param OrgID                 登录用户机构
	 */
	public CompositeData fincancfreezeDeposit(String objectNo , String userId,String objectType,String OrgID,String Org) throws Exception{
		CompositeData compositeData =null;
		try {
			// Starts from null; the result is the last ESB response, or null when no collateral
			// row matches.
			compositeData = this.fincancFreezeAndunfreeze(compositeData,objectNo,userId,objectType,OrgID,Org);
			//冻结完成关闭连接
			Sqlca.conn.commit();
			Sqlca.disConnect();
		} catch (Exception e) { 
			Sqlca.disConnect();// 关闭连接
			throw e;
		}finally{
			if(Sqlca!=null){
				Sqlca.disConnect();// 关闭连接
			}
		}
		return compositeData;  
	}

	/**
	 * 质押冻结与解冻
	 */
	public CompositeData fincancFreezeAndunfreeze(CompositeData compositeData,String objectNo ,String userId,String objectType,String OrgID,String Org ) throws Exception{
		//借用金额
		double putOutSum = 0.00;
		//冻结接口类
		FCRESBInstance fcrESBInstance = new FCRESBInstance();
		fcrESBInstance.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
		
		//从押品中取存款序号、押品编号、押品价值
		String sSql3 = " select gi.DEPOSITSERIALNO,gi.GuarantyID,gi.ConfirmValue from guaranty_info gi where  GuarantyID in(select guarantyid from Guaranty_Relative where objecttype='CBContractApply' and objectno=?)" 
				+" and gi.guarantytype='030020'";
		// A freeze picks rows not already marked "01" (null or another value); an unfreeze picks
		// only rows marked "01".
		if("01".equals(objectType)){
			//非冻结
			sSql3 = sSql3+" and (gi.attribute5 is null or gi.attribute5<>?)";
		}else{
			sSql3 = sSql3+" and gi.attribute5 = '01'";
		}
		PreparedStatement ps3 = Sqlca.conn.prepareStatement(sSql3);
		ps3.setString(1, objectNo);
		// Only the freeze query has a second placeholder, so it is bound only then.
		if("01".equals(objectType)){
			ps3.setString(2, objectType);
		}
		ResultSet rs3 = ps3.executeQuery();
		// Rows are handled one by one; a break stops at the first failure, but updates already
		// made for earlier rows are still committed by the caller.
		while (rs3.next()) {
			//存款序号
			String DEPOSITSERIALNO=rs3.getString("DEPOSITSERIALNO");
			//押品编号
			String guarantyID=rs3.getString("GuarantyID");
			//押品价值
			double ConfirmValue = DataConvert.toDouble(rs3.getString("ConfirmValue"));
			if("01".equals(objectType)){
				//冻结
				//校验金抵利产品余额和押品价值
				compositeData = fcrESBInstance.selectFinancingProduct(DEPOSITSERIALNO);
				//判断接口请求是否成功
				if("S".equals((String) ESBInstance.getValue(compositeData, "RET_STATUS"))){
					String FreezeState=(String) ESBInstance.getValue(compositeData, "FreezeState"); //质押状态
					double CurrentAmount=DataConvert.toDouble((String) ESBInstance.getValue(compositeData, "CurrentAmount")); //本金余额	
					// Freezes only when the product reports state "0" and its balance exactly
					// equals the collateral value as doubles, e.g. 1000.00 matches 1000.0 but
					// 999.99 does not.
					if("0".equals(FreezeState)){
						if(ConfirmValue!=CurrentAmount){
							// Rewrites the ESB response into a failure with its own message so the
							// caller sees why the loop stopped.
							compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
							compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("金抵利产余额和质押金额不符，请核实");
							break;
						}else{
							compositeData = fcrESBInstance.financingFreezeAndUnfreeze(DEPOSITSERIALNO, "A", userId);
							
							//判断接口请求是否成功
							if(!"S".equals((String) ESBInstance.getValue(compositeData, "RET_STATUS"))){
								break;
							}
						}
					}else{
						compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
						compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("金抵利产品已经质押，请核实");
						break;
					}
				}else{
					break;
				}
				
			}else if("02".equals(objectType)){
				//解冻
				compositeData = fcrESBInstance.financingFreezeAndUnfreeze(DEPOSITSERIALNO, "D", userId);
			}
			//判断接口请求是否成功
			if("S".equals((String) FCRESBInstance.getValue(compositeData, "RET_STATUS"))){
				PreparedStatement psUpd = Sqlca.conn.prepareStatement("update Guaranty_Info set attribute5=? where GuarantyID=?");
				psUpd.setString(1, objectType);
				psUpd.setString(2, guarantyID);
				psUpd.executeUpdate();
				psUpd.close();
				if("01".equals(objectType)){	
					psUpd = Sqlca.conn.prepareStatement("update Guaranty_Info set DATE3=? where GuarantyID=?");
					psUpd.setString(1, SystemConfig.getBusinessDate(Sqlca.conn));
					psUpd.setString(2, guarantyID);
					psUpd.executeUpdate();
					psUpd.close();
				}
			}
		}
		if (rs3!=null) rs3.close();
		ps3.close();
		return compositeData;
		
	}
}
