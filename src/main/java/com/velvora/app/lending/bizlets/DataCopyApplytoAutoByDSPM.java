/*
 * Turns an approved credit application into its downstream records. It reads the BUSINESS_APPLY
 * row and its analysis row, then builds a table of placeholder values: new serial numbers, the
 * deduct and first repayment dates, rates and an image ID. Through column mappings kept in
 * data_copy, it copies the application into business_contract, two acct_fee_info rows and
 * business_putout. Before copying, it stamps the application with its operator and channel contact
 * and closes open flow tasks. After a commit, it fills blank address fields of the customer's
 * ind_info row from each other and commits again.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.text.NumberFormat;
import java.util.Date;

/**
 * Runs as a bizlet: run reads the ObjectNo and UserID attributes and returns an empty string once
 * every statement has executed.
 */
public class DataCopyApplytoAutoByDSPM extends Bizlet{

	/**
	 * @throws Exception 
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = (String) this.getAttribute("ObjectNo");//得到申请流水号
		String sUserID = (String) this.getAttribute("UserID");//登录用户
		// Quotes are doubled so the application number can sit inside the SQL strings below; this
		// escaped form is also what the #ApplySerialNo# placeholder receives.
		String sObjectNoLiteral = toSqlLiteral(sObjectNo);
		
		// The application row loaded here supplies the business type, line ID, debit channels, org
		// ID and customer ID used further down.
		ScriptObject jbo_Apply = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"+sObjectNoLiteral+"'", true);
		
		String sBusinessType = DataConvert.toString((String) jbo_Apply.getAttribute("BUSINESSTYPE"));
		String sCountBase = "";
		//创建新合同的流水号
		String sBCSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT", "SERIALNO", Sqlca);
		// The current deduct date from PLOAN_SETUP drives both the first repayment date and the
		// date part of the image ID, where its slashes are removed.
		String sDeductDate = DataConvert.toString(Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP"));//得到系统扣款日
		//创建新出账流水号
		String sBPSerialNo = DBFunction.getSerialNo("BUSINESS_PUTOUT", "SERIALNO", Sqlca);
		//大数服务费费用流水号
		String sFEESerialNo = DBFunction.getSerialNo("acct_fee_info", "SERIALNO", Sqlca);
		//风险金费用流水号
		String sBailFeeSerialNo = DBFunction.getSerialNo("acct_fee_info", "SERIALNO", Sqlca);
		
		String sLineID = DataConvert.toString((String) jbo_Apply.getAttribute("LINEID"));
		String sChannels = DataConvert.toString((String) jbo_Apply.getAttribute("AUTHORIZEDDEBITCHANNELS"));
		String sIsthirdDeduct = "";
		// Any non-empty authorised debit channel marks third-party deduction with "1"; otherwise
		// #IsthirdDeduct# is substituted as an empty string.
		if(!"".equals(sChannels)){
			//有授权扣款渠道则为第三方代扣
			sIsthirdDeduct = "1";
		}
		
		// Rate unit "M" with a count of 1 asks DateTools for the first repayment date one unit
		// after the deduct date.
		String sRateUnit = "M";
		//第一个还款日期
		String sMaturity = DateTools.getMaturityDatebyLF(sDeductDate, sRateUnit, 1);
		//还款日（第一个还款日期中的日）
		String sRepayDate = "";
		
		//获取影像ID
		String sImageSeq= DataConvert.toString(this.getImageSeq(Sqlca, sDeductDate, sLineID));//得到影像ID
		
		String sParamsCountBase="";//终审合同金额参数
		//模型数据财务分析表
		String sAnalystCount = "";
		ScriptObject jbo_Analyst = null;
		// HIGHANALYST_INFO is used when it holds any row for this object, counted here without the
		// ObjectType filter; otherwise ANALYST_INFO is read. Either way only the CBCreditApply row
		// is loaded.
		sAnalystCount =  DataConvert.toString(Sqlca.getString("select count(*) from HIGHANALYST_INFO  where  OBJECTNO='"+sObjectNoLiteral+"'"));
		if(sAnalystCount==null){
			sAnalystCount="";
		}
		if(!"0".equals(sAnalystCount)){
			jbo_Analyst = InitMemoryUnit.creditASValuePool(Sqlca, "select * from HIGHANALYST_INFO where ObjectNO = '"+sObjectNoLiteral+"' and ObjectType = 'CBCreditApply'", true);
		}else{
			jbo_Analyst = InitMemoryUnit.creditASValuePool(Sqlca, "select * from ANALYST_INFO where ObjectNO = '"+sObjectNoLiteral+"' and ObjectType = 'CBCreditApply'", true);
		}
		
		// The base amount is ORIGINALPAYMENT for these four business types and
		// PERSONALINCOMEMONTHLY for 1010010; any other type leaves #CountBase# empty.
		if("1010090".equals(sBusinessType)||"1010100".equals(sBusinessType)|| "1010110".equals(sBusinessType)||"1010080".equals(sBusinessType)){
			//消贷终审合同金额
			sParamsCountBase= DataConvert.toString((String) jbo_Analyst.getAttribute("ORIGINALPAYMENT"));
		}else if ("1010010".equals(sBusinessType)){
			//信贷终审合同金额
			sParamsCountBase= DataConvert.toString((String) jbo_Analyst.getAttribute("PERSONALINCOMEMONTHLY"));
		}
		sCountBase = sParamsCountBase;
		
		// Only a ten-character date yields a repayment day: for a yyyy/MM/dd value, characters 8
		// to 10 are the two-digit day. Any other length leaves #RepayDate# empty.
		if (sMaturity != null && sMaturity.length() == 10)
			sRepayDate = sMaturity.substring(8, 10);

		String sWhereClause = " where SerialNo = '"+sObjectNoLiteral+"' ";
		
		// Runs before the copies so the new OriginalPipeDoorID and CusName are already on the
		// application row when the inserts read from Business_Apply.
		this.UpdateOriginalPipeDoorIDAndCusName(sObjectNo, Sqlca);
		
		// Each pair is a placeholder and its value; pretreatConstant replaces the placeholders in
		// every generated insert, so all copies share the same contract, putout and fee serial
		// numbers.
		String[][] sParam =  {	{"#BCSerialNo#", sBCSerialNo},		//合同流水号
								{"#BPSerialNo#", sBPSerialNo}, 		//出账流水号
								{"#BaseRate#", DataConvert.toString((String) jbo_Analyst.getAttribute("REFERENCERATE"))},	//基准利率
								{"#ExecuteRate#", DataConvert.toString((String) jbo_Analyst.getAttribute("EXECUTIONRATE"))}, //执行利率
								{"#DeductDate#", sDeductDate},			//我司扣款日
								{"#BailSum#", DataConvert.toString((String) jbo_Analyst.getAttribute("BAILRATE"))}, //保证金
								{"#UserID#", sUserID},					//登录用户
								{"#BusinessSum#", DataConvert.toString((String) jbo_Analyst.getAttribute("CREDITFINALSUM"))},
								{"#FEESerialNo#", sFEESerialNo},
								{"#BailFeeSerialNo#", sBailFeeSerialNo},
								{"#FEERate#", DataConvert.toString((String) jbo_Analyst.getAttribute("SERVEFEE"))},		//大数服务费
								{"#MediateRate#", DataConvert.toString((String) jbo_Analyst.getAttribute("MEDIATERATE"))},	//风险金
								{"#OrgID#", DataConvert.toString((String) jbo_Apply.getAttribute("OPERATEORGID"))},
								{"#NextDate#", sMaturity},				//第一个还款日期
								{"#RepayDate#", sRepayDate},			//还款日期
								{"#IMAGE_SEQ#", sImageSeq},				//影像ID
								{"#IsthirdDeduct#", sIsthirdDeduct},		//第三方代扣
								{"#SourceBusinessType#", DataConvert.toString((String) jbo_Analyst.getAttribute("BUSINESSTYPE"))}, 
								{"#ApplySerialNo#", sObjectNoLiteral},//申请流水号
								{"#CountBase#", sCountBase}	//终审合同金额计算
		};
		//把原来FLOW_TASK表中关闭
		String sSql = "update Flow_Task set EndTime = '"+ DateTools.getDateTime(new Date(),"yyyy/MM/dd HH:mm:ss")+"' "+
						"where ObjectType = 'CBCreditApply' and ObjectNo = '"+sObjectNoLiteral+"' and EndTime is null";
		System.out.println("执行关闭原来FLOW_TASK："+sSql);
		// Only tasks still open, with a null EndTime, are closed, each stamped with the current
		// time.
		Sqlca.executeSQL(sSql);
		
		// Each data_copy row in use gives a target column (DataTo) and a source expression
		// (DataFrom). formatInsert turns them into an insert selecting from Business_Apply under
		// the where clause.
		String[][] matrix = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'");
		sSql = CopyUnit.formatInsert(matrix, "Business_Apply", "business_contract", sWhereClause);
		System.out.println("执行合同："+CopyUnit.pretreatConstant(sSql, sParam));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sParam));
		
		//执行大数服务费费用
		matrix = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_FEE' and IsInUse = '1'");
		// The service fee and the risk fund fee go into the same acct_fee_info table under
		// different mappings; their separately generated serial numbers keep the rows apart.
		sSql = CopyUnit.formatInsert(matrix, "Business_Apply", "acct_fee_info", sWhereClause);
		System.out.println("执行大数服务费率拷贝："+CopyUnit.pretreatConstant(sSql, sParam));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sParam));
		
		//执行风险金费用
		matrix = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BailFEE' and IsInUse = '1'");
		sSql = CopyUnit.formatInsert(matrix, "Business_Apply", "acct_fee_info", sWhereClause);
		System.out.println("执行风险金费用拷贝："+CopyUnit.pretreatConstant(sSql, sParam));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sParam));
		
		//执行生成出账信息
		String sCopyPutOut = "select DataTo,DataFrom from data_copy where ObjectType = 'BA_LFBP' and IsInUse = '1'";
		// The putout mapping defaults to BA_LFBP; these three line IDs switch to their own
		// mapping, and since the IDs differ at most one override applies.
		if("RL20141128000002".equals(sLineID))//锦绣贷
			sCopyPutOut = "select DataTo,DataFrom from data_copy where ObjectType = 'BA_BP' and IsInUse = '1'";
		if("RL20151110000001".equals(sLineID))//金帆贷
			sCopyPutOut = "select DataTo,DataFrom from data_copy where ObjectType = 'BA_JJBP' and IsInUse = '1'";
		if("RL20151210000001".equals(sLineID))//爱信贷
			sCopyPutOut = "select DataTo,DataFrom from data_copy where ObjectType = 'BA_AXBP' and IsInUse = '1'";
		matrix = Sqlca.getStringMatrix(sCopyPutOut);
		sSql = CopyUnit.formatInsert(matrix, "Business_Apply", "business_putout", sWhereClause);
		
		System.out.println("执行生成出账信息："+CopyUnit.pretreatConstant(sSql, sParam));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sParam));
		
		// 联系地址自动插入相同值start
		Sqlca.conn.commit();
		// The commit above makes the contract, fee and putout rows durable before these updates.
		// The six updates run in an order that lets one known field fill the others: with only
		// nativeplace set, registaddress takes it, then address takes registaddress. After all
		// six, any non-null field leaves none of the three null.
		sSql = "update ind_info set registaddress = address where address is not null and registaddress is null and customerid = '"+DataConvert.toString((String) jbo_Apply.getAttribute("CUSTOMERID"))+"'";
		Sqlca.executeSQL(sSql);
		sSql = "update ind_info set registaddress = nativeplace where nativeplace is not null and registaddress is null and customerid = '"+DataConvert.toString((String) jbo_Apply.getAttribute("CUSTOMERID"))+"'";
		Sqlca.executeSQL(sSql);
		sSql = "update ind_info set address = registaddress where registaddress is not null and address is null and customerid = '"+DataConvert.toString((String) jbo_Apply.getAttribute("CUSTOMERID"))+"'";
		Sqlca.executeSQL(sSql);
		sSql = "update ind_info set address = nativeplace where nativeplace is not null and address is null and customerid = '"+DataConvert.toString((String) jbo_Apply.getAttribute("CUSTOMERID"))+"'";
		Sqlca.executeSQL(sSql);
		sSql = "update ind_info set nativeplace = registaddress where registaddress is not null and nativeplace is null and customerid = '"+DataConvert.toString((String) jbo_Apply.getAttribute("CUSTOMERID"))+"'";
		Sqlca.executeSQL(sSql);
		sSql = "update ind_info set nativeplace = address where address is not null and nativeplace is null and customerid = '"+DataConvert.toString((String) jbo_Apply.getAttribute("CUSTOMERID"))+"'";
		Sqlca.executeSQL(sSql);
		// A second commit makes the address fills durable.
		Sqlca.conn.commit();
		// 联系地址自动插入相同值end
		
		return "";
	}
	
	/** 
	 * 生成影像ID
	 * @throws Exception */
	public String getImageSeq(Transaction Sqlca, String sDeductDate, String sLineID)throws Exception{
		
		String sImageSeq = "";
		// With no related line ID in CL_INFO_P, the putout gets an empty image ID.
		String sRelativeLineID = DataConvert.toString(Sqlca.getString("select RelativeLineID from CL_INFO_P where lineID = '"+sLineID+"'"));
		if("".equals(sRelativeLineID)){
			return "";
		}
		// At least four integer digits pad the counter, so 7 becomes "0007".
		NumberFormat fmt = NumberFormat.getInstance();
		fmt.setMinimumFractionDigits(0);
		fmt.setMinimumIntegerDigits(4);
		
		// Reads the largest image_Seq sharing the prefix "IMG", the related line ID and the
		// slash-free deduct date. When none exists, the counter starts at 0001.
		String sImageSerialNo = Sqlca.getString("select max(image_Seq) from business_putout where image_Seq like "+
		 "'IMG"+ sRelativeLineID + sDeductDate.replaceAll("/", "") +"%'");
		if(sImageSerialNo == null){
			sImageSeq = "IMG" + sRelativeLineID + sDeductDate.replaceAll("/", "") + "0001";
		}else{
			// The counter is parsed from character 21 to the end, so the prefix is taken to be 21
			// characters long; a stored counter 0041 gives 42, formatted "0042".
			Integer ImageSeq = Integer.parseInt(sImageSerialNo.substring(21, sImageSerialNo.length()));
			sImageSeq = fmt.format(ImageSeq+1);
			sImageSeq="IMG" + sRelativeLineID + sDeductDate.replaceAll("/", "") + sImageSeq;
			// NumberFormat groups digits, so 10000 can print as "10,000"; commas are stripped to
			// keep the ID numeric.
			if (-1 != sImageSeq.indexOf(','))
			{
				sImageSeq = sImageSeq.replaceAll(",", "");
			}
		}
		return sImageSeq;
	}
	
