/*
 * Turns an approved loan application into a contract and a put-out record, with auto-commit
 * switched off. run reads the Business_Apply row and works out the execute rate and the confirmed
 * loan sum through getExecuteRate, getNewCustomerType and getActualCheckSum, plus
 * setCustomerColumnParameter for credit-line customers. It then fills a placeholder table that
 * CopyUnit applies to inserts built from data_copy field mappings, copies the application's fee
 * rows to the new contract and put-out, and creates a put-out notice flow object and task.
 * CustomerColumnRatio and sendInterBank are separate entry points that register a credit line
 * record and push pending cross-bank transfers.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.Savepoint;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Bizlet whose run reads the ObjectNo, UserID and DESResult attributes; the other public methods
 * take their inputs as arguments and share no instance state.
 */
public class DataCopyApplytoAutoByNew extends Bizlet{
	/**
	 * 获取额度核定金额
	 * @param SqlcA
	 * @param objectNo
	 * @param IsCustomer
	 * @param customertype
	 * @param tds
	 * @return
	 * @throws Exception
	 */
	public double getCustomerColumnPrice(Transaction SqlcA,String objectNo,String IsCustomer,String customertype,double tds) throws Exception
   {
		// Both certificate lookups go through the customer behind the application and are only
		// used when the column type's describe flag is 0.
		String CertType=SqlcA.getString("select ci.certtype from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+objectNo+"')");
		String CertID=SqlcA.getString("select ci.certid from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+objectNo+"')");
		String  dConfirmArea = "";
		double  dActualCheckSum=0.0d;
		// Only credit-line customers (IsCustomer 1) whose type is not 120 get a looked-up amount;
		// every other call returns 0, not tds.
		if("1".equals(IsCustomer)&&!"120".equals(customertype)){
			String nrelativecontractno=getCustomerColumnNrelativeContractNo(SqlcA,objectNo);
			// The itemdescribe of the CustomerColumnType code picks the match key: 1 matches by
			// related contract, 0 by certificate, and anything else falls back to tds.
			String column_bz=DataConvert.toString(SqlcA.getString("select cl.itemdescribe From code_library cl where  codeno='CustomerColumnType' and  itemno='"+customertype+"'"));
			// The smallest positive businesssum wins, and nvl turns no match into 0; for example,
			// rows of 0, 20000 and 50000 give 20000.
			String sql = "select  nvl(min(businesssum),0) From customer_column cc where  cc.customertype='"+customertype+"' and cc.businesssum >0";
			if("1".equals(column_bz)){
				sql=sql+" and contractserialno='"+nrelativecontractno+"'";
				dActualCheckSum=DataConvert.toDouble(SqlcA.getString(sql));
			}else if("0".equals(column_bz)){
		    	sql=sql+" and cc.certid='"+CertID+"' and cc.certtype='"+CertType+"'";
		    	dActualCheckSum=DataConvert.toDouble(SqlcA.getString(sql));
		    }else{
		    	dActualCheckSum=tds;
		    }	
		}
	    return  dActualCheckSum; 
   }
	/**
	 * Returns the application's related contract number, asking CheckColumnGetCustomer for one
	 * when the stored value is null or empty.
	 */
	private String getCustomerColumnNrelativeContractNo(Transaction SqlcA,String objectNo) throws Exception{
		String nrelativecontractno = SqlcA.getString("select ba.nrelativecontractno from business_apply ba where ba.serialno='"+objectNo+"'");
		
		if(!(nrelativecontractno!=null&&!"".equals(nrelativecontractno))){
			CheckColumnGetCustomer ctg = new CheckColumnGetCustomer();
			nrelativecontractno = ctg.getCustomerColumnContractserialno(SqlcA, DataConvert.toString(objectNo));
			// A looked-up value without '@' is treated as no contract and becomes an empty string;
			// otherwise it is passed through CheckColumnGetCustomer.replaceStr.
			if(!nrelativecontractno.contains("@")){
				nrelativecontractno="";
			}else{
				nrelativecontractno=CheckColumnGetCustomer.replaceStr(nrelativecontractno, 0);
			}
		}
		return nrelativecontractno;
	}
	/**
	 * 获取新客户类型
	 * @param SqlcA
	 * @param objectNo
	 * @return
	 * @throws Exception
	 */
	private String getNewCustomerType(Transaction SqlcA,String objectNo) throws Exception{
		String NewCustomerType=SqlcA.getString("select NewCustomerType from ind_info  where customerid =(select ba.customerid from business_apply ba where ba.serialno='"+objectNo+"')");
		// A missing row or null column becomes an empty string, so the value can go straight into
		// SQL literals and equals checks.
		if(NewCustomerType==null){NewCustomerType="";}
		return NewCustomerType;
	}
	/**
	 * 获取核定金额为贷款金额和核定金额最小值
	 * @param dActualCheckSum
	 * @param tds
	 * @return
	 */
	private double getActualCheckSum(double dActualCheckSum,double tds){
		// Caps the amount at tds: 50000 against 30000 gives 30000, while 20000 against 30000 stays
		// 20000.
		if(dActualCheckSum>tds){
			dActualCheckSum=tds;
		}
		return dActualCheckSum;
	}
	/**
	 * 将单引号转义为SQL字符串常量中的两个单引号
	 * @param value
	 * @return
	 */
	private static String escapeQuotes(String value){
		// Doubling quotes keeps a value such as ab'c as one literal, ab''c, inside the quoted SQL
		// strings that run builds.
		return value == null ? null : value.replace("'", "''");
	}
	//计算额度客户的费率、费用及核定金额等参数
	public  Map<String,String>  setCustomerColumnParameter(Transaction SqlcA,String objectNo,String IsCustomer,String customertype,
    		String column_bh,double tds,String DESResult) throws Exception{
		// Stays empty when no customer_price row matches, so a caller reading any key then gets
		// null.
		Map<String,String> params = new HashMap<String,String>();
		// Resolved first because the loan_balance count below filters on it.
		String nrelativecontractno=getCustomerColumnNrelativeContractNo(SqlcA,objectNo);
        String NewCustomerType=getNewCustomerType(SqlcA,objectNo);
        double dActualAccountFeeRate=0.0d;
    	double dActulaEduFeeRate=0.0d;
    	double dActualPeccancyfee=0.0d;
    	double dActualRateFloat=0.0d;
    	String LoanTerm="";
    	double dActualCheckSum=0.0d;
    	String monthIncome="";
    	double dActualPrice = tds;
    	double dActualEduFee=0.0d;
    	double dActualAccountFee=0.0d;
    	String dct_sql = "select CustomerType,EdumRatio,ExecuteRate,AccountFee,AheadSum from  customer_price cp where cp.customertype='"+customertype+"' and cp.newcustomertype='"+NewCustomerType+"'";
    	// Counts the related contract's loans in status 0, 1, 4 or 5; for customer type 10, a
    	// nonzero count selects the busstatus 10 price row and zero selects 20.
    	int contractnum = DataConvert.toInt(SqlcA.getString(" select count(*)  From  loan_balance lb where lb.contractserialno='"+nrelativecontractno+"' and lb.loanstatus in('0','1','4','5')"));
    	if("10".equals(customertype)){
    	  if(contractnum>0){
    		  dct_sql=dct_sql+" and busstatus='10' ";
    	  }else{
    		  dct_sql=dct_sql+" and busstatus='20' ";
    	  }
    	}
    	// Only the first matching price row is used.
    	ASResultSet rscLocal = SqlcA.getASResultSet(dct_sql);
        if(rscLocal.next()) {
            dActualRateFloat = DataConvert.toDouble(rscLocal.getString("ExecuteRate"));
            dActulaEduFeeRate=DataConvert.toDouble(rscLocal.getString("EdumRatio"));
            dActualAccountFeeRate=DataConvert.toDouble(rscLocal.getString("AccountFee"));
            // Fees are percentages of tds: tds 30000 with EdumRatio 2 gives an edu fee of 600, and
            // AccountFee 0.5 gives an account fee of 150.
            dActualEduFee=tds * dActulaEduFeeRate/100;
            dActualAccountFee=tds * dActualAccountFeeRate/100;
            dActualPeccancyfee=DataConvert.toDouble(rscLocal.getString("AheadSum"));
            LoanTerm =SqlcA.getString("select ba.LoanTerm from business_apply ba where ba.serialno='"+objectNo+"'");
            dActualPrice = getCustomerColumnPrice(SqlcA,objectNo,IsCustomer,customertype,tds);
            String custid = SqlcA.getString("select ba.customerid from business_apply ba where ba.serialno='"+objectNo+"'");
            monthIncome = SqlcA.getString("select ii.MonthIncome from ind_info ii where ii.customerid='"+custid+"'");
            // The confirmed sum is the column price from getCustomerColumnPrice capped at tds.
            dActualCheckSum=getActualCheckSum(dActualPrice,tds);
            // An empty column_bh is filled from getExecuteRate with no scheme number, so the
            // 415/450 branch there is never taken from here.
            if("".equals(column_bh)){
            	column_bh= getExecuteRate(SqlcA,objectNo,IsCustomer,"",NewCustomerType,column_bh);
            }          
           // Side effect: writes aheadratio onto business_apply, taking analyst_info's AheadRatio
           // when it is set and the price row's AheadSum otherwise.
           if("1".equals(DESResult)){
                	String AheadRatio = DataConvert.toString(SqlcA.getString("select AheadRatio from analyst_info  where objectno='"+objectNo+"'"));
                	if("".equals(AheadRatio)){
                		SqlcA.executeSQL("update business_apply ba set ba.aheadratio = '"+dActualPeccancyfee+"' where ba.serialno = '"+objectNo+"' ");
                	}else{
                		SqlcA.executeSQL("update business_apply ba set ba.aheadratio = '"+AheadRatio+"' where ba.serialno = '"+objectNo+"' ");
                	}
                }        
            // run reads dActualCheckSum back from this map; all values are stored as strings.
            params.put("NewCustomerType", DataConvert.toString(NewCustomerType));
            params.put("dActulaEduFeeRate", DataConvert.toString(Double.valueOf(dActulaEduFeeRate)));
            params.put("eduFee", DataConvert.toString(Double.valueOf(dActualEduFee)));
            params.put("dActualAccountFeeRate", DataConvert.toString(Double.valueOf(dActualAccountFeeRate)));
            params.put("accountFee", DataConvert.toString(Double.valueOf(dActualAccountFee)));
            params.put("dActualPeccancyfee", DataConvert.toString(Double.valueOf(dActualPeccancyfee)));
            params.put("dActualRateFloat", DataConvert.toString(Double.valueOf(dActualRateFloat)));
            params.put("dActualExecuteRate", DataConvert.toString(column_bh));
            params.put("LoanTerm",LoanTerm );
            params.put("dActualCheckSum", DataConvert.toString(Double.valueOf(dActualCheckSum)));
            params.put("MonthIncome", DataConvert.toString(monthIncome));
            System.out.println("eduFee--额度管理费==="+dActualEduFee);
            System.out.println("dActualRateFloat--利率浮动幅度==="+dActualRateFloat);
            System.out.println("accountFee--帐户管理费==="+dActualAccountFee);
            System.out.println("dActualExecuteRate--执行年利率==="+column_bh);
            System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dActualAccountFeeRate);
            System.out.println("dActulaEduFeeRate--额度占用费比例==="+dActulaEduFeeRate);
            System.out.println("dActualExecuteRate--执行年利率==="+column_bh);
            System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dActualAccountFeeRate);
            System.out.println("LoanTerm--贷款期限==="+LoanTerm);
            System.out.println("dActualCheckSum--核定金额==="+dActualCheckSum);
            System.out.println("MonthIncome--个人月收入==="+monthIncome);
            System.out.println("MonthIncome--违约金比例==="+dActualPeccancyfee);
        }           
        rscLocal.close();
        return params;
    }
	/**
	 * 执行年利率
	 * @param SqlcA
	 * @param objectNo
	 * @param IsCustomer
	 * @param schemeno
	 * @param NewCustomerType
	 * @param column_bh
	 * @return
	 * @throws Exception 
	 */
	private String getExecuteRate(Transaction SqlcA,String objectNo,String IsCustomer,
			String schemeno,String NewCustomerType,String column_bh) throws Exception{
		
		// column_bh is only a starting value; for any scheme and flag, one of the queries below
		// replaces it.
		String dActualExecuteRate=column_bh;
		//方案415、450取单笔业务利率
		if("415".equals(schemeno) || "450".equals(schemeno))
		{
			// Schemes 415 and 450 use the fixed rate row with iscustomer 0 and customertype 010
			// and skip the analyst rate; the scheme number is appended unquoted, and only these
			// two numeric values reach it.
			dActualExecuteRate=DataConvert.toString(SqlcA.getDouble("select executerate from customer_column_rate where iscustomer='0' and customertype='010' and schemeno="+schemeno));
			return dActualExecuteRate;
		}
		//非额度客户取核准利率
		if(!"1".equals(IsCustomer)){
			// Applications that are not credit-line take the approved RateRatio from the
			// CBCreditApply analyst record.
			dActualExecuteRate = DataConvert.toString(SqlcA.getDouble("select RateRatio from ANALYST_INFO  where ObjectNo = '"+objectNo+"' and ObjectType = 'CBCreditApply'"));
		}
		if("1".equals(IsCustomer)){
			dActualExecuteRate = DataConvert.toString(SqlcA.getDouble("select RateRatio from ANALYST_INFO  where ObjectNo = '"+objectNo+"' and ObjectType = 'CBCreditApply'"));
			// Credit-line customers fall back to the customer_column_rate row of their new
			// customer type when the analyst rate comes back as an empty string.
			if("".equals(dActualExecuteRate)){
			 dActualExecuteRate=DataConvert.toString(SqlcA.getDouble("select executerate from customer_column_rate where iscustomer='"+IsCustomer+"' and customertype='"+NewCustomerType+"'"));
				
			}
    }
	 return dActualExecuteRate;
		
	}
	
