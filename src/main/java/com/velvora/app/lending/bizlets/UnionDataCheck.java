/*
 * Gathers one person's lending history into the datacheck_union table, keyed by certificate
 * number. run first hands name and certificate to BankDataUnionQueryTools. It then runs three
 * collectors in a fixed order: drawn-down loans, credit applications that never reached drawdown,
 * and central-bank credit card accounts. Each collector turns its rows into a map of named values
 * and passes the map to insertUnionData. insertUnionData updates the row for the same certificate
 * and loan or account number when one exists, and inserts a new row otherwise. Each collector
 * catches its own exceptions, so a failing source does not stop the later ones.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.BankDataUnionQueryTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 联合数据校验
 *
 */
public class UnionDataCheck extends Bizlet {

    /**
     * Reads the page inputs, runs the union query tools, then the three collectors. Only CertID is
     * used to filter rows in the collectors; their SQL fixes the certificate type to Ind01. Always
     * returns an empty string.
     */
    @Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面输入的参数
    	String sCertType = DataConvert.toString((String)this.getAttribute("CertType"));//证件类型
    	String sCertID = DataConvert.toString((String)this.getAttribute("CertID"));//证件号码
    	String sCustomerName = DataConvert.toString((String)this.getAttribute("CustomerName"));//姓名
    	String sFlag = DataConvert.toString((String)this.getAttribute("Flag"));//标识
    	System.out.println("sCertID================="+sCertID);
	    
