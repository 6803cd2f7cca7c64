/*
 * Copies product configuration from a first-level business type onto a fourth-level one, then
 * syncs the child into Intf_CTS_Business_Type. It loads both core_business_type rows and
 * overwrites the child's configuration columns with the parent's values. It then uses the child's
 * own name, audit and flag columns to update an existing interface row or to insert a new one.
 * When either type row is missing, nothing is written.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertProductFeeDefine extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数
		String sParentTypeNo = escape((String)this.getAttribute("ParentTypeNo"));//第一级的业务品种编号
		String sChildTypeNo = escape((String)this.getAttribute("ChildTypeNo"));//第四级业务品种编号
		String sCount = "";//表中最后一级业务品种个数
		//查询语句
		String sSql1 = "select count(1) from Intf_CTS_Business_Type where TypeNo = '"+sChildTypeNo+"'";//查询表中最后一级业务品种编号个数
		String sSql2 = "select * from core_business_type where TypeNo = '"+sParentTypeNo+"'";//第一级业务品种类型
		String sSql3 = "select * from core_business_type where TypeNo = '"+sChildTypeNo+"'";//最后一级业务品种类型
		ASResultSet rs2 = null;
		ASResultSet rs3 = null;
		sCount = Sqlca.getString(sSql1);
		rs2 = Sqlca.getASResultSet(sSql2);
		rs3 = Sqlca.getASResultSet(sSql3);
		int sCounts = Integer.parseInt(sCount);//表中最后一级业务品种个数
		// rs3 is advanced first; when the child type is missing, rs2 is never read and both writes
		// are skipped.
		if(rs3.next() && rs2.next()){
			//第二个表属性值获取
			String sInFoSet = escape(rs2.getString("InFoSet"));//信息分类
			if(sInFoSet==null) sInFoSet="";
			String sPutDetailNo = escape(rs2.getString("PutDetailNo"));//贷前详情项
			if(sPutDetailNo==null) sPutDetailNo="";
			String sRemark = escape(rs2.getString("Remark"));//备注
			if(sRemark==null) sRemark="";
			String sApplyDetailNo = escape(rs2.getString("ApplyDetailNo"));//申请详情项
			if(sApplyDetailNo==null) sApplyDetailNo="";
			String sApproveDetailNo = escape(rs2.getString("ApproveDetailNo"));//审批详情项
			if(sApproveDetailNo==null) sApproveDetailNo="";
			String sContractDetailNo = escape(rs2.getString("ContractDetailNo"));//合同详情项
			if(sContractDetailNo==null) sContractDetailNo="";
			String sSubType = escape(rs2.getString("SubType"));//复用品种类型
			if(sSubType==null) sSubType="";
			String sOffApplyDetailNo = escape(rs2.getString("OffApplyDetailNo"));//表外申请详情项
			if(sOffApplyDetailNo==null) sOffApplyDetailNo="";
			String sCklstList = escape(rs2.getString("CklstList"));//影像资料清单
			if(sCklstList==null) sCklstList="";
			String sFlowNo = escape(rs2.getString("FlowNo"));//流程编号
			if(sFlowNo==null) sFlowNo="";
			String sDecisionScript = escape(rs2.getString("DecisionScript"));//自由处理
			if(sDecisionScript==null) sDecisionScript="";
			String sDecisionScript2 = escape(rs2.getString("DecisionScript2"));//自由处理2
			if(sDecisionScript2==null) sDecisionScript2="";
			String sDecisionScript3 = escape(rs2.getString("DecisionScript3"));//自由处理3
			if(sDecisionScript3==null) sDecisionScript3="";
			String sDecisionScript4 = escape(rs2.getString("DecisionScript4"));//自由处理4
			if(sDecisionScript4==null) sDecisionScript4="";
			String sDownTypeNo = escape(rs2.getString("DownTypeNo"));//相同产品
			if(sDownTypeNo==null) sDownTypeNo="";
			String sDecisionScript5 = escape(rs2.getString("DecisionScript5"));//自由处理5
			if(sDecisionScript5==null) sDecisionScript5="";
			String sBalanceSheetFlag = escape(rs2.getString("BalanceSheetFlag"));//表内表外标记
			if(sBalanceSheetFlag==null) sBalanceSheetFlag="";
			String sBusinessKind = escape(rs2.getString("BusinessKind"));//业务小类编号
			if(sBusinessKind==null) sBusinessKind="";
			String sIsStandarde = escape(rs2.getString("IsStandarde"));//是否标准化产品
			// After this last read, the child row is overwritten with every parent value above,
			// and its SortNo is set to the child's own type number.
			if(sIsStandarde==null) sIsStandarde="";
				//更新最后一级类型
				Sqlca.executeSQL("update core_business_type set InFoSet='"+sInFoSet+"',PutDetailNo='"+sPutDetailNo+"',SortNo='"+sChildTypeNo+"',"+
						"ApplyDetailNo='"+sApplyDetailNo+"',ApproveDetailNo='"+sApproveDetailNo+"',CklstList='"+sCklstList+"',"+
						"ContractDetailNo='"+sContractDetailNo+"',SubType='"+sSubType+"',OffApplyDetailNo='"+sOffApplyDetailNo+"',"+
						"Remark='"+sRemark+"',FlowNo='"+sFlowNo+"',DecisionScript='"+sDecisionScript+"',DecisionScript2='"+sDecisionScript2+"',"+
						"DecisionScript3='"+sDecisionScript3+"',DecisionScript4='"+sDecisionScript4+"',DownTypeNo='"+sDownTypeNo+"',"+
						"DecisionScript5='"+sDecisionScript5+"',BalanceSheetFlag='"+sBalanceSheetFlag+"',BusinessKind='"+sBusinessKind+"',"+
						"IsStandarde='"+sIsStandarde+"' where typeno= '"+sChildTypeNo+"'");
			//第三个表属性值获取
			String sTypeName = rs3.getString("TypeName");//品种名称
			// These child values feed the interface table: TypeName and the audit fields come from
			// the child, while the configuration columns reuse the parent values.
			if(sTypeName==null) sTypeName="";
			String sInputUser = rs3.getString("InputUser");//登记人
			if(sInputUser==null) sInputUser="";
			String sInputOrg = rs3.getString("InputOrg");//登记机构
			if(sInputOrg==null) sInputOrg="";
			String sInputTime = rs3.getString("InputTime");//登记日期
			if(sInputTime==null) sInputTime="";
			String sUpdateUser = rs3.getString("UpdateUser");//更新人
			if(sUpdateUser==null) sUpdateUser="";
			String sUpdateTime = rs3.getString("UpdateTime");//更新日期
			if(sUpdateTime==null) sUpdateTime="";
			String sIsInUse = rs3.getString("IsInUse");//是否有效
			if(sIsInUse==null) sIsInUse="";
			String sIsInView = rs3.getString("IsInView");//是否显示
			if(sIsInView==null) sIsInView="";
			// For an existing interface row, ISINUSE copies the child's IsInUse only when both
			// IsInView and IsInUse are "1". Otherwise it is forced to '0'; for example, IsInView
			// "0" with IsInUse "1" stores '0'. Update user and time are copied in both cases.
			if(sCounts >= 1){
				if("1".equals(sIsInView)&& "1".equals(sIsInUse)){
					//更新最后一级类型
					Sqlca.executeSQL("update Intf_CTS_Business_Type set ISINUSE = '"+sIsInUse+"',updateuser='"+sUpdateUser+"',"+
							 " UpdateTime='"+sUpdateTime+"'"+" where typeno='"+sChildTypeNo+"'");
				}else{
					Sqlca.executeSQL("update Intf_CTS_Business_Type set ISINUSE = '0',updateuser='"+sUpdateUser+"',"+
							 " UpdateTime='"+sUpdateTime+"'"+" where typeno='"+sChildTypeNo+"'");
				}
			}else{
				// With no interface row yet, a row is inserted only for a type that is both in
				// view and in use; this call adds nothing for a hidden or inactive type.
				if("1".equals(sIsInView) && "1".equals(sIsInUse)){
					//向表Intf_CTS_Business_Type插入最后一级品种类型
					Sqlca.executeSQL("Insert into Intf_CTS_Business_Type (TypeNo,SortNo,TypeName,InFoSet,PutDetailNo,Remark,ApplyDetailNo,"+
							 "ApproveDetailNo,ContractDetailNo,InputUser,InputOrg,InputTime,UpdateUser,UpdateTime,IsInUse,SubType,"+
							 "OffApplyDetailNo,CklstList,FlowNo,DecisionScript,DecisionScript2,DecisionScript3,DecisionScript4,DownTypeNo,"+
							 "DecisionScript5,BalanceSheetFlag,BusinessKind,IsStandarde)values('"+sChildTypeNo+"','"+sChildTypeNo+"','"+sTypeName+"',"+
							 "'"+sInFoSet+"','"+sPutDetailNo+"','"+sRemark+"','"+sApplyDetailNo+"','"+sApproveDetailNo+"','"+sContractDetailNo+"',"+
							 "'"+sInputUser+"','"+sInputOrg+"','"+sInputTime+"','"+sUpdateUser+"','"+sUpdateTime+"','"+sIsInUse+"',"+
							 "'"+sSubType+"','"+sOffApplyDetailNo+"','"+sCklstList+"','"+sFlowNo+"','"+sDecisionScript+"','"+sDecisionScript2+"',"+
							 "'"+sDecisionScript3+"','"+sDecisionScript4+"','"+sDownTypeNo+"','"+sDecisionScript5+"','"+sBalanceSheetFlag+"',"+
							 "'"+sBusinessKind+"','"+sIsStandarde+"')");
				}
			}
		}
		// Closing through getStatement releases the statements behind both result sets, and this
		// is reached only when no earlier call throws.
		rs2.getStatement().close();
		rs3.getStatement().close();
		return "SUCCESS";
	}

	/**
	 * Doubles each single quote so a value fits inside a quoted SQL literal, e.g. O'Brien becomes
	 * O''Brien; null is returned as null so callers can default it.
	 */
	private static String escape(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
