/*
 * Prepares and records a customer score for a credit application. run loads the applicant and the
 * application, and fetches a credit report through CCFTools when ccf_ccfreport holds none for that
 * name and ID. Only when the PFKFlag code is "1" does it run CalculateCustomerScore and store the
 * parsed result through CalculateRateQueryRecord, both in the same transaction. It returns
 * "Success@score@float", with score and float left empty when the flag is off. ownerCheck,
 * CheckHouseLoan and CheckHouseLoan1 are standalone yes/no checks on guarantor ownership and on
 * open loans of business type 1140100; run does not call them.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.CCFTools;

public class AccountCalCustomerScore extends Bizlet {

	// 转义单引号，避免值中的引号破坏SQL语句
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	public Object run(Transaction Sqlca) throws Exception{
		
		String sObjectNo = (String) this.getAttribute("ObjectNo");	//申请流水号
		String sInputUser = (String) this.getAttribute("InputUserID");	//登记人
		
		//如果没有获取成功，默认为空值;
		if(sObjectNo == null) sObjectNo = "";
		if(sInputUser == null) sInputUser = "";
		System.out.println("-------------------------------测试输入的数据-----------------------------------------");
		System.out.println("申请流水号 = "+sObjectNo);
		System.out.println("登记人 = "+sInputUser);
		System.out.println("");
		
		System.out.println("-------------------------------风险参数表取值-----------------------------------------");
		System.out.println("");
		System.out.println("");
		
		
		//-------------------------变量定义---------------------------------------//
		String sBUSINESSTYPE = "";
		String sSCHEMENO = "";
		String sNEWCUSTOMERTYPE = "";
		
		String sIDNO = "";
		String sIDType = "";
		String sFULLNAME = "";
	
		String sEmployeeType = "";
		String sOrgId = "";
		String channelcode = "";
		String sSaleManager = "";
		String QueryNO="";
		String sBarcodeNo ="";
		
		// Joins the applicant's personal record to the application by customer ID. A scalar
		// subquery reads the operating organisation's relative org ID as orgid.
		ASResultSet rs= Sqlca.getASResultSet(" select ii.fullname,ii.newcustomertype,ii.EmployeeType,ii.certid,ii.certtype "
								+ ",ii.customerid,ba.customername,ba.customercolumntype,"
								+ "ba.saleteamid,ba.operateuserid,ba.iscustomerflag,ba.schemeno,ba.businesstype,"
								+"ba.bar_code_no,ba.schemeno,ba.NrelativeContractNo,"
								+"(select oi.relativeorgid from org_info oi where oi.orgid = ba.operateorgid) as orgid from ind_info ii ,business_apply ba "
								+ "where ba.serialno='"+escapeSql(sObjectNo)+"' and ii.customerid=ba.customerid");
		// When no application matches, every field stays empty and the queries below run with
		// empty strings.
		if (rs.next()) {
			// 获取基础信息
			sBUSINESSTYPE = DataConvert.toString(rs.getString("customercolumntype"));
			sSCHEMENO = DataConvert.toString(rs.getString("schemeno"));
			
			 sIDNO =DataConvert.toString(rs.getString("certid"));
			 sIDType=DataConvert.toString(rs.getString("certtype"));
			 sFULLNAME = DataConvert.toString(rs.getString("fullname"));
			sNEWCUSTOMERTYPE = DataConvert.toString(rs.getString("newcustomertype"));
			 sEmployeeType =DataConvert.toString(rs.getString("EmployeeType"));
		 	 sOrgId = DataConvert.toString(rs.getString("orgid"));
		 	channelcode = DataConvert.toString(rs.getString("saleteamid"));
		 	sSaleManager= DataConvert.toString(rs.getString("operateuserid"));
		 	sBarcodeNo = DataConvert.toString(rs.getString("bar_code_no"));
		}
		rs.getStatement().close();
		
		// The channel's owning org and the manager's work ID are passed to the report query as
		// requester details. The work ID is upper-cased, or replaced by the manager's serial
		// number when it is null or empty.
		String value1=Sqlca.getString("select sc.belongorg from sale_channel sc where sc.channelcode='"+escapeSql(channelcode)+"'");
		String value2=Sqlca.getString("select case when (sm.workid is null or sm.workid = '') then sm.serialno" +
				" else upper(sm.workid) end from sale_manager sm" +
				" where serialno='"+escapeSql(sSaleManager)+"'");// 经办人工号
		 String value4="";
		 String value6=sSaleManager;//经办人编号
 		 // Takes the highest numeric refid among stored reports with exactly this name, ID type
 		 // and ID number; only whether it is empty matters below.
 		 String QUERYDATE=Sqlca.getString("select max(to_number(refid)) as refid from ccf_ccfreport t where  queryedname='"+escapeSql(sFULLNAME)+"' and queryedidtype = '"+escapeSql(sIDType)+"' and queryedidno ='"+escapeSql(sIDNO)+"'");
		 if("".equals(DataConvert.toString(QUERYDATE))){//本地没有征信报告时，查询人行征信
		 	 // A result of "F" aborts the whole bizlet with an exception; any other result lets
		 	 // scoring continue.
		 	 QueryNO = new  CCFTools(Sqlca).getCCFInfo(Sqlca,sIDType, sIDNO, sFULLNAME, value1,value2,value4, value6,false,sBarcodeNo);
	 		if("F".equals(QueryNO))
	 		throw new Exception("查询人行征信报告失败，请重试！");
	 	 	}
		
		//新增风险参数条件
		 String sPKFscore_return = "";//PFK分数
		 String sPKFfloat_return = "";//PFK浮动
		 String sTempResult = "";
		 //----------------PFK开关打开时计算PFK并记录结果------------------------------//
		  if("1".equals(Sqlca.getString("select itemno from code_library where codeno='PFKFlag'"))){
			  
			    CalculateCustomerScore calculateCusScore = new CalculateCustomerScore();
				calculateCusScore.setAttribute("sFULLNAME", sFULLNAME);//客户姓名
				calculateCusScore.setAttribute("sCERTTYPE", sIDType);//客户证件类型
				calculateCusScore.setAttribute("sCERTID", sIDNO);//客户证件号码
				calculateCusScore.setAttribute("sNEWCUSTOMERTYPE", sNEWCUSTOMERTYPE);//新老客户类型
				calculateCusScore.setAttribute("sSCHEMENO", sSCHEMENO);//方案编号
				calculateCusScore.setAttribute("sCUSTOMERCOLUMNTYPE", sBUSINESSTYPE);//客户栏目类型
				calculateCusScore.setAttribute("sChild", "");//是否是子标识
				calculateCusScore.setAttribute("sEmployeeType", sEmployeeType);//员工类型
				calculateCusScore.setAttribute("sOrgId", sOrgId);//组织代码

				sTempResult = (String) calculateCusScore.run(Sqlca);
				
		
				// The scorer's result is split on '@' into level, rate, float and score, with any
				// '#' removed from each. For example "#A#@#0.8#@#1.1#@#650#" gives level A, rate
				// 0.8, float 1.1 and score 650. split drops trailing empty fields, so fewer than
				// four remaining fields throws ArrayIndexOutOfBoundsException.
				String[] arrTempResult = sTempResult.split("@");
				
				 String  sPKFlevel_return = DataConvert.toString(arrTempResult[0].replace("#", ""));//PFK等级
				 String  sPKFrate_return = DataConvert.toString(arrTempResult[1].replace("#", ""));//PFK比例
				 // The float is the third field without '#', and is empty when nothing else is
				 // there; the score on the next line is built the same way from the fourth field.
				 sPKFfloat_return = "".equals(DataConvert.toString(arrTempResult[2].replace("#", ""))) ? "":DataConvert.toString(arrTempResult[2].replace("#", ""));//PFK浮动
				 sPKFscore_return = "".equals(DataConvert.toString(arrTempResult[3].replace("#", ""))) ? "":DataConvert.toString(arrTempResult[3].replace("#", ""));//PFK分数

				//记录PFK计算结果
				CalculateRateQueryRecord calculateRateQueryRecord = new CalculateRateQueryRecord();
				calculateRateQueryRecord.setAttribute("objectno", sObjectNo);//申请流水号
				calculateRateQueryRecord.setAttribute("certid", sIDNO);//证件号
				calculateRateQueryRecord.setAttribute("pfklevel", sPKFlevel_return);//PFK等级
				calculateRateQueryRecord.setAttribute("pfkscore", sPKFscore_return);//PFK分数
				calculateRateQueryRecord.setAttribute("pfkrate", sPKFrate_return);//PFK比例
				calculateRateQueryRecord.setAttribute("pfkfloat", sPKFfloat_return);//PFK浮动
				
				calculateRateQueryRecord.run(Sqlca);
		 }
		
		return "Success"+"@"+sPKFscore_return+"@"+sPKFfloat_return;
	 }
	
	
	
	/**
	 * 判断是授信的业主
	 * @param contractSerialNo
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public boolean ownerCheck(String contractSerialNo,Transaction Sqlca) throws Exception
	{
		String sCertType = "";
		String sCertId = "";
		String sOwnerName = "";
		//查询获得贷款合同的借款人信息
		ASResultSet rs = null;
		// Reads the contract borrower's ID type, ID number and name. With several rows the last
		// one wins; with none, all three stay empty.
		rs = Sqlca.getResultSet("select ii.certtype,ii.certid,ii.fullname from ind_info ii,business_contract bc where bc.customerid=ii.customerid "+
                " and bc.serialno='"+escapeSql(contractSerialNo)+"'");
		while (rs.next()){
			sCertType = rs.getString("certtype");
			sCertId =  rs.getString("certid");
			sOwnerName = rs.getString("fullname");
		}
		rs.close();
		// Counts guarantor-owner rows tied to the contract under object type CBContractApply whose
		// ID type, ID number and name all match the borrower. Any count above zero returns true.
		int isOwner = Integer.parseInt(Sqlca.getString("select count(*) as icount from  guaranty_relative gr, guaranty_owner gw "+
                " where  gr.objecttype = 'CBContractApply' and gr.objectno = '"+escapeSql(contractSerialNo)+"'"+
                "and gw.certtype = '"+escapeSql(sCertType)+"'and gw.certid = '"+escapeSql(sCertId)+"'and gw.ownername = '"+escapeSql(sOwnerName)+"'"+
                "and gw.guarantyid = gr.guarantyid ")); 
		//如果为业主返回true
		if(isOwner <= 0)
			return false;
		return true;
	}
	/*
	 * 审核，出账，合同，发起时判断在途房贷
	 */
	public boolean CheckHouseLoan(String customerId,String serialNo,Transaction Sqlca)throws Exception{
		// Returns false when the customer holds any contract of business type 1140100 that has a
		// related contract number and no finish date; otherwise returns true.
		int iCount = DataConvert.toInt(Sqlca.getString("select Count(*) as iCount from business_contract bc where bc.customerid='"+escapeSql(customerId)+"' and bc.nrelativecontractno is not null and bc.finishdate is null and bc.businesstype='1140100'"));
		if(iCount>0){
			return false;
	
		}
		return true;
	}
	/*
	 * 申请，合同时判断在途房贷
	 */
	public boolean CheckHouseLoan1(String serialNo,String customerId,Transaction Sqlca)throws Exception{
		// Counts the customer's other CBCreditApply applications of business type 1140100 that
		// have a related contract number and a flow phase other than 1000 or 2000. Any match
		// returns false. The arguments take serial number first, the reverse of CheckHouseLoan.
		int iCount = DataConvert.toInt(Sqlca.getString("select count(*) from flow_object fo, business_apply ba where fo.objecttype = 'CBCreditApply' and fo.objectno = ba.serialno and ba.nrelativecontractno is not null and fo.phaseno not in ('2000', '1000')"
				+ "and ba.customerid = '"+escapeSql(customerId)+"' and ba.serialno <> '"+escapeSql(serialNo)+"'and ba.businesstype = '1140100'"));
		if(iCount>0)
			return false;
		return true;
	}
}