	/** 
	 * 根据流水号获取继承的来源渠道、来源渠道名称并且更新到申请主表中
	 * @throws Exception */
	public void UpdateOriginalPipeDoorIDAndCusName(String sObjectNo, Transaction Sqlca)throws Exception{
		
		String sDailyLoan = "";//原管道ID
		String sDailyLoan1 = "";//三方渠道名称
		String sDailyLoan2 = "";//渠道编号
		// Looks up the operator who entered the application; an empty string stands in when
		// nothing comes back.
		String sSerialNo = DataConvert.toString(Sqlca.getString("select OPERATEUSERID from  business_apply   where   serialno='"+toSqlLiteral(sObjectNo)+"'"));//根据申请流水号得到录入人
		if(sSerialNo==null){
			sSerialNo="";
		}
		
		// Finds the channel's first contact through the SALE_MANAGER row whose serialno equals the
		// operator ID, using that row's BelongOrg as the channel code.
		String sBelongOrg = DataConvert.toString(Sqlca.getString("select   FIRSTCONTACT  from sale_channel   where ChannelCode  in (select BelongOrg from  SALE_MANAGER  where  serialno='"+toSqlLiteral(sSerialNo)+"')"));//根据录入人的归属机构查询渠道联系人
		if(sBelongOrg==null){
			sBelongOrg="";
		}
		// The operator ID becomes OriginalPipeDoorID and the channel contact becomes CusName; when
		// the contact lookup returns nothing, CusName is stored empty.
		Sqlca.executeSQL("update  business_apply    set OriginalPipeDoorID='"+toSqlLiteral(sSerialNo)+"',CusName='"+toSqlLiteral(sBelongOrg)+"'    where   serialno='"+toSqlLiteral(sObjectNo)+"'");
		
	}
	
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, as a'b becomes
	 * a''b; null passes through as null.
	 */
	private static String toSqlLiteral(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
