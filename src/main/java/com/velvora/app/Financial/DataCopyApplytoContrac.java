package com.velvora.app.Financial;

import java.sql.Types;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DataCopyApplytoContrac  extends Bizlet {
	/**
	 * 将申请内容拷贝生成合同
	 */
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sUserID = (String)this.getAttribute("UserID");
		String sBusinessDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		if(sUserID == null) sUserID = "";
		if(sBusinessDate==null) sBusinessDate="";
		String sBusinessDateTime = sBusinessDate+" "+StringFunction.getNow();
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo");
		//合同号
		String sContractSerialNo = "";
		try{
			sContractSerialNo = FlowPAMethod.getTPContractNo(sApplySerialNo,Sqlca.getConnection());
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		if(sApplySerialNo==null) sApplySerialNo = "";
		if(sContractSerialNo==null) sContractSerialNo = "";

		//取贷款品种
		String sProductType = Sqlca.getString("select BusinessType from Business_Apply where SerialNo = '"+quote(sApplySerialNo)+"'");
		ASResultSet rs = null;
		String sCurrency = "01";
		String[][] COLUMN_ARR={
				{"SERIALNO","'"+quote(sContractSerialNo)+"'"},
				{"BUSINESSRATE","BUSINESSRATE"},//利率
				{"BUSINESSSUM","LOANSUM"},//金额
				{"RATEMODE","RATEMODE"},//利率方式
				{"LOANTERMFLAG","LOANTERMFLAG"},//期限单位
				{"LOANTERM","APPROVETERM"},//期限
				{"OPERATEORGID","APPOINTED_DEPT"},//核算机构
				{"OPERATEUSERID","INPUTUSERID"},//操作人
				{"BUSINESSTYPE","BUSINESSTYPE"},//贷款品种
				{"PAYCYC","RETURNPERIOD"},//还款周期
				{"MAINREPAYMENTMETHOD","REPAYMENTMETHOD"},//主要还款方式
				{"REPAYMENTMETHOD","REPAYMENTMETHOD"},//辅助还款方式
				{"DEFAULTPAYDATE","DEFAULTPAYDATE"},//缺省支付日
				{"REPRICETYPE","RATEADJUSTTYPE"},//利率调整机制
				{"CURRENCY","'"+sCurrency+"'"},//币种
				{"BASERATETYPE","BASERATETYPE"},//利率类型
				{"RATEFLOATTYPE","RATEFLOATTYPE"},//浮动方式
				{"RATEFLOAT","RATEFLOAT"},//浮动比例
				{"PAYMENTCARDID","REPAY_CARD_NO"},//扣款卡号
				{"PAYMENTCARDNAME","CUSTOMERNAME"},//扣款账户名
				{"GATHERINGCARDID","LOAN_CARD_NO"},//到账卡号
				{"GATHERINGNAME","CUSTOMERNAME"},//收款人姓名
				{"LUFAXID","LXF_ID"},//陆金服ID
				{"LUFAXNAME","LXF_ID"},//陆金服名称
				{"CUSTOMERID","CUSTOMERID"},//用户编号
				{"CUSTOMERNAME","CUSTOMERNAME"},//用户名称
				{"BASERIALNO","SERIALNO"},//关联流水号
				{"RELATIVESERIALNO","SERIALNO"},//关联流水号
				{"BAINPUTDATE","INPUTDATE"},//申请批复日期
				{"FEE1RATE","FEE1RATE"},//担保费费率
				{"FEE2RATE","FEE2RATE"},//资产审核费率
				{"LUFAXREQID","LXF_ID"},
				{"PRODUCTSUBCLASS","PRODUCTSUBCLASS"},//产品小类
				{"PutOutDate","'"+quote(sBusinessDate)+"'"},//放款日期
				{"PURPOSE","PURPOSE"},//用途
				{"ENTNAME","COMPANY"},//企业名称
				{"FINERATE","FINERATE"}//月利率
		};
		//更改申请状态
		UpdateBAStatus updateBAStatus = new UpdateBAStatus();
		updateBAStatus.updateBAApprove("PACBCreditApply",sApplySerialNo, Sqlca.getConnection());
		//拷贝申请为合同
		Sqlca.executeSQL(DataCopyApplytoContrac.formatInsert(COLUMN_ARR, "Business_Apply", "Business_Contract", "Where SerialNo ='"+quote(sApplySerialNo)+"'"));
		//更新关联表中的合同号
		Sqlca.executeSQL("Update Business_ID_Relation Set Contract_No = '"+quote(sContractSerialNo)+"' Where Apply_No = '"+quote(sApplySerialNo)+"'");

		return "1";
	}

	/**
	 * @param column_ARR 	包含要插入Sql语句的二维数组如：[["colnum1","11"],["colnum2","22"]...]
	 * @param fromTable 	要查询的表
	 * @param toTable 		插入的表 
	 * @param sWhereSql 	要查询的条件
	 * @Description	生成insert_into_SQL语句
	 * @example
		INSERT INTO Flow_Task(TASK_NO,FLOW_NO,PHASE_NO,PROCESS_MONTH,PROCESS_TIME)
		select '2','test','abc',100,now() from FLOW_TASK where FLOW_NO = 'test'
	 */
	public static String formatInsert(String[][] column_ARR,String fromTable,String toTable,String sWhereSql){
		String sReturnSql = "";
		String From = "";
		String To = "";
		for(int i=0;i<column_ARR.length;i++){
			From = From+","+column_ARR[i][0];
			To = To+","+column_ARR[i][1];
		}
		if(From.length()>1) From = From.substring(1);
		if(To.length()>1) To = To.substring(1);
		sReturnSql = "INSERT INTO "+toTable+"("+From+")"
				+" select "+To+" from "+fromTable+" "+sWhereSql; 
		return sReturnSql;
	}
	
	/**
	 * @param column_ARR 	包含要更新字段的二维数组如：[["colnum1","11"],["colnum2","22"]...]
	 * @param fromTable 	要查询的表
	 * @param toTable 		更新的表 
	 * @param sFromWhereSql 	要查询的条件
	 * @param sToWhereSql 	要更新的条件
	 * @Description	生成update SQL语句
	 * @example
		update flow_task set (PHASE_NO,PROCESS_TIME) = (select PHASE_NO,PROCESS_TIME from TMP_FLOW_TASK_CHECK) where flow_no = 'xxx'
	 */
	public static String formatUpdate(String[][] column_ARR,String fromTable,String toTable,String sFromWhereSql,String sToWhereSql){
		String sReturnSql = "";
		String From = "";
		String To = "";
		for(int i=0;i<column_ARR.length;i++){
			From = From+","+column_ARR[i][0];
			To = To+","+column_ARR[i][1];
		}
		if(From.length()>1) From = From.substring(1);
		if(To.length()>1) To = To.substring(1);
		sReturnSql = "update "+toTable+" set ("+From+")=( select "+To+" from "+fromTable+" "+sFromWhereSql+") "+sToWhereSql; 
		
		return sReturnSql;
	}
	
	//将值转为SQL字符串字面量内容（单引号加倍）
	private static String quote(String s){
		return s == null ? s : s.replace("'", "''");
	}

	//判断是否数字类型
	private static boolean isNumeric(int iType){
		if(iType== Types.BIGINT || iType==Types.SMALLINT || iType==Types.DECIMAL || 
			iType==Types.NUMERIC || iType==Types.DOUBLE || iType==Types.FLOAT || iType==Types.REAL) return true;
		return false;
	}
}
