/*
 * Decides whether one user, acting in one role, holds an active authorization model that covers
 * one business application. It returns "1" when a model matches and "0" otherwise. The application
 * row supplies the customer, operating org, business type, amount, approve level and scheme. The
 * amount is then joined by a customer exposure total, a guarantee flag and a bank-side approve
 * level, and all of these feed one query over auth_model, auth_catalog, auth_user and org_belong.
 * Nothing is written to the database.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetFlowPoolPa extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
        /**参数获取*/
        String sObjectType = (String)this.getAttribute("ObjectType");
        String sObjectNo   = (String)this.getAttribute("ObjectNo");
        String sRole       = (String)this.getAttribute("Role");
        String sUserID     = (String)this.getAttribute("UserID");
        // Stays "0" unless the final authorization query finds at least one row.
        String sReturnValue = "0";

        if (sObjectType == null) sObjectType = "";
        if (sObjectNo == null)   sObjectNo = "";
        if (sRole == null)       sRole = "";
        if (sUserID == null)     sUserID = "";

        /**变量定义*/
        String sSql = "";
        ASResultSet rs = null;
        String sInputOrgID="";//申请人登记机构
        String sBusinessType="";//业务品种
        String sCustomerID = "";//客户编号
        String sApproveLevel = "";//风险分类
        String sSchemeNo = "";
        double dBusinessSum = 0.0;
        double dTotalBusinessSum = 0.0;
        double dApproveSum = 0.0;

        //查询合同余额，额度金额，风险分类
        sSql = " select CustomerID, OPERATEORGID, BusinessType, nvl(BusinessSum,0) as BusinessSum," +
                " ApproveLevel,ApproveSum,SchemeNo from BUSINESS_APPLY BA " +
                " where BA.SerialNo = '"+sObjectNo.replace("'", "''")+"' ";
        rs = Sqlca.getASResultSet(sSql);
        if(rs.next())
        {
            sCustomerID = rs.getString("CustomerID");
            sInputOrgID = rs.getString("OPERATEORGID");
            sBusinessType = rs.getString("BusinessType");
            dBusinessSum = rs.getDouble("BusinessSum");
            dApproveSum = rs.getDouble("ApproveSum");
            sApproveLevel = rs.getString("ApproveLevel");
            sSchemeNo = rs.getString("SchemeNo");
        }
        rs.getStatement().close();

        if (sInputOrgID == null) sInputOrgID = "";
        if (sBusinessType == null) sBusinessType = "";
        // The default applies only when the row exists with a null SchemeNo; with no row the field
        // keeps its empty initial value.
        if (sSchemeNo == null) sSchemeNo = "99";
        if (sApproveLevel == null) sApproveLevel = "PASS";

        // An approved amount above 1.0 replaces the requested amount. For example, BusinessSum
        // 500000 with ApproveSum 300000 checks 300000, while an ApproveSum of 0 or 1.0 leaves
        // 500000.
        if (dApproveSum>1.0){
            dBusinessSum = dApproveSum;
        }

        //查询合同余额，额度金额，风险分类
        String sRelativeID = Sqlca.getString("select relativeid from customer_relative where customerid = '"+sCustomerID+"' and RELATIONSHIP = '0301'");
        // Total exposure is the checked amount plus the summed contract balances of the customer
        // and of the relative found with relationship '0301'; for example, 300000 plus balances of
        // 200000 gives 500000.
        dTotalBusinessSum = dBusinessSum + Sqlca.getDouble("select nvl(sum(nvl(balance,0)),0) from business_contract where customerid = '"+sCustomerID+"' or customerid = '"+sRelativeID+"'");
        /** 角色A04时，按申请阶段金额、合同金额和老数据余额重新计算单户总额 */
        if(sRole.equals("A04")){
        	// For role A04 the total above is discarded and rebuilt from three sums, so in this
        	// case the relative's contracts are not counted.
        	double dApplyBusinessSum = 0.0;
        	double dContractBusinessSum = 0.0;
            // Sums the customer's RL applications, using ApproveSum when present and BusinessSum
            // otherwise, and skips any whose flow object sits in phase 1000 or 2000.
            String sql = "select nvl(sum(nvl(ba.ApproveSum,nvl(ba.BusinessSum,0))),0) " +
            		"from Business_apply ba,Flow_object fo " +
            		" where ba.Customerid = '"+sCustomerID+"' and ba.Serialno = fo.Objectno " +
            		"and ba.serialno like 'RL%' and fo.Objecttype = 'CBCreditApply' and fo.Phaseno <>'2000'  and fo.Phaseno <> '1000'";	
            //信贷系统意向金额
            System.out.println("合同后金额："+sql);
            dApplyBusinessSum = Sqlca.getDouble(sql);
           
            // Contracts with no finish date count their full BusinessSum when the type's sortno
            // starts with 1160. Other contracts count their balance, falling back to BusinessSum
            // when the balance is null.
            String contrSql = "select nvl(sum(case when bt.sortno like '1160%'  then nvl(bc.businesssum, 0) else nvl(bc.balance, nvl(bc.businesssum, 0)) end),0)" +
            		" from business_contract bc, Core_Business_Type bt where bc.customerid = '"+sCustomerID+"'" +
            		" and bc.businesstype = bt.typeno and bc.serialno like 'RL%'  and bc.finishdate is null ";
            dContractBusinessSum = Sqlca.getDouble(contrSql);
            double dOldBalance = 0.0;
            //老数据
			String sOldSql = "select nvl(sum(nvl(lb.overduebalance, 0) + nvl(lb.normalbalance, 0)), 0)"
					+ " from loan_balance lb where lb.contractserialno not like 'RL%'"
					+ " and lb.loanstatus in ('0', '1','4','5')"
					+ " and lb.customerid = '" + sCustomerID + "'";
            // Non-RL loans in status 0, 1, 4 or 5 add their overdue plus normal balance.
            dOldBalance = Sqlca.getDouble(sOldSql);
            System.out.println("申请阶段金额：" + dApplyBusinessSum);
			System.out.println("审批通过后金额（包括未放款和已放款）："
					+ dContractBusinessSum);
			System.out.println("老数据：" + dOldBalance);
            // For example, 100000 in applications, 250000 in contracts and 50000 in old loans give
            // a total of 400000.
            dTotalBusinessSum = dApplyBusinessSum + dContractBusinessSum + dOldBalance;
        }
        System.out.println("单户上限金额是：" + dTotalBusinessSum);

        //是否有权证
        String sPriVouch = "0";//0没权证
        // Any guarantee row linked to the application makes the flag "1"; with none the lookup
        // yields null, which is reset to "0" below.
        sPriVouch = Sqlca.getString("select 1 from guaranty_relative where objecttype = 'CBCreditApply' and objectno = '"+sObjectNo.replace("'", "''")+"'");
        if(sPriVouch==null) sPriVouch = "0";//0没权证

        // The risk level code is replaced by its bankno mapping, which the auth model compares
        // against ApproveLevel2 as a string with >=.
        sApproveLevel = Sqlca.getString("select bankno from code_library where codeno = 'ApproveLevel' and itemno = '"+sApproveLevel+"'");

        // A match needs an active catalog entry for the role and the user assigned to it. The
        // business type and scheme must be listed between @ delimiters, and the single amount must
        // be within L2SumMax. The user's area must also be among the orgs that the operating org
        // belongs to.
        sSql = " select 1 "+
        		" from auth_model am, auth_catalog ac,auth_user au "+
        		" where am.authno = ac.authno "+
        		" and ac.status='1' "+
        		" and ac.roleid = '"+sRole.replace("'", "''")+"'"+
        		" and au.authno=ac.authno"+
        		" and au.userid='"+sUserID.replace("'", "''")+"'"+
        		" and am.businesstype like '%@"+sBusinessType+"@%'"+
        		" and am.L2SumMax >= "+dBusinessSum +
        		" and am.ApproveLevel2 >= '"+sApproveLevel+"'"+
        		" and am.PriVouch = '"+sPriVouch+"'"+
        		" and am.SchemeNo like '%@"+sSchemeNo+"@%'"+
        		" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID='"+sInputOrgID+"')";
        System.out.println("@@@"+sObjectNo+"@"+sSql);
        
        //品种1130010以外还需校验总额度上限
        if(!sBusinessType.equals("1130010")){
        	// Type 1130010 is exempt from the total check, so for it only the single-amount
        	// ceiling applies.
        	sSql += " and am.L4SumMax >= "+dTotalBusinessSum;
        }

        rs = Sqlca.getASResultSet(sSql);
        if(rs.next()){
            sReturnValue = "1";
        }
        rs.getStatement().close();

        return sReturnValue;
    }

}