	    //执行联合查询
    	Map params = new HashMap();
	    params.put("CustomerName",sCustomerName);
	    params.put("CertType",sCertType);
	    params.put("CertID",sCertID);
	    // The union query runs before the local collectors, on the same Transaction.
	    BankDataUnionQueryTools tools = new BankDataUnionQueryTools(Sqlca);
	    tools.dataUnionQuery(params, "");
	    //贷款信息
	    selectLoanSql(sCertType, sCertID,Sqlca);
	    //授信及信批信息
	    selectBASql(sCertType, sCertID,Sqlca);
	    //信用卡领用信息
	    selectCardSql(sCertType, sCertID,Sqlca);        
	    return "";	    
	}
    
    /**
	 * 查询贷款相关信息
	 */
	public String selectLoanSql(String sCertType,String sCertID,Transaction Sqlca){
		// Each result row becomes one record with source 01 and application status 04; exceptions
		// are printed and swallowed, and the method still returns "".
		try{
			System.out.println("1111111111111111111111111111111111111");
			String sFullName = "";
			String sPutSerialNo = "";
			String sBusinessType = "";
			String sApplyDate = "";
			String sBAbusinesssum = "";
			String sPutoutDate = "";
			String sBPbusinesssum = "";
			String sLoanTerm = "";
			String sMainReturnType = "";
			String sLBbusinesssum = "";
			String sMaturityDate = "";
			String sLoanStatus = "";
			// Stays "1", so insertUnionData saves every loan row.
			String sUpdateFlag="1";
			String sBcBusinessSum = "";
			String sCycleFlag = "";
			String sOverDays = "";
			
			// One map is reused for every row. Each iteration overwrites all the keys it sets, so
			// no value leaks from one loan to the next.
			Map<String, Object> params = new HashMap<String, Object>();
			
			// Joins customer, drawdown, contract, application and balance for the certificate,
			// skipping vouch types 020, 030 and 040. Balance is normal plus overdue balance. The
			// balance status code is mapped to a report code, for example '10' gives '03', '90'
			// gives '05' and any code not listed gives '09'. applydate is the earliest begin time
			// of the drawdown's phase 0010 flow task.
			PreparedStatement ps = Sqlca.conn.prepareStatement(" select ii.fullname, bp.serialno as bpserialno,"+
					" bp.businesstype,ba.businesssum as babusinesssum, bp.putoutdate,bp.businesssum as bpbusinesssum,bp.loanterm,"+
					" bp.mainreturntype,(lb.normalbalance+lb.overduebalance) as  lbbusinesssum,bc.maturitydate,  "+
					" case when lb.LoanStatus in('0') then '01'"+
					" when lb.LoanStatus ='1' then '02' "+
					" when lb.LoanStatus in ('10','30','40','50','60','95') then '03' "+ 				
					" when lb.LoanStatus ='20' then '04' "+
					" when lb.LoanStatus='90' then '05' "+
					" when lb.LoanStatus in ('4','5') then '08' "+
					" else '09' end as loanstatus, bc.businessSum as bcBusinessSum,"+
					" bc.CycleFlag,     "+
					" (select min(ft.begintime) from flow_task ft where ft.objectno=bp.serialno and ft.objecttype='CBPutOutApply' and ft.phaseno='0010') as applydate "+        
					" from ind_info ii, business_putout bp,business_contract bc,business_apply ba,loan_balance lb "+  
					"  where bp.customerid = ii.customerid  "+
					"   and bp.contractserialno=bc.serialno   "+
			        "   and bc.relativeserialno=ba.serialno     "+
			        "   and lb.putoutno=bp.serialno      "+
					"   and ii.certtype = 'Ind01'   "+  
					"   and ii.certid = ? "+   
					"   and bp.vouchtype not in ('020', '030', '040') "); 
			
			ps.setString(1, sCertID);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				sFullName = DataConvert.toString(rs.getString("fullname"));//姓名
				sPutSerialNo =  DataConvert.toString(rs.getString("bpserialno"));//借据编号
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));//产品类型代码
				sApplyDate = DataConvert.toString(rs.getString("applydate"));//申请日期
				sBAbusinesssum = DataConvert.toString(rs.getString("babusinesssum"));//申请金额
				sPutoutDate =  DataConvert.toString(rs.getString("putoutdate"));//贷款发放日期
				sBPbusinesssum = DataConvert.toString(rs.getString("bpbusinesssum"));//贷款金额
				sLoanTerm = DataConvert.toString(rs.getString("loanterm"));//贷款期限
				sLBbusinesssum = DataConvert.toString(rs.getString("lbbusinesssum"));//余额
				sMainReturnType = DataConvert.toString(rs.getString("mainreturntype"));//还款方式代码
				sMaturityDate =  DataConvert.toString(rs.getString("maturitydate"));//贷款结清日期
				sLoanStatus = DataConvert.toString(rs.getString("loanstatus"));//贷款状态代码
				sBcBusinessSum = DataConvert.toString(rs.getString("bcBusinessSum"));//合同金额
				sCycleFlag = DataConvert.toString(rs.getString("CycleFlag"));//循环标识
				// Overdue days come from a separate lookup by drawdown serial number, taking the
				// first row if there are several.
				sOverDays = DataConvert.toString(queryString(Sqlca, "select overdays from loanbalance_relative where putoutno=? ", sPutSerialNo));//逾期天数
				   
				params.put("CustomerName",sFullName );  
				params.put("CertID",sCertID );
				params.put("PutoutSerialNo",sPutSerialNo );
				params.put("BusinessType",sBusinessType );
				params.put("ApplyDate",sApplyDate );
				params.put("BaBusinessSum",sBAbusinesssum );
				params.put("PutoutDate",sPutoutDate );
			    params.put("BpBusinessSum", sBPbusinesssum);
			    params.put("LoanTerm",sLoanTerm );
			    params.put("LBBusinessSum",sLBbusinesssum );
			    params.put("MainReturnType", sMainReturnType); 
				params.put("MaturityDate",sMaturityDate );
				params.put("LoanStatus",sLoanStatus );     	   			 
			    params.put("UpdateFlag",sUpdateFlag );  
			    params.put("InsoSource","01" );//来源
			    params.put("ApplyStatus","04" );//申请状态
			    params.put("BcBusinessSum",sBcBusinessSum);
			    params.put("CycleFlag",sCycleFlag);
			    params.put("OverDays",sOverDays);
				insertUnionData(params, Sqlca);               
			}
			rs.close();	
			ps.close();
		}catch(Exception e){
				e.printStackTrace();

		}
		return "";
    }
	
	/**
	 * 查询授信和信贷结果
	 */
	public String selectBASql(String sCertType,String sCertID,Transaction Sqlca){
		// Handles credit applications with no drawdown reached through a contract, so loans
		// already reported by selectLoanSql are not reported twice.
		try{
			System.out.println("222222222222222222222222222");
			String sFullName = "";
			String sBusinessType = "";
			String sBAbusinesssum = "";
			String sPutSerialNo ="";
			String sApplyDate = "";
			String sMainReturnType = "";
			String sLoanStatus = "";
			String sUpdateFlag = "";
			String sPhaseNo = "";			
			String sReasonCode = "";	
			String sSustain = "0";				
		
			Map<String, Object> params = new HashMap<String, Object>();
			// The Oracle (+) outer join on flow_opinion keeps applications that have no opinion;
			// an application with several opinion rows is returned, and saved, once per opinion
			// row.
			PreparedStatement ps = Sqlca.conn.prepareStatement(" select ii.fullname, ba.businesstype, ba.businessSum, ba.serialno,"+
					"ba.operatedate, ba.mainreturntype, "+
				    " (select min(ft.begintime) from flow_task ft where ft.objectno=ba.serialno and ft.objecttype='CBCreditApply' ) as applydate,      "+  
				    "  fo.phaseno, fp.ReasonCode2                                     "+
				    "  from business_apply ba, ind_info ii, flow_object fo, flow_opinion fp                                                       "+
				    "  where ba.serialno = fp.objectno(+)                                                                                            "+
				    "   and ba.customerid = ii.customerid                                                                                           "+
				    "   and fo.objectno = ba.serialno                                                                                               "+
				    "   and fo.objecttype = 'CBCreditApply'                                                                                         "+
				    "   and ii.certtype = 'Ind01'                                                                                                   "+
				    "   and ii.certid = ?                                                                                             "+   
				    "   and ba.vouchtype not in ('020', '030', '040')                                                                            "+
				    "   and not exists (select 1                                                                                                 "+ 
				    "          from business_putout bp, business_contract bc                                                                     "+ 
				    "         where bp.contractserialno = bc.serialno                                                                            "+ 
				    "           and bc.relativeserialno = ba.serialno)                                                                           "); 				    

			ps.setString(1, sCertID);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				//续报标识按每笔申请单独判断
				sSustain = "0";
				// The resubmission flag is reset per row at the line above so that one
				// application's result cannot carry over to the next.
				sFullName = DataConvert.toString(rs.getString("fullname"));//姓名
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));//产品类型代码
				sBAbusinesssum = DataConvert.toString(rs.getString("businessSum"));//申请金额
				sPutSerialNo = DataConvert.toString(rs.getString("serialno"));//申请流水号
				sApplyDate = DataConvert.toString(rs.getString("applydate"));//申请日期
				sMainReturnType = DataConvert.toString(rs.getString("mainreturntype"));//还款方式代码
				 
				sUpdateFlag = "1";
				sPhaseNo = DataConvert.toString(rs.getString("phaseno"));//阶段
				
				//退回原因
				sReasonCode = DataConvert.toString(this.ReasonCode(Sqlca,sPutSerialNo));
				// Takes ReasonCode2 of the highest-numbered opinion and splits it on '@'. If any
				// code is in the fixed list checked by the database query below, the application
				// is marked as resubmittable (sSustain = "1").
				String sReasonCodes[] = DataConvert.toString(queryString(Sqlca, "select  fp.ReasonCode2  from flow_opinion fp where objecttype='CBCreditApply' and objectno=? order by opinionno desc", sPutSerialNo)).split("@");
				if(sReasonCodes != null){
					for(int i=0;i<sReasonCodes.length;i++){
						if("1".equals(DataConvert.toString(queryString(Sqlca, "select 1 from dual where ? in ('90','9701','9702','9702')", sReasonCodes[i])))){
							sSustain = "1";
							break;
						}						
					}
				}
				// Phase 1000 (finished) gives status 04. Phase 2000 (rejected) gives 03 when
				// resubmittable and 02 otherwise. Any other phase starts as 01 (in progress) and
				// may be raised to 03 below.
				if("1000".equals(sPhaseNo)){//完结
					sLoanStatus = "04";
				}else if("2000".equals(sPhaseNo)){//否决
					if("1".equals(sSustain)){//续报
						sLoanStatus = "03";
					}else{
						sLoanStatus = "02";
					}
				}else{//进行中
					sLoanStatus = "01";
				}
				//是否续报
				if("01".equals(sLoanStatus)){
					// In-progress applications outside phase 3000 become 03 for either of two
					// reasons: a pending FlowUseApply pre-record of type 3 and status 0 exists on
					// an open task, or the open task started too long ago by the 90-day check.
					if(!"3000".equals(sPhaseNo)){//终审签报不需判断续报
						// The query selects the constant 1, so any matching row gives a count
						// above zero.
						double dCount = DataConvert.toDouble(queryString(Sqlca, " select 1  "+ 
								" from FLOW_TASK ft, flow_pre fp "+
								" where ft.serialno = fp.objectno "+
								" and ft.objecttype = 'CBCreditApply' "+
								" and ft.phaseno<>'1000' "+
								" and ft.phaseno<>'2000' "+
								" and ft.phaseno<>'3000' "+
								" and fp.pretype = '3' "+
								" and fp.status = '0' "+
								" and fp.objecttype='FlowUseApply' "+
							    " and ft.objectno=?", sPutSerialNo));
						if(dCount>0){
							sLoanStatus = "03";
						}
						// Finds the start time of the application's unfinished task outside phases
						// 1000, 2000 and 3000; an empty result skips the age check.
						String begintime = DataConvert.toString(queryString(Sqlca, "select begintime from flow_task  "+
						" where objecttype='CBCreditApply' and objectno=? and phaseno<>'1000' and phaseno<>'2000' and phaseno<>'3000' and endtime is null", sPutSerialNo));
						if(!"".equals(begintime)){
							// Takes the first 10 characters of begintime as a date, adds 90 days,
							// and counts days from the business date to that point. A negative
							// count sets status 03.
							int days = DateTools.getDays(SystemConfig.getBusinessDate(Sqlca.conn),DateTools.getRelativeDate(begintime.substring(0,10),"D",90));
							if(days<0){
								sLoanStatus = "03";
							}
						}															
					}
				}    	 
			 			// The computed status goes into ApplyStatus, not LoanStatus. The
			 			// drawdown-only keys (PutoutDate, LoanTerm and so on) are never put, so
			 			// insertUnionData reads them from the map as absent.
			 			params.put("CustomerName",sFullName );  
					    params.put("CertID",sCertID );
					    params.put("BusinessType",sBusinessType );
					    params.put("BaBusinessSum",sBAbusinesssum );
					    params.put("PutoutSerialNo", sPutSerialNo);
					    params.put("ApplyDate", sApplyDate);
					    params.put("MainReturnType",sMainReturnType );				   
					    params.put("UpdateFlag",sUpdateFlag );			    
					    params.put("InsoSource","01" );//来源
					    params.put("ApplyStatus",sLoanStatus );
					    params.put("ReasonCode",sReasonCode);
					     //执行联合查询插入逻辑
					     insertUnionData(params, Sqlca);
					 				
					}
		
		
				rs.close();
				ps.close();
				
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 查询信用卡领用相关信息
	 */
	public String selectCardSql(String sCertType,String sCertID,Transaction Sqlca){
		// Credit card rows use source 04 and carry only name, certificate, limit, account number
		// and open date.
		String sCustomerName = "";//姓名
		String sPutoutSerialNo = "";//借据编号
		String sApplyDate = "";//申请日期
		String sBpBusinesssum = "";//贷款金额
		String sUpdateFlag = "1";//更新标识	
		Map<String, Object> params = new HashMap<String, Object>(); 
		try{
			int i = 0;
			// Uses the highest refid among the person's credit reports; when no report is found,
			// the method saves nothing.
			String sRefID = DataConvert.toString(queryString(Sqlca, "select max(refid) from ccf_ccfreport where queryedidtype='Ind01' and queryedidno=?", sCertID));
			if(!"".equals(sRefID)){
				sCustomerName = DataConvert.toString(queryString(Sqlca, "select fullname from ind_info where certtype='Ind01' and certid=?", sCertID));//获取信用卡被核查人姓名
				// Account 'X' is excluded. Dots in the open date are replaced by slashes in SQL
				// and again with StringFunction.replace before saving.
				ASResultSet rs = Sqlca.getASResultSet("select  bai.account,replace(bai.open_date, '.','/') as open_date,bai.credit_limit_amount "+ 
				"from ccf_pbc_bank_awardcredit_info bai "+                   
				"where bai.account<>'X' and  bai.refid='"+sRefID+"'"); 
				while(rs.next()) {
					sBpBusinesssum = DataConvert.toString(rs.getString("credit_limit_amount"));//信用额度
					sPutoutSerialNo = DataConvert.toString(rs.getString("account"));//账户号码
					sApplyDate = DataConvert.toString(rs.getString("open_date"));//开卡日期
					sUpdateFlag = "1";//默认为1
					params.put("CustomerName",sCustomerName);//客户姓名
				   	params.put("CertID",sCertID); //证件号
				   	params.put("BpBusinessSum",sBpBusinesssum); //信用额度
				   	params.put("PutoutSerialNo",sPutoutSerialNo);//账号
				   	params.put("ApplyDate",StringFunction.replace(sApplyDate,".","/"));//开卡日期
				   	params.put("UpdateFlag",sUpdateFlag);//默认为1
				   	params.put("InsoSource","04");//来源：04央行信用卡
				   	// i only counts saved card rows for the console trace.
				   	i=i+1;
				   	System.out.println("i=========="+i);	 
				   	//执行联合查询插入逻辑
				   	insertUnionData(params, Sqlca);						 
				}							
				rs.close();		
				
		}
		
					   			
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	

    /**
	 * 执行带参数的查询，返回首行首列的值
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... args) throws Exception {
		// Binds each argument as a string in order, starting at parameter 1. Returns the first
		// column of the first row, or null when there is no row. The statement and result set are
		// closed in finally blocks even when the query throws.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

    /**
	 * 插入联合查询数据
	 */
	public String insertUnionData(Map BusinessInfo,Transaction Sqlca){
		try{
			System.out.println("BusinessInfo="+ BusinessInfo);
	//更新标识不为空才保存
	   		if(!"".equals(BusinessInfo.get("UpdateFlag"))){  
	   			// A serial number is drawn before the insert-or-update choice is made, but only
	   			// the insert branch uses it.
	   			String sSerialNo = DBFunction.getSerialNo("datacheck_union", "SERIALNO", Sqlca);//流水号
			    String sCustomerName = DataConvert.toString((String) BusinessInfo.get("CustomerName"));//姓名
			    String sCertID = DataConvert.toString((String) BusinessInfo.get("CertID"));//证件号码
			    String sPutoutSerialNo = DataConvert.toString((String) BusinessInfo.get("PutoutSerialNo"));//借据号
			    String sBusinessType = DataConvert.toString((String) BusinessInfo.get("BusinessType"));//产品类型代码
			    // The product name is resolved by the database function getBusinessName from the
			    // product type code.
			    String sBusinessName = DataConvert.toString(queryString(Sqlca, "select getBusinessName(?) from dual", sBusinessType));//产品类型
			    String sApplyDate = DataConvert.toString((String) BusinessInfo.get("ApplyDate"));//申请日期
			    String sBAbusinesssum = DataConvert.toString((String) BusinessInfo.get("BaBusinessSum"));//申请金额
			    String sPutoutDate = DataConvert.toString((String) BusinessInfo.get("PutoutDate"));//贷款发放日期
			    String sBPbusinesssum = DataConvert.toString((String) BusinessInfo.get("BpBusinessSum"));//贷款金额
			    String sLoanTerm = DataConvert.toString((String) BusinessInfo.get("LoanTerm"));//贷款期限
			    String sLBbusinesssum = DataConvert.toString((String) BusinessInfo.get("LBBusinessSum"));//余额
			    String sMainReturnType =DataConvert.toString((String)BusinessInfo.get("MainReturnType"));  //还款方式     		     	    
			    String sFinishDate = DataConvert.toString((String) BusinessInfo.get("MaturityDate"));//贷款结清日期
			    String sLoanStatus = DataConvert.toString((String) BusinessInfo.get("LoanStatus"));//贷款状态
			    String sInsoSource = DataConvert.toString((String) BusinessInfo.get("InsoSource")); //来源
			    String sApplyStatus = DataConvert.toString((String) BusinessInfo.get("ApplyStatus")); 
			    String sReasonCode = DataConvert.toString((String) BusinessInfo.get("ReasonCode")); 
			    String sBcBusinessSum = DataConvert.toString((String) BusinessInfo.get("BcBusinessSum"));//合同金额 
			    String sCycleFlag = DataConvert.toString((String) BusinessInfo.get("CycleFlag"));//循环标识 
			    String sOverDays = DataConvert.toString((String) BusinessInfo.get("OverDays"));//逾期天数
		
			    // Insert column order and the 25 placeholders must stay in step with the
			    // stmt2.setString indexes below. SubSerialNo receives the same value as BANO.
			    String sInsql = "insert into datacheck_union(SerialNo,BARelation,BANO,ProductType,ProductName,ApplyDate,ApplySum,ApplyStatus," +
	            	    " PutoutDate,PutoutSum,PutoutTerm,PaymentType,LoanBalance,FinishDate,LoanStatus," +
	          	        "InsoSource,CertType,CertID,InsertTime,CustName,ReasonCode,ApproveSum,IsCycleFlag,SubSerialNo,OverDueDays)" +
			            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ;//插入语句
			    // The update matches on certificate type, certificate and BANO, and only touches
			    // rows whose source is 01. It leaves SerialNo, CustName, InsoSource and InsertTime
			    // as they were, and stamps UPDATETIME instead.
			    String sUpdateSql=" update datacheck_union set " +
		    		" BARELATION=?, PRODUCTTYPE=?, PRODUCTNAME=?, APPLYDATE=?, APPLYSUM=?, APPLYSTATUS=?, PUTOUTDATE=?, PUTOUTSUM=?, PUTOUTTERM=?, PAYMENTTYPE=?, LOANBALANCE=?, FINISHDATE=?, LOANSTATUS=?,UPDATETIME=?,ReasonCode=?,ApproveSum=?,IsCycleFlag=?,SubSerialNo=?,OverDueDays=? where certtype=? and certid=? and BANO=? and INSOSOURCE='01'" ;//更新语句
			    
			    PreparedStatement stmt = Sqlca.conn.prepareStatement(sUpdateSql); 
			    PreparedStatement stmt2 = Sqlca.conn.prepareStatement(sInsql);    
			    // Any row with the same Ind01 certificate and BANO, from any source, sends the
			    // record down the update path.
			    if(DataConvert.toInt(queryString(Sqlca, "select 1 from datacheck_union where certtype='Ind01' and certid=? and BANO=?  ", sCertID, sPutoutSerialNo)) > 0 ) //存在证件号和流水号匹配则更新
			    	{          	    				   				     
				   stmt.setString(1, "01");//被联合数据检查对象关系:本人  
				   stmt.setString(2, sBusinessType);//产品类型                    				    		   
				   stmt.setString(3, sBusinessName);//产品名称
				   stmt.setString(4, sApplyDate);//申请日期
				   stmt.setString(5, sBAbusinesssum);//申请金额
				   stmt.setString(6,sApplyStatus);//申请状态
				   stmt.setString(7, sPutoutDate); //贷款发放日期
				   stmt.setString(8,sBPbusinesssum);//发放金额
				   stmt.setString(9 ,sLoanTerm); //贷款期限                         
				   stmt.setString(10,sMainReturnType);//还款方式  	 				    	     		 
				   stmt.setString(11, sLBbusinesssum);//余额
				   stmt.setString(12, sFinishDate);//结清日期
				   stmt.setString(13, sLoanStatus);//状态	
				   // Both timestamps are database time formatted as yyyy/mm/dd HH24:MI:SS, not the
				   // business date.
				   stmt.setString(14, Sqlca.getString("select to_char(sysdate,'yyyy/mm/dd HH24:MI:SS') from dual"));//更新时间
				   stmt.setString(15, sReasonCode);//退回原因
				   stmt.setString(16, sBcBusinessSum);//合同金额
				   stmt.setString(17, sCycleFlag);//循环标识
				   stmt.setString(18, sPutoutSerialNo); 
				   stmt.setString(19, sOverDays);//逾期天数
				   stmt.setString(20, "Ind01");
				   stmt.setString(21, sCertID);                                           
				   stmt.setString(22,sPutoutSerialNo);//流水号                      
				   stmt.addBatch();  
				   System.out.println("sUpdateSql="+sUpdateSql);
			    	}
			    	else//不存在则插入
			    	{			    		 
			    	    stmt2.setString(1, sSerialNo);//编号
			    	    stmt2.setString(2, "01");//被联合数据检查对象关系:本人                      				    		   
			    	    stmt2.setString(3, sPutoutSerialNo);//借据号				    
			    	    stmt2.setString(4, sBusinessType);//产品类型
			    	    stmt2.setString(5, sBusinessName);//产品名称
			    	    stmt2.setString(6, sApplyDate);//申请日期
			    	    stmt2.setString(7, sBAbusinesssum);//申请金额
			    	    stmt2.setString(8,sApplyStatus);//申请状态
			    	    stmt2.setString(9, sPutoutDate); //贷款发放日期
			    	    stmt2.setString(10,sBPbusinesssum);//发放金额
			    	    stmt2.setString(11 ,sLoanTerm); //贷款期限                         
			    	    stmt2.setString(12,sMainReturnType);//还款方式
			    	    stmt2.setString(13, sLBbusinesssum);//余额
			    	    stmt2.setString(14, sFinishDate);//结清日期
			    	    stmt2.setString(15, sLoanStatus);//状态										    	    											    	    
			    	    stmt2.setString(16, sInsoSource);//来源
			    	    stmt2.setString(17, "Ind01");
			    	    stmt2.setString(18, sCertID);
			    	    stmt2.setString(19, Sqlca.getString("select to_char(sysdate,'yyyy/mm/dd HH24:MI:SS') from dual"));//创建时间
			    	    stmt2.setString(20, sCustomerName);
			    	    stmt2.setString(21, sReasonCode);
			    	    stmt2.setString(22, sBcBusinessSum);
			    	    stmt2.setString(23, sCycleFlag);
			    	    stmt2.setString(24, sPutoutSerialNo);
			    	    stmt2.setString(25, sOverDays);//逾期天数
			    	    stmt2.addBatch();
			    	    System.out.println("sInsertSql="+sInsql);	    	    
			    	}
				// Both batches are executed each time; only the branch that was taken added a
				// statement.
				stmt2.executeBatch();//批量操作											    
			    stmt2.close();
			    stmt.executeBatch();//批量操作											    
			    stmt.close();
	   		}
					   		
		}catch(Exception e){
			// Errors are printed and swallowed, so a record that fails to save does not stop the
			// collector's loop.
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 退回原因代码
	 */
	public String ReasonCode(Transaction Sqlca,String sSerialNo) throws Exception {
    	// Sorts the latest opinion's return-reason codes into categories 01 to 04 and returns the
    	// highest-priority category found, or "" when there is no opinion.
    	ArrayList<String> sreasonCode = new ArrayList<String>();
    	String sReasonCodes = "";
    	String sAttribute1 = "";
    	String sAttribute2 = "";
    	String sAttribute3 = "";    	
    	// ORDER BY opinionno DESC together with the first-row read in queryString picks the latest
    	// opinion.
    	String isOpinion = DataConvert.toString(queryString(Sqlca, "select  fp.ReasonCode2  from flow_opinion fp where objecttype='CBCreditApply' and objectno=? order by opinionno desc", sSerialNo));
    	// attribute1, attribute2 and attribute3 of code item 010 each hold an '@'-delimited list
    	// of codes for categories 01, 02 and 03.
    	ASResultSet rs = Sqlca.getASResultSet("select attribute1,attribute2,attribute3 from code_library where codeno='ReasonCodeType' and itemno='010' ");
    	if(rs.next()){
    		sAttribute1 = DataConvert.toString(rs.getString("attribute1"));
    		sAttribute2 = DataConvert.toString(rs.getString("attribute2"));
    		sAttribute3 = DataConvert.toString(rs.getString("attribute3"));
    	}
    	rs.close();
    	if(!"".equals(isOpinion)){
    		String reasonCode[] = isOpinion.split("@");
    		for (int j = 0; j < reasonCode.length; j++) {    			
				// Wrapping the code in '@' makes the match exact. Code 12 matches "@11@12@" but
				// not "@112@", because "@12@" does not occur in the latter.
				if(sAttribute1.indexOf("@"+reasonCode[j]+"@")>-1){//征信异常代码
					sreasonCode.add("01");
				}else if(sAttribute2.indexOf("@"+reasonCode[j]+"@")>-1){//征信不良代码
					sreasonCode.add("02");
				}else if(sAttribute3.indexOf("@"+reasonCode[j]+"@")>-1){//授信限制条件代码
					sreasonCode.add("03");
				}else{//非征信异常也非征信不良代码
					sreasonCode.add("04");
				}
			}
    	}
    	
    	// Priority is 01 over 02 over 03 over 04. For example, opinion "12@77" with 12 listed only
    	// in attribute2 and 77 in no list gives [02, 04] and returns "02".
    	if(sreasonCode.contains("01")){
    		sReasonCodes = "01";//征信异常代码
    	}else if(sreasonCode.contains("02")){
    		sReasonCodes = "02";//征信不良代码
    	}else if(sreasonCode.contains("03")){
    		sReasonCodes = "03";//授信限制条件代码
    	}else if(sreasonCode.contains("04")){
    		sReasonCodes = "04";//非征信异常也非征信不良代码
		}
    	return sReasonCodes;  
    }

}
