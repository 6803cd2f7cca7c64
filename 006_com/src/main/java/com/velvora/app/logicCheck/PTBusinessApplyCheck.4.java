package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.CheckManualRule;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import java.util.ArrayList;

/**
 * Each check method calls add(list,pool) when its condition holds. It returns without reporting
 * when the data it needs is absent.
 */
public class PTBusinessApplyCheck extends LogicCheck{
	private ASValuePool IndPool = null; //IndInfo
	public ASValuePool OpinionPool = null;				//意见相关数据
	
	//SQL字符串常量中的单引号转义
	private static String escapeLiteral(String sValue){
		// Doubles each single quote so a value stays one SQL string literal when concatenated
		// between quotes, e.g. a'b becomes a''b. Null is passed back as null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	// 支付方式为0且申请金额不小于30万时提示
	public void checkPaymentMode(ArrayList<ICheckItem> list, ASValuePool pool) throws Exception{
		if(MainPool == null)return;
		
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		// The threshold is inclusive, so exactly 300000 with payment mode 0 is reported.
		if("0".equals(MainPool.getString("PAYMENTMODE")) && dBusinessSum >= 300000){
			add(list,pool);
		}
	}
	//合同要素校验
	public void checkContractFactor(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		String sPhaseNo = DataConvert.toString((String)getAttribute("PhaseNo"));
		String sSql = "";
		if(MainPool == null)return;
		// The count comes back as a string, so only exactly "4" passes. All four factors 10 to 13
		// must be checked in phases 0030 and 0040.
		if((sPhaseNo.equals("0030")||sPhaseNo.equals("0040"))&&!Sqlca.getString("select count(*) from contract_factor where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeLiteral(MainPool.getString("SERIALNO"))+"' and ContractFactor in('10','11','12','13') and IsChecked = '1'").equals("4")){
			add(list,pool);
		}
		// Phases 0050, 0070 and 0080 need all three factors 20 to 22 checked. Any other phase
		// never reports.
		if((sPhaseNo.equals("0050")||sPhaseNo.equals("0070")||sPhaseNo.equals("0080"))&&!Sqlca.getString("select count(*) from contract_factor where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeLiteral(MainPool.getString("SERIALNO"))+"' and ContractFactor in('20','21','22') and IsChecked = '1'").equals("3")){
			add(list,pool);
		}
	}	

	public void checkBusinessSumMonth(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference)) return;
		
		if("1".equals(sLoanPreference)){
				//原借据
				String sFormerSerialNo=MainPool.getString("FormerSerialNo");				
				if("".equals(sFormerSerialNo)||sFormerSerialNo==null)return;				
				//审核日期
				String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);
				//原借据的发放日期
				String sLoanDate=Sqlca.getString("select  max(lb.putoutdate)as putoutdate From loan_balance lb where lb.contractserialno='"+escapeLiteral(sFormerSerialNo)+"'");
				if("".equals(sLoanDate)||sLoanDate==null)return;
				//计算审核日期和原借据发放日期之间的月数
				DateTools tool=new DateTools();
				// Fewer than 3 whole months between the latest disbursement and the business date
				// is reported.
				if(Integer.parseInt(String.valueOf(DateTools.getMonths(sLoanDate,sBusinessDate))) < 3){
					add(list,pool);
				}
		}
	}

