/*
 * Turns a credit application into a new loan contract, then notifies staff. run draws a new
 * contract number and gets the contract amount from GetSum. It copies the application row into
 * business_contract with one INSERT ... SELECT built by formatInsert, overriding a few columns
 * with constants or computed values. It then copies the application's guaranty links to the new
 * contract, passes the numbers to DataCopyContractoWord, sends a phone message, and mails users
 * with role A07 in the operating organisation's tree. SQL is built by concatenation, and most
 * quoted values pass through escapeQuotes first.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * Expects the attributes UserID and ApplySerialNo to be set before run; each defaults to an empty
 * string when absent.
 */
public class DataCopyApplytoContracNew extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sUserID = (String)this.getAttribute("UserID");//用户编号
		// Read once and later written as the quoted INPUTDATE constant of the new contract.
		String sCurDeductDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		
		// 零售信贷系统日期
		if(sUserID == null) sUserID ="";
		if(sCurDeductDate == null) sCurDeductDate = "";
		String sOccurDateTime = sCurDeductDate+" "+StringFunction.getNow();

		
		String sApplySerialNo =(String)this.getAttribute("ApplySerialNo");//申请流水号
		String tableName = "CBCreditApply";
		// The number is drawn before any insert, so the same value keys the contract row, its
		// guaranty links, the Word copy and the later OperateOrgID lookup.
		String sContractSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SerialNo","",Sqlca);
		
		if(sApplySerialNo == null) sApplySerialNo = "";
		if(sContractSerialNo == null) sContractSerialNo = "";
		String applyType="",phaseType="",vString="";
		String sql = "",custionmType="";
		
		double businessSum=0;
			
		phaseType="010";//阶段类型	(SYCX)虚拟审查
		applyType="010";//审批状态	(SYP2PAPPROVERESULTNEW)等待审批
		 // The customer type comes from the individual record joined on the application's
		 // customer, and only feeds GetSum below.
		 sql = "select ii.carcustomertype  from ind_info ii,Business_apply ba  where  ii.customerid=ba.customerid and ba.serialno='" + escapeQuotes(sApplySerialNo) + "'";
		 custionmType = Sqlca.getString(sql);

			//母合同个人公司通用字段处理,此处按照表Business_apply和Business_Contract字段完全相同进行处理
			//将信息拷贝到母合同表
			GetSum gs = new GetSum();
			gs.setAttribute("ObjectNo", sApplySerialNo);
			gs.setAttribute("CustomerType", custionmType);
			// GetSum returns a string that is converted here; the double is later written unquoted
			// into the SELECT list, e.g. 12000.5 becomes the expression 12000.5.
			businessSum = DataConvert.toDouble((String)gs.run(Sqlca));//借款合同金额，多个借据的的金额总和

			// The signing centre is found by matching the application's SaleTeamID against
			// sale_channel.ChannelCode; with no match it becomes an empty string, written as ''.
			String signaddress = Sqlca.getString("select signCenterID from sale_channel where ChannelCode = " +
					"(select SaleTeamID from Business_Apply where SerialNo = '"+escapeQuotes(sApplySerialNo)+"')");
			if(signaddress == null) signaddress = "";
			
			// Each pair is a target column, then an expression evaluated on the business_apply
			// row: a bare name copies that column, a quoted value such as '010' writes a constant,
			// and MANAGEUSERID runs a subquery on sale_manage keyed by the row's operateuserid.
			// RELATIVESERIALNO keeps the application's SERIALNO while SerialNo takes the new
			// contract number.
			String formatUpdateContractsql = formatInsert(new String [][]{
					{"ADJUSTRATETYPE","ADJUSTRATETYPE"},//利率调整方式（PJRateMode）
					{"APPLYTYPE","APPLYTYPE"},//出账类型(DKSYCJLHTRZCCZLX)
					{"APPROVEDATE","APPROVEDATE"},//审批结果登记日期
					{"APPROVERESULT","'"+applyType+"'"},//审批状态(SYP2PAPPROVERESULTNEW)
					{"PHASETYPE","'"+phaseType+"'"},//阶段类型	(SYCX)
					{"BAR_CODE_NO","BAR_CODE_NO"},//条形码编号
					{"BASERATE","BASERATE"},//基准利率 （SYJZLL）
					{"BASERATETYPE","BASERATETYPE"},//基准利率 类型（SYDKBLRATEMODE）
					{"BUSINESSRATE","BUSINESSRATE"},//执行利率
					{"BUSINESSSUBTYPE","BUSINESSSUBTYPE"},//业务二级品种(SYYWERJPZ)
					{"BUSINESSSUM",""+businessSum},//业务金额	(SYYWJE)
					{"BUSINESSTYPE","BUSINESSTYPE"},//业务一级品种(SYYWYJPZ)
					{"BUYADDRESS","BUYADDRESS"},//买方归属地(SYHQD;4ALL)
					{"CALCTERM","CALCTERM"},//计算期限单位（PJTermUnit）
					{"CHANNEL","CHANNEL"},//渠道	（SYXDLX）
					{"CURRENCY","CURRENCY"},//币种
					{"CUSTOMERID","CUSTOMERID"},//客户编号
					{"CUSTOMERNAME","CUSTOMERNAME"},//客户名称
					{"CYCLEFLAG","CYCLEFLAG"},//是否循环借款（SYSF）
					{"FLAG2","FLAG2"},
					{"GAINAMOUNT","GAINAMOUNT"},//收益金额
					{"GAINCYC","GAINCYC"},//收益到帐周期
					{"GOLDFLAG","GOLDFLAG"},//是否黄金客户（SYSF）
					{"GRACETERM","GRACETERM"},//宽限期
					{"GRACETERMFLAG","GRACETERMFLAG"},//是否存在宽限期（SYS）
					{"GRACETERMPAY","GRACETERMPAY"},//宽限期内付息频率（SYJKFXPL）
					{"GREENFLAG","GREENFLAG"},//是否绿色计划（SYS）
					{"HOLDBALANCE","HOLDBALANCE"},//保证金比例（SYBZJBL）
					
					{"INPUTDATE","'"+sCurDeductDate+"'"},//零售信贷系统日期
					{"INPUTORGID","INPUTORGID"},//登记机构(SYJJ)
					{"INPUTUSERID","INPUTUSERID"},//登记人员
					{"INTRODUCERID","INTRODUCERID"},//内部业务员
					{"LOANTERM","LOANTERM"},//贷款期限(SYRQ)
					{"LOANTERMFLAG","LOANTERMFLAG"},//是否存在贷款宽限期（SYS）
					{"LTVVALUE","LTVVALUE"},//LTV值
					{"MAINRETURNTYPE","MAINRETURNTYPE"},//首月还款方式（PJReturntypes）
					{"OCCURTYPE","OCCURTYPE"},//发生类型(DKSYCJLHTRZCCZLX)
					{"OPERATEDATE","OPERATEDATE"},//业务经办日期(SYRQ)
					{"MANAGEORGID","100200"},//客户经理机构编号
					{"MANAGEUSERID","(select worked from sale_manage where SerialNo=operateuserid)"},//客户经理编号
					{"OPERATEORGID","OPERATEORGID"},//经办机构
					{"OPERATEUSERID","OPERATEUSERID"},//经办人员
					{"PURPOSE","PURPOSE"},//贷款用途
					{"RATECODE","RATECODE"},//利率代码
					{"RATEFLOAT","RATEFLOAT"},//利率浮动值
					{"RATEFLOATTYPE","RATEFLOATTYPE"},//利率浮动类型(SYOverType)
					{"RATEMODE","RATEMODE"},//利率方式	(SYLLLX)
					{"RELATIVEAGGREEMENT","RELATIVEAGGREEMENT"},//关联母协议编号
					{"REMARK","REMARK"},//备注
					{"RETURNPERIOD","RETURNPERIOD"},//还款月
					{"RETURNTYPE","RETURNTYPE"},//还款方式（PJReturntypes）
					{"SALECHANNELID","SALECHANNELID"},//渠道
					{"SCHEMENO","SCHEMENO"},
					{"SEALTYPE","SEALTYPE"},//印鉴类型
					{"SerialNo","'"+sContractSerialNo+"'"},//合同编号
					{"RELATIVESERIALNO","SERIALNO"},//关联申请编号
					{"SIGNADDRESS","'"+escapeQuotes(signaddress)+"'"},//签字接洽地
					{"TEMPSAVEFLAG","TEMPSAVEFLAG"},//暂存合同标志
					{"UPDATEDATE","UPDATEDATE"},//申请数据更新时间(SYJZSJ)
					{"VOUCHTYPE","VOUCHTYPE"},//抵质押品种类(SYDYZPM)
					{"HOUSEAREAGE","HOUSEAREAGE"},//房屋面积
					{"HOUSEPRICE","HOUSEPRICE"},//房屋价格
					{"HOUSECOUNT","HOUSECOUNT"},//房屋数量
					{"CYCLERATIO","CYCLERATIO"},//本次置换比例
					{"SALETEAMID","SALETEAMID"},//销售团队
					{"FORMERSERIALNO","FORMERSERIALNO"},//原借据编号
					{"TURNRATIO","TURNRATIO"},//置换金额比例
					{"ENTNAME","ENTNAME"},//银行所在集团名称
					{"APPLYINSURANCEFLAG","APPLYINSURANCEFLAG"},//是否同时申请爱车险
					{"SCHEMENOFLAG","SCHEMENOFLAG"},//爱车险编号
					{"OTHERPURPOSE","OTHERPURPOSE"},//其他用途说明
					{"LOADRELABARCODE","LOADRELABARCODE"},//关联申请-纸质借据号
					{"ABYSUM","ABYSUM"},//置换交易中原车贷拖欠利息金额
					{"LOANRELACONTRACTNO","LOANRELACONTRACTNO"},//关联纸质合同号
					{"SENDCHITFLAG","SENDCHITFLAG"},//是否寄送凭证
					{"FUNDSERIALNO","FUNDSERIALNO"},//关联基金业务
					{"BETTERRATEFLAG","BETTERRATEFLAG"},//优惠投保费率标记
					{"PRESIGNFLAG","PRESIGNFLAG"},//是否预签约发放
					{"HASBOTHFLAG","HASBOTHFLAG"},//是否含共同借款人
					{"CTOGETHERBORROWER","CTOGETHERBORROWER"},//共同借款人数量
					{"CSINGLNASSURE","CSINGLNASSURE"},//单人担保合作保证人数量
					{"OAPPROVEFLAG","OAPPROVEFLAG"},//买卖双方是否另行签署补充协议
					{"SELLERINFORMATION","SELLERINFORMATION"},//卖方信息
					{"OPERATEUSERMIND","OPERATEUSERMIND"},//客户经理意见
					{"GUARANTYHOUSE","GUARANTYHOUSE"},
					{"SAVETYPE","SAVETYPE"},//期限类型
					{"BUYHOUSEPROPERTY","BUYHOUSEPROPERTY"}, //借款人所购房产权情况
					{"BUYHOUSETYPE","BUYHOUSETYPE"},//借款人所购房产权形式
					{"PAYMENTMODE","PAYMENTMODE"}, //还款方式
					{"DUNLOANRESOURCE","DUNLOANRESOURCE"},//付款差额来源(专用)
					{"DUNDEPOSITNO","DUNDEPOSITNO"},//差额保证金账号
					{"DUNLOANRATIO","DUNLOANRATIO"},//付款差额
					{"LOANTRUSTFEE","LOANTRUSTFEE"},//客户服务费
					{"FEEMETHOD","FEEMETHOD"},		//服务费收费方式
					{"FEETYPE","FEETYPE"},			//服务费用途
					{"FAREMONEYTYPE","FAREMONEYTYPE"},//手续费账户币种
					{"ISNEWCUSTOMER","ISNEWCUSTOMER"},//是否新客户
					{"ISNEWCUSTOMERTIME","ISNEWCUSTOMERTIME"},//客户建立时间
					{"DEALERID","DEALERID"},//经销商
					{"SPREADERNAME","SPREADERNAME"},//推广人姓名
					{"ORDERNO","ORDERNO"},//订单号
					{"BUYNO","BUYNO"},//购销合同发票号
					{"BACKFEE","BACKFEE"},//返点
					{"COMMISSIONFEE","COMMISSIONFEE"},//佣金
					{"CARINTRODUCERNAME","CARINTRODUCERNAME"},//卖车中介
					{"PAYMENTCARDID","PAYMENTCARDID"},//打款卡号
					{"ACCOUNTEXPENSES","ACCOUNTEXPENSES"},//股票账户开户费用
			        {"POUNDAGERATE","POUNDAGERATE"},//股票账户手续费率
			        {"BUSINESSKIND","BUSINESSKIND"}, //业务类型
					{"CUSTOMERTYPE","CUSTOMERTYPE"}, //客户类型
			},	
			"business_apply","business_contract","where serialno ='"+escapeQuotes(sApplySerialNo)+"'"
			);
			// Must run before the OperateOrgID lookup further down, which reads the row inserted
			// here.
			Sqlca.executeSQL(formatUpdateContractsql);

			//查找关联的抵质押物原有信息并插入到合同的关联抵质押物信息表
			ASResultSet rsTemp = Sqlca.getASResultSet(" select GuarantyID,Status,Type from GUARANTY_RELATIVE  where ObjectType = '"+tableName+"' "+" and ObjectNo = '"+escapeQuotes(sApplySerialNo)+"' ");
			// Writes one link per guaranty attached to the application under CBCreditApply,
			// re-keyed to CBContractApply and the contract number, with ContractNo set to a single
			// space and Channel set to Copy; Status and Type carry over.
			while(rsTemp.next()){
				Sqlca.executeSQL(" insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)"+
						" values('CBContractApply','"+sContractSerialNo+"',' ', "+
						" '"+escapeQuotes(rsTemp.getString("GuarantyID"))+"','Copy','"+escapeQuotes(rsTemp.getString("Status"))+"','"+escapeQuotes(rsTemp.getString("Type"))+"') ");
			}
			// Closes the statement behind the result set once every link has been copied.
			rsTemp.getStatement().close();
			Bizlet ccw = new DataCopyContractoWord();
			ccw.setAttribute("UserID", sUserID);
			ccw.setAttribute("ApplySerialNo", sApplySerialNo);
			ccw.setAttribute("ContractSerialNo", sContractSerialNo);
			// Sits before the try block, so any exception it throws leaves run.
			ccw.run(Sqlca);
			
			// From here on, failures are printed and swallowed, so run still returns "1" after the
			// contract and its links are written.
			try {
				String sOperateOrgID = "";
				ASResultSet rs = Sqlca.getASResultSet(" select OperateOrgID from BUSINESS_CONTRACT where SerialNo = '"+sContractSerialNo+"' ");  //获取经办机构信息
					
					// Only the first row is read; with none, the organisation stays empty and the
					// mail query looks for organisations under an empty BelongOrgID.
					if (rs.next()) {
						sOperateOrgID = DataConvert.toString(rs.getString(1));
					}
					
					rs.close();
					
				// 发送手机消息
				Bizlet sendPhoneMsg = new SendPhoneMessage5();		
				sendPhoneMsg.setAttribute("ObjectNo", sApplySerialNo);
				// Keyed by the application number, not the contract number.
				sendPhoneMsg.run(Sqlca);

				StringBuffer sUserIDTo = new StringBuffer();

				//电子邮件通知印章审批人员
				ASResultSet rs2 = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where "+
						" UI.UserID = UR.UserID "+
						" and UR.RoleID = 'A07' "+
				"and UI.BelongOrg in(select OrgID from ORG_BELONG where BelongOrgID = '"+escapeQuotes(sOperateOrgID)+"') ");
				
				// Builds a comma-terminated recipient string by appending a fixed domain suffix to
				// each non-empty user ID, so two users give two addresses, each followed by a
				// comma, the last one included.
				while (rs2.next()) {
					String sUserIDStr = rs2.getString("UserID");
					if (sUserIDStr != null && !sUserIDStr.equals("")) {
						sUserIDTo.append(sUserIDStr+"@mail.example,");
					}
				}
			
				rs2.close();
				// Prints the recipient list to standard output.
				System.out.println(sUserIDTo.toString());

				// Carries the subject, HTML body text and the comma-separated recipient string to
				// MailSend.
				HashMap map = new HashMap();
				map.put("Subject", "印章审批任务产生");
				map.put("Description", "零售信贷管理系统中新产生一笔印章审批任务，请及时处理。<br>");
				map.put("toList", sUserIDTo.toString());

				MailSend sdemo = new MailSend(map);
				sdemo.mailSend();
				// This return and the final one both give "1", so callers cannot tell from the
				// result whether the notification step succeeded.
				return "1";
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return "1";
	}
	
	/**
	 * Builds a row-value UPDATE, toTable set (cols)=( select exprs from fromTable where ...), from
	 * the same pairs formatInsert takes, with orderString appended after the closing parenthesis.
	 * Example: pairs {A,X},{B,Y} give update t set (A,B)=( select X,Y from f ...).
	 */
	public static String formatUpdate(String[][] fieldSet,String fromTable,String toTable,String whereString,String orderString){
		String result = "";

		String toStr="";

		String fromStr="";

		for(int i=0;i<fieldSet.length;i++){
			toStr=toStr+","+fieldSet[i][0];
			fromStr=fromStr+","+fieldSet[i][1];
		}

		// Drops the leading comma added by the loop; with an empty fieldSet the string stays
		// empty.
		if(toStr.length()>1)toStr=toStr.substring(1);



		if(fromStr.length()>1)fromStr=fromStr.substring(1);

		result     = "update "+toTable+" set ("+toStr+")=( select "+fromStr+" from "+fromTable+" "+whereString+") "+orderString ;

		return result;

		}
	
	/**
	 * Produces one INSERT ... SELECT, so the insert adds one row for each source row that
	 * whereString matches. Example: {{"A","A"},{"B","'x'"}} with business_apply and
	 * business_contract gives INSERT INTO business_contract(A,B) select A,'x' from business_apply
	 * where ...; the pairs keep the column and expression lists the same length.
	 */
	public static String formatInsert(String[][] fieldSet,String fromTable,String toTable,String whereString){
		String result = "";

		String toStr="";

		String fromStr="";

		// Each entry gets a leading comma, e.g. ",A,B", which is trimmed below.
		for(int i=0;i<fieldSet.length;i++){
			toStr=toStr+","+fieldSet[i][0];
			fromStr=fromStr+","+fieldSet[i][1];
		}

		if(toStr.length()>1)toStr=toStr.substring(1);



		if(fromStr.length()>1)fromStr=fromStr.substring(1);

		result     = "INSERT INTO "+toTable+"("+toStr+") select "+fromStr+" from "+fromTable+" "+whereString;

		return result;

		}
	
	// 将字符串中的单引号转义为 SQL 字符串字面量形式
	private static String escapeQuotes(String value){
		// Null passes through; otherwise each quote is doubled, e.g. a'b becomes a''b, so the
		// value stays inside one SQL literal.
		if(value == null) return null;
		return value.replace("'", "''");
	}
	
	// 判断 JDBC 类型码是否为数值类型
	private static boolean isNumeric(int type){
		if(type==-5||type==5||type==3||type==2||type==8||type==6||type==7)
			return true;
		return false;
		
	}

}
