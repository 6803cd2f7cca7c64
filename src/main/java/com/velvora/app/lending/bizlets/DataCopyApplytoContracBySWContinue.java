/*
 * Continues a supply-chain application according to the occurrence type stored on its
 * BUSINESS_APPLY row. Type 050 hands the application to DataCopyApplytoContracBySW. Type 055
 * lengthens the contract named by the application's RELATIVECONTINUENO. Type 056 does both: it
 * delegates first, then lengthens that contract. The added term comes from the latest approved
 * flow opinion, or from the application itself for partner applications under 056.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

/**
 * 供应链业务续作  
 * 1.登记 050
 * 2.结清 055
 * 3.展期 056
 *
 */
public class DataCopyApplytoContracBySWContinue extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		// A missing user ID or phase number becomes an empty string, because both are passed on
		// unchanged to the delegated bizlet.
		String sUserID = (String)this.getAttribute("UserID");
		if(sUserID==null) sUserID = "";
		
		String finalPhaseNo = (String)this.getAttribute("FinalPhaseNo");
		if(finalPhaseNo==null) finalPhaseNo = "";
		
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo");
		// With no serial number, the method returns "1" without any database access, which is the
		// same value a successful 055 returns.
		if(sApplySerialNo==null) return "1";
		
		String sCurDeductDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		if(sCurDeductDate == null) sCurDeductDate = "";
		
		String sApplyNo = "";
	
		Bizlet applyRel = null;
		
		String sql=" select * from BUSINESS_APPLY where serialno = '"+quote(sApplySerialNo) +"'";
		// Loads the application row as an attribute map read by upper-case column names.
		ScriptObject so = InitMemoryUnit.creditASValuePool(Sqlca, sql,true);
		//发生类型
		String occurType=DataConvert.toString((String)so.getAttribute("OCCURTYPE"));
		//后续业务结束日期
		String continueEndDate=DataConvert.toString((String)so.getAttribute("CONTINUEENDDATE"));
		//后续业务生成贷款信息阶段的ObjectType
		String applyType="SWCreditApply";
		// Opinions for partner continuation applications are stored under the SWOtherPartnerApply
		// object type, so the opinion lookups must use that type.
		if("SWOtherPartnerContinueApply".equals(DataConvert.toString((String)so.getAttribute("APPLYTYPE")))){
			applyType="SWOtherPartnerApply";
		}
		//供应链业务登记
		if("050".equals(occurType)){
			applyRel = new DataCopyApplytoContracBySW();
			applyRel.setAttribute("UserID", sUserID);
			applyRel.setAttribute("FinalPhaseNo", finalPhaseNo);
			applyRel.setAttribute("ApplySerialNo", sApplySerialNo);
			sApplyNo=(String)applyRel.run(Sqlca);
		}
		//供应链业务结清
		if("055".equals(occurType)){
			// Takes ContinueTerm from the approved opinion (ApproveFlag '1') with the highest
			// OpinionNo for this application.
			String continueTerm=DataConvert.toString(Sqlca.getString("select ContinueTerm from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+applyType+"' and ObjectNo = '"+quote(sApplySerialNo)+"')"));
			if("".equals(continueTerm)){
				throw new Exception("延长期限为空");
			}
			String oldMaturityDate = DataConvert.toString(Sqlca.getString("select maturitydate from business_contract where serialno = '"+quote(DataConvert.toString((String)so.getAttribute("RELATIVECONTINUENO")))+"'"));
			if("".equals(oldMaturityDate)){
				throw new Exception("原合同到期日为空");
			}
			// Moves the old maturity date by continueTerm in unit "M"; for example, a term of 6
			// passes 6.
			String maturityMDate=DateTools.getMaturityDate(oldMaturityDate, "M",DataConvert.toInt(continueTerm));
			// Adds the term to loanterm and replaces maturitydate on the contract referenced by
			// this application's relativecontinueno.
			String updateSql="update business_contract bc "+
							 "set bc.loanterm=bc.loanterm + '"+quote(continueTerm)+"', "+
							 "bc.maturitydate='"+quote(maturityMDate)+"' "+
							 "where serialno in (select ba.relativecontinueno from business_apply ba where ba.serialno='"+quote(sApplySerialNo)+"')";
			Sqlca.executeSQL(updateSql);
			// Settlement creates no new record, so "1" is returned in place of a delegate result.
			sApplyNo="1";
		}
		//供应链业务展期
		if("056".equals(occurType)){
			String continueTerm=DataConvert.toString(Sqlca.getString("select ContinueTerm from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+applyType+"' and ObjectNo = '"+quote(sApplySerialNo)+"')"));
			// For partner applications, the continueterm on business_apply replaces the value
			// taken from the opinion.
			if("SWOtherPartnerApply".equals(applyType)){
				continueTerm=DataConvert.toString(Sqlca.getString("select continueterm from business_apply where serialno='"+quote(sApplySerialNo)+"'"));
			}
			
			if("".equals(continueTerm)){
				throw new Exception("延长期限为空");
			}
			String oldMaturityDate = DataConvert.toString(Sqlca.getString("select maturitydate from business_contract where serialno = '"+quote(DataConvert.toString((String)so.getAttribute("RELATIVECONTINUENO")))+"'"));
			if("".equals(oldMaturityDate)){
				throw new Exception("原合同到期日为空");
			}
			String maturityMDate=DateTools.getMaturityDate(oldMaturityDate, "M",DataConvert.toInt(continueTerm));
			// The delegate runs before the update, and its return value becomes the method's
			// result.
			applyRel = new DataCopyApplytoContracBySW();
			applyRel.setAttribute("UserID", sUserID);
			applyRel.setAttribute("FinalPhaseNo", finalPhaseNo);
			applyRel.setAttribute("ApplySerialNo", sApplySerialNo);
			sApplyNo=(String)applyRel.run(Sqlca);
			String updateSql="update business_contract bc "+
							 "set bc.loanterm=bc.loanterm + '"+quote(continueTerm)+"', "+
							 "bc.maturitydate='"+quote(maturityMDate)+"' "+
							 "where serialno in (select ba.relativecontinueno from business_apply ba where ba.serialno='"+quote(sApplySerialNo)+"')";
			Sqlca.executeSQL(updateSql);
		}
		
		// Returns an empty string when the occurrence type is not 050, 055 or 056.
		return sApplyNo;
		
	}
	
	/**
	 * Doubles each single quote so the value can sit inside an SQL string literal; null stays
	 * null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
