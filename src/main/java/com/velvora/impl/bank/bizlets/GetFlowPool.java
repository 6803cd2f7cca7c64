/*
 * Finds every authorization model whose limits and conditions fit one business application and
 * inserts each into FLOW_POOL under the supplied SerialNo. Matching uses the role, business type,
 * requested or approved amount, a bank-side approve level, the guarantee flag and, for most types,
 * a total exposure range. It then checks the configured credit-research rules, and when one
 * matches it flags the application and mails the A06 users of the operating org's branch. The
 * return value is always an empty string, so callers see the effect only through the database.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class GetFlowPool extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
        /** 参数获取 */
        String sObjectType = (String) this.getAttribute("ObjectType");
        String sObjectNo = (String) this.getAttribute("ObjectNo");
        String sSerialNo = (String) this.getAttribute("SerialNo");
        String sRole = (String) this.getAttribute("Role");

        if (sObjectType == null)
            sObjectType = "";
        if (sObjectNo == null)
            sObjectNo = "";
        // Quotes in the object number are doubled once here, so every later query embeds it
        // directly.
        sObjectNo = sObjectNo.replace("'", "''");
        if (sSerialNo == null)
            sSerialNo = "";
        if (sRole == null)
            sRole = "";

        /** 变量定义 */
        String sSql = "";
        ASResultSet rs = null;
        String sInputOrgID = "";//申请人登记机构
        String sBusinessType = "";//业务品种
        String sCustomerID = "";//客户编号
        String sSchemeNo = "";//业务方案编号
        double dBusinessSum = 0.0;
        double dTotalBusinessSum = 0.0;
        double dApproveSum = 0.0;
        String sApproveLevel = "";//风险分类

        //查询单户敞口
        sSql =" select CustomerID, InputOrgID, BusinessType, nvl(BusinessSum,0) as BusinessSum," +
                " ApproveLevel,ApproveSum,SchemeNo from BUSINESS_APPLY BA " +
                " where BA.SerialNo = '"+sObjectNo +"' ";
        rs = Sqlca.getASResultSet(sSql);
        if (rs.next()) {
            sCustomerID = rs.getString("CustomerID");
            sInputOrgID = rs.getString("InputOrgID");
            sBusinessType = rs.getString("BusinessType");
            dBusinessSum = rs.getDouble("BusinessSum");
            dApproveSum = rs.getDouble("ApproveSum");
            sApproveLevel = rs.getString("ApproveLevel");
            sSchemeNo = rs.getString("SchemeNo");
        }
        rs.getStatement().close();

        if (sInputOrgID == null)
            sInputOrgID = "";
        if (sBusinessType == null)
            sBusinessType = "";
        if (sApproveLevel == null)
            sApproveLevel = "PASS";

        // An approved amount above 1.0 replaces the requested one; for example, ApproveSum 300000
        // replaces BusinessSum 500000, while 1.0 or less keeps 500000.
        if (dApproveSum>1.0){
            dBusinessSum = dApproveSum;
        }

        //查询合同余额，额度金额，风险分类
        String sRelativeID = Sqlca.getString("select relativeid from customer_relative where customerid = '"+sCustomerID+"' and RELATIONSHIP = '0301'");
        // Adds the contract balances of the customer and of the '0301' relative; SUM skips null
        // balances, and NVL turns an empty set into 0.
        dTotalBusinessSum = dBusinessSum + Sqlca.getDouble("select nvl(sum(balance),0) from business_contract where customerid = '"+sCustomerID+"' or customerid = '"+sRelativeID+"'");
        sApproveLevel = Sqlca.getString("select bankno from code_library where codeno = 'ApproveLevel' and itemno = '"+sApproveLevel+"'");

        //是否有权证
        String sPriVouch = "0";//0没权证
        // Any linked guarantee row gives "1"; otherwise the lookup yields null, which is reset to
        // "0".
        sPriVouch = Sqlca.getString("select 1 from guaranty_relative where objecttype = 'CBCreditApply' and objectno = '"+sObjectNo+"'");
        if(sPriVouch==null) sPriVouch = "0";//0没权证

        // Both amount bounds are inclusive, so 500000 fits L1SumMin 100000 to L1SumMax 500000.
        // DISTINCT makes each AuthNo appear once per run.
        String sAuthNo = "";//授权方案编号
        //按角色、业务品种、金额、风险分类和权证匹配授权方案
        sSql = "select distinct am.AuthNo  " +
        		"from auth_model am, auth_catalog ac " +
        		"where am.authno = ac.authno " +
        		"and ac.roleid = '"+sRole.replace("'", "''")+"'"+
        		" and am.businesstype like '%@"+sBusinessType+"@%'"+
        		" and am.L1SumMin <= "+dBusinessSum +
        		" and am.L1SumMax >= "+dBusinessSum +
        		" and am.ApproveLevel >= '"+sApproveLevel+"'"+
        		" and am.PriVouch = '"+sPriVouch+"'";
        //品种1130010以外还需校验总额度区间
        if(!sBusinessType.equals("1130010")){
        	// Type 1130010 skips the total-exposure range and is matched on the single amount
        	// alone.
        	sSql += " and am.L3SumMin <= " + dTotalBusinessSum+ " and am.L3SumMax >= " + dTotalBusinessSum;
        }

        rs = Sqlca.getASResultSet(sSql);

        // Each matching model becomes its own FLOW_POOL row. With no match nothing is inserted and
        // processing continues.
        while (rs.next()) {
            sAuthNo = rs.getString("AuthNo");
            Sqlca.executeSQL("insert into FLOW_POOL(serialno,authno)values('"+sSerialNo.replace("'", "''")+"','"+sAuthNo+"')");
        }
        rs.getStatement().close();

        /** 满足风险征信条件时，通知审核员进行风险征信 */
        String sSql1 = "select 'X' from code_library where codeno = 'CreditResearchWhere' " +
                "and IsInUse = '1' and (Attribute2 = 'Y' and Attribute1 like '%"+sBusinessType+"%' or Attribute2 = 'N' ) and " +
                "(Attribute4 = 'Y' and Attribute3 = '"+sSchemeNo+"' or Attribute4 = 'N') and " +
                "(Attribute7 = 'Y' and to_number(Attribute5) < "+dBusinessSum+" and "+dBusinessSum+" < to_number(Attribute6) or Attribute7 = 'N')";
        // Each rule has three Y/N switches, and a switch of N drops its condition. Attribute2 Y
        // requires the business type to appear within Attribute1, and Attribute4 Y requires the
        // scheme to equal Attribute3. Attribute7 Y requires the amount to lie strictly between
        // Attribute5 and Attribute6, so with bounds 100000 and 500000 an amount of 300000 matches
        // but 500000 does not.
        rs = Sqlca.getASResultSet(sSql1);
        if(rs.next()){//标识添加到标记表中
                // The flag is set before the mail is attempted, so a mailing failure still leaves
                // it set.
                Sqlca.executeSQL("update business_apply set schemenofalg = '1' where serialno = '"+sObjectNo+"'");
               /**  信贷管理系统中新产生一笔零售风险征信任务，请及时处理。 */
               try{
                    StringBuffer sb = new StringBuffer();
                    String sOperatorOrgID = Sqlca.getString("select OperateOrgID from BUSINESS_APPLY where SerialNo = '"+sObjectNo+"' ");
                    if(sOperatorOrgID==null) sOperatorOrgID = "";
                    // Finds a level-3 org to which the operating org belongs; its users are the
                    // ones notified.
                    String sBranchOrgID = Sqlca.getString("SELECT OB.ORGID FROM ORG_INFO OI,ORG_BELONG OB WHERE OB.BELONGORGID='"+sOperatorOrgID+"'" +
                    		" AND OI.ORGLEVEL='3' AND OI.ORGID=OB.ORGID");
                    if(sBranchOrgID==null) sBranchOrgID = "";

                    // Recipients are A06 users whose own org is among the orgs the branch belongs
                    // to. Each becomes one entry in a comma-separated address list that ends with
                    // a comma.
                    String userIdSql="select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = 'A06' and UI.BELONGORG IN (SELECT OB.Belongorgid FROM ORG_BELONG OB WHERE OB.ORGID='"+sBranchOrgID+"') ";
                    ASResultSet userIdRS = Sqlca.getASResultSet(userIdSql);
                    while(userIdRS.next()){
                        String tempUserId = userIdRS.getString("UserID");
                        if((tempUserId != null) && !tempUserId.equals("")){
                            sb.append(tempUserId+"@mail.example,");
                        }
                    }
                    userIdRS.close();

                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("Subject", "零售风险征信任务");
                    map.put("Description", "零售信贷管理系统中新产生一笔零售风险征信任务，请及时处理。<br>");
                    map.put("toList", sb.toString());
                    MailSend ms = new MailSend(map);
                    ms.mailSend();
                }catch(Exception e){
                    // Errors while notifying are printed and swallowed, so the bizlet still
                    // returns normally.
                    e.printStackTrace();
                }

        }
        rs.close();
        return "";
    }

}
