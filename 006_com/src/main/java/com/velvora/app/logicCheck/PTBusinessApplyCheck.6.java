package com.velvora.app.logicCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import java.util.ArrayList;

/**
 * Each check reports a failed rule by passing checkItem to add; a passing check adds nothing.
 */
public class PTBusinessApplyCheck extends LogicCheck {
    
	/**
	 * 客户信息
	 */
	private ASValuePool IndPool = null;
    
	/**
	 * 校验非关联客户
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void CheckNrelativeContractNo(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{

		if (this.MainPool == null)
		{
			return;
		}
		
		String CustomerColumnType = DataConvert.toString(this.MainPool.getString("CustomerColumnType")); 
		String IsCustomerFlag = DataConvert.toString(this.MainPool.getString("IsCustomerFlag"));
		//非关联客户
		String NrelativeContractNo = DataConvert.toString(this.MainPool.getString("NrelativeContractNo"));
		String CertType = DataConvert.toString(this.IndPool.getString("CertType"));
		String CERTID = DataConvert.toString(this.IndPool.getString("CERTID"));
		String sTemp = "";
		int icount = 0;
		//非关联单笔是否为有效合同
		//对非关联客户才进行检验

		if("1".equals(IsCustomerFlag) && !"".equals(NrelativeContractNo)){
			// A contract with no loan_balance row yields an empty status. Empty is outside 0, 1, 4
			// and 5, so the customer count below still runs for it.
			String sSqlLoanStatusStr=" select lb.loanstatus"+
					" From loan_balance lb"+ 
					" where lb.contractserialno='"+NrelativeContractNo.replace("'", "''")+"'";
			sSqlLoanStatusStr =DataConvert.toString(Sqlca.getString(sSqlLoanStatusStr));
			//非关联客户不能选择已审批状态的老合同，未生效、生效、已撤销等状态不在检查范围内
			if(!"0".equals(sSqlLoanStatusStr) && !"1".equals(sSqlLoanStatusStr) && !"4".equals(sSqlLoanStatusStr) && !"5".equals(sSqlLoanStatusStr)){
				sTemp = " select count(*) as cnt "+
						" From customer_column cc, loan_balance lb "+ 
						" where cc.contractserialno = lb.contractserialno "+
						" and lb.loanstatus in ('0', '1','4','5') "+
						" and cc.contractserialno is not null "+
						" and cc.certid = '"+CERTID.replace("'", "''")+"' "+
						" and cc.certtype = '"+CertType.replace("'", "''")+"'"+
						" and cc.customertype = '"+CustomerColumnType.replace("'", "''")+"' ";
				icount = DataConvert.toInt(Sqlca.getString(sTemp));
				if(icount>0){
					add(hm, checkItem);
				};
			}
		}
	}
	
	/**
	 * 校验保证金数量 
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void CheckDepositCount(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
        String sSql = "select count(1) from guaranty_info gi where exists (select 1 from guaranty_relative gr "+
        		" where gr.objecttype = 'CBCreditApply' and gr.GuarantyID = gi.GuarantyID and objectno = '"+String.valueOf(this.ObjectNo).replace("'", "''")+"')"+
        		" and gi.guarantytype='030010'";
        // Zero or one deposit-type guaranty passes; two or more fail.
        if(Sqlca.getDouble(sSql) > 1)
        {
        	add(hm, checkItem);
        }
	}
	
	
	/**
	 * 检验关联客户信息是否存在
	 */
	public void checkOtehrCustomerRelative(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		
		if (this.IndPool == null)
		{
			return;
		}
		String sSql = "select count(*) from BUSINESS_IND_RELA where ObjectNo='"+String.valueOf(this.ObjectNo).replace("'", "''")+"' and ObjectType = 'PTPCreditApply'";
		
		// The count comes back as text, so only the exact string "0" fails.
		if("0".equals(Sqlca.getString(sSql)))
		{
			add(hm, checkItem);
		}
	}
	
