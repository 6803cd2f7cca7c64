/*
 * Turns an approved credit application into a new business contract by copying rows between tables
 * on one Transaction. It reads the application, works out the contract phase, refreshes linked
 * collateral values and inserts the contract under a fresh serial number. It then clones guaranty
 * contracts, their collateral links, the other application relations, co-borrower rows and
 * customer credit snapshots under that contract. Approved-opinion figures overwrite the contract
 * terms, branches on business type and put-out type set freeze flags, deposit dates and a
 * collateral freeze call, and follow-up bizlets run on the same Transaction before SMS and mail
 * notices go out. formatInsert and formatUpdate build the insert-select and update-select
 * statements behind most of the copies.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.account.write.execute.FreezeDeposit;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;

/**
 * Bizlet driven by two attributes: UserID and ApplySerialNo (the source business_apply serial
 * number). run always returns "1" unless an exception escapes before the notification block.
 */
public class DataCopyApplytoContrac extends Bizlet
{
    /**
     * Order matters: the contract row must be inserted before any step that keys on sCTRSerialNo,
     * such as the guaranty copies, the opinion update and the follow-up bizlets. Every statement
     * runs on the Transaction passed in.
     */
    public Object run(Transaction Sqlca) throws Exception
    {
        String sUserID = (String)this.getAttribute("UserID");
        // The business date comes from the single ploan_setup row. It becomes the contract
        // INPUTDATE and, for the 1160060 business type, the credit and put-out start dates.
        String sDeductDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
        if (sUserID == null) sUserID = "";
        if (sDeductDate == null) sDeductDate = "";
		String sInputTime = sDeductDate + " " + StringFunction.getNow();
		
		String sBAPSerialNo  = (String)this.getAttribute("ApplySerialNo");
        String sBAPObjectType = "CBCreditApply";// 申请阶段对象类型
        // The new contract serial number is taken before any write, so every later insert and
        // update can reference it.
        String sCTRSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SerialNo","",Sqlca);
        String sCTRObjectType = "CBContractApply";// 合同阶段对象类型
        if (sBAPSerialNo == null) sBAPSerialNo = "";
        // Quotes are doubled once here, so each later query can splice the apply serial number
        // straight into its SQL without escaping it again.
        sBAPSerialNo = escapeSql(sBAPSerialNo);
        if (sCTRSerialNo == null) sCTRSerialNo = "";
        String sBusinessType = "";
        String sMainReturnType = "",sBar_Code_No = "",sRelativeGJJNo = "";
        int nLoanTerm = 0;
        int nTotalTerm = 0;
        ASUser CurUser = null;
        CurUser = new ASUser(sUserID, Sqlca);
        //合同阶段与审批结果的默认值
        String phaseType = "010";
        String approveResult = "010";
        
        String putOutType="";
        String cycleFlag="";
        String isAccumulation="";
        //取得申请的业务信息
        ASResultSet rsTmp = Sqlca.getResultSet("select BusinessType,BusinessSubType,CycleFlag,PutOutType,LoanTerm,FundSerialNo,IsAccumulation from business_apply where serialno='"+sBAPSerialNo+"'");
        // When no application row matches, the business type, put-out type, cycle flag and
        // accumulation flag keep their empty defaults, so every type-specific branch below is
        // skipped.
        if(rsTmp.next())
        {
            sBusinessType = DataConvert.toString(rsTmp.getString("BusinessType"));
            String sBusinessSubType = DataConvert.toString(rsTmp.getString("BusinessSubType"));
            putOutType = DataConvert.toString(rsTmp.getString("PutOutType"));
            // nTotalTerm holds the application's loan term as an int.
            nTotalTerm = DataConvert.toInt(rsTmp.getString("LoanTerm"));
            cycleFlag = DataConvert.toString(rsTmp.getString("CycleFlag"));
            String sFundSerialNo = DataConvert.toString(rsTmp.getString("FundSerialNo"));
            isAccumulation=DataConvert.toString(rsTmp.getString("IsAccumulation"));
        }
        rsTmp.close();
        
        String bankFlag = Sqlca.getString("select BankFlag from Business_Apply where SerialNo = '"+sBAPSerialNo+"'");
        String operateOrgId = Sqlca.getString("SELECT BA.Operateorgid FROM BUSINESS_APPLY BA WHERE BA.SERIALNO='"+sBAPSerialNo+"'");
        // The seal config stores org and business-type lists wrapped in @ delimiters, so the
        // pattern matches only a whole entry: a list such as @A01@B02@ matches org B02 but not B0.
        // Any active matching row changes the phase to "020".
        rsTmp = Sqlca.getResultSet("SELECT SERIALNO as counter  FROM SEAL_ORG_CONFIG s1 WHERE s1.STATUS='1' and s1.ORGID like '%@"+escapeSql(operateOrgId)+"@%' and s1.BUSINESSTYPE like '%@"+escapeSql(sBusinessType)+"@%'");
        if(rsTmp.next())
        {
        		// Any matching row is enough; only the first fetched row is examined.
        		phaseType = "020";
        }
        rsTmp.close();
		/*转授权合同的合同阶段*/
		if("040".equals(putOutType))
			phaseType = "030";
        
	     // 更新当前押品评估价为确认价值
        String sSql =" update GUARANTY_INFO set ReevaluateValue = ConfirmValue where GuarantyID in ( select GuarantyID from GUARANTY_RELATIVE where ObjectType='CBCreditApply' and ObjectNO='"+sBAPSerialNo+"' )";
		// Collateral linked to the application takes its confirmed value as its reevaluated value
		// before the contract is built.
		Sqlca.executeSQL(sSql);
		
		/*--------------------------更新押品所属地域系数------------------------*/
		sSql =" update GUARANTY_INFO gi set markIndex =  ( select Attribute2 from code_library cl where codeno='AreaCode' and gi.guarantyarea = cl.itemno )  where gi.guarantytype='020010' and exists  ( select 1 from guaranty_relative gr where gr.ObjectType='CBCreditApply'  and gr.ObjectNO='"+sBAPSerialNo+"' and gr.guarantyid=gi.guarantyid ) ";
		// For guaranties of type 020010 linked to this application, markIndex is set to Attribute2
		// of the AreaCode code entry for the guaranty's area; when no code entry matches, the
		// subquery yields null.
		Sqlca.executeSQL(sSql);
			
		/****************************生成合同签约地'SIGNADDRESS'************************/
		String sSignAddress = "";
		// Sign address precedence: the application's own signedplace when it is non-empty,
		// otherwise the signCenterID of the sale channel named by the application's SaleTeamID.
		sSql =" select signedplace from Business_Apply where SerialNo = '"+sBAPSerialNo+"' ";
		String sSignedplace = Sqlca.getString(sSql);
		if(sSignedplace != null && !"".equals(sSignedplace)){
			sSignAddress = sSignedplace;
		}else{
			sSql =" select signCenterID from sale_channel where ChannelCode = (select SaleTeamID from Business_Apply where SerialNo = '"+sBAPSerialNo+"')";
			sSignAddress = Sqlca.getString(sSql);
		}
		
        // Insert-select from business_apply into business_contract. Most columns keep their name;
        // the constant or derived ones are the approval result, the phase, INPUTDATE, the new
        // SerialNo, RELATIVESERIALNO (the apply serial), MANAGEORGID, a MANAGEUSERID looked up in
        // SALE_MANAGER and SIGNADDRESS. If the apply row is missing, nothing is inserted, yet the
        // steps below still run against the unused serial number.
        sSql = formatInsert(new String[][] {
		                {"ADJUSTRATETYPE","ADJUSTRATETYPE"},
		                {"APPLYTYPE","APPLYTYPE"},
		                {"APPROVEDATE","APPROVEDATE"},
		                {"APPROVERESULT","'"+approveResult+"'"},
		                {"PHASETYPE","'"+phaseType+"'"},
		                {"BAR_CODE_NO","BAR_CODE_NO"},
		                {"BASERATE","BASERATE"},
		                {"BASERATETYPE","BASERATETYPE"},
		                {"BUSINESSRATE","BUSINESSRATE"},
		                {"BUSINESSSUBTYPE","BUSINESSSUBTYPE"},
		                {"BUSINESSSUM","BUSINESSSUM"},
		                {"BUSINESSTYPE","BUSINESSTYPE"},
		                {"BUYADDRESS","BUYADDRESS"},
		                {"CALCTERM","CALCTERM"},
		                {"CHANNEL","CHANNEL"},
		                {"CURRENCY","CURRENCY"},
		                {"CUSTOMERID","CUSTOMERID"},
		                {"CUSTOMERNAME","CUSTOMERNAME"},
		                {"CYCLEFLAG","CYCLEFLAG"},
		                {"FLAG2","FLAG2"},
		                {"GAINAMOUNT","GAINAMOUNT"},
		                {"GAINCYC","GAINCYC"},
		                {"GOLDFLAG","GOLDFLAG"},
		                {"FINACINGTYPE","FINACINGTYPE"},
		                {"GRACETERM","GRACETERM"},
		                {"GRACETERMFLAG","GRACETERMFLAG"},
		                {"GRACETERMPAY","GRACETERMPAY"},
		                {"GREENFLAG","GREENFLAG"},
		                {"HOLDBALANCE","HOLDBALANCE"},
		                {"INPUTDATE","'"+sDeductDate+"'"},
		                {"INPUTORGID","INPUTORGID"},
		                {"INPUTUSERID","INPUTUSERID"},
		                {"INTRODUCERID","INTRODUCERID"},
		                {"LOANTERM","LOANTERM"},
		                {"LOANTERMFLAG","LOANTERMFLAG"},
		                {"LTVVALUE","LTVVALUE"},
		                {"MAINRETURNTYPE","MAINRETURNTYPE"},
		                {"OCCURTYPE","OCCURTYPE"},
		                {"OPERATEDATE","OPERATEDATE"},
		                {"MANAGEORGID","OPERATEORGID"},
		                {"MANAGEUSERID","(select WorkID from SALE_MANAGER where SerialNo = OPERATEUSERID)"},
		                {"OPERATEORGID","OPERATEORGID"},
		                {"OPERATEUSERID","OPERATEUSERID"},
		                {"PURPOSE","PURPOSE"},
		                {"RATECODE","RATECODE"},
		                {"RATEFLOAT","RATEFLOAT"},
		                {"RATEFLOATTYPE","RATEFLOATTYPE"},
		                {"RATEMODE","RATEMODE"},
		                {"RELATIVEAGGREEMENT","RELATIVEAGGREEMENT"},
		                {"REMARK","REMARK"},
		                {"RETURNPERIOD","RETURNPERIOD"},
		                {"RETURNTYPE","RETURNTYPE"},
		                {"SALECHANNELID","SALECHANNELID"},
		                {"SCHEMENO","SCHEMENO"},
		                {"SEALTYPE","SEALTYPE"},
		                {"SerialNo","'"+sCTRSerialNo+"'"},
		                {"RELATIVESERIALNO","SERIALNO"},
		                {"SIGNADDRESS","'"+escapeSql(sSignAddress)+"'"},
		                {"TEMPSAVEFLAG","TEMPSAVEFLAG"},
		                {"UPDATEDATE","UPDATEDATE"},
		                {"VOUCHTYPE","VOUCHTYPE"},
		                {"HOUSEAREAGE","HOUSEAREAGE"},
		                {"HOUSEPRICE","HOUSEPRICE"},
		                {"HOUSECOUNT","HOUSECOUNT"},
		                {"CYCLERATIO","CYCLERATIO"},
		                {"SALETEAMID","SALETEAMID"},
		                {"FORMERSERIALNO","FORMERSERIALNO"},
		                {"TURNRATIO","TURNRATIO"},
		                {"ENTNAME","ENTNAME"},
		                {"APPLYINSURANCEFLAG","APPLYINSURANCEFLAG"},
		                {"SCHEMENOFLAG","SCHEMENOFLAG"},
		                {"OTHERPURPOSE","OTHERPURPOSE"},
		       
        		      	{"LOADRELABARCODE","LOADRELABARCODE"},
                    {"ABYSUM","ABYSUM"},
                    {"LOANRELACONTRACTNO","LOANRELACONTRACTNO"},
                    {"SENDCHITFLAG","SENDCHITFLAG"},
                    {"FUNDSERIALNO","FUNDSERIALNO"},
                    {"BETTERRATEFLAG","BETTERRATEFLAG"},
                    {"PRESIGNFLAG","PRESIGNFLAG"},
                    {"HASBOTHFLAG","HASBOTHFLAG"},
                    {"CTOGETHERBORROWER","CTOGETHERBORROWER"},
                    {"CSINGLNASSURE","CSINGLNASSURE"},
                    {"OAPPROVEFLAG","OAPPROVEFLAG"},
                    
                    {"SELLERINFORMATION","SELLERINFORMATION"},
                    {"OPERATEUSERMIND","OPERATEUSERMIND"},
                    {"GUARANTYHOUSE", "GUARANTYHOUSE"},
                    {"SAVETYPE", "SAVETYPE"},
                    {"BUYHOUSEPROPERTY", "BUYHOUSEPROPERTY"},
                    {"BUYHOUSETYPE", "BUYHOUSETYPE"},
                    {"PAYMENTMODE", "PAYMENTMODE"},
                    {"DUNLOANRESOURCE", "DUNLOANRESOURCE"},
                    {"DUNDEPOSITNO", "DUNDEPOSITNO"},
                    {"DUNLOANRATIO", "DUNLOANRATIO"},                    
                    {"FEEMETHOD", "FEEMETHOD"},
                    {"LOANTRUSTFEE", "LOANTRUSTFEE"},
                    {"ISNEWCUSTOMER", "ISNEWCUSTOMER"},
                    {"ISNEWCUSTOMERTIME", "ISNEWCUSTOMERTIME"},
                    {"TRADEBARCODE", "TRADEBARCODE"},
         		    
         		    {"EDUMFEE", "EDUMFEE"},
         		   {"BANKFLAG","BANKFLAG"},
		                {"PINGANGUARD","PINGANGUARD"},
		                {"NOTARIZATIONTYPE","NOTARIZATIONTYPE"},
		                {"OTHERRETURNMETHOD","OTHERRETURNMETHOD"},
		                {"BUSINESSKIND","BUSINESSKIND"},
		                {"PAYMENTCARDID","PAYMENTCARDID"},
		                {"CUSTOMERTYPE","CUSTOMERTYPE"},
		                {"RELATIVEGJJNO","RELATIVEGJJNO"},
		                //允许支用开始日期与允许支用结束日期
		                {"CREDITBEGINDATE","DRAWBEGINDATE"},
		                {"CREDITENDDATE","DRAWENDDATE"},
		                {"PUTOUTTYPE","PUTOUTTYPE"},
		                {"FIRSTPUTOUTSUM","FIRSTPUTOUTSUM"},
		                {"FIRSTPUTOUTLOTREM","FIRSTPUTOUTLOTREM"},
		                {"CREDITMINFLOAT","CREDITMINFLOAT"},
		                {"FLOATBALANCE","FLOATBALANCE"},
		                {"ISACCUMULATION","ISACCUMULATION"},
		                {"RESTRUCTURE","RESTRUCTURE"}
                      },
                "business_apply",
                "business_contract",
                "where serialno ='"+sBAPSerialNo+"'");
        // From this point the contract row exists, so later updates and bizlets can find it by
        // sCTRSerialNo.
        Sqlca.executeSQL(sSql);
		
		//读取GJJ贷款编号
		rsTmp = Sqlca.getASResultSet("select Bar_Code_No,RelativeGJJNo from Business_Apply where SerialNo = '"+sBAPSerialNo+"'");
		// Bar code and GJJ number are read into locals after the contract insert.
		if(rsTmp.next()){
			sBar_Code_No=DataConvert.toString(rsTmp.getString("Bar_Code_No"));
			sRelativeGJJNo=DataConvert.toString(rsTmp.getString("RelativeGJJNo"));
		}
		rsTmp.close();
		
        // 担保合同关联信息。只复制有效的担保详情（ContractStatus = '010'）
        ASResultSet rsTmpxp = Sqlca.getASResultSet(" select GC.* from GUARANTY_CONTRACT GC where exists (select AR.ObjectNo from APPLY_RELATIVE AR " 
                				 + " where AR.SerialNo = '"+sBAPSerialNo+"' and AR.ObjectType='GuarantyContract' and AR.ObjectNo = GC.SerialNo) "
                				 + " and GC.ContractStatus = '010' ");
        // The column count drives the positional copy below, so the insert relies on both the
        // select and the target table having the same column order.
        int iColCountxp = rsTmpxp.getColumnCount();
        while(rsTmpxp.next())
        {
        	// Each cloned guaranty contract gets its own new serial number, which replaces column
        	// 1; for this reason the copy loop starts at column 2.
        	String sGuarantyContractSerialNo = DBFunction.getSerialNo("GUARANTY_CONTRACT","SerialNo",Sqlca);
        	sSql = " insert into GUARANTY_CONTRACT values('"+sGuarantyContractSerialNo+"'";
        	// Each value is written positionally. A null numeric column becomes 0 and a null text
        	// column becomes an empty string, so the clone never holds SQL null in those columns.
        	// Columns whose JDBC type isNumeric rejects, such as INTEGER, are written as quoted
        	// text.
        	for(int i = 2;i <= iColCountxp;i++)
        	{
    			String sValue = rsTmpxp.getString(i);
    			if(isNumeric(rsTmpxp.getColumnType(i)) == true)
    			{
    				if(sValue == null)
    					sValue = "0";
    				sSql = sSql + "," + sValue;
    			}
        		else
    			{
    				if(sValue == null)
    					sValue = "";
    				sSql = sSql + ",'" + escapeSql(sValue)+"'";
    			}
        	}
        	sSql = sSql + ")";
        	Sqlca.executeSQL(sSql);
        	//关联关系
        	sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  values('"+sCTRSerialNo+"','GuarantyContract','"+sGuarantyContractSerialNo+"')";
        	Sqlca.executeSQL(sSql);
        	
        	// 担保合同与担保品的关联关系。
            ASResultSet rstmp=Sqlca.getASResultSet(" select GuarantyID,Status,Type from GUARANTY_RELATIVE "
            	 		  + " where ObjectType = '"+sBAPObjectType+"' "
            			  + " and ObjectNo = '"+sBAPSerialNo+"' "
            			  + " and ContractNo = '"+escapeSql(rsTmpxp.getString("SerialNo"))+"'");
			while(rstmp.next()){
         		sSql=" insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)  values('"+sCTRObjectType+"','"+sCTRSerialNo+"','"+sGuarantyContractSerialNo+"', "
         			+" '"+escapeSql(rstmp.getString("GuarantyID"))+"','Copy','"+escapeSql(rstmp.getString("Status"))+"','"+escapeSql(rstmp.getString("Type"))+"') ";
         		Sqlca.executeSQL(sSql);
         	}
            // The inner result set is closed through its statement on every pass, so statements do
            // not pile up across guaranty contracts.
            rstmp.getStatement().close();
        }
        rsTmpxp.getStatement().close();
        
    	//复制申请关联信息到合同关联信息表中 
    	sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  select '"+sCTRSerialNo+"',ObjectType,ObjectNo from APPLY_RELATIVE "
    		  + " where SerialNo = '"+sBAPSerialNo+"' and ObjectType <> 'GuarantyContract' ";
    	Sqlca.executeSQL(sSql);

        // 复制共同借款人信息
        String[][] sPartTables = {{"BUSINESS_APPLICANT", "共同借款人信息"}};
        ASResultSet rsCopy;
        ASResultSet rstmp2=null;
    	sSql = "";
    	int iColCount = 0;
        for(int i = 0;i < sPartTables.length;i++)
        {
            rsCopy = Sqlca.getASResultSet(" select * from " + sPartTables[i][0] + " where ObjectType = '" + sBAPObjectType + "' and ObjectNo = '" + sBAPSerialNo + "' ");
            iColCount = rsCopy.getColumnCount();
            while(rsCopy.next())
            {
            	String sTempNo = DBFunction.getSerialNo(sPartTables[i][0],"SerialNo",Sqlca);
            	// The first three values are the contract object type, the contract serial and a
            	// fresh row serial, which presumes the table's first three columns are ObjectType,
            	// ObjectNo and SerialNo; copying therefore resumes at column 4.
            	sSql = " insert into "+sPartTables[i][0]+" values('"+sCTRObjectType+"','"+sCTRSerialNo+"','"+sTempNo+"'";
            	for(int j = 4;j <= iColCount;j++){
            		String sValue = rsCopy.getString(j);
        			// Same null rule as the guaranty copy: numeric columns default to 0, text
        			// columns to an empty string, and text is quote-doubled.
        			if(isNumeric(rsCopy.getColumnType(j)) == true)
        			{
        				if(sValue == null)
        					sValue = "0";
        				sSql = sSql + "," + sValue;
        			}
            		else
        			{
        				if(sValue == null)
        					sValue = "";
        				sSql = sSql + ",'" + escapeSql(sValue)+"'";
        			}
            	}
            	sSql = sSql + ")";
				Sqlca.executeSQL(sSql);
            }
            rsCopy.getStatement().close();
        }

		String sCustomerID = Sqlca.getString("SELECT BA.CUSTOMERID FROM BUSINESS_APPLY BA WHERE BA.SERIALNO='"+sBAPSerialNo+"'");
    	// Snapshots the main borrower's IND_INFO row into CREDIT_INTEGRATION_INFO under the new
    	// contract with applicant type '010' and an empty INCOMEDEBTFLAG. AGE is the current year
    	// minus the first four characters of birthday, so month and day are ignored, and it is 0
    	// when birthday is null.
    	sSql = formatInsert(new String[][] { {"CERTTYPE", "CERTTYPE" }, 
    			{ "CERTID", "CERTID" }, 
    			{ "FULLNAME", "FULLNAME" }, 
    			{ "CUSTOMERID", "CUSTOMERID" }, 
    			{ "RELATIVESERIALNO", "'"+sCTRSerialNo+"'" }, 
    			{ "APPLICANTTYPE", "'010'"	},    // 赋值"借款人类型"
    			
    			/*主体信息*/
				{"BQUERYRESULT","BQUERYRESULT"},
				{"AGE","nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)"},
				{"RISKTYPE","RISKTYPE"},
				{"JOBTYPE","JOBTYPE"},
				{"STOCKLOT","STOCKLOT"},
				{"CORPTRADEFLAG","CORPTRADEFLAG"},
				{"CORPREGISTERDATE","CORPREGISTERDATE"},
				{"REGISTERFINANCING","REGISTERFINANCING"},
				/*收入信息*/
				{"TAKINGSMONTHLY","TAKINGSMONTHLY"},    
				{"PROFITMARGINMONTHLY","PROFITMARGINMONTHLY"},
				{"CONFIRMTAKING","CONFIRMTAKINGFLAG"},
				{"SALARYINCOME","SALARYINCOME"},
				{"CONVERTINCOME","CONVERTINCOME"},
				{"RENTINCOME","RENTINCOME"},
				{"OTHERINCOME","OTHERINCOME"},
				{"INCOMEREMARK","INCOMEREMARK"},
				//负债信息
				{"DEBTFLAG","DEBTFLAG"},
				{"DEBTMONTHLY","DEBTMONTHLY"},
				{"DEBTMONTHLYREMARK","DEBTMONTHLYREMARK"},
				//信用情况
				{"BPCREDITLEVEL","BPCREDITLEVEL"},
				{"CREDITREMARK","CREDITREMARK"},
				//零售状况
				{"CONSISTENTFLAG","CONSISTENTFLAG"},
				{"REALTYCONTRACTCOUNT","REALTYCONTRACTCOUNT"},
				{"RPCLIVEDFLAG","RPCLIVEDFLAG"},
				{"SALARYACCOUNTFLAG","SALARYACCOUNTFLAG"},
				{"NATIVEFLAG","NATIVEFLAG"},
				{"BETTERCUSTYPE","BETTERCUSTYPE"},
				/*对公*/
				{"EMPLOYEETYPE","EMPLOYEETYPE"},
         		{"STAFFTYPE","STAFFTYPE"},
         		{"DEPARTMENT","DEPARTMENT"},
         		{"SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE"},
         		{"BANKRELATIVEFLAG","BANKRELATIVEFLAG"},
         		{"REALTYBONDEDFLAG","REALTYBONDEDFLAG"},
         		/*征信情况*/
         		{"CREDITRESULT","CREDITRESULT"},
				//收入负债产权情况 
    			{"INCOMEDEBTFLAG","''"}
		},"IND_INFO","CREDIT_INTEGRATION_INFO","WHERE CUSTOMERID ='"+escapeSql(sCustomerID)+"'");
    	Sqlca.executeSQL(sSql);
    	// Every co-applicant listed on the application whose type is 010, 020 or 030 gets its own
    	// snapshot row, carrying its own applicant type and IncomeDebtFlag; any other type is
    	// skipped.
    	rstmp2 = Sqlca.getASResultSet("SELECT * FROM BUSINESS_APPLICANT WHERE OBJECTTYPE = '"+sBAPObjectType+"' AND OBJECTNO = '"+sBAPSerialNo+"' ");
	    while(rstmp2.next()){
	    	String sApplicantType = rstmp2.getString("ApplicantType");
	    	String sIncomeDebtFlag = rstmp2.getString("IncomeDebtFlag");
	    	if(!(sApplicantType.equals("010") || sApplicantType.equals("020") ||sApplicantType.equals("030"))){
	    		continue;
	    	}
		    String sCustomerID2 = rstmp2.getString("APPLICANTID");
			// Same column map as the main-borrower snapshot, except that the applicant type and
			// IncomeDebtFlag come from the BUSINESS_APPLICANT row and the source is chosen by
			// APPLICANTID.
			sSql = formatInsert(new String[][] { {"CERTTYPE", "CERTTYPE" }, 
	    			{ "CERTID", "CERTID" }, 
	    			{ "FULLNAME", "FULLNAME" }, 
	    			{ "CUSTOMERID", "CUSTOMERID" }, 
	    			{ "RELATIVESERIALNO", "'"+sCTRSerialNo+"'" }, 
	    			{ "APPLICANTTYPE", "'"+escapeSql(sApplicantType)+"'"	},    // 赋值"借款人类型"
	    			
	    			/*主体信息*/
					{"BQUERYRESULT","BQUERYRESULT"},
					{"AGE","nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)"},
					{"RISKTYPE","RISKTYPE"},
					{"JOBTYPE","JOBTYPE"},
					{"STOCKLOT","STOCKLOT"},
					{"CORPTRADEFLAG","CORPTRADEFLAG"},
					{"CORPREGISTERDATE","CORPREGISTERDATE"},
					{"REGISTERFINANCING","REGISTERFINANCING"},
					/*收入信息*/
					{"TAKINGSMONTHLY","TAKINGSMONTHLY"},    
					{"PROFITMARGINMONTHLY","PROFITMARGINMONTHLY"},
					{"CONFIRMTAKING","CONFIRMTAKINGFLAG"},
					{"SALARYINCOME","SALARYINCOME"},
					{"CONVERTINCOME","CONVERTINCOME"},
					{"RENTINCOME","RENTINCOME"},
					{"OTHERINCOME","OTHERINCOME"},
					{"INCOMEREMARK","INCOMEREMARK"},
					//负债信息
					{"DEBTFLAG","DEBTFLAG"},
					{"DEBTMONTHLY","DEBTMONTHLY"},
					{"DEBTMONTHLYREMARK","DEBTMONTHLYREMARK"},
					//信用情况
					{"BPCREDITLEVEL","BPCREDITLEVEL"},
					{"CREDITREMARK","CREDITREMARK"},
					//零售状况
					{"CONSISTENTFLAG","CONSISTENTFLAG"},
					{"REALTYCONTRACTCOUNT","REALTYCONTRACTCOUNT"},
					{"RPCLIVEDFLAG","RPCLIVEDFLAG"},
					{"SALARYACCOUNTFLAG","SALARYACCOUNTFLAG"},
					{"NATIVEFLAG","NATIVEFLAG"},
					{"BETTERCUSTYPE","BETTERCUSTYPE"},
					/*对公*/
					{"EMPLOYEETYPE","EMPLOYEETYPE"},
	         		{"STAFFTYPE","STAFFTYPE"},
	         		{"DEPARTMENT","DEPARTMENT"},
	         		{"SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE"},
	         		{"BANKRELATIVEFLAG","BANKRELATIVEFLAG"},
	         		{"REALTYBONDEDFLAG","REALTYBONDEDFLAG"},
	         		/*征信情况*/
	         		{"CREDITRESULT","CREDITRESULT"},
					//收入负债产权情况 
	    			{"INCOMEDEBTFLAG","'"+escapeSql(sIncomeDebtFlag)+"'"}
			},"IND_INFO","CREDIT_INTEGRATION_INFO","WHERE CUSTOMERID ='"+escapeSql(sCustomerID2)+"'");
			Sqlca.executeSQL(sSql);
	    }
	    rstmp2.getStatement().close();
        
	    /*************合同只复制批复存档的cycleratio，先取出申请阶段的cycleratio*************/
         // 循环占比
        double nCycleRatio = Sqlca.getDouble(" select CycleRatio from business_apply where serialno='"+sBAPSerialNo+"' ");
        // SQL expression evaluated against the opinion row: a null CycleRatio falls back to the
        // application value, the text 'NaN' becomes 0.0 and anything else goes through to_number.
        // For example, an opinion value of null with an application value of 30 yields 30.
        String cyclRatio = " case when CycleRatio is null  then "+nCycleRatio
        + " when  CycleRatio ='NaN' then 0.0  else to_number(CycleRatio) end ";
        
        /*********转授权合同**********/
	    if("040".equals(putOutType)){
	    	// Put-out type 040 replaces the expression with a constant: 100 when the cycle flag is
	    	// "1", otherwise SQL null.
	    	if("1".equals(cycleFlag))
	    		cyclRatio = "100";
	    	else
	    		cyclRatio = "null";
	    }
        // 审批信息表数据复制。
        String[][] sRequiredFields = { 
        		{ "BusinessSum",   "BusinessSum" }, 
        		{ "LoanTerm", 		"LoanTerm"}, 
        		{ "MainReturnType", "MainReturnType" }, 
        		{ "RateMode", "RateMode" }, 
        		{ "RateFloat", "RateFloat" }, 
        		{ "ReturnType", "ReturnType" } , 
        		{ "ReturnPeriod", "ReturnPeriod" }, 
        		{ "GainAmount", "GainAmount" }, 
        		{ "GainCyc", "GainCyc" },
        		{ "AdjustRateType", "AdjustRateType" }, 
        	    { "HoldBalance",	"HoldBalance" },
                { "CycleRatio",cyclRatio},
                {"Edumratio","Edumratio"},
                {"CalcTerm",            "CalcMaturity" },
                //允许支用开始日期与允许支用结束日期
                {"CREDITBEGINDATE","DRAWBEGINDATE"},
                {"CREDITENDDATE","DRAWENDDATE"},
                {"FIRSTPUTOUTSUM","FIRSTPUTOUTSUM"},
                {"FIRSTPUTOUTLOTREM","FIRSTPUTOUTLOTREM"},
                {"CREDITMINFLOAT","CREDITMINFLOAT"},
                {"FLOATBALANCE","FLOATBALANCE"}
        }; 
        
		// Existence check for the latest approved opinion, the highest OpinionNo with ApproveFlag
		// '1' for this application; for 1160050 the check also requires that opinion to have a
		// CycleRatio.
		sSql = " select 1 from flow_opinion where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sBAPObjectType+"' and ObjectNo = '"+sBAPSerialNo+"') ";
		if("1160050".equals(sBusinessType)){
			sSql = " select 1 from flow_opinion where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sBAPObjectType+"' and ObjectNo = '"+sBAPSerialNo+"' and Cycleratio is not null) ";
		}
        // Only when the check finds a row are the listed contract columns overwritten with the
        // opinion's values; otherwise the values copied from the application stay.
        rsCopy = Sqlca.getASResultSet(sSql);
        if(rsCopy.next()){
        	// The update's own subquery picks the highest approved OpinionNo without the
        	// CycleRatio condition.
        	sSql = formatUpdate(sRequiredFields , "Flow_opinion" , "business_contract" , " where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sBAPObjectType+"' and ObjectNo = '"+sBAPSerialNo+"') " , " where serialNo = '"+sCTRSerialNo+"'");
        	Sqlca.executeSQL(sSql);
        }
        
        rsCopy.close();
        
		/**************************业务品种1160050：取最新审批意见中的Edumfee更新到合同*************************/   
		double edumfee = 0.0;
		// For 1160050, Edumfee is taken from the latest approved opinion that has an edumratio and
		// defaults to 0.0 when there is none.
		if("1160050".equals(sBusinessType)){
	        sSql = " select  fo.Edumfee from flow_opinion fo where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sBAPObjectType+"' and ObjectNo = '"+sBAPSerialNo+"' and edumratio is not null)";
	        rsCopy = Sqlca.getASResultSet(sSql);
	        if(rsCopy.next()){
	        	edumfee = DataConvert.toDouble(rsCopy.getString("Edumfee"));
	        }
	        rsCopy.close();
	        // The double is spliced in as text, for example 0.0, and every contract whose
	        // relativeserialno is this application is updated, not only the one created here.
	        sSql = " update business_contract bc set bc.edumfee='"+edumfee+"' where bc.relativeserialno='"+sBAPSerialNo+"' ";
	        Sqlca.executeSQL(sSql);
		}
        /********* 转授权合同 合同冻结标记设置**********/
        if("040".equals(putOutType) || "1160060".equals(sBusinessType)){	//若为转授权合同/存单，则标识为冻结状态
        	// Put-out type 040 and business type 1160060 both mark the new contract as frozen.
        	sSql=" Update Business_Contract BC Set BC.FreezeFlag='1' Where SerialNo='"+sCTRSerialNo+"'";
        	Sqlca.executeSQL(sSql);
        }
        /********* 若为存单则将合同阶段变为020，并以当前业务日期作为起始日期 **********/
        if("1160060".equals(sBusinessType)){ 

    		String sMaturityDate = "";//存单业务到期日期
    		// The deposit term is the opinion's LoanTerm capped at 24 months: an opinion term of
    		// 36 gives 24 and 12 gives 12. With no approved opinion the term is 0.
    		String sLoanTerm = "24";//存单期限
    		int nOpinionTerm = 0;
    		ASResultSet rs2 = Sqlca.getASResultSet(" select  fo.LoanTerm,fo.MaturityDate from flow_opinion fo where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sBAPObjectType+"' and ObjectNo = '"+sBAPSerialNo+"')");
			if(rs2.next()){
				nOpinionTerm = DataConvert.toInt(rs2.getString("LoanTerm"));
				sMaturityDate = DataConvert.toString(rs2.getString("MaturityDate"));
		    }
			rs2.getStatement().close();
        	sLoanTerm = String.valueOf(((nOpinionTerm<24)?nOpinionTerm:24));
    		// The credit end date is DateTools.getMaturityDate applied to the business date with
    		// unit "M" and the capped term. Maturitydate itself comes from the opinion.
    		String sMaturity = DateTools.getMaturityDate(sDeductDate, "M", DataConvert.toInt(sLoanTerm));
        	double CycleRatio = 0.0d;
        	if("1".equals(cycleFlag))
        		CycleRatio = 100.0d;
        	// For this business type the contract moves to phase '020', its credit and put-out
        	// start dates become the business date, and its cycle ratio is 100 when the cycle flag
        	// is "1", otherwise 0.
        	sSql=" Update Business_Contract BC Set BC.PhaseType='020',BC.Maturitydate = '"+escapeSql(sMaturityDate)+"',BC.Creditbegindate = '"+sDeductDate+"',BC.Creditenddate = '"+sMaturity+"',BC.putoutdate = '"+sDeductDate+"',BC.CycleRatio = "+CycleRatio+"  Where SerialNo='"+sCTRSerialNo+"' ";
        	Sqlca.executeSQL(sSql);
        	
         	   /********存单质押冻结**********/
         		try{
                    // Counts type 030010 collateral linked to the contract; this relies on the
                    // collateral links copied earlier under sCTRSerialNo.
                    ASResultSet rstemp = Sqlca.getASResultSet(" select count(*) as iNum from Guaranty_Info where GuarantyID in( select GuarantyID from Guaranty_Relative  where ObjectType = 'CBContractApply' and ObjectNo = '"+sCTRSerialNo+"' ) "+
	                        " and GuarantyType = '030010' ");
	                if(rstemp.next()){
	                    // 存单储蓄质押
	                	FreezeDeposit fd = new FreezeDeposit();
	                	// The returned CompositeData is only logged: RET_STATUS and RET_MSG are
	                	// printed and no database state depends on them.
	                	CompositeData compositeData = fd.freezeDeposit(sCTRSerialNo, "01", OCIConfig.getUserID(), OCIConfig.getBranchID());
	                	if(compositeData==null) {
	                		 System.out.println("1160060compositeData对象返回为空");
	                	}else {
	                		String Freeze_STATUS = (String) ESBInstance.getValue(compositeData, "RET_STATUS");
	            			String Freeze_MSG = (String) ESBInstance.getValue(compositeData, "RET_MSG");
	            			System.out.println("1160060Freeze_STATUS=" + Freeze_STATUS + "   Freeze_MSG=" + Freeze_MSG); 
	                	}
	                }
	                rstemp.close();
               }catch(Exception e){
                   System.out.println("1160060存单质押时发生异常");
               }
        }

        // For accumulation applications the accumulation apply row is linked to the new contract,
        // and then the named bizlet runs on the same Transaction with the user, apply and contract
        // serial numbers.
        if (isAccumulation.equals("1")) {//更新累放申请的合同号
            Sqlca.executeSQL("update ACCUMULATION_APPLY set ContractNo = '"+sCTRSerialNo+"' where CreditApplyNo = '"+sBAPSerialNo+"'");
            Bizlet bizlet = (Bizlet)Class.forName("com.velvora.app.lending.bizlets.DataCopyApplytoAutoByIsaccumulation").newInstance();
            bizlet.setAttribute("UserID", sUserID);
            bizlet.setAttribute("ApplySerialNo", sBAPSerialNo);
            bizlet.setAttribute("ContractSerialNo", sCTRSerialNo);
            bizlet.run(Sqlca);
        }
        
       /*********若不为SDB且不为存单业务，则在此直接生成合同**********/
		if(!"SDB".equals(bankFlag) && !"1160060".equals(sBusinessType)) {
	        //自动生成授信合同 
			String vars = "";
			if("1160050".equals(sBusinessType)){
				vars = "com.velvora.app.lending.bizlets.DataCopyApplytoAutoByTrade";
			}else{
				vars = "com.velvora.app.lending.bizlets.DataCopyContractoWord";
			}
			// The bizlet is loaded by class name, so a renamed class fails only at run time with a
			// ClassNotFoundException that propagates out of run.
			Bizlet bizlet = (Bizlet)Class.forName(vars).newInstance();
			bizlet.setAttribute("UserID", sUserID);
			bizlet.setAttribute("ApplySerialNo", sBAPSerialNo);
			bizlet.setAttribute("ContractSerialNo", sCTRSerialNo);
			bizlet.run(Sqlca);
		}
		
        try {
			/******************************************************出账短信发送***********************************************/
        	String customerID = "", customerName = "", businessSum = "", loanTerm = "", operateOrgID = "", userPhone = "";
        	// Notification data is read back from the saved contract, so it reflects the opinion
        	// overwrites above. The seller phone comes from the getsellerphone database function.
        	rsCopy = Sqlca.getASResultSet(" select CustomerID,CustomerName,BusinessSum,LoanTerm,OperateOrgID,getsellerphone(OperateUserID) as Phone from BUSINESS_CONTRACT where SerialNo = '"+sCTRSerialNo+"' ");
        	if(rsCopy.next()){
        		customerID = DataConvert.toString(rsCopy.getString(1));
        		customerName = DataConvert.toString(rsCopy.getString(2));
        		businessSum = DataConvert.toMoney(rsCopy.getDouble(3));
        		// The loan term is formatted through DataConvert.toMoney, the same formatter used
        		// for the amount.
        		loanTerm = DataConvert.toMoney(rsCopy.getString(4));
        		operateOrgID = DataConvert.toString(rsCopy.getString(5));
        		userPhone = DataConvert.toString(rsCopy.getString(6));
        	}
        	rsCopy.close();
        	
			
			ESBInstance esbins = new ESBInstance();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("name", customerName);
			data.put("loan", businessSum);
			data.put("month", loanTerm);
			// The SMS goes through ESBInstance to the operating user's phone, with the given
			// template code and the name, loan and month values.
			esbins.signalMessage("1", "amdin", userPhone, "", "", "YX_LS09072907", data);
			
			/******************************************************印章审批邮件通知***********************************************/
			StringBuffer sbEmails = new StringBuffer();
			// Mail recipients are the distinct users holding role A07 in any org listed under the
			// operating org in ORG_BELONG. Each non-empty user id gets a fixed mail domain and a
			// trailing comma.
			ASResultSet rs_1 = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = 'A07' and UI.BelongOrg in(select OrgID from ORG_BELONG where BelongOrgID = '"+escapeSql(operateOrgID)+"') ");
			while(rs_1.next()){
				String sTemp = rs_1.getString("UserID");
				if(sTemp != null && !sTemp.equals("") ){
					sbEmails.append(sTemp+ "@mail.example,");
				}
			}
			rs_1.close();
			System.out.println(sbEmails.toString());
			HashMap<String, String> mailContentMap = new HashMap<String, String>();
      		mailContentMap.put("Subject", "印章审批任务产生");
      		mailContentMap.put("Description","零售信贷管理系统中新产生一笔印章审批任务，请及时处理。<br>");
      		mailContentMap.put("toList",sbEmails.toString());
      		// MailSend receives the subject, the HTML description and the comma-separated
      		// recipient list through the map.
      		MailSend sendEmail = new MailSend(mailContentMap);
      		sendEmail.mailSend();
      		return "1";
        } catch (Exception e) {
			e.printStackTrace();
		}
        return "1";
    }

    /**
     * Builds a multi-column update-select. For example, fields {{"A","X"},{"B","Y"}} with tables
     * "src" and "dst" and conditions "where k=1" and "where id=2" give "update dst set (A,B)=(
     * select X,Y from src where k=1) where id=2". The value strings are spliced verbatim, so they
     * may be column names, literals or SQL expressions.
     */
    public static String formatUpdate(
	    String[][] asRequiredFields, String sTbNameA, String sTbNameB,
	    String sAddCondA, String sAddCondB) {
	String sSql = "";
	String sFields = "";
	String sValues = "";
	for (int i = 0; i < asRequiredFields.length; i++) {
	    sFields = sFields + "," + asRequiredFields[i][0];
	    
	    sValues = sValues + "," + asRequiredFields[i][1];
	}
	// Strips the leading comma left by the loop. With an empty field array both strings stay empty
	// and the statement gets an empty column list.
	if (sFields.length() > 1)
	    sFields = sFields.substring(1);
	if (sValues.length() > 1)
	    sValues = sValues.substring(1);
	sSql = "update " + sTbNameB + " set (" + sFields + ")=( select "
		+ sValues + " from " + sTbNameA + " " + sAddCondA + ") "
		+ sAddCondB;
	return sSql;
    }
    
    /**
     * Builds an insert-select whose target column list comes from the first element of each pair
     * and whose select list comes from the second. For example, {{"A","X"},{"B","'1'"}}, "src",
     * "dst" and "where k='5'" give "INSERT INTO dst(A,B) select X,'1' from src where k='5'". Every
     * matching source row produces one inserted row.
     */
    public static String formatInsert(String[][] asRequiredFields,
	    String sTbNameA, String sTbNameB, String sAddCondA) {
	String sSql = "";
	String sFields = "";
	String sValues = "";
	for (int i = 0; i < asRequiredFields.length; i++) {
	    sFields = sFields + "," + asRequiredFields[i][0];
	    sValues = sValues + "," + asRequiredFields[i][1];
	}
	if (sFields.length() > 1)
	    sFields = sFields.substring(1);
	if (sValues.length() > 1)
	    sValues = sValues.substring(1);
	sSql = "INSERT INTO " + sTbNameB + "(" + sFields + ") select "
		+ sValues + " from " + sTbNameA + " " + sAddCondA;
	return sSql;
    }
    
	/**
	 * 判断列类型是否为数值类型
	 * @param iColumnType JDBC列类型
	 */
	private static boolean isNumeric(int iColumnType)
	{
		// The codes match java.sql.Types BIGINT, SMALLINT, DECIMAL, NUMERIC, DOUBLE, FLOAT and
		// REAL. Any other type, including INTEGER and TINYINT, makes the copy loops write the
		// value quoted.
		if( iColumnType == -5 //bigint
			||iColumnType== 5 //smallint
			||iColumnType== 3 //decimal
			||iColumnType== 2 //numeric
			||iColumnType== 8 //double
			||iColumnType== 6 //float
			||iColumnType== 7 //real
		)
		{
			return true;
		}else
		{
			return false;
		}
			
	}

	/**
	 * Doubles each single quote so a value can sit inside a SQL string literal, for example O'Neil
	 * becomes O''Neil. Null is returned as null, and concatenating that null writes the text null
	 * into the SQL.
	 */
	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}
	/**
	 * 更新合同关联关系
	 * @param Sqlca
	 * @param sCTRSerialNo 授信合同流水号
	 * @param sBar_Code_No GJJ贷款编号
	 */
	private static void updateContractRelative(Transaction Sqlca,String sCTRSerialNo,String sBar_Code_No){
		// Any failure is printed and swallowed, so callers never see an exception from this link
		// update.
		try{
			String sSql="select SerialNo from Business_Contract where Bar_Code_No = '"+escapeSql(sBar_Code_No)+"'";
			String sSerialNo="";
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			//公积金合同
			String sObjectType = "GJJContract";
			// With no contract carrying the bar code, nothing changes. Otherwise each direction is
			// deleted before it is inserted, so repeated runs leave exactly one GJJContract link
			// each way between the two contracts.
			if(rs.next()){
				sSerialNo=escapeSql(DataConvert.toString(rs.getString("SerialNo")));
				//先删除信贷合同与公积金合同的关系
				sSql = "delete from contract_relative where SerialNo = '"+sCTRSerialNo+"' and ObjectType = '"+sObjectType+"' "
						+ "and ObjectNo = '"+sSerialNo+"'";
				Sqlca.executeSQL(sSql);
				sSql = "insert into contract_relative(SerialNo,ObjectType,ObjectNo) values('"+sCTRSerialNo+"','"+sObjectType+"','"+sSerialNo+"')";
				Sqlca.executeSQL(sSql);
				
				//先删除公积金合同与信贷合同的关系
				sSql = "delete from contract_relative where SerialNo = '"+sSerialNo+"' and ObjectType = '"+sObjectType+"' "
						+ "and ObjectNo = '"+sCTRSerialNo+"'";
				Sqlca.executeSQL(sSql);
				sSql = "insert into contract_relative(SerialNo,ObjectType,ObjectNo) values('"+sSerialNo+"','"+sObjectType+"','"+sCTRSerialNo+"')";
				Sqlca.executeSQL(sSql);	
			}
			rs.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
