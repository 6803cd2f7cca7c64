/*
 * Looks up the putout's blacklist reason code once for every action, then either returns it or
 * uses it as the deny reason of a new CUSTOMER_XIAOXIAO row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.SqlObject;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 放款否决客户黑名单校验，按siAction分派（渠道的同类校验见GetChannelResult）。
 * checkReasonFK: 出账的否决原因（business_putout.ReasonCode，@分隔）中第一个属于黑名单规则
 * （CODE_LIBRARY BlacklistManagement，ATTRIBUTE2='BlackClientRulesFK'）的原因码，无则空串。
 * addBlackClientFK: 把出账的客户写入CUSTOMER_XIAOXIAO，返回空串。其他动作返回空串。
 */
public class GetCheckResult extends Bizlet
{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sPutOutNo = (String) this.getAttribute("SerialNo");//出账流水号
		String siAction = (String) this.getAttribute("siAction");
		String sReasonCode = Sqlca.getString(new SqlObject("select ReasonCode from business_putout where SerialNo=:SerialNo")
				.setParameter("SerialNo", sPutOutNo));
		String sRuleReason = "";
		// A null ReasonCode leaves sRuleReason empty. For "R01@R07", where only R07 is an in-use
		// BlackClientRulesFK item, R01 and then R07 are queried, giving "R07"; the break keeps the
		// first match when several qualify.
		if(sReasonCode != null){
			for(String sCode : sReasonCode.split("@")){
				String sItemNo = Sqlca.getString(new SqlObject("select ITEMNO from code_library where CODENO='BlacklistManagement' and ISINUSE='1'"
						+ " and ATTRIBUTE2='BlackClientRulesFK' and ITEMNO=:ItemNo").setParameter("ItemNo", sCode));
				if(sItemNo != null){
					sRuleReason = sItemNo;
					break;
				}
			}
		}
		if("checkReasonFK".equals(siAction)){
			return sRuleReason;
		}
		if("addBlackClientFK".equals(siAction)){
			// The left join keeps the putout row even without a customer_info match, leaving
			// CertType and CertID null.
			ASResultSet rs = Sqlca.getASResultSet(new SqlObject("select bp.CustomerID,bp.CustomerName,ci.CertType,ci.CertID from business_putout bp"
					+ " left join customer_info ci on ci.CustomerID=bp.CustomerID where bp.SerialNo=:SerialNo").setParameter("SerialNo", sPutOutNo));
			// Nothing is inserted when SerialNo matches no putout; otherwise a row is inserted
			// even when sRuleReason is empty.
			if(rs.next()){
				SqlObject so = new SqlObject("insert into CUSTOMER_XIAOXIAO(SerialNo,CustomerID,CustomerName,CertType,CertID,DenyReason,"
						+ "RelativeSerialNo,Status1,BeginDate,InputUserID) values (:SerialNo,:CustomerID,:CustomerName,:CertType,:CertID,"
						+ ":DenyReason,:PutOutNo,'1',:BeginDate,'系统')");
				so.setParameter("SerialNo", DBFunction.getSerialNo("CUSTOMER_XIAOXIAO", "SERIALNO", Sqlca));
				so.setParameter("CustomerID", rs.getString("CustomerID"));
				so.setParameter("CustomerName", rs.getString("CustomerName"));
				so.setParameter("CertType", rs.getString("CertType"));
				so.setParameter("CertID", rs.getString("CertID"));
				so.setParameter("DenyReason", sRuleReason);
				so.setParameter("PutOutNo", sPutOutNo);
				// BeginDate is today's date from StringFunction.getToday, while Status1 is fixed
				// at '1' and InputUserID at '系统'.
				so.setParameter("BeginDate", StringFunction.getToday());
				Sqlca.executeSQL(so);
			}
			rs.close();
		}
		// addBlackClientFK and every unrecognised action return "".
		return "";
	}
}