	/**
	 * 校验小额贷员工类型和客户类型
	 */
	public void checkXYDCustomerType(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		//小额贷接口客户类型
		String EmployeeType = DataConvert.toString(this.IndPool.getString("EmployeeType"));
		String sNewCustomerType = DataConvert.toString(this.IndPool.getString("NewCustomerType"));
		String sRetRemark = "";
		if(!"".equals(EmployeeType) && !"".equals(sNewCustomerType))
		{
			// The two rules are mutually exclusive, so at most one suffix is appended per call.
			// When either value is empty, neither rule runs.
			if("010".equals(EmployeeType) && !"060".equals(sNewCustomerType)) {
				checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：雇佣类型为自雇,客户类型必须为自雇人士客户");
				add(hm, checkItem);
			}
			if("060".equals(sNewCustomerType) && !"010".equals(EmployeeType)) {
				checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：客户类型为自雇人士客户,雇佣类型必须为自雇");
				add(hm, checkItem);
			}
		}
	}
	
	/**
	 * 校验腾讯申请金额-方案
	 * @param checkItem
	 * @throws Exception 
	 */
	public void CheckOfTencentBussinessSum(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		double BusinessSum = DataConvert.toDouble(this.MainPool.getString("BusinessSum"));
		String SchemeNo = DataConvert.toString(this.MainPool.getString("SchemeNo"));
		String BarcodeNo = this.MainPool.getString("BAR_CODE_NO");
		String sRetRemark="";
		//方案为420且条码以KB0004或KB0011开头时，方案编码必须选腾讯小额消费新一贷
		if("420".equals(SchemeNo) && ( BarcodeNo.startsWith("KB0004") || BarcodeNo.startsWith("KB0011")))
		{
			// This message replaces ITEMNAME, while the later rules append to it.
			checkItem.setAttribute("ITEMNAME", "此业务为腾讯小额消费新一贷业务，方案编码必须选“腾讯小额消费新一贷”");		
			add(hm, checkItem);
		}
		
		// Scheme 415 or 450 with these barcodes needs an amount from 10000 to 30000 inclusive:
		// 30000 passes, 30000.01 fails.
		if(("415".equals(SchemeNo) || "450".equals(SchemeNo))&& (BarcodeNo.startsWith("KB0004") || BarcodeNo.startsWith("KB0008") || BarcodeNo.startsWith("KB0011")))
		{
			if(BusinessSum < 10000 || BusinessSum > 30000)
			{
				checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：小额消费申请金额必须是【1-3】万");
				add(hm, checkItem);
			}
		}
		
		// Scheme 420 with a KB0008 barcode needs more than 30000, so exactly 30000 fails. The
		// three rules use disjoint scheme or prefix sets, so at most one fires per call.
		if("420".equals(SchemeNo) && BarcodeNo.startsWith("KB0008") && BusinessSum <= 30000)
		{
			checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：申请金额必须大于30000");
			add(hm, checkItem);
		}	 
	}
	
	
	/**
	 * 检验客户是否有114业务信息
	 * @throws Exception 
	 */
	public void check114Business(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		String businessType = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));
		String schemeno = DataConvert.toString( this.MainPool.getString("SchemeNo"));
		String customerid = DataConvert.toString( this.MainPool.getString("CUSTOMERID"));
		String IsCustomerFlag = DataConvert.toString( this.MainPool.getString("IsCustomerFlag"));
		String OCCURTYPE=DataConvert.toString(this.MainPool.getString("OCCURTYPE"));
		String SERIALNO=DataConvert.toString(this.MainPool.getString("SERIALNO"));//业务流水号
		//客户114产品的借据笔数
		String sSql=" select count(*)as count From loan_balance lb"+
		" where lb.businesstype like '1140%'"+
		" and lb.loanstatus in('0','1','4','5')"+
		" and lb.customerid='"+customerid.replace("'", "''")+"' ";
		int loancount= DataConvert.toInt( Sqlca.getString(sSql));
	
		
		//客户在途的114产品申请
		String sql="select * from flow_object fo ,business_apply ba where  fo.objecttype='PTPCreditApply'  and fo.phaseno not in( '2000','1000','3000','4000') "+
				" and ba.serialno <'"+SERIALNO.replace("'", "''")+"'and fo.objectno=ba.serialno  and ba.customerid='"+customerid.replace("'", "''")+"' and ba.businesstype like '1140%' ";
		// The result set is opened before the exemption check, so the early return must close it
		// first.
		ASResultSet rs=Sqlca.getASResultSet(sql);
		
		//1140170且方案为410、411、412时不做校验
		if("1140170".equals(businessType) && ("410".equals(schemeno) || "411".equals(schemeno) || "412".equals(schemeno) )) {
			rs.close();
			return ;
		}
		//114单一产品存量申请笔数校验
		if(businessType.startsWith("1140") && !"1".equals(IsCustomerFlag)&&!"020".equals(OCCURTYPE)) 
		{
			//存量客户
			if(loancount>0||rs.next())
			add(hm, checkItem);
		}
		rs.close();
	}
	
	/**
	 * 校验支付方式、转账账号信息
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkpayMentmodeBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		//支付方式
		String sTemp = DataConvert.toString(this.MainPool.getString("PAYMENTMODE"));
		//所属交易对账户信息是否维护
		if("1".equals(sTemp))
		{
			sTemp = "select count(*) from business_account where RelativeSerialno = '"+DataConvert.toString(this.MainPool.getString("SERIALNO")).replace("'", "''")+"' and ObjectType = 'PTPCreditApply'";
			// Payment mode 1 needs at least one business_account row for this application.
			if("0".equals(Sqlca.getString(sTemp)))
			{
				add(hm, checkItem);
			}
		}
		
	}
	
	/**
	 * 校验支付方式和账户是否本行信息
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkpayMentmodeAndAccountBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		String sRetRemark = ""; 
		//获取支付方式
		String PAYMENTMODE = DataConvert.toString(this.MainPool.getString("PAYMENTMODE"));	
		//委托支付条件下校验支付账户是否本行
		if("1".equals(PAYMENTMODE))
		{
			String ACCOUNTINFLAG = DataConvert.toString(this.MainPool.getString("ACCOUNTINFLAG"));		
			//非空校验
			if("".equals(ACCOUNTINFLAG))
			{
				checkItem.setAttribute("ITEMNAME","委托支付转入帐户是否本行不能为空");
				add(hm, checkItem);
			}
			//非本行校验
			if("0".equals(ACCOUNTINFLAG))
			{
				//获取账户信息
				String ACCOUNTINBANK = DataConvert.toString(this.MainPool.getString("ACCOUNTINBANK"));
				String ACCOUNTINBANKID = DataConvert.toString(this.MainPool.getString("ACCOUNTINBANKID"));
				String ACCOUNTINSUBBANK = DataConvert.toString(this.MainPool.getString("ACCOUNTINSUBBANK"));
				String ACCOUNTINSUBBANKID = DataConvert.toString(this.MainPool.getString("ACCOUNTINSUBBANKID"));
				if("".equals(ACCOUNTINBANK) || "".equals(ACCOUNTINBANKID) || "".equals(ACCOUNTINSUBBANK) || "".equals(ACCOUNTINSUBBANKID))
				{
					checkItem.setAttribute("ITEMNAME","委托支付转账信息不能为空");
					add(hm, checkItem);
				}
			}
		}
	}
	
	/**
	 * 校验用途类型
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkPurposeType(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		String PURPOSETYPE = DataConvert.toString(this.MainPool.getString("PURPOSETYPE"));
		// Only SDB applications must carry a purpose type.
		if("SDB".equals(DataConvert.toString(this.MainPool.getString("BANKFLAG"))) && "".equals(PURPOSETYPE))
		{
			add(hm, checkItem);
		}
	}
	
	/**
	 * 校验申请是否绑定条码
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkObjectNo(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		
		String serialno = this.MainPool.getString("SerialNo");
		String sSql = "select * from barcode_relative where objectno = '"+String.valueOf(serialno).replace("'", "''")+"' and ObjectType = 'PTPCreditApply'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// The check fails when the application has no barcode_relative row.
		if(!rs.next()) {
			add(hm, checkItem);
		}
		rs.close();
	}
	
	/**
	 * 判重任务未完成信息校验
	 */
	public void checkAntiFraud(ArrayList<ICheckItem> hm, ASValuePool checkItem)
			throws Exception {
		if (this.MainPool == null) {
			return;
		}
		String serialno = this.MainPool.getString("SerialNo");
		
		// 判重任务没有完成
		String sSql2 = "select count(at.serialno) as serialnum from antifraud_task at where at.objectno ='"+ String.valueOf(serialno).replace("'", "''") + "'"
				+" and at.objecttype ='PTPCreditApply' and (at.status in ('1','0') AND AT.TASKENDTIME IS NULL)";
		ASResultSet rs2 = Sqlca.getASResultSet(sSql2);
		if (rs2.next()) {
			String ss = rs2.getString("serialnum");
			if (ss != null && Integer.parseInt(ss) > 0) {
				add(hm, checkItem);
			}
		}
		rs2.getStatement().close();
		rs2 = null;// 关闭判重任务查询
		
		// 判重任务必须完成

		String sSql3 = "select count(at.serialno) as serialnum from antifraud_task at where at.objectno ='"+ String.valueOf(serialno).replace("'", "''") + "'" 
				+" and at.objecttype ='PTPCreditApply' and at.status in ('1','0') AND AT.TASKENDTIME IS NOT NULL";
		ASResultSet rs3 = Sqlca.getASResultSet(sSql3);
		if (rs3.next()) {
			String ss = rs3.getString("serialnum");
			if (ss != null && Integer.parseInt(ss) <= 0) {
				add(hm, checkItem);
			}
		}
		rs3.getStatement().close();
		rs3 = null;// 关闭判重任务查询
	}
	
	/**
	 * 校验支付账户账号
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkPayModeBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		if("1".equals(this.MainPool.getString("paymentmode"))) 
		{
			String PayMentCardID = DataConvert.toString(this.MainPool.getString("PayMentCardID"));
			String GatheringCardID = DataConvert.toString(this.MainPool.getString("GatheringCardID"));
			
			// In payment mode 1 the payment card must equal the gathering card. An empty payment
			// card passes.
			if(!"".equals(PayMentCardID) && !PayMentCardID.equals(GatheringCardID))
			{
				add(hm, checkItem);
			}
		}
	}
	
	
	/**
	 * 校验支付账户户名
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkPayAccountBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		if("1".equals(this.MainPool.getString("paymentmode")))
		{
			//客户名称
			String sTemp = DataConvert.toString(this.MainPool.getString("CUSTOMERNAME"));
			//存在转入户名为客户名称的账户时校验不通过
			sTemp = "select count(*) from business_account where RelativeSerialno = '"+DataConvert.toString(this.MainPool.getString("SERIALNO")).replace("'", "''")+"' and ObjectType = 'PTPCreditApply' and AccountInName = '"+sTemp.replace("'", "''")+"'";
			// The check fails when any account on the application has the customer's own name as
			// the inbound name.
			if(!"0".equals(Sqlca.getString(sTemp)))
			{
				add(hm, checkItem);
			}
			
		}
	}
	
	
	
	
	public void checkTencentAcctAndSerialNo(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		String SchemeNo = DataConvert.toString(this.MainPool.getString("SchemeNo"));
		if("415".equals(SchemeNo) || "420".equals(SchemeNo))
		{
			//腾讯系统中客户账号
			String sAcct = DataConvert.toString(this.MainPool.getString("TENCENTACCOUNT"));
			//腾讯系统中唯一流水信息
			String sAcctSerialNo = DataConvert.toString(this.MainPool.getString("TENCENTSERIALNO"));
			//客户账号和腾讯唯一流水均为必输项目
			if("".equals(sAcct) || "".equals(sAcctSerialNo))
			{
				add(hm, checkItem);
			}
		}
	}
	
	/**
	 * 校验分析信息--实际执行利率
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkExecuteRate(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		 if (this.MainPool == null)
		 {
			return;
	     }
		 //利率
		 double RateRatio = 0.0;
		 String sSerialNo = DataConvert.toString(this.MainPool.getString("SERIALNO"));
		 // A rate that converts to 0.0 fails, so a stored zero is treated like a missing row.
		 RateRatio = DataConvert.toDouble(Sqlca.getString("select rateratio from analyst_info where objectno='"+sSerialNo.replace("'", "''")+"'"));
		 if(RateRatio == 0.0)
		 {
			 add(hm, checkItem);
		 }
	}
	
	
	public void checkAnanlysBusinessSum(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		 if (this.MainPool == null)
		 {
			return;
	     }
		//核实金额
		 double BusinessSum = 0.0;
		 //申请编号
		 String sSerialNo = DataConvert.toString(this.MainPool.getString("SERIALNO"));
		 //方案编号
		 String SchemeNo = Sqlca.getString("select ba.schemeno from business_apply ba where ba.serialno='"+sSerialNo.replace("'", "''")+"'");
		 if("415".equals(SchemeNo) || "450".equals(SchemeNo))
		 {
			 BusinessSum = DataConvert.toDouble(Sqlca.getString("select checkbusinesssum from analyst_info where objectno='"+sSerialNo.replace("'", "''")+"'"));
			 if(BusinessSum == 0.0)
			 {
				 add(hm, checkItem);
			 }
		 }
	}
	
	/**
	 * 平安守护方选择校验
	 * @throws Exception 
	 */
	public void checkPingAnGuardSelected(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception 
	{
		if (this.MainPool == null) {
			return;
		}
		String PingAnGuard = this.MainPool.getString("PingAnGuard");
		String OperateOrgID = this.MainPool.getString("OperateOrgId");
		// SDB产品录入了000以外的平安守护时不允许提交
		if("SDB".equals(this.MainPool.getString("BankFlag"))) 
		{
			if (PingAnGuard != null && !"000".equals(PingAnGuard) && !"".equals(PingAnGuard)) 
			{
				checkItem.setAttribute("ITEMNAME","原深发网点销售的产品不支持平安守护，请不要录入平安守护信息！");
				add(hm, checkItem);
				// Returning here keeps this message; otherwise a later failure could add the item
				// a second time.
				return;
			}
		}
		// The guard list is looked up in order: the operating org itself, then six-character
		// level-3 orgs whose ORG_BELONG row has this org as BELONGORGID, then org '1'. The first
		// non-empty result wins.
		String bdPingAnGuard = Sqlca.getString("SELECT BD.PINGANGUARD FROM BUSINESS_DEFINE BD "
				+"WHERE BD.TYPENO='"+String.valueOf(this.MainPool.getString("BusinessType")).replace("'", "''")+"' AND BD.ORGID = '"+String.valueOf(OperateOrgID).replace("'", "''")+"' ");
		if(bdPingAnGuard==null || "".equals(bdPingAnGuard))
		{
			bdPingAnGuard = Sqlca.getString("SELECT BD.PINGANGUARD FROM BUSINESS_DEFINE BD "
				+ "WHERE BD.TYPENO='"+String.valueOf(this.MainPool.getString("BusinessType")).replace("'", "''")+"' AND BD.ORGID IN "
				+ "(SELECT OB.ORGID FROM ORG_BELONG OB,ORG_INFO OI WHERE OB.ORGID=OI.ORGID "
				+ "AND OB.BELONGORGID='"+String.valueOf(OperateOrgID).replace("'", "''")+"' AND LENGTH(OB.ORGID)=6 AND OI.ORGLEVEL='3') ");
		}
		if(bdPingAnGuard==null || "".equals(bdPingAnGuard))
		{
			bdPingAnGuard = Sqlca.getString("SELECT BD.PINGANGUARD FROM BUSINESS_DEFINE BD "
					+ "WHERE BD.TYPENO='"+String.valueOf(this.MainPool.getString("BusinessType")).replace("'", "''")+"' AND BD.ORGID = '1' ");
		}
		
		if(bdPingAnGuard!=null && !"".equals(bdPingAnGuard))
		{
			if(PingAnGuard!=null && !"".equals(PingAnGuard))
			{
				// The product list is matched with @ on both sides of the code, so "@101@000@"
				// accepts 101 or an empty choice, but a list without the delimiters never matches.
				if(!(bdPingAnGuard.indexOf("@"+PingAnGuard+"@")>-1))
				{
					//产品定义中不含所选平安守护方
					add(hm, checkItem);
				}
			}else
			{
				//如果为空的话，需要判断该产品是否不支持平安守护（即是否含有@000@信息）
				if(!(bdPingAnGuard.indexOf("@000@")>-1))
				{
					add(hm, checkItem);
				}
			}			
		}else
		{
			//未在产品字典表中定义平安守护方不允许提交
			checkItem.setAttribute("ITEMNAME","产品未定义平安守护");
			add(hm, checkItem);
		}
		
		
	}
	
	/**
	 * 是否进行同盾反欺诈校验
	 */
	public void checkIsAutoCheatCheck(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		//同盾反欺诈校验标识
		String sIsCheatCheck=this.MainPool.getString("IsCheatCheck");
		// A flag of 1 or 0 skips the check. Any other value, including null, requires at least one
		// checktype-1 antifraud task on the application.
		if(!"1".equals(sIsCheatCheck) && !"0".equals(sIsCheatCheck))
		{
			String sSql="SELECT COUNT(*) FROM ANTIFRAUD_TASK AK WHERE AK.OBJECTNO='"
				+String.valueOf(this.MainPool.getString("SERIALNO")).replace("'", "''")+"' AND AK.OBJECTTYPE='CBCreditApply' AND AK.CHECKTYPE='1'";
			if("0".equals(Sqlca.getString(sSql)))
			{
				//没有同盾反欺诈任务时校验不通过
				add(hm, checkItem);
			}
		}
	}
	
	
	/**
	 * 校验关联公积金申请是否存在
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkRelativeCreditExist(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		
		String relGJJerialNo=DataConvert.toString(this.MainPool.getString("RelativeGJJNo"));
		if("".equals(relGJJerialNo)) {
			// With no related barcode there is nothing to verify, so the check passes.
			return;
		}
		
		String relParientserialNo=DataConvert.toString(
				Sqlca.getString("select SerialNo from Business_apply where Bar_Code_No = '"+relGJJerialNo.replace("'", "''")+"'"));
		// A related barcode with no application fails, and so does a linked application whose flow
		// phase is 2000 or has no flow row.
		if ("".equals(relParientserialNo)) {//如果为空，校验不通过，提示关联条码没有做公积金申请
			add(hm, checkItem);
		}
		else {//判断是否通过，未通过校验不通过；如果已通过，不需要做处理
			String relParientFlow =DataConvert.toString(
					Sqlca.getString("select PhaseNo from Flow_object where objectno = '"+relParientserialNo.replace("'", "''")+"'"));
			if("2000".equals(relParientFlow)||"".equals(relParientFlow)) {//流程阶段为2000或无流程时校验不通过
				add(hm, checkItem);
			}
		}
	}
}
