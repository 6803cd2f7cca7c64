/*
 * Answers an ESB query for a customer's credit applications, contracts and loans, identified by
 * certificate type, certificate number and customer name. execute hands the request to
 * dealDataQueryRequest. That method validates the three keys, optionally gates the query on the
 * customer's business counts through judgeQueryResult, and then calls businessControlManager to
 * build rows. Each row gets an operation type from its workflow phase and opinions, is filtered by
 * the requested STATUS_CODE and by date windows, and is enriched with a risk level from ReasonCode
 * and a mapped loan status from getLoanStatus. Outcomes are reported by writing RET_STATUS,
 * RET_CODE and RET_MSG onto the shared ESBTransaction through esbTransactionPut.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @describe 本类为查询总行资质信审授信大数据服务
 */
@SuppressWarnings("unchecked")
public class BankDataUnionQuerySerivce implements IExecuteUnit {

	/**
	 * Builds the response from the map on the same connection; the map passed on is null when
	 * validation fails, the count gate finds nothing, or an exception is caught, and then only the
	 * status fields on paramESBTrans describe the outcome.
	 */
	public CompositeData execute(CompositeData paramsCDR, ESBTransaction paramESBTrans, Transaction opened)
			throws Exception {
		HashMap<String, ArrayList<HashMap<String, Object>>> hmp = dealDataQueryRequest(paramsCDR , paramESBTrans , opened);
		
		return paramESBTrans.getResponseCompositeData( hmp ,opened.conn);
	}