	public void checkBusinessSum1140100(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference)) return;
		
		if("1".equals(sLoanPreference)){
				//原借据
				String sFormerSerialNo=MainPool.getString("FormerSerialNo");				
				if("".equals(sFormerSerialNo)||sFormerSerialNo==null)return;				
				
				//当前审批阶段个贷初始额度
				double sCheckBusinessSum=DataConvert.toDouble(Sqlca.getString(" select CheckBusinessSum from analyst_info where objectno='"+escapeLiteral(MainPool.getString("SERIALNO"))+"' and objecttype='PTPCreditApply'"));
				// 取原借据的归还总金额(NORMALBALANCE+OVERDUEBALANCE+PAYINTE+PAYINNERINTE+PAYOUTINTE+PAYINNERINTEFINE+PAYOUTINTEFINE) 
				double sReturn = DataConvert.toDouble(Sqlca.getString("select sum(NORMALBALANCE)"
						+ "+ sum(OVERDUEBALANCE)"
						+ "+ sum(PAYINTE)"
						+ "+ sum(PAYINNERINTE)"
						+ "+ sum(PAYOUTINTE)"
						+ "+ sum(PAYINNERINTEFINE)"
						+ "+ sum(PAYOUTINTEFINE ) as businessSum "
						+ " from loan_balance lb where lb.contractserialno='"+escapeLiteral(sFormerSerialNo)+"'"));
				
				System.out.println("sCheckBusinessSum:======"+sCheckBusinessSum);
				System.out.println("sReturn:======"+sReturn);
				
				if("".equals(sReturn)) return;
			
				// The approved initial amount must exceed the former contract's outstanding total
				// by at least 10000. For example, a total of 200000 needs at least 210000, so
				// 209999 is reported.
				if(sCheckBusinessSum < sReturn + 10000){
					add(list,pool);					
				}				
		}
	}

	public void checkBusinessSumDate(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference))return;
		
		if("2".equals(sLoanPreference)){
			//审核日期
			String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);
			//计算审核日期和已结清贷款的借据异同日期之间的月数
			DateTools tools=new DateTools();
			//申请流水号
			String sSerialNo=MainPool.getString("SerialNo");
			//申请流水号取得合同流水号
			String sContractSerialNo=Sqlca.getString("select serialno From business_contract where relativeserialno='"+escapeLiteral(sSerialNo)+"'");
			if(sContractSerialNo==null||"".equals(sContractSerialNo))return;
			
			//合同流水号取得贷款状态
			String sLoanStatus=Sqlca.getString("select loanstatus  from  loan_balance lb where lb.contractserialno='"+escapeLiteral(sContractSerialNo)+"'");
			if(sLoanStatus==null||"".equals(sLoanStatus))return;
			
			// Statuses 0, 1, 4 and 5 are reported immediately. Any other status falls through to
			// the finish-date test.
			if("0".equals(sLoanStatus)||"1".equals(sLoanStatus)||"4".equals(sLoanStatus)||"5".equals(sLoanStatus)){
				add(list,pool);
			}else{
				// Takes the latest finish date among loans of the contract that are not in those
				// statuses.
				String sFinishDate=Sqlca.getString("select max(FINISHDATE) from  loan_balance lb where lb.contractserialno='"+escapeLiteral(sContractSerialNo)+"' and  lb.loanstatus not in('0','1','4','5')");				
				if("".equals(sFinishDate)||sFinishDate==null)return;
				// Strictly more than 3 months is reported. Exactly 3 passes.
				if(Integer.parseInt(String.valueOf(DateTools.getMonths(sFinishDate, sBusinessDate))) > 3){
					add(list,pool);
				}
			}
		}
	}
	
	/**
	 * 贷款还本付息扣款账号与原贷款相同的，通过；不相同的，不通过
	 */
	public void checkDeductaccno(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		String sLoanPreference = MainPool.getString("LoanPrefeRence");
		if ("".equals(sLoanPreference)) return;
		if("1".equals(sLoanPreference)){
			String sCertID = MainPool.getString("GatheringCardID");
			String sCertType = MainPool.getString("PayMentCardID");

			String sFormerSerialNo=MainPool.getString("FormerSerialNo");
			String sReturnCardId = DataConvert.toString(Sqlca.getString("select lb.deductaccno From loan_balance lb where lb.contractserialno='"+escapeLiteral(sFormerSerialNo)+"'"));
			if (sReturnCardId == null) return;
			// Matching either GatheringCardID or PayMentCardID passes. Only loan preference 1 is
			// checked.
			if(sReturnCardId.equals(sCertID) || sReturnCardId.equals(sCertType)) return;

			add(list,pool);
		}else return;
	}
	
	public void checkpayMentmode(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;

		
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference)) return;
		
			// Reported only for loan preference 1 together with payment mode 1.
			if("1".equals(sLoanPreference) && "1".equals(MainPool.getString("paymentmode"))){
				add(list,pool);
			}
	}
	/**
	 * 根据合同的到期日，判断展期操作中合同到期日和业务期限月是否一致
	 */
	
	public void CheckNdate (ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
	if(MainPool==null)return;
	String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
	if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
	int sLoanTerm = MainPool.getInt("LOANTERM");
	
	String sEndDate="";
	
	String sSql="select maturitydate from business_contract where serialno='"+escapeLiteral(sRelativeContractNo)+"'";
	ASResultSet rs1 = Sqlca.getASResultSet(sSql);
	// Keeps the last row's maturity date if several rows match.
	while(rs1.next()){
		sEndDate= rs1.getString("maturitydate");
	}
	rs1.close();
	String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);
	String sM="M";
	// The required maturity is the business date plus LOANTERM months.
	String sTemp1 = DateTools.getMaturityDate(sBusinessDate,sM,sLoanTerm);

	if(sEndDate!=null && !sEndDate.equals("")){
		// Dates are compared as strings, so both must share one fixed-width format for string
		// order to match date order. A contract maturity earlier than the required maturity is
		// reported.
		if(sEndDate.compareTo(sTemp1)<0){
			add(list,pool);
		}
	}else return;
	}
	
	/**
	 * 根据原合同借款人证件查询押品共同共有人
	 */
	public void ownerCheck(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
		
		String sCertType = "";
		String sCertID = "";
		String sOwnerName = "";
		String sSql = "";
		sSql = "select ii.certtype,ii.certid,ii.fullname from ind_info ii,business_contract bc where bc.customerid=ii.customerid  and bc.serialno='"+escapeLiteral(sRelativeContractNo)+"'";
		ASResultSet rs=Sqlca.getResultSet(sSql);
		// Keeps the last row if several match. These values become the owner match criteria below.
		while(rs.next()){
			sCertType = rs.getString("certtype");
			sCertID = rs.getString("certid");
			sOwnerName = rs.getString("fullname");
		}
		if(rs != null){
			rs.close();
		}
		// Counts owners of guaranties linked to the original contract whose cert type, cert ID and
		// name all equal the borrower's. A count of zero is reported.
		sSql = "select count(*) as icount from  guaranty_relative gr, guaranty_owner gw  where  gr.objecttype = 'CBContractApply' and gr.objectno = '"+escapeLiteral(sRelativeContractNo)+"'and gw.certtype = '"+escapeLiteral(sCertType)+"'and gw.certid = '"+escapeLiteral(sCertID)+"'and gw.ownername = '"+escapeLiteral(sOwnerName)+"'and gw.guarantyid = gr.guarantyid ";
		int iCount = Integer.parseInt(Sqlca.getString(sSql));
		if(iCount <= 0){
			add(list,pool);
		}
	}
	
	/**
	 * <br/><br/><b>功能说明：</b>客户已有关联原合同的1140100业务合同时提示。
	 */
	public void CheckHouseLoan(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool==null)return;
		
		String sCustomerID=MainPool.getString("CUSTOMERID");		
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		
		// The query is built first but only run when a relative contract number is present.
		String sSql="select * from business_contract bc where bc.customerid='"+escapeLiteral(sCustomerID)
		+"' and bc.nrelativecontractno is not null  "
		+"and bc.businesstype='1140100'";
		
		if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
		else{
			ASResultSet rs=Sqlca.getASResultSet(sSql);
			
			// One existing 1140100 contract with a relative contract is enough to report.
			if(rs.next()){
				add(list,pool);
			}
			rs.close();
		}
	}
	
	/**
	 * <br/><br/><b>功能说明：</b>客户有其他在途的关联原合同的1140100申请时提示。
	 */
	public void CheckHouseLoan1(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool==null)return;
		
		//申请序列号
		String sSerialNo = MainPool.getString("SERIALNO");
		
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		
		String sCustomerID=MainPool.getString("CUSTOMERID");
		
		if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
		
		//判断是否在审批流程阶段
		String sSql1="select * from flow_task ft ,business_apply ba where  ft.objecttype='CBCreditApply'  and ft.phaseno<>'2000' and ba.serialno<>'"+escapeLiteral(sSerialNo)+"'"
			+"and ft.objectno=ba.serialno and ba.NRELATIVECONTRACTNO is not null and ba.customerid='"+escapeLiteral(sCustomerID)+"' and ba.businesstype='1140100'";
		
		ASResultSet rs1=Sqlca.getASResultSet(sSql1);
		
		if(rs1.next()){
			add(list,pool);
		}
		rs1.close();
	}
	
	/**
	 * 单笔业务 期限不得大于一年
	 */
	public void checkLoanTerm(ArrayList<ICheckItem> list, ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		
		int sLoanTerm = MainPool.getInt("LOANTERM");
		String sCustomerID = MainPool.getString("CUSTOMERID");
		String sSql = "select newcustomertype from ind_info where customerid='"+escapeLiteral(sCustomerID)+"'";//个贷客户类型
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo")); //业务品种
		String sCustomerType = Sqlca.getString(sSql);
		// 单笔业务期限不得大于1年
		if(sCustomerType!=null&&sCustomerType.equals("060")&&sLoanTerm>12 && !"415".equals(sSchemeNo) && !"450".equals(sSchemeNo)){ 
			add(list,pool);
		}	

	}
	
	
	/**
	 * 所还贷款卡对应的借据卡号与本次申请还款卡号一致
	 */
	public void CheckCardID(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		String sPaymentCardID = MainPool.getString("PAYMENTCARDID");
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		String sSql = "select DEDUCTACCNO from loan_balance where CONTRACTSERIALNO='"+escapeLiteral(sRelativeContractNo)+"'";
		// Compared only when both the relative contract and the payment card are present. No
		// balance row means no report.
		if(sRelativeContractNo != null && !sRelativeContractNo.equals("")&&sPaymentCardID!=null&&!sPaymentCardID.equals("")){
			String sCardID = Sqlca.getString(sSql);
			if(sCardID == null) return;
			else if(!sCardID.equals(sPaymentCardID)){
				add(list,pool);
			}
		}
		
	}
	/** 审批结论与当前审批环节不符不允许提交
	 */
	public void approveCheck(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		String sSerialNo = MainPool.getString("SERIALNO");
		//审批结论
		CheckManualRule manualRule=new CheckManualRule();
		manualRule.setAttribute("sSerialNo",sSerialNo);
		
		String sreturn=(String)manualRule.run(Sqlca);
		
		String sSql="select approvelevel from business_apply where serialno='"+escapeLiteral(sSerialNo)+"'";
		
		String sReslut=Sqlca.getString(sSql);
		
		// Position in this array is the rank, PASS lowest. A value not in the array keeps rank 0,
		// the same as PASS.
		String array[]={"PASS","L1","L2","L3"};
		int  temp1=0;
		int  temp=0;
		for(int i=0;i<array.length ; i++){
			if(sreturn.equals(array[i])){
				 temp1=i;
			}
			if(sReslut.equals(array[i])){
				 temp=i;
			}

		}
		// Reports when the manual rule's result ranks above the application's approvelevel. For
		// example, rule L2 (2) against approvelevel L1 (1) is reported, while L1 against L2
		// passes.
		if(temp1 > temp){
			add(list,pool);
		}
		
	}
	/**
	 * <br/><br/><b>功能说明：</b>方案编号为001时，检查分析信息的六项内容是否均已填写。
	 */
	public void checkOperateLoan(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		
		if(!"001".equals(MainPool.getString("SCHEMENO")))return;
		
		String sSql="select WorkCondition,RepayCapacityInd,RepayCapacityEnt,CreditRecord,GuarantiesPoint,GuarantiesAddedPoint from ANALYST_INFO where objecttype= '"+escapeLiteral(ObjectType)
					+"' and objectno='"+escapeLiteral(ObjectNo)+"'";	
		
		ASResultSet rs1=Sqlca.getASResultSet(sSql);
		
		if(rs1.next()){
			// Columns 1 to 6 follow the select order. The first empty one reports once and
			// returns. With no analyst row nothing is reported.
			for(int i=1;i<=6;i++){
				String s1 = rs1.getString(i);
				if(s1==null || "".equals(s1)){
					add(list,pool);
					rs1.close();
					return;
				}
			}
		}
		rs1.close();
		
	}
	/**
	 * <br/><br/><b>功能说明：</b>检查分析信息是否已保存。
	 */
	public void checkAnalystSave(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool==null)return;
		
		String sBusinessType = MainPool.getString("BusinessType");
		int iCount = 0;
		// For 1140140 the analyst info is looked up under the object linked in apply_relative. The
		// subquery must return at most one row.
		if("1140140".equals(sBusinessType)){
			iCount = DataConvert.toInt(Sqlca.getString("select count(*) from ANALYST_INFO where objecttype= '"+escapeLiteral(ObjectType)
					+"' and objectno=(select objectno from apply_relative where serialno = '"+escapeLiteral(ObjectNo)+"' and objecttype = 'CBCreditApply')"));
		}else{
			iCount = DataConvert.toInt(Sqlca.getString("select count(*) from ANALYST_INFO where objecttype= '"+escapeLiteral(ObjectType)
					+"' and objectno='"+escapeLiteral(ObjectNo)+"'"));
		}
		// Only a complete absence of analyst info is reported.
		if(iCount == 0){
			add(list,pool);
		}
	}
	/**
	 * 根据影像文档类型回填申请的金卡标志和优惠利率标志。
	 */
	public void updateFinacingOrRate(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		String sBarCodeNo = MainPool.getString("BAR_CODE_NO");
		String sSerialNo = MainPool.getString("SERIALNO");
		ASResultSet rs2 = null;
		Transaction Sqlca1 = null;
		// A second data source is used only to read DOCUMENT_KB. The flag updates still go through
		// Sqlca.
		String sUrlDes_Data = ASConfigure.getASConfigure ().getConfigure ("DataSource_Des");
		String sSqlUpdate1=null;
		try {
			Sqlca1 = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sUrlDes_Data));
			String sSql1=" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+escapeLiteral(sBarCodeNo)+"' and (DOCUMENT_CODE = 'KBA8' or DOCUMENT_CODE = 'KBA9')";
			rs2=Sqlca1.getASResultSet(sSql1);
			// Either KBA8 or KBA9 sets GOLDFLAG. This method only ever sets flags to '1' and never
			// clears them, and it never calls add.
			if(rs2.next()){
				sSqlUpdate1 = "update BUSINESS_APPLY BA set GOLDFLAG = '1' where BA.SERIALNO = '"+escapeLiteral(sSerialNo)+"'";
				Sqlca.executeSQL(sSqlUpdate1);
			}
			rs2.close();
			
			String sSql2=" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+escapeLiteral(sBarCodeNo)+"' and DOCUMENT_CODE = 'KBAA' ";
			rs2=Sqlca1.getASResultSet(sSql2);
			if(rs2.next()){
				sSqlUpdate1 = "update BUSINESS_APPLY BA set BETTERRATEFLAG = '1' where BA.SERIALNO = '"+escapeLiteral(sSerialNo)+"'";
				Sqlca.executeSQL(sSqlUpdate1);
			}
			rs2.close();
			
		} catch (Exception e) {
			// Any failure is printed and swallowed, so this method never throws. The finally block
			// still disconnects the second transaction.
			e.printStackTrace();
		}finally{
			if(Sqlca1!=null){
				Sqlca1.disConnect();Sqlca1=null;
			}
		}
	}
	/**
	 * 客户类型为060且主还款方式不为15时提示，方案410、415、450除外。
	 */
	public void CheckDGLoan(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		String sCustomerID=MainPool.getString("CUSTOMERID");
		String sSql = "select newcustomertype from ind_info where customerid='"+escapeLiteral(sCustomerID)+"'";
		String sCustomerType = Sqlca.getString(sSql);
		String sReturnType = MainPool.getString("MAINRETURNTYPE");
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo")); //业务品种
		// A missing customer type or return type never reports.
		if(sCustomerType== null||sReturnType== null) return;
		// Reports only customer type 060 with a main return type other than 15, and schemes 410,
		// 415 and 450 are exempt.
		if(("15").equals(sReturnType) || !("060").equals(sCustomerType)|| sSchemeNo.equals("410") || sSchemeNo.equals("415") || sSchemeNo.equals("450")){
			return;
		}
		else{
			add(list,pool);
		}
	}
	
	/**
	 * 审批金额不在车型规定的分期金额范围内且审批选择为010时提示。
	 */
	public void CheckCDSum(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		if(OpinionPool==null)return;
		
		//申请流水号
		String sSerialNo = MainPool.getString("SERIALNO");
		
		//最小分期金额（万元）
		double dMinD=0.0;
		
		//最大分期金额（万元）
		double dMaxD=0.0;
		
		//申请金额
		double dBS = DataConvert.toDouble(OpinionPool.getString("BusinessSum"));
		
		//经营结论
		String sCheckType = OpinionPool.getString("PhaseChoice");
		
		String sSql="select vi.mindividedpayments,vi.maxdividedpayments from business_apply  ba,PURCHASE_PARAMETER pp,vehicle_info vi where ba.serialno='"+escapeLiteral(sSerialNo)+"' and ba.buyno=pp.serialno and pp.VEHICLENO =vi.vehicleno";
		
		ASResultSet rs=Sqlca.getASResultSet(sSql);
		if(rs.next()){
			// The vehicle limits are stored in units of 10000 and scaled here, so 5 becomes 50000.
			// With no matching vehicle row both limits stay 0.
			dMinD=DataConvert.toDouble(rs.getString("mindividedpayments"))*10000;
			dMaxD=DataConvert.toDouble(rs.getString("maxdividedpayments"))*10000;
		}
		rs.close();
		
		String sSchemeNo = MainPool.getString("MAINRETURNTYPE");
		
		// Both bounds are inclusive. Only the opinion choice 010 is checked.
		if(((dBS > dMaxD) || (dBS < dMinD)) && "010".equals(sCheckType)){
			add(list,pool);
		}
	}
	
	/**
	 * <br/><br/><b>功能说明：</b>检查购车客户类型是否已维护
	 */
	public void CheckCarCustomerType(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(IndPool == null)return;
		String sCarCustomerType = IndPool.getString("CARCUSTOMERTYPE");
		// Null, empty and 000 all count as not maintained.
		if(sCarCustomerType == null|| "".equals(sCarCustomerType) ||"000".equals(sCarCustomerType)){
			add(list,pool);
		}
	}
	/**
	 * 手续费比率不大于0时提示
	 */
	public void CheckCarFee(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool == null){
			return;
		}
		
		// A rate of zero or below is reported.
		if(DataConvert.toDouble(MainPool.getString("POUNDAGERATE")) <= 0.0){
			add(list,pool);
		}
}	

	/**
	 * <br/><br/><b>功能说明：</b>按客户证件或名称查询customer_xiaoxiao中类型为3的客户，存在时提示。
	 */
	public void checkPaCustomer(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(IndPool==null)return;
		//客户名称
		String sFullName = IndPool.getString("FULLNAME");
		//证件类型
		String sCertType = IndPool.getString("CERTTYPE");
		//证件号码
		String sCertID = IndPool.getString("CERTID");
		String sSql = "";
		int iCount = 0;
		if(sFullName == null || sCertType==null  || sCertID==null || "".equals(sFullName) || "".equals(sCertType) || "".equals(sCertID)){
			return;
		}else{
			// Matches on the cert type and cert ID pair, or on the name alone.
			sSql="select count(*) as icount from customer_xiaoxiao cx where cx.customertype='3' and ((cx.Certtype='"+escapeLiteral(sCertType)+"' and cx.certid='"+escapeLiteral(sCertID)+"') or cx.customername='"+escapeLiteral(sFullName)+"')";
			iCount = DataConvert.toInt(Sqlca.getString(sSql));
			if(iCount > 0){
				add(list,pool);
			}
		}
	}
	
	/**
	 * 担保方式以010开头，且客户已有担保方式为020的1160050合同时，未录入交易条码则提示
	 */
	public void checkTradeGuarantyInfo(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		String voucheypes = MainPool.getString("VOUCHTYPE");
		if ((!voucheypes.startsWith("010"))) return;
		String sql = " select count(*) as icount From business_contract bc where  bc.vouchtype='020' and bc.businesstype='1160050' and bc.customerid='"+escapeLiteral(MainPool.getString("CUSTOMERID"))+"' ";
		int ss = DataConvert.toInt(Sqlca.getString(sql));
		// Only customers with at least one 020-guaranteed 1160050 contract go on to the bar code
		// test.
		if (ss <= 0) return;
		// An empty trade bar code is reported.
		if ("".equals(MainPool.getString("TradeBarCode")))
			add(list,pool);
	}
}
