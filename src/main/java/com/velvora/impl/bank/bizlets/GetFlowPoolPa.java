/*
 * Checks whether a user, acting in a given role, holds an authorization that covers a credit
 * application, returning "1" if so and "0" otherwise. run reads the application row by ObjectNo,
 * then looks up score level, customer type, a related customer, guarantee linkage and the approval
 * level's bank number. It works out an exposure figure for the customer. All these values are
 * concatenated into one query over the auth tables, and any matching row grants authorization.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetFlowPoolPa extends Bizlet {
		/**
		 * Missing attributes become empty strings, so the concatenation and the equals call on
		 * sRole below never see null.
		 */
		@Override
		public Object run(Transaction Sqlca) throws Exception {
			String sObjectType = (String) this.getAttribute("ObjectType");
		    String sObjectNo = (String) this.getAttribute("ObjectNo");
		    String sRole = (String) this.getAttribute("Role");
		    String sUser = (String) this.getAttribute("UserID");
		    
			String sReturnValue = "0";
			String sSql = "";
			ASResultSet rs = null;
			
			if (sObjectType == null) sObjectType = "";
			if (sObjectNo == null) sObjectNo = "";
			if (sRole == null) sRole = "";
			if (sUser == null) sUser = "";
			//传入参数拼接进SQL前转义单引号
			sObjectNo = sObjectNo.replace("'", "''");
			sRole = sRole.replace("'", "''");
			sUser = sUser.replace("'", "''");
			String sCurStep = "";
			String sSchemeNo = "";
			String sOrgId = "" ;
			String sBusinessType = "";
			String sCustomerId = "";
			String sPrimaryProduct="";//主产品号
			String sOperateOrgId="";//运营机构
			String sCreditCustomerType="";//客户类型
			String sLineId="";//产品条线
			String sScoreLevel="";//客户信用等级
			String sApproveLevel = "";
			double dBusinessSum= 0.00; //分行申报金额
			double dUnusedAmount = 0.00;//已使用金额
			double dApproveSum = 0.00;//总行审批金额
			
			sSql = " select CustomerID, OPERATEORGID, BusinessType, nvl(BusinessSum,0) as BusinessSum, ApproveLevel,ApproveSum,SchemeNo,PrimaryProduct,OperateOrgId,CustomerType,LineId from BUSINESS_APPLY BA  where BA.SerialNo = '"+sObjectNo+"' ";
			rs = Sqlca.getASResultSet(sSql);
			// Only the first row is read; if no application matches, every field keeps its empty
			// or zero default.
			if ( rs.next() ) {
				sCustomerId = escapeSqlLiteral(rs.getString("CustomerID"));
				sOrgId = escapeSqlLiteral(rs.getString("OPERATEORGID"));
				sBusinessType = escapeSqlLiteral(rs.getString("BusinessType"));
				dBusinessSum = rs.getDouble("BusinessSum");
				dApproveSum = rs.getDouble("ApproveSum");
				sApproveLevel = escapeSqlLiteral(rs.getString("ApproveLevel"));
				sSchemeNo =  escapeSqlLiteral(rs.getString("SchemeNo"));
				sPrimaryProduct = escapeSqlLiteral(rs.getString("PrimaryProduct"));
				sOperateOrgId = escapeSqlLiteral(rs.getString("OperateOrgId"));
				sLineId = escapeSqlLiteral(rs.getString("LineId"));
			}
			// Each statement is closed before rs is reused for the next query.
			rs.getStatement().close();
			
			//获取客户信用等级
			sSql = " select ScoreLevel from AHEADWILL_INFO where SerialNo = '"+sObjectNo+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if ( rs.next() ) 
				sScoreLevel = escapeSqlLiteral(rs.getString("ScoreLevel"));
			rs.getStatement().close();
			//获取客户种类
			sSql = " select CreditCustomerType from IND_INFO where CustomerId = '"+sCustomerId+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if ( rs.next() ) 
				sCreditCustomerType = escapeSqlLiteral(rs.getString("CreditCustomerType"));
			rs.getStatement().close();
			
			// These defaults run after escaping because escapeSqlLiteral passes null through; a
			// missing ApproveLevel becomes "PASS" so the code_library lookup still has a key.
			if ( sCreditCustomerType == null ) sCreditCustomerType = "";
			if ( sOrgId == null ) sOrgId = "" ;
			if ( sBusinessType == null ) sBusinessType = "";
			if ( sSchemeNo == null ) sSchemeNo = "99";
			if ( sApproveLevel == null ) sApproveLevel = "PASS";
			
			// An approved sum above 1 replaces the requested sum in later comparisons: BusinessSum
			// 500000 with ApproveSum 300000 gives 300000, while ApproveSum 0 keeps 500000.
			if(dApproveSum > 1){   //有总行审批金额时以其为准
				dBusinessSum = dApproveSum;
			} 
			
			//获取关联交易授信
			String sCustomerID1 = escapeSqlLiteral(Sqlca.getString("select relativeid from customer_relative where customerid = '"+sCustomerId+"' and RELATIONSHIP = '0301'"));
			// Starts as the amount applied for plus the summed balances of contracts held by the
			// applicant or the customer related by 0301.
			double dCustomerLimit = 0.00;//单户总授信额度(在途+表内+表外+批复)
			//控制敞口
			dCustomerLimit = dBusinessSum +
			                 Sqlca.getDouble("select nvl(sum(nvl(balance,0)),0) from business_contract where customerid = '"+sCustomerId+"' or customerid = '"+sCustomerID1+"'");
			//为了计算群组累计敞口金额
			if(sRole.equals("A04")){//审查岗
				double sum1 = 0.0 ;//-	申请阶段
				double sum2 = 0.0 ;//-	审批通过后(包含未放款和已放款)
				double sum3 = 0.0 ;//-	老数据
				
				// Counts applications whose flow phase is neither 1000 nor 2000, using ApproveSum
				// when present and otherwise BusinessSum.
				sSql = "select nvl(sum(nvl(ba.ApproveSum,nvl(ba.BusinessSum,0))),0)"+
					" from Business_apply ba,Flow_object fo"+
				  " where ba.Customerid = '"+sCustomerId+"'"+
				  " and ba.Serialno = fo.Objectno"+
				  " and ba.serialno like 'RL%'"+
				  " and fo.Objecttype = 'CBCreditApply'"+
				  " and fo.Phaseno <>'2000' "+
				  " and fo.Phaseno <> '1000'";
				System.out.println("合同后金额："+sSql);
				sum1 = Sqlca.getDouble(sSql);
				
				//审批后金额：合同最终金额、1160业务，取投放金额，不区分是否到期
				sSql = "select nvl(sum("+
								"case when bt.sortno like '1160%' " +
									" then nvl(bc.businesssum, 0)"+
									" else nvl(bc.balance, nvl(bc.businesssum, 0))" +
								" end"+
				"),0)" +
				" from business_contract bc, business_type bt" +
				" where bc.customerid = '"+sCustomerId+"'" +
				" and bc.businesstype = bt.typeno" +
				" and bc.serialno like 'RL%' " +
				" and bc.finishdate is null ";
				 
				sum2 = Sqlca.getDouble(sSql);
				String sLoanBalanceSql = "select nvl(sum(nvl(lb.overduebalance, 0) + " +
						"nvl(lb.normalbalance, 0)), 0) " +
					 	"from loan_balance lb " +
					 	"where lb.contractserialno not like 'RL%' " +
					 	"and lb.loanstatus in ('0', '1','4','5') " +
					 	"and lb.customerid = '"+sCustomerId+"'";
				//老数据
				 sSql = sLoanBalanceSql;
				 sum3 = Sqlca.getDouble(sSql);
				 
				 System.out.println("申请阶段金额："+sum1); 
				 System.out.println("审批通过后金额（包括未放款和已放款）："+sum2); 
				 System.out.println("老数据："+sum3);
				 dCustomerLimit = sum1+sum2+sum3;
			}
			System.out.println("单户上限金额是："+dCustomerLimit);
			
			String sVouchFlag = "0";
			String sVouchFlagNo= "";//是否有担保关联(0:否  1:是)
			sSql = "select 1 from guaranty_relative where objecttype = 'CBCreditApply' and objectno = '"+sObjectNo+"'";//申请是否关联担保
			// A null result means no guarantee is linked and becomes "0", the value compared with
			// PriVouch.
			sVouchFlagNo = escapeSqlLiteral(Sqlca.getString(sSql));
			if(sVouchFlagNo == null) sVouchFlagNo = "0";
			
			//获取传入对象的审批级别
			sSql = "select bankno from code_library where codeno = 'ApproveLevel' and itemno = '"+sApproveLevel+"'";
			sApproveLevel = escapeSqlLiteral(Sqlca.getString(sSql));
			
			// Values are matched inside @-delimited lists, so a column holding @A@B@ matches B
			// through like '%@B@%'. Null list columns act as wildcards, while business type and
			// scheme number must appear.
			sSql =" select 1 "+" from auth_model am, auth_catalog ac,auth_user au "+
			 	" where am.authno = ac.authno "+
				" and ac.status='1'" +//授权目录停用
				" and ac.roleid = '" + sRole + "'"+ 
			 	" and au.authno=ac.authno" +
			 	" and au.userid='"+sUser+"'" +
				" and am.businesstype like '%@"+sBusinessType+"@%'"+ //业务品种
				" and am.L2SumMax >= "+dBusinessSum+//分行申报金额范围 	
				" and am.ApproveLevel2 >= '"+sApproveLevel+"'"+ //审批级别范围
				" and am.PriVouch = '"+sVouchFlagNo+"'"+//是否有担保关联
				" and am.SchemeNo like '%@"+sSchemeNo+"@%'"+//客户分类
				" and (am.primaryproduct like '%@"+sPrimaryProduct+"@%' or am.primaryproduct is null)"+//主产品
				" and (am.operateorgid like '%@"+sOperateOrgId+"@%' or am.operateorgid is null)"+//运营机构
				" and (am.scorelevel like '%@"+sScoreLevel+"@%' or am.scorelevel is null)"+//客户信用等级
				" and (am.customertype like '%@"+sCreditCustomerType+"@%' or am.customertype is null)"+//客户类型
				" and (am.lineid like '%@"+sLineId+"@%' or am.lineid is null)"+//条线
				" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID='"+sOrgId+"')";
			System.out.println("@@@" + sObjectNo + "@" +sSql);
			//1130010业务品种不校验单户总授信额度
			if(!sBusinessType.equals("1130010")){
				sSql = sSql +" and am.L4SumMax >= "+dCustomerLimit;//单户总授信额度 
			}
		
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()) {
				sReturnValue="1";	
			}
			rs.getStatement().close();
		
			return sReturnValue;
		}
		
		/**
		 * Doubles single quotes so a value can sit inside a quoted SQL literal; null is returned
		 * unchanged.
		 */
		private static String escapeSqlLiteral(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		
	}