	/**
	 * @描述 对客户信息的落实，数据查询 服务
	 * @param paramsCDR
	 * @param paramESBTrans
	 * @param opened
	 * @return HashMap 参数  key  参数名   value  ArrayList
	 *                   key  参数名   value  参数值
	 * @throws Exception 
	 */
	public HashMap<String, ArrayList<HashMap<String, Object>>> dealDataQueryRequest(CompositeData paramsCDR, ESBTransaction paramESBTrans, Transaction opened) throws Exception
	{
		// Stays null on every failure path; it is assigned only once businessControlManager
		// returns normally.
		HashMap<String, ArrayList<HashMap<String, Object>>> result = null;
		// These three reads sit outside the try, so a failure here propagates to the caller
		// without rollback and without status fields being set.
		String CertificateType = DataConvert.toString((String) ESBInstance.getValue(paramsCDR, "GLOBAL_TYPE"));
		String CertificateNumber = DataConvert.toString((String) ESBInstance.getValue(paramsCDR, "GLOBAL_ID"));
		String CertificateName = DataConvert.toString((String) ESBInstance.getValue(paramsCDR, "CLIENT_NAME"));
		try{
			//校验必输项
			if("".equals(DataConvert.toString(CertificateType))){
				// The checks run in order, so only the first missing field is reported, and the
				// message reaches RET_MSG through the catch below.
				throw new Exception("证件类型不能为空");
			}else if("".equals(DataConvert.toString(CertificateNumber))){
				throw new Exception("证件号码不能为空");
			}else if("".equals(DataConvert.toString(CertificateName))){
				throw new Exception("客户名称不能为空");
			}else if("1".equals(opened.getString("select isinuse from code_library where codeno='功能开关' and itemno='CountQueryFlag'"))){
				//名单标记
				boolean flag = judgeQueryResult(CertificateType , CertificateNumber , CertificateName , opened);
				// With the CountQueryFlag switch set to '1' and a zero count sum, no rows are
				// queried and the result stays null, reported as no customer record with code
				// 1111.
				if(!flag){
					esbTransactionPut(paramESBTrans , "无客户记录" , "F" , "1111");
				}else{
					result = businessControlManager( CertificateType , CertificateNumber , CertificateName , paramsCDR,  paramESBTrans,  opened);
				}
			}else{
				// With the switch off, rows are built without the count check.
				result = businessControlManager( CertificateType , CertificateNumber , CertificateName , paramsCDR,  paramESBTrans,  opened);
			}
		}catch (Exception e) {
			// Undoes work on the shared transaction before the exception message is reported as
			// failure 1111; the exception is not rethrown, so execute still builds a response.
			opened.conn.rollback();
			esbTransactionPut(paramESBTrans , e.getMessage() , "F" , "1111");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	* @describe 判断是否查询不到结果
	*/
	public boolean judgeQueryResult(String CertificateType , String CertificateNumber , String CertificateName , Transaction paramAsTransaction) throws Exception{
		// Returns true only when the customer's counts, summed over the configured business types,
		// are positive.
		boolean flag = false;
		double attributeAll = 0.0; //笔数合计
		//判断客户身份证号码与客户名称是否一致
		String attributes = paramAsTransaction.getString("select attribute3 from code_library where codeno='功能开关' and itemno='FinanceQueryFlag'");
		// The customer is matched on all three request fields, so the name must equal the stored
		// name exactly.
		String customerid = paramAsTransaction.getString("select customerid from customer_info where certtype='"+escapeSql(CertificateType)+"' and certid='"+escapeSql(CertificateNumber)+"' and customername='"+escapeSql(CertificateName)+"'");
		// attribute3 of the FinanceQueryFlag switch is spliced unescaped into this IN list, so it
		// must already be a comma-separated list of quoted SQL values.
		ASResultSet rsCustomer = paramAsTransaction.getASResultSet("select ZAITUCOUNT,CONTRACTCOUNT,PUTOUTCOUNT,LOANBALANCECOUNT,DENYCOUNT,TIMEOUTCOUNT from customer_businesscount where customerid='"+escapeSql(customerid)+"' "+
				" and businesstype in("+attributes+")");
		while(rsCustomer.next()){
			// Five count columns are added for every matching row; TIMEOUTCOUNT is read but does
			// not contribute. E.g. rows with counts (1,0,0,0,0) and (0,0,0,0,0) give 1.0, so the
			// flag becomes true.
			attributeAll = attributeAll + rsCustomer.getDouble("ZAITUCOUNT")+rsCustomer.getDouble("CONTRACTCOUNT")+rsCustomer.getDouble("PUTOUTCOUNT")+rsCustomer.getDouble("LOANBALANCECOUNT")+rsCustomer.getDouble("DENYCOUNT");
		}
		rsCustomer.close();
		if(attributeAll>0){
			flag = true;
		}
		return flag;
	}
	
	/*
	* @describe 满足条件的数据返回
	*/
	public HashMap<String, ArrayList<HashMap<String, Object>>> businessControlManager(String CertificateType , String CertificateNumber ,
			String CertificateName , CompositeData paramsCDR, ESBTransaction paramESBTrans, Transaction opened) throws Exception{
		//服务状态码
		String serviceCode = DataConvert.toString((String) ESBInstance.getValue(paramsCDR, "STATUS_CODE"));
		// Reassigned for every row to 01, 02, 03 or 04 before it is used, so no value carries over
		// between rows.
		String operatetype = ""; //业务操作类型
		String bcSerialno=""; //申请流水号
		String bcBusinessType=""; //业务品种
		String bcDefaultKind=""; //违约提示书标识
		// Same customer lookup as in judgeQueryResult; its id filters the 010 branches of the SQL
		// below.
		String customerid = opened.getString("select customerid from customer_info where certtype='"+escapeSql(CertificateType)+"' and certid='"+escapeSql(CertificateNumber)+"' and customername='"+escapeSql(CertificateName)+"'");
		String customerType = "";
		// The system business date serves as today for the 90-day, three-month and six-month
		// windows below.
		String InputTime = SystemConfig.getBusinessDate(opened.conn); //当前日期
		
		//待返回的结果集
		HashMap<String,ArrayList<HashMap<String,Object>>> resultMap = new HashMap<String,ArrayList<HashMap<String,Object>>>();
		// Collects one map per row that passes every filter; the list is returned under a single
		// key.
		ArrayList<HashMap<String,Object>> al =  new  ArrayList();
		
		//获取该客户关联的申请
		ASResultSet rs = opened.getASResultSet("select objecttype,objectno from business_applicant where applicantid='"+escapeSql(customerid)+"' and applicanttype='020'");
		// Builds a quoted list of the credit applications in which the customer is applicant type
		// 020. E.g. objectno values X and Y give 'X','Y', once the trailing comma is cut.
		while(rs.next()){
			//授信申请
			if("CBCreditApply".equals(rs.getString("objecttype"))){
				bcSerialno=bcSerialno+"'"+escapeSql(rs.getString("objectno"))+"',";
			}
		}
		rs.close();
		
		// A non-empty list always ends with a comma, which is removed; with no applications the
		// list becomes '' so the IN clauses of the 020 branches remain valid SQL.
		if(bcSerialno.contains(",")){
			bcSerialno = bcSerialno.substring(0, bcSerialno.length()-1);
		}else{
			bcSerialno = "''";
		}
		
		// attribute3 holds the business types and attribute4 the bank flags; both are spliced
		// unescaped into IN lists, so they must be non-empty, already formatted SQL value lists.
		ASResultSet rs1 = opened.getASResultSet("select attribute3,attribute4 from code_library where codeno='功能开关' and itemno='FinanceQueryFlag'");
		if(rs1.next()){
			bcBusinessType = rs1.getString("attribute3");
			customerType = rs1.getString("attribute4");
		}rs1.close();
		//查询拼出来的SQL语句  该SQL还是慎重修改
		String sSql = " select '010' as Applicanttype,lb.contractserialno, "+
		  "  lb.putoutno, "+
		  " ba.serialno as Serialno, "+
		  " ba.businesstype as BusinessType, "+
		  " getbusinessname(ba.businesstype) as BusinessTypeName, "+
		  " (select min(ft.begintime)  "+
		  " from flow_task ft  "+
		  " where ft.objectno=ba.serialno and ft.objecttype='CBCreditApply')  as InputDate, "+
		  " ba.businesssum as BusinessSum,  "+
		  " lb.putoutdate as PutOutDate,   "+
		  " lb.businesssum as PutoutSum,  "+
		  " lb.loanterm as LoanTerm,  "+
		  " lb.mainreturntype as MainReturnType, "+
		  " lb.normalbalance + lb.overduebalance as LoanBalance,  "+
		  " lb.finishdate as FinishDate,  "+
		  " lb.loanstatus as LoanStatus,  "+
		  " '01' as ScoureType,bc.businessSum as bcBusinessSum, "+
		  " case when ba.CycleFlag='1' then '01' when ba.CycleFlag='2' then '02' else ''end as CycleFlag "+
		  " from business_contract bc, loan_balance lb, business_apply ba  "+
		  " where ba.serialno = bc.relativeserialno(+)   "+
		  " and bc.serialno = lb.contractserialno(+)  "+
		  " and ba.businesstype in("+bcBusinessType+") "+
		  " and ba.bankflag in("+customerType+")"+
		  " and ba.customerid = '"+escapeSql(customerid)+"'  "+
		  " union  "+
		  //o2m的放款
		  " select '010' as Applicanttype,lb.contractserialno,  "+
		  " lb.putoutno, "+
		  " ba.serialno as Serialno, "+
		  " ba.businesstype as BusinessType, "+
		  " getbusinessname(ba.businesstype) as BusinessTypeName, "+
		  " (select min(ft.begintime)  "+
		  " from flow_task ft  "+
		  " where ft.objectno=ba.serialno and ft.objecttype='CBCreditApply' )  as InputDate, "+
		  " ba.businesssum as BusinessSum,  "+
		  " lb.putoutdate as PutOutDate,   "+
		  " lb.businesssum as PutoutSum,  "+
		  " lb.loanterm as LoanTerm,  "+
		  " lb.mainreturntype as MainReturnType, "+
		  " lb.normalbalance + lb.overduebalance as LoanBalance,  "+
		  " lb.finishdate as FinishDate,  "+
		  " lb.loanstatus as LoanStatus,  "+
		  " '01' as ScoureType,bc.businessSum as bcBusinessSum, "+
		  " case when ba.CycleFlag='1' then '01' when ba.CycleFlag='2' then '02' else ''end as CycleFlag "+
		  " from business_contract bc, loan_balance lb, business_apply ba,apply_relative ar "+
		  " where ar.serialno=ba.serialno  "+
		  " and ar.objectno = bc.relativeserialno(+)   "+
		  " and bc.serialno = lb.contractserialno(+)  "+
		  " and ba.businesstype in("+bcBusinessType+") "+
		  " and ba.bankflag in("+customerType+")"+
		  " and ba.customerid = '"+escapeSql(customerid)+"'  "+
		  " union  "+
		  //担保合同查询
		  " select '020' as Applicanttype,lb.contractserialno,  "+
		  " lb.putoutno, "+
		  " ba.serialno as Serialno, "+
		  " ba.businesstype as BusinessType, "+
		  " getbusinessname(ba.businesstype) as BusinessTypeName, "+
		  " (select min(ft.begintime)  "+
		  " from flow_task ft  "+
		  " where ft.objectno=ba.serialno and ft.objecttype='CBCreditApply') as InputDate, "+
		  " ba.businesssum as BusinessSum,  "+
		  " lb.putoutdate as PutOutDate,   "+
		  " lb.businesssum as PutoutSum,  "+
		  " lb.loanterm as LoanTerm,  "+
		  " lb.mainreturntype as MainReturnType, "+
		  " lb.normalbalance + lb.overduebalance as LoanBalance,  "+
		  " lb.finishdate as FinishDate,  "+
		  " lb.loanstatus as LoanStatus,  "+
		  " '01' as ScoureType,bc.businessSum as bcBusinessSum, "+
		  " case when ba.CycleFlag='1' then '01' when ba.CycleFlag='2' then '02' else ''end as CycleFlag "+
		  " from business_contract bc, loan_balance lb, business_apply ba "+
		  " where ba.serialno = bc.relativeserialno(+)  "+
		  " and bc.serialno = lb.contractserialno(+) "+
		  " and ba.businesstype in("+bcBusinessType+") "+
		  " and ba.bankflag in("+customerType+")"+
		  " and ba.serialno in("+bcSerialno+")"+
		  " union "+
		  " select '020' as Applicanttype,lb.contractserialno,  "+
		  " lb.putoutno, "+
		  " ba.serialno as Serialno, "+
		  " ba.businesstype as BusinessType, "+
		  " getbusinessname(ba.businesstype) as BusinessTypeName, "+
		  " (select min(ft.begintime)  "+
		  " from flow_task ft  "+
		  " where ft.objectno=ba.serialno and ft.objecttype='CBCreditApply' ) as InputDate, "+
		  " ba.businesssum as BusinessSum,  "+
		  " lb.putoutdate as PutOutDate,   "+
		  " lb.businesssum as PutoutSum,  "+
		  " lb.loanterm as LoanTerm,  "+
		  " lb.mainreturntype as MainReturnType, "+
		  " lb.normalbalance + lb.overduebalance as LoanBalance,  "+
		  " lb.finishdate as FinishDate,  "+
		  " lb.loanstatus as LoanStatus,  "+
		  " '01' as ScoureType,bc.businessSum as bcBusinessSum, "+
		  " case when ba.CycleFlag='1' then '01' when ba.CycleFlag='2' then '02' else ''end as CycleFlag "+
		  " from business_contract bc, loan_balance lb, business_apply ba,apply_relative ar "+
		  " where ar.objectno = bc.relativeserialno(+)   "+
		  " and bc.serialno = lb.contractserialno(+)  "+
		  " and ar.serialno=ba.serialno"+
		  " and ba.businesstype in("+bcBusinessType+") "+
		  " and ba.bankflag in("+customerType+")"+
		  " and ba.serialno in("+bcSerialno+")";
		// Prints the applicant list, and after the query the full SQL, to standard output on every
		// call.
		System.out.println("sObjectNo="+bcSerialno);
		// The first two branches return the customer's own applications (010), joined to contracts
		// directly or through apply_relative. The last two return applications where the customer
		// is applicant 020, by the same two paths. The (+) outer joins keep applications with no
		// contract or loan and leave those columns null; UNION drops duplicate rows. InputDate is
		// the earliest CBCreditApply task start, and LoanBalance is normal plus overdue balance.
		ASResultSet rs2 = opened.getASResultSet(sSql);
		System.out.println("++++++++++++++++++"+sSql);
		while(rs2.next()){
			String attribute20 = "";
			bcDefaultKind = "";
			HashMap<String,Object> hmp =  new HashMap<String,Object>();
			// Serialno is the application number that keys every workflow and opinion lookup
			// below.
			String Serialno = rs2.getString("Serialno");
			String InputDate = DataConvert.toString(rs2.getString("InputDate"));
			String LoanStatus = DataConvert.toString(rs2.getString("LoanStatus"));
			String FinishDate = DataConvert.toString(rs2.getString("FinishDate"));
			// PutOutNo keys both the overdue-days lookup here and the status mapping done later in
			// getLoanStatus.
			String PutOutNo = DataConvert.toString(rs2.getString("putoutno"));
			//获取根据紧急程序逐个归类的原因码
			String ReasonCode = DataConvert.toString(ReasonCode(opened , Serialno));
			//获取逾期天数
			String sOverDays = DataConvert.toString(opened.getString("select overdays from loanbalance_relative where putoutno='"+escapeSql(PutOutNo)+"'"));

			// The phase of the application's CBCreditApply workflow drives the operation type
			// chosen below.
			String phase = opened.getString("select phaseno from flow_object where objecttype = 'CBCreditApply' and objectno='"+escapeSql(Serialno)+"'");
			// Reason codes of the application's opinions, '@'-separated, queried with opinionno
			// descending; ReasonCode runs the same query.
			String Attribute14 = DataConvert.toString(opened.getString("select  fp.ReasonCode2  from flow_opinion fp where objecttype='CBCreditApply' and objectno='"+escapeSql(Serialno)+"'order by opinionno desc"));
			String[] Attribute14Array = Attribute14.split("@");  
			if (Attribute14Array!=null)  
			{  
				for (int i=0; i<Attribute14Array.length; i++)  
				{
					// Any reason code equal to 90, 9701 or 9702 sets the default-notice flag.
					// bcDefaultKind is cleared at the start of each row, so a flag set by one
					// row does not carry over to later rows.
					if ("1".equals(DataConvert.toString(opened.getString("select 1 from dual where '"+escapeSql(Attribute14Array[i])+"' in ('90','9701','9702','9702')")))) {
						bcDefaultKind = "1";
						break;
					}
				}
			}
			
			// Phase 1000 gives 04. Phase 2000 gives 03 when a default-notice code was found,
			// otherwise 02. Every other phase starts as 01 and may be raised to 03 below.
			if("1000".equals(phase)){
				operatetype = "04";
			}else if("2000".equals(phase)){
				if("1".equals(bcDefaultKind)){
					operatetype = "03";
				}else{
					operatetype = "02";
				}
			}else{
				operatetype = "01";
			}
			
			//judge 是否进入，最后审批岗位
			if("01".equals(operatetype) && !"3000".equals(phase)){
				//判断合同审批已经走到合同签订等阶段
				double  simuatationFlag = DataConvert.toDouble(opened.getString(" select 1  " +
						"  from FLOW_TASK ft, flow_pre fp " +
						" where ft.serialno = fp.objectno " +
						" and ft.objecttype = 'CBCreditApply' " +
						" and ft.phaseno<>'1000' and ft.phaseno<>'2000' and ft.phaseno<>'3000' " +
						" and fp.pretype = '3' and fp.status = '0' " +
						" and fp.objecttype='FlowUseApply' " +
						" and ft.objectno='"+escapeSql(Serialno)+"'"));  
				
				// A row exists when the application sits in a later phase with a flow_pre of type
				// 3, status 0, under FlowUseApply; that moves the row to 03.
				if(simuatationFlag>0){
					operatetype = "03";
				
				}
				String sBeginTimeCredit = "";
				// Start time of an open task in any phase other than 1000, 2000 or 3000; blank
				// when no such task exists, which skips the 90-day check.
				sBeginTimeCredit = DataConvert.toString(opened.getString("select begintime from flow_task  where objecttype='CBCreditApply' and objectno='"+escapeSql(Serialno)+"' and phaseno<>'1000' and phaseno<>'2000' and phaseno<>'3000' and endtime is null"));
				if(!"".equals(sBeginTimeCredit)){
					// The first ten characters of begintime are shifted by 90 days and compared
					// with the business date, so substring needs at least ten characters. E.g. a
					// task started 100 days before the business date is past the mark, so the row
					// becomes 03.
					int lastRun = DateTools.getDays(InputTime,DateTools.getRelativeDate(sBeginTimeCredit.substring(0,10), "D",90));
					//业务运行时间超过90天，默认为合同草签
					if(lastRun<0){
						operatetype = "03";
					}
				}
			}
			
			//判断是否查询当前合同
			if(("".equals(serviceCode) || operatetype.equals(serviceCode))){
				//数据权限限制
				if((("01".equals(operatetype) && ("".equals(InputDate) || DateTools.getMonths(InputDate,
						InputTime)<=3)) || !"01".equals(operatetype))){
					// Reaching here, the row matches STATUS_CODE, or none was sent. For 01 its
					// InputDate is blank or at most three months old; other types skip that
					// window. Statuses 0, 1, 4 and 5 always pass. Any other status passes only
					// with a blank FinishDate or one at most six months old, e.g. a loan finished
					// seven months ago is dropped.
					if(("0".equals(LoanStatus) || "1".equals(LoanStatus) || "4".equals(LoanStatus) || "5".equals(LoanStatus))
					
							|| ((!"0".equals(LoanStatus) && !"1".equals(LoanStatus) && !"4".equals(LoanStatus) && !"5".equals(LoanStatus) && "".equals(FinishDate))
									|| (!"".equals(FinishDate) && DateTools.getMonths(FinishDate,InputTime) <= 6))){

						//转化借据状态
						LoanStatus = getLoanStatus(LoanStatus , PutOutNo , opened);
						// LoanStatus has already been mapped to its output code; SUB_DEBT_NO
						// repeats the putout number and OVERDUE_DAYS keeps the raw overdays text.
						hmp.put("Applicanttype", DataConvert.toString(rs2.getString("Applicanttype")));
						hmp.put("Contractserialno", DataConvert.toString(rs2.getString("Contractserialno")));
						hmp.put("PutOutNo", DataConvert.toString(rs2.getString("PutOutNo")));
						hmp.put("Serialno", Serialno);
						hmp.put("BusinessType", DataConvert.toString(rs2.getString("BusinessType")));
						hmp.put("BusinessTypeName", DataConvert.toString(rs2.getString("BusinessTypeName")));
						hmp.put("InputDate", InputDate);
						// Amounts are read with getDouble and stored as numbers, while the other
						// fields are stored as strings.
						hmp.put("BusinessSum", rs2.getDouble("BusinessSum"));
						hmp.put("OCCurFlow", DataConvert.toString(operatetype));
						hmp.put("PutOutDate", DataConvert.toString(rs2.getString("PutOutDate")));
						hmp.put("PutoutSum", rs2.getDouble("PutoutSum"));
						hmp.put("LoanTerm", DataConvert.toString(rs2.getString("LoanTerm")));
						hmp.put("MainReturnType", DataConvert.toString(rs2.getString("MainReturnType")));
						hmp.put("LoanBalance", rs2.getDouble("LoanBalance"));
						hmp.put("FinishDate", FinishDate);
						hmp.put("LoanStatus", LoanStatus);
						hmp.put("ScoureType", DataConvert.toString(rs2.getString("ScoureType")));
						hmp.put("APPROVE_AMT", rs2.getDouble("bcBusinessSum"));//合同总金额
						hmp.put("IS_CYCLE", DataConvert.toString(rs2.getString("CycleFlag")));//是否循环授信：现在没有字段标识，取的是申请表的授信方式
						hmp.put("APPROVE_REASON_KIND", ReasonCode);//风险标识
						hmp.put("SUB_DEBT_NO", DataConvert.toString(rs2.getString("putoutno")));
						hmp.put("OVERDUE_DAYS", sOverDays);
						al.add(hmp);
					}
				}
			}
		}
		rs2.close();
		// The key is always present, holding an empty list when no row passed.
		resultMap.put("ASMAIN_0890_ARRAY", al);
		// The status depends only on whether any row passed: S/0000 with rows, otherwise F/1111
		// with no customer record.
		if(al.size()>0){
			esbTransactionPut(paramESBTrans , "交易成功" , "S" , "0000");
		}else{
			esbTransactionPut(paramESBTrans , "无客户记录" , "F" , "1111");
		}
		return resultMap;
	}
	
	/**
	 * Statuses 0 and 1 are split by the overdue days looked up by putout number: zero gives 01 and
	 * positive gives 02, e.g. status 1 with overdays 5 becomes 02. Any status or combination not
	 * listed is returned unchanged, including a blank one.
	 */
	private String getLoanStatus(String LoanStatus , String SerialNo , Transaction sqlca) throws Exception{
		//计算逾期天数
		double sOverDays = DataConvert.toDouble(sqlca.getString("select overdays from loanbalance_relative where putoutno='"+escapeSql(SerialNo)+"'"));
		if(("0".equals(LoanStatus) || "1".equals(LoanStatus)) && sOverDays == 0.0D){
			//正常
			LoanStatus = "01";
		}else if(("0".equals(LoanStatus) || "1".equals(LoanStatus)) && sOverDays>0){
			//欠息
			LoanStatus = "02";
		}else if("10".equals(LoanStatus) || "30".equals(LoanStatus)){
			// Several raw statuses share one output code; here 10 and 30 both give 03.
			LoanStatus = "03";
		}else if("20".equals(LoanStatus)){
			//逾期
			LoanStatus = "04";
		}else if("60".equals(LoanStatus) || "70".equals(LoanStatus) || "40".equals(LoanStatus) || "90".equals(LoanStatus) || "95".equals(LoanStatus)){
			LoanStatus = "07";
		}else if("4".equals(LoanStatus) || "5".equals(LoanStatus)){
			// Statuses 4 and 5, which pass the date filter in businessControlManager
			// unconditionally, map to 08.
			LoanStatus = "08";
		}else if("99".equals(LoanStatus) || "100".equals(LoanStatus) || "50".equals(LoanStatus) || "80".equals(LoanStatus)){
			LoanStatus = "09";
		}
		
		return LoanStatus;
	}
	/**
	 * @描述 设置交易返回状态、返回码和返回信息
	 * @param paramESBTrans   数据接口
	 */
	public void esbTransactionPut(ESBTransaction paramESBTrans , String paramRetMsg , String paramRetStatus , String paramRetCode) {
		// A later call writes the same three keys again, so the catch in dealDataQueryRequest
		// reports its message after any status businessControlManager set.
		paramESBTrans.constantsList.put("RET_STATUS",paramRetStatus);
		paramESBTrans.constantsList.put("RET_CODE",paramRetCode);
		paramESBTrans.constantsList.put("RET_MSG",paramRetMsg);
	}
	/**
	 * @描述 根据紧急程度逐个归类原因码，返回其中最高的风险等级
	 * @返回值类型 String
	 * @throws Exception
	 */
	public String ReasonCode(Transaction paramASTransaction,String sObjectNo) throws Exception{
		// Holds one level per reason code; only which levels occur matters for the result.
		ArrayList<String> riskLevel = new ArrayList();
		String riskType = "";
		String reasonCodeType1ItemNo = "";
		String reasonCodeType2ItemNo = "";
		String reasonCodeType3ItemNo = "";
		// Same opinion query as in businessControlManager; a blank value means no codes and an
		// empty result.
		String ReasonCode2 = DataConvert.toString(paramASTransaction.getString("select  fp.ReasonCode2  from flow_opinion fp where objecttype='CBCreditApply' and objectno='"+escapeSql(sObjectNo)+"'order by opinionno desc"));
		// attribute1 to attribute3 of ReasonCodeType 010 list the codes for levels 01, 02 and 03;
		// if the row is missing they stay blank, and every code falls to 04.
		ASResultSet rsRiskLevel = paramASTransaction.getASResultSet("select attribute1,attribute2,attribute3 from code_library where codeno='ReasonCodeType' and itemno='010' ");
		if(rsRiskLevel.next()){
			reasonCodeType1ItemNo = DataConvert.toString(rsRiskLevel.getString("attribute1"));
			reasonCodeType2ItemNo = DataConvert.toString(rsRiskLevel.getString("attribute2"));
			reasonCodeType3ItemNo = DataConvert.toString(rsRiskLevel.getString("attribute3"));
		}
		rsRiskLevel.close();
		if(!"".equals(ReasonCode2)){
			String[] arrayReasonCode = ReasonCode2.split("@");
			// Each code is wrapped in '@' before indexOf, so the configured lists must start and
			// end with '@'. E.g. the list @X@Y@ matches code Y, while a code equal to only part of
			// an entry does not match.
			for(int i=0 ; i<arrayReasonCode.length;i++){
				//1高风险 2中风险 3低风险(剔除两种风险后) 4无风险
				if(reasonCodeType1ItemNo.indexOf("@"+arrayReasonCode[i]+"@")>-1){
					riskLevel.add("01");		
				}else if(reasonCodeType2ItemNo.indexOf("@"+arrayReasonCode[i]+"@")>-1){
					riskLevel.add("02");
				}else if(reasonCodeType3ItemNo.indexOf("@"+arrayReasonCode[i]+"@")>-1){
					riskLevel.add("03");
				}else{
					riskLevel.add("04");
				}
			}
		}
		// The lowest-numbered level found wins: codes at levels 02 and 04 give 02, and no codes
		// give an empty string.
		if(riskLevel.contains("01")){
			riskType = "01";
		}else if(riskLevel.contains("02")){
			riskType = "02";
		}else if(riskLevel.contains("03")){
			riskType = "03";
		}else if(riskLevel.contains("04")){
			riskType = "04";
		}
		return riskType;
	}

	/**
	 * @描述 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside its quoted SQL literal, e.g. a'b
		// becomes a''b; null is returned as null, which string concatenation then writes as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}
}