	/**
	 * Returns "1" whether or not the application row exists; with no row, nothing is written.
	 */
	@Override
	public Object run(Transaction SqlcA) throws Exception
    {
		//申请流水号
		String objectNo=escapeQuotes((String)this.getAttribute("ObjectNo"));
		//申请人员
		String userID=escapeQuotes((String)this.getAttribute("UserID"));
		// Only compared with PASS below; setCustomerColumnParameter is always given the literal
		// "1" instead.
		String DESResult=(String)this.getAttribute("DESResult");
		// Default execute rate passed to getExecuteRate; every path there replaces it.
		String column_bh="0";
		// Stays 0, so #TransSum# is the confirmed sum less the edu fee.
		double TCTurnSum=0.0d;
		//扣款日期
		String businessBeginDate = SqlcA.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
        ASResultSet rscTemp =SqlcA.getASResultSet("select ba.*," +"getitemname('ApplyPurpose',ba.Purpose) as Purpose from Business_Apply ba where ba.SerialNo = '"+objectNo+"'");
        if(rscTemp.next()){
        	String customerID = rscTemp.getString("CustomerID");
			String customername = rscTemp.getString("CustomerName");
			String rateMode = rscTemp.getString("RateMode");
	    	String FateFloatType = rscTemp.getString("RateFloatType");
			int LoanTerm = rscTemp.getInt("LoanTerm");
			rscTemp.getDouble("rateFloat");
			String OperateUserID=rscTemp.getString("OperateuserID");
			String OperateOrgID=rscTemp.getString("OperateOrgID");
			double BusinessSum=rscTemp.getDouble("BusinessSum");
			double eduFee = rscTemp.getDouble("EduMfee");
			String IsCustomerFlag=rscTemp.getString("IsCustomerFlag");
			String column_bz=rscTemp.getString("CustomerColumnType");
			String s_SchemeNo=DataConvert.toString(rscTemp.getString("SchemeNo"));
			String PurposeName=DataConvert.toString(rscTemp.getString("Purpose"));
            // A null rate mode or float type aborts the run before any write.
            if(rateMode == null) throw new Exception("利率执行方式为空");
            if(FateFloatType == null) throw new Exception("利率浮动方式为空"); 
            
            // Turned off before the first write, so the aheadratio and related-contract updates
            // and the contract, put-out, fee and flow inserts can be rolled back together.
            SqlcA.conn.setAutoCommit(false);
            
            // 取基准年利率
            String BaseRate = String.valueOf(InterestRateConfig.getBaseRateVaue("010", LoanTerm)) ;
            double dAnalystCheckSum = 0.0d;
            
            //用于存储执行利率
            String dExcuteRate= getExecuteRate(SqlcA,objectNo,IsCustomerFlag,s_SchemeNo,getNewCustomerType(SqlcA,objectNo),column_bh);
            if(!"1".equals(IsCustomerFlag)){
            	// For applications that are not credit-line, the analyst's checked sum is capped
            	// at the requested BusinessSum.
            	dAnalystCheckSum = DataConvert.toDouble(SqlcA.getString("select CheckBusinessSum from ANALYST_INFO  where ObjectNo = '"+objectNo+"' and ObjectType = 'CBCreditApply'"));
            	dAnalystCheckSum = getActualCheckSum(dAnalystCheckSum,BusinessSum);
            }
            //核定贷款金额
            double dConfirmLoanSum;
            // Confirmed sum selection: credit-line customers not of type 120 use the analyst's
            // Customerbusinesssum, or the capped column price when DESResult is PASS; type 120 and
            // schemes 410, 415 and 450 lend BusinessSum; all others use the capped analyst sum.
            if("1".equals(IsCustomerFlag)&&!"120".equals(column_bz)){
            	dConfirmLoanSum = DataConvert.toDouble(SqlcA.getString("select Customerbusinesssum from ANALYST_INFO  where ObjectNo = '"+objectNo+"' and ObjectType = 'CBCreditApply'"));
            	if("PASS".equals(DESResult)){
            		Map<String,String> map = setCustomerColumnParameter(SqlcA,objectNo,IsCustomerFlag,column_bz,dExcuteRate,BusinessSum,"1");
            		// Replaces the analyst figure; setCustomerColumnParameter has also written
            		// aheadratio, and the resolved related contract number is saved back onto the
            		// application.
            		dConfirmLoanSum = DataConvert.toDouble(map.get("dActualCheckSum"));
            		String nrelativecontractno = getCustomerColumnNrelativeContractNo(SqlcA,objectNo);
            		SqlcA.executeSQL("update business_apply set nrelativecontractno='"+nrelativecontractno+"' where serialno='"+objectNo+"'");
            	}
            }else if("120".equals(column_bz)){
            	dConfirmLoanSum = BusinessSum;
            }else if(!"410".equals(s_SchemeNo)&&!"415".equals(s_SchemeNo)&&!"450".equals(s_SchemeNo)){
            	dConfirmLoanSum = dAnalystCheckSum;
            }else{
            	dConfirmLoanSum = BusinessSum;
            }
            // A zero sum or zero rate stops the run before any serial number is taken or any row
            // is inserted.
            if(dConfirmLoanSum == 0.0d) throw new Exception("核定贷款金额不能为0");
            if(DataConvert.toDouble(dExcuteRate) == 0.0d) throw new Exception("执行利率不能为0或空");
            
            // Maturity is the deduct date plus LoanTerm months.
            String businessEndDate = DateTools.getMaturityDate(businessBeginDate,"M",LoanTerm);
			
            // Serial numbers are taken up front because the placeholders and the fee and flow rows
            // all point at them.
            String BC_SN = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO",SqlcA);
        	String PP_SN = DBFunction.getSerialNo("BUSINESS_PUTOUT","SERIALNO",SqlcA);
            String FT_SN = DBFunction.getSerialNo("FLOW_TASK","SERIALNO",SqlcA);
            String PA_SN = DBFunction.getSerialNo("PUTOUT_ACCOUNT","SERIALNO",SqlcA);

            
             // CopyUnit.formatInsert selects the source application row with this clause.
             String sWhereClause = " where SerialNo = '"+objectNo+"' ";

             String saveType="";
             ASResultSet rCount1=SqlcA.getASResultSet("select savetype,BusinessRate,BusinessType from business_apply where serialno='"+objectNo+"'");
             String dBusinessRate="";
             String s_BusinessType="";

             if(rCount1.next()) {
            	 saveType=DataConvert.toString(rCount1.getString("savetype"));
            	 s_BusinessType = DataConvert.toString(rCount1.getString("BusinessType"));
            	 //手工指定利率时以业务利率为执行利率
            	 if(saveType.equals("040")) {
            		 dBusinessRate=DataConvert.toString(rCount1.getString("BusinessRate"));
            		 // A blank BusinessRate keeps the computed execute rate even under save type
            		 // 040.
            		 if(!dBusinessRate.equals("") )
            			{
            			dExcuteRate=dBusinessRate;
            			System.out.println("手工指定新利率："+dExcuteRate);
            			}
            	 } 
             }
              rCount1.close();
             // Placeholder table applied by CopyUnit.pretreatConstant to both generated inserts;
             // #TransSum# is, for example, 30000 confirmed minus an EduMfee of 600 minus 0, which
             // gives 29400.
             String[][] sReplaceFrom = {
    	     		{"#CustomerName#",customername},
    	     		{"#CustomerID#",customerID},
		        	{"#BCSerialNo#",BC_SN},
		        	{"#BPSerialNo#",PP_SN},
		        	{"#PASerialNo#",PA_SN},
		        	{"#BaseRate#",BaseRate},
		        	{"#ExecuteRate#",dExcuteRate},
		        	{"#DeductDate#",businessBeginDate},
		        	{"#OrgID#",OperateOrgID},
		        	{"#UserID#",userID},
		        	{"#MaturityDate#",businessEndDate},
		        	{"#BusinessSum#",String.valueOf(dConfirmLoanSum)},
		        	{"#TransSum#",String.valueOf(dConfirmLoanSum-eduFee-TCTurnSum)},
		        	{"#TCTurnSum#",String.valueOf(TCTurnSum)},
		        	{"#Remark#",customername+"-"+PurposeName}
			};

			// Ends every still-open task of the credit application, stamping the current time.
			String sSql = "update Flow_Task set EndTime = '"+ DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss")
			+"' where OBJECTTYPE = 'CBCreditApply' and ObjectNo = '" +objectNo+ "' and EndTime is null";	
			System.out.println("执行关闭原来FLOW_TASK："+sSql);
			SqlcA.executeSQL(sSql);	
             
             // Active BA_BC mappings give the target and source columns for the contract insert.
             String [][] sFieldsType = SqlcA.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'");
             String sInsertSql = CopyUnit.formatInsert(sFieldsType,"Business_Apply","business_contract",sWhereClause);
             System.out.println("执行合同："+CopyUnit.pretreatConstant(sInsertSql,sReplaceFrom));
             SqlcA.executeSQL(CopyUnit.pretreatConstant(sInsertSql,sReplaceFrom));
             
             //插入合同费用表
             SqlcA.conn.setAutoCommit(false);	
     		try{
     			// Copying is skipped when fee rows already exist for the new contract; each source
     			// fee row of the credit application gets its own serial number and status 1.
     			String serialno = SqlcA.getString("select serialno from acct_fee_info where objectno='"+BC_SN+"' and objecttype='CBContractApply' ");
     			if(serialno=="" || serialno==null){
     				String feesql="insert into acct_fee_info (serialno,objectno,objecttype,feetype,feeproportior,feepaymenttype,feecaltype,feechargeflag,status) values(?,?,?,?,?,?,?,?,?)";
     				PreparedStatement feestm = SqlcA.conn.prepareStatement(feesql);
         			ASResultSet rs = SqlcA.getASResultSet("select feetype,feeproportior,feepaymenttype,feecaltype,feechargeflag from acct_fee_info where objecttype='CBCreditApply' and objectno='"+objectNo+"' ");
         			while(rs.next()){
         				String feeserialno = DBFunction.getSerialNo("Acct_Fee_Info","SerialNo",SqlcA);
         				String feetype = rs.getString("feetype");
         				String feeproportior = rs.getString("feeproportior");
         				String feepaymenttype = rs.getString("feepaymenttype");
         				String feecaltype = rs.getString("feecaltype");
         				String feechargeflag = rs.getString("feechargeflag");
         				feestm.setString(1,feeserialno);
         				feestm.setString(2,BC_SN );
         				feestm.setString(3,"CBContractApply");
         				feestm.setString(4,feetype);
         				feestm.setString(5,feeproportior);
         				feestm.setString(6,feepaymenttype);
         				feestm.setString(7,feecaltype);
         				feestm.setString(8,feechargeflag);
         				feestm.setString(9,"1");
         				feestm.addBatch();	
         			}
         			rs.close();
         			// The batch also runs when there are no source fee rows, and then adds
         			// nothing.
         			feestm.executeBatch();
         			if(feestm!=null) feestm.close();
     			}
     			
     		}catch (Exception e) {
     			// On failure, all uncommitted work of the run is rolled back before auto-commit is
     			// restored and the error is rethrown.
     			SqlcA.conn.rollback();
     			SqlcA.conn.setAutoCommit(true);
     			e.printStackTrace();
     			throw e;
     		}
     		
     		//插入出账费用表
             SqlcA.conn.setAutoCommit(false);	
     		try{
     			// Same copy for the put-out, stored under object type SWPutOutApply.
     			String serialno = SqlcA.getString("select serialno from acct_fee_info where objectno='"+PP_SN+"' and objecttype='SWPutOutApply' ");
     			if(serialno=="" || serialno==null){
         			String feesql="insert into acct_fee_info (serialno,objectno,objecttype,feetype,feeproportior,feepaymenttype,feecaltype,feechargeflag,status) values(?,?,?,?,?,?,?,?,?)";
         			PreparedStatement feestm = SqlcA.conn.prepareStatement(feesql);
         			ASResultSet rs = SqlcA.getASResultSet("select feetype,feeproportior,feepaymenttype,feecaltype,feechargeflag from acct_fee_info where objecttype='CBCreditApply' and objectno='"+objectNo+"' ");
         			while(rs.next()){
         				String feeserialno = DBFunction.getSerialNo("Acct_Fee_Info","SerialNo",SqlcA);
         				String feetype = rs.getString("feetype");
         				String feeproportior = rs.getString("feeproportior");
         				String feepaymenttype = rs.getString("feepaymenttype");
         				String feecaltype = rs.getString("feecaltype");
         				String feechargeflag = rs.getString("feechargeflag");
         				feestm.setString(1,feeserialno);
         				feestm.setString(2,PP_SN );
         				feestm.setString(3,"SWPutOutApply");
         				feestm.setString(4,feetype);
         				feestm.setString(5,feeproportior);
         				feestm.setString(6,feepaymenttype);
         				feestm.setString(7,feecaltype);
         				feestm.setString(8,feechargeflag);
         				feestm.setString(9,"1");
         				feestm.addBatch();	
         			}
         			rs.close();
         			feestm.executeBatch();
         			if(feestm!=null) feestm.close();
     			}
     			
     		}catch (Exception e) {
     			SqlcA.conn.rollback();
     			SqlcA.conn.setAutoCommit(true);
     			e.printStackTrace();
     			throw e;
     		}
            
             // Active BA_BP mappings build the put-out insert from the same placeholders.
             sFieldsType = SqlcA.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BP' and IsInUse = '1'");
             sInsertSql = CopyUnit.formatInsert(sFieldsType,"Business_Apply","business_putout",sWhereClause);
             System.out.println("执行出账："+CopyUnit.pretreatConstant(sInsertSql,sReplaceFrom));
             SqlcA.executeSQL(CopyUnit.pretreatConstant(sInsertSql,sReplaceFrom));
             
             //生成出账通知流程
             SqlcA.conn.setAutoCommit(false);
             // Flow times combine the deduct date with StringFunction.getNow().
             String nowtime=businessBeginDate+" "+StringFunction.getNow();
             // The savepoint sits after the put-out insert, so a flow failure undoes only the flow
             // rows.
             Savepoint flowSp = SqlcA.conn.setSavepoint();
             try{
	            sSql=" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,"+
						"UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) ";
	            // Phase 0010 is the put-out notice, and the task is assigned to OPS.
	            sSql += " values ('CBPutOutApply','"+PP_SN+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0010','出账通知','"+OperateOrgID+"','"+OrgInfoConfig.getOrgName(OperateOrgID)+"','"+
		                userID+"','"+OperateUserID+"','"+businessBeginDate+"',"+" '"+nowtime+"','OPS','','','') ";
	            System.out.println("出账流程中FLOW_OBJECT："+sSql);
	            SqlcA.executeSQL(sSql);
	            
	            sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,"+
					"OrgID,UserID,UserName,OrgName,BegInTime) ";
	            sSql += " values ('"+FT_SN+"','CBPutOutApply','"+PP_SN+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0010','出账通知',"+
					"'','OPS','','','"+nowtime+"'"+" )";
	            System.out.println("出账流程中FLOW_TASK："+sSql);
	            SqlcA.executeSQL(sSql);
             }catch (Exception e) {
            	// Fallback: rolls back to the savepoint, and turning auto-commit back on commits
            	// everything done before it, as JDBC commits the open transaction on that change;
            	// the rows are then inserted with phase 0100, the error is only printed, and run
            	// still returns 1.
            	SqlcA.conn.rollback(flowSp);
         		SqlcA.conn.setAutoCommit(true);
                sSql=" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,"+
						"UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) ";
	            sSql += " values ('CBPutOutApply','"+PP_SN+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0100','出账通知','"+OperateOrgID+"','"+OrgInfoConfig.getOrgName(OperateOrgID)+"','"+
		                userID+"','"+OperateUserID+"','"+businessBeginDate+"',"+" '"+nowtime+"','OPS','','','') ";
	            System.out.println("出账流程中FLOW_OBJECT："+sSql);
	            SqlcA.executeSQL(sSql);
	            
	            sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,"+
					"OrgID,UserID,UserName,OrgName,BegInTime) ";
	            sSql += " values ('"+FT_SN+"','CBPutOutApply','"+PP_SN+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0100','出账通知',"+
					"'','OPS','','','"+nowtime+"'"+" )";
	            System.out.println("出账流程中FLOW_TASK："+sSql);
	            SqlcA.executeSQL(sSql);
				e.printStackTrace();
			}
         
         
        }
          // No commit is issued on the success path, and auto-commit stays off after run returns.
          rscTemp.close();
        return "1";
    }
	/**
	 * Reads the applicant's employment, certificate and phone data and registers a credit line
	 * record through CustomerColunmAccountList.insertCustomerColumn, always returning an empty
	 * string.
	 */
	public String CustomerColumnRatio(String sApplySerialNo,String sObjectNo,String IsCustomerFlag,double dDSum,String businessBeginDate,String deductDate,String Purpose,Transaction SqlcA)throws Exception{
		String employeetype = "";
		String NewCustomerType= "";
		String certid ="";
		String certtype = "";
		String familytel ="";
		// familytel joins the trimmed mobile, family and work numbers, putting '-' before the last
		// two only when they are present: mobile A, no family number and work C give A-C.
		ASResultSet rs = SqlcA.getASResultSet("select ii.employeetype,ba.customername,ii.newcustomertype,ii.certid,ii.certtype,nvl2(trim(MobileTELEPhone),trim(MobileTELEPhone), '') || nvl2(trim(FamilyTel), '-' || trim(FamilyTel), '') || nvl2(trim(WorkTel), '-' || trim(WorkTel), '') as familytel  From ind_info ii,business_apply ba where ba.customerid=ii.customerid and ba.serialno='"+sApplySerialNo+"'");
		// With no matching row, every field stays an empty string and the insert still runs.
		if(rs.next()){
			employeetype=DataConvert.toString(rs.getString("employeetype"));
			certid=DataConvert.toString(rs.getString("certid"));
			certtype=DataConvert.toString(rs.getString("certtype"));
			familytel=DataConvert.toString(rs.getString("familytel"));
			NewCustomerType=DataConvert.toString(rs.getString("newcustomertype"));
		}
		rs.close();
		CustomerColunmAccountList ccal = new CustomerColunmAccountList(SqlcA);
		ccal.insertCustomerColumn(deductDate, IsCustomerFlag, businessBeginDate, certid, certtype, familytel, employeetype,
				dDSum, Purpose, "", "", "", "", sObjectNo, "10");

		return "";
	}
	/**
	 * Sends each put-out account of sObjectNo whose in or out flag is not yet 1 through the ESB
	 * cross-bank transfer and mails staff on a failed result; exceptions are printed, not thrown,
	 * so the caller cannot tell that a transfer failed.
	 */
	public void sendInterBank(Transaction Sqlca,String sObjectNo,String BUSINESS_TYPE,String serialNo){
		try{
			//对出入账未完成的出账账户逐笔调用跨行转账接口
			String sReturn_Status = "S";
			String sReturn_Msg = "";
			ASResultSet rs = Sqlca.getASResultSet(" select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = '"+sObjectNo+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ");
			while(rs.next()){	            	
				String sSerialNo = DataConvert.toString(rs.getString(1));
				ESBInstance EB = new ESBInstance();
				// BUSINESS_TYPE and serialNo are passed unchanged for every account; only the
				// account serial varies.
				CompositeData cd = EB.strideBankTransfer(BUSINESS_TYPE,serialNo,sSerialNo);
				sReturn_Status = (String)ESBInstance.getValue(cd,"RET_STATUS");
				sReturn_Msg = (String)ESBInstance.getValue(cd,"RET_MSG");
				//转账失败时邮件通知客户经理及经办人
				if (!(sReturn_Status+"@"+sReturn_Msg).startsWith("S")) {
					// Mail goes to the sales manager's WorkID and to the put-out task's UserID,
					// each with a fixed mail domain appended.
					String sSql_UserID = Sqlca.getString(" select UserID from FLOW_TASK where ObjectNo = '"
							+ sObjectNo + "' and ObjectType = 'CBPutOutApply'  ");
					ASResultSet rCount = Sqlca.getASResultSet(" select BC.CustomerName,SM.WorkID from BUSINESS_CONTRACT BC,SALE_MANAGER SM where  BC.OperateUserID = SM.SerialNo  and BC.SerialNo in(select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '"
							+ sObjectNo + "')  ");
					// No mail is sent when the put-out has no contract linked to a sales manager.
					if (rCount.next()) {
						HashMap map = new HashMap();
						map.put("Subject", "跨行转账通知");
						map.put("Description", "您的客户：" + rCount.getString(1) + "，在放款跨行转账发送时出现问题:" + sReturn_Msg + "，账户流水为："+sSerialNo+"，请及时处理！<br>");
						map.put("toList", rCount.getString(2) +"@mail.example"+","+ sSql_UserID+"@mail.example");
						System.out.println((String)map.get("toList"));
						MailSend ms = new MailSend(map);
						ms.mailSend();
					}
					rCount.close();
				}
			}
			rs.close();
		}
		catch(Exception e){
			e.printStackTrace();			
		}

	}
}
