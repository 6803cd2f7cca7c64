/*
 * Records the fees charged on a loan disbursement and opens ledger rows for them. initRCPMFee
 * first writes one fee-info row for each positive fee amount on the putout. FareRepayAcc then
 * reads the loan's fee-info rows with payment type '01' and writes one fee-detail row for each. It
 * puts the loan's business attributes into a parameter map, evaluates every configured fare ledger
 * entry's validity expression against that map, and inserts a zero-balance general-ledger row for
 * each entry that matches. transFeeAcc does the same for a single fee-info record and then posts
 * it through LedgerDeal, which reads the loan end date that the entry point left in sEndDate.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.amarscript.Expression;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Calls SetInputPara, getStringInputPara, register and a four-argument LedgerDeal, none of which
 * is declared in this class, so they come from TransProvider.
 */
public class TransFareSW extends TransProvider{//SW收费
	/**
	 * Holds the loan end date from AFD.getEndDate. FareRepayAcc and transFeeAcc set it, and the
	 * private LedgerDeal reads it when the fee is deferred, so LedgerDeal gives a correct date
	 * only after one of them has run on this object.
	 */
	private String sEndDate = "";
	/**
	 * flag is matched against the fee rows' objecttype column, so only fees registered under that
	 * object type for this loan are processed.
	 */
	public void FareRepayAcc(BusinessPutOut BPO,String flag,Connection conn) throws Exception{//放款交易
		// Must run before the query below so that the fee-info rows it inserts on the same
		// connection are among those read back.
		initRCPMFee(BPO,conn);
		String SerialNo=BPO.getSerialNo();//借据号
		LedgerGeneral LG=new LedgerGeneral();
		// Both batch writers are opened here, before any Insert or executeBatch call, and are
		// closed only after the row loop finishes.
		LG.OpenUpAndInLedgerGeneral(conn);
    	AcctFeeDetail AFD = new AcctFeeDetail();
		AFD.OpenInsertAcctFeeDetail(conn);
        String BusinessDate = SystemConfig.getBusinessDate(conn);		
    	String sOrgID = AFD.getOperateOrgID(SerialNo, conn);
		// Reads only payment type '01', which is the payment type initRCPMFee writes for every fee
		// it creates.
		String sql ="select  * from acct_fee_info  where objectno =? and objecttype = ? and FeePaymentType = '01'";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, SerialNo);
		stmt.setString(2, flag);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()){
		sEndDate = AFD.getEndDate(SerialNo, conn);
		String DocumentSerialNo = rs.getString("SerialNo");	
		// The detail serial is "SXP" followed by the next SEQ_CLEAN value; the ledger rows below
		// draw from the same sequence.
		AFD.setSerialNo("SXP"+getSerialNo(conn));
		AFD.setObjectNo(rs.getString("ObjectNo"));
		AFD.setObjectType(rs.getString("ObjectType"));
		// Books the whole outstanding FeeBalance as the amount, with nothing finished yet
		// (FinishAmt 0.0) and status "0".
		AFD.setAmount(rs.getDouble("FeeBalance")); 
		AFD.setFeeType(rs.getString("FeeType"));
		AFD.setOrgid(sOrgID);
		AFD.setCurrency(rs.getString("Currency"));
		AFD.setBeginDate(BusinessDate);
		AFD.setEndDate(sEndDate);
		AFD.setStatus("0");
		AFD.setIfDeferred(rs.getString("OriginationFeeDelay"));//是否延期扣费
		AFD.setInputUserID(rs.getString("InputUserID"));
		AFD.setInputOrgID(rs.getString("InputOrgID"));
		AFD.setFinishAmt(0.0);
		AFD.setOccurDate(BusinessDate);
		AFD.setDeductAccNo(rs.getString("FeeAccountNo"));
		AFD.setFlag(rs.getString("FeeChargeFlag"));
		AFD.setBankFlag(rs.getString("BankFlag"));
		AFD.setDocumentSerialNo(DocumentSerialNo);
		// Each detail row is flushed right after it is inserted, so it is written even if a later
		// step for the same fee throws.
		AFD.InsertAcctFeeDetail();
		AFD.executeBatch();	
		
		//插入分类账
		
		//登记账户信息表业务参数
		
		HashMap ht =new HashMap();
		String CarType="";
		String stype="";
		String CustomerType="";
		int nLoanTerm=0;

		// Reads the product attributes by the detail's object number. If no row matches, the
		// business type and customer type stay empty, the term stays 0 and the subtype stays
		// empty.
		PreparedStatement lstmt = conn.prepareStatement("Select BusinessType,LoanTerm,CustomerType,BusinessSubType From business_putout where SerialNo=?");
		lstmt.setString(1, AFD.getObjectNo());
		ResultSet rss=lstmt.executeQuery();	
		// A blank BusinessSubType is replaced by the default code "100000000000", so expressions
		// that test the subtype always receive a value.
		if(rss.next()){			
			CarType=DataConvert.toString(rss.getString("BusinessType"));//第一级获取要核算的产品品种
			nLoanTerm=DataConvert.toInt(rss.getString("LoanTerm"));
			CustomerType=DataConvert.toString(rss.getString("CustomerType"));
			stype=DataConvert.toString(rss.getString("BusinessSubType"));
			if("".equals(stype))
				stype = "100000000000";			
		}
		rss.close();
		lstmt.close();
		//品种匹配
		ht=SetInputPara(ht,"BusinessType",CarType);
		//期限匹配
		ht = SetInputPara(ht,"LoanTerm",nLoanTerm);
		//为业务基础分类中的客户类型服务
		ht = SetInputPara(ht,"CustomerType", CustomerType);
		//为业务基础分类中的业务类别服务
		ht = SetInputPara(ht,"BusinessSubType", stype);

		// 根据账户匹配条件获得对应账户编号
		ht = SetInputPara(ht,"SerialNo",AFD.getSerialNo());// 交易流水号
		// Passing the fee type lets the configured expressions choose different ledger subjects
		// for different fees on the same loan.
		ht = SetInputPara(ht,"LoanFeeType",AFD.getFeeType());
		ht = SetInputPara(ht,"OrgID",AFD.getOrgid());// 机构号
		ht = SetInputPara(ht, "Currency", AFD.getCurrency()); //币种
		// A blank purpose on the putout is replaced by the default code "3000000".
		String sPurPose = BPO.getPurpose();
		if ("".equals(sPurPose))
			sPurPose = "3000000";
		ht = SetInputPara(ht, "Purpose", sPurPose);
		String sHouseType ="";
		if ("".equals(sHouseType))
			sHouseType = "4000000";
		ht = SetInputPara(ht, "HouseType", sHouseType);
		// An empty flag or "PAB" maps to "0" and "SDB" maps to "1"; for any other value BankFlag
		// is not put in the map at all.
		String BankNumber=AFD.getBankFlag()==null?"":AFD.getBankFlag();
		if("".equals(BankNumber)||BankNumber==null||"PAB".equals(BankNumber))
			ht = SetInputPara(ht, "BankFlag", "0");	
		else if(BankNumber.equals("SDB"))
			ht = SetInputPara(ht, "BankFlag", "1");	
		List list = new ArrayList();
		//将处理方法通过有效表达式匹配，
		LedgerDetail LD=null;
		Set keys=null;
		// Every configured fare entry is tested. The map's key order is unspecified, so the order
		// of the resulting ledger rows is unspecified too.
		HashMap map = LedgerSubjectConfig.getFareLedgerSubjectHashMap();
		keys = map.keySet();	
		TransEntry TE = null;
		for(Iterator it = keys.iterator();it.hasNext();){
			TE = (TransEntry) map.get(it.next());
			//如果在登记期间没有匹配业务参数，则认为该数据无效，否则表示有效
			Boolean b = null;
			// getExpression fills the #FIELD# placeholders with values from ht. An entry with an
			// empty expression becomes "1=1" and so matches every fee.
			b = Expression.getExpressionValue(getExpression(ht, TE
					.getValidExpression()), null).booleanValue();
			if (b) {
				// Each matching entry produces a detail with zero debit and credit, the entry's
				// team flag as account number and its digest as subject name; it only opens the
				// subject, with no amount.
				LD = new LedgerDetail();
				LD.setPutOutNo(getStringInputPara(ht, "SerialNo"));
				LD.setAccountNo(TE.getTeamFlag());
				LD.setOrgID(getStringInputPara(ht,"OrgID"));
				LD.setCurrency(getStringInputPara(ht,"Currency"));
				LD.setDebitAmt(0.0);
				LD.setCreditAmt(0.0);				
				LD.setSubjectNo(TE.getSubjectNo());
				LD.setSubjectname(TE.getDigest());	
				list.add(LD);				
			}
		}
		// Writes one ledger_general row for each matched entry, each with a new SEQ_CLEAN serial,
		// and flushes after every insert.
		for (int i = 0; i < list.size(); i++) {
			Ld = (LedgerDetail) list.get(i);
			LG.setPutOutNo(Ld.getPutOutNo());
			LG.setAccountNo(Ld.getAccountNo());
			LG.setSubjectNo(Ld.getSubjectNo());
			LG.setCurrency(Ld.getCurrency());
			LG.setDebitBalance(Ld.getDebitAmt());
			LG.setCreditBalance(Ld.getCreditAmt());
			LG.setOrgID(Ld.getOrgID());
			LG.setSerialNo(getSerialNo(conn));
			LG.setSubjectName(Ld.getSubjectname());
			LG.InsertLedgerGeneral();
			LG.executeBatch();	
		}	
		}
		// The writers and the outer statement are closed only here, after all fee rows have been
		// processed.
		AFD.close();
		LG.close();
		rs.close();
		stmt.close();		
	}	
	
	/**
	 * Handles a single fee-info record passed in by the caller, so unlike FareRepayAcc it does not
	 * call initRCPMFee.
	 */
	public void transFeeAcc(AcctFeeInfo AFI,Connection conn) throws Exception{
		LedgerGeneral LG=new LedgerGeneral();
		LG.OpenUpAndInLedgerGeneral(conn);
    	AcctFeeDetail AFD = new AcctFeeDetail();
		AFD.OpenInsertAcctFeeDetail(conn);
        String BusinessDate = SystemConfig.getBusinessDate(conn);		
    	String sOrgID = AFD.getOperateOrgID(AFI.getObjectNo(), conn);
		// Stores the fee-info serial on the detail as its document serial, which links the detail
		// back to its source row.
		String DocumentSerialNo = AFI.getSerialNo();	
		// Must be set before LedgerDeal runs, because a deferred fee has its end date updated to
		// this value.
		sEndDate = AFD.getEndDate(AFI.getObjectNo(), conn);
		AFD.setSerialNo("SXP"+getSerialNo(conn));
		AFD.setObjectNo(AFI.getObjectNo());
		AFD.setObjectType(AFI.getObjectType());
		AFD.setAmount(AFI.getFeeBalance()); 
		AFD.setFeeType(AFI.getFeeType());
		AFD.setOrgid(sOrgID);
		AFD.setCurrency(AFI.getCurrency());
		AFD.setBeginDate(BusinessDate);
		AFD.setEndDate(sEndDate);
		AFD.setStatus("0");
		AFD.setIfDeferred(AFI.getOriginationFeeDelay());//是否延期扣费
		AFD.setInputUserID(AFI.getInputUserID());
		AFD.setInputOrgID(AFI.getInputOrgID());
		AFD.setFinishAmt(0.0);
		AFD.setOccurDate(BusinessDate);
		AFD.setDeductAccNo(AFI.getFeeAccountNo());
		AFD.setFlag(AFI.getFeeChargeFlag());
		AFD.setBankFlag(AFI.getBankFlag());
		AFD.setDocumentSerialNo(DocumentSerialNo);
		AFD.InsertAcctFeeDetail();
		AFD.executeBatch();	
		
		//插入分类账
		
		//登记账户信息表业务参数
		
		HashMap ht =new HashMap();
		String CarType="";
		String stype="";
		String CustomerType="";
		String sPurPose = "";
		String sHouseType ="";
		String sBankNumber="";
		int nLoanTerm=0;
		
		// Joins Loan_Balance to Business_Putout. nvl uses the putout's business type, subtype and
		// purpose when the balance row has them null. Term, customer type and house type come only
		// from Loan_Balance, and with no balance row nothing is read.
		PreparedStatement stmt = conn.prepareStatement("Select nvl(lb.BusinessType,bp.businesstype),lb.LoanTerm,lb.CustomerType,nvl(lb.BusinessSubType,bp.businesssubtype),nvl(lb.Purpose,bp.purpose),lb.HouseType From Loan_Balance lb,Business_Putout bp where lb.putoutno=bp.serialno and bp.serialno=?");
		stmt.setString(1, AFD.getObjectNo());
		ResultSet rs=stmt.executeQuery();	
		if(rs.next()){
			
			CarType=DataConvert.toString(rs.getString(1));//第一级获取要核算的产品品种
			nLoanTerm=DataConvert.toInt(rs.getString(2));
			CustomerType=DataConvert.toString(rs.getString(3));
			stype=DataConvert.toString(rs.getString(4));
			// Blank subtype, purpose and house type get the defaults "100000000000", "3000000" and
			// "4000000".
			if("".equals(stype))
				stype = "100000000000";
			
			sPurPose =DataConvert.toString(rs.getString(5));
			if("".equals(sPurPose))
				sPurPose = "3000000";
			
			sHouseType = DataConvert.toString(rs.getString(6));
			if("".equals(sHouseType))
				sHouseType = "4000000";
			
		}
		rs.close();
		stmt.close();
		if ("4000000".equals(sHouseType)) {
			sHouseType = "";
			if ("".equals(sHouseType))
				sHouseType = "4000000";
		}
		
		//品种匹配
		ht=SetInputPara(ht,"BusinessType",CarType);
		//期限匹配
		ht = SetInputPara(ht,"LoanTerm",nLoanTerm);
		//为业务基础分类中的客户类型服务
		ht = SetInputPara(ht,"CustomerType", CustomerType);
		//为业务基础分类中的业务类别服务
		ht = SetInputPara(ht,"BusinessSubType", stype);
        //用途
		ht = SetInputPara(ht,"Purpose", sPurPose);
		
		ht = SetInputPara(ht,"HouseType", sHouseType);
		
		// 根据账户匹配条件获得对应账户编号
		ht = SetInputPara(ht,"SerialNo",AFD.getSerialNo());// 交易流水号
		ht = SetInputPara(ht,"LoanFeeType",AFD.getFeeType());
		ht = SetInputPara(ht,"OrgID",AFD.getOrgid());// 机构号
		ht = SetInputPara(ht, "Currency", AFD.getCurrency()); //币种
		//处理存款账户是否属于银行
		sBankNumber=AFD.getBankFlag()==null?"":AFD.getBankFlag();
		if("".equals(sBankNumber)||sBankNumber==null||"PAB".equals(sBankNumber))
			ht = SetInputPara(ht, "BankFlag", "0");	
		else if(sBankNumber.equals("SDB"))
			ht = SetInputPara(ht, "BankFlag", "1");	
		List list = new ArrayList();
		//将处理方法通过有效表达式匹配，
		LedgerDetail LD=null;
		Set keys=null;
		HashMap map = LedgerSubjectConfig.getFareLedgerSubjectHashMap();
		keys = map.keySet();	
		TransEntry TE = null;
		for(Iterator it = keys.iterator();it.hasNext();){
			TE = (TransEntry) map.get(it.next());
			//如果在登记期间没有匹配业务参数，则认为该数据无效，否则表示有效
			Boolean b = null;
			b = Expression.getExpressionValue(getExpression(ht, TE
					.getValidExpression()), null).booleanValue();
			if (b) {
				LD = new LedgerDetail();
				LD.setPutOutNo(getStringInputPara(ht, "SerialNo"));
				LD.setAccountNo(TE.getTeamFlag());
				LD.setOrgID(getStringInputPara(ht,"OrgID"));
				LD.setCurrency(getStringInputPara(ht,"Currency"));
				LD.setDebitAmt(0.0);
				LD.setCreditAmt(0.0);				
				LD.setSubjectNo(TE.getSubjectNo());
				LD.setSubjectname(TE.getDigest());	
				
				list.add(LD);				
			}
		}
		// As in FareRepayAcc, each matched subject gets one zero-balance general-ledger row with
		// its own sequence serial.
		for (int i = 0; i < list.size(); i++) {
			Ld = (LedgerDetail) list.get(i);
			LG.setPutOutNo(Ld.getPutOutNo());
			LG.setAccountNo(Ld.getAccountNo());
			LG.setSubjectNo(Ld.getSubjectNo());
			LG.setCurrency(Ld.getCurrency());
			LG.setDebitBalance(Ld.getDebitAmt());
			LG.setCreditBalance(Ld.getCreditAmt());
			LG.setOrgID(Ld.getOrgID());
			LG.setSerialNo(getSerialNo(conn));
			LG.setSubjectName(Ld.getSubjectname());
			LG.InsertLedgerGeneral();
			LG.executeBatch();	
		}
		//按收费标志选择交易类型
		if("P".equals(AFD.getFlag())){
			LedgerDeal("8013",AFD,AFI.getSerialNo(),BusinessDate,conn);
		}else{
			LedgerDeal("8012",AFD,AFI.getSerialNo(),BusinessDate,conn);
		}		
		
		AFD.close();
		LG.close();
	}		
		//费用记账
	private void LedgerDeal(String AccType,AcctFeeDetail AFD, String ObjectNo, String accDate,Connection conn)throws Exception {
			LedgerDetail LD = new LedgerDetail();
			LedgerGeneral LG=new LedgerGeneral();
			LD.OpenInsertLedgerDetail(conn);
			LG.OpenUpAndInLedgerGeneral(conn);
			AcctFeeInfo AFI = new AcctFeeInfo();
			HashMap ht = new HashMap();
		
			// The posting serial joins the transaction type and the detail serial, for example
			// "8012" + "SXP…". The PutOutNo parameter gets the detail serial rather than the loan
			// number.
			String sDocumentType = AccType + AFD.getSerialNo();
			ht = SetInputPara(ht, "TransNo", AccType);//交易类型
			ht = SetInputPara(ht, "Currency", AFD.getCurrency()); 
			ht = SetInputPara(ht, "OrgID", AFD.getOrgid());
			ht = SetInputPara(ht, "PutOutNo", AFD.getSerialNo());
			ht = SetInputPara(ht, "AccDate", AFD.getOccurDate());
			ht = SetInputPara(ht, "SerialNo", sDocumentType);
			ht = SetInputPara(ht, "LoanFeeType", AFD.getFeeType());
			
			String BankNumber=AFD.getBankFlag()==null?"":AFD.getBankFlag();
			if("".equals(BankNumber)||BankNumber==null||"PAB".equals(BankNumber))
				ht = SetInputPara(ht, "BankFlag", "0");	
			else if(BankNumber.equals("SDB"))
				ht = SetInputPara(ht, "BankFlag", "1");
			
			//延期扣费时记入延期金额并更新结束日期
			if("1".equals(AFD.getIfDeferred())){
				ht = SetInputPara(ht, "FeeActualMoney",AFD.getAmount());
				ht = SetInputPara(ht, "ActualMoney", 0);
				AFI.updateEndDate(ObjectNo,sEndDate,conn);
			}else{
				ht = SetInputPara(ht, "ActualMoney", AFD.getAmount());
				ht = SetInputPara(ht, "FeeActualMoney", 0);
			}					
			//判断是否已将需要收取的费用收完，如果收完，就将费用明细信息的状态更新为结束
			String sql2 ="select count(1) as count from fare_detail where putoutno = ?";
			PreparedStatement stmt2 = conn.prepareStatement(sql2);
			stmt2.setString(1, ObjectNo);
			ResultSet rs2 = stmt2.executeQuery();	
			while(rs2.next()){
				if(rs2.getInt("count")==0)
					AFI.updateStatus(ObjectNo,conn);
			}			
				// Runs only after ht holds every parameter, including the deferred or immediate
				// amounts set above.
				LedgerDeal(LD, LG, ht,  register("FeeDetail", AFD));				
			// Flushes the end-date and status updates queued on AFI above, along with the rows
			// written by the delegated posting.
			AFI.executeBatch();	
			LD.executeBatch();	
			LG.executeBatch();	
			rs2.close();
			stmt2.close();
			AFI.close();
			LD.close();
			LG.close();
	}	
		
	//判断分类账中是否已有该借据该科目的记录
	public boolean exist(String SubjectNo,String PutoutNo,Connection conn) throws SQLException{
	    	String sSql="Select count(1) as count from ledger_general where subjectno = ?"+" and putoutno = ?";
	    	PreparedStatement stmt = conn.prepareStatement(sSql);
	    	stmt.setString(1, SubjectNo);
	    	stmt.setString(2, PutoutNo);
	    	ResultSet rs = stmt.executeQuery();
	    	int count = 0;
	    	while(rs.next()){
	    		count = rs.getInt("count");
	    	}
	    	rs.close();
	    	stmt.close();	 
	    	if(count>0){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    	
	    }
	
	//生成序列
	private String getSerialNo(Connection conn) throws Exception {
		// SEQ_CLEAN supplies the numbers for both the fee-detail serials and the general-ledger
		// serials.
		return StringTools.getSequence(conn,"SEQ_CLEAN");
    }
	
	//读取参数
	 public static String getExpression(HashMap<String, AttributeField> ht,String sExpression) throws Exception{
	    	String Expression = "";//带类型的参数使用语句
	    	// This check runs before the null check on ht, so an empty expression gives "1=1" even
	    	// when no parameters are supplied.
	    	if(sExpression == null || sExpression.equals("")){//如果为空就取恒真表达式
	    		Expression = "1=1";
	    		return Expression;
	    	}
	        if(ht == null){
	            throw new Exception("=============！");
	        }
	        Set<String> set= ht.keySet();
	    	//取出对应的表达式
	        Expression = sExpression;
	    	for(String temp : set){
	    		if(!ht.get(temp).isFieldStatus()){
	    			continue;
	    		}
	    		if(ht.get(temp).getFieldType().equalsIgnoreCase("Integer")){//整型
	    			Expression = (Expression.toUpperCase()).replaceAll("#"+ht.get(temp).getFieldID()+"#", String.valueOf(ht.get(temp).getFieldIntegerValue()));
	    		}else if(ht.get(temp).getFieldType().equalsIgnoreCase("Double")){//双精度型
	    			Expression = (Expression.toUpperCase()).replaceAll("#"+ht.get(temp).getFieldID()+"#", String.valueOf(ht.get(temp).getFieldDoubleValue()));
	    		}else if(ht.get(temp).getFieldType().equalsIgnoreCase("String")){//字符串型
	    			Expression = (Expression.toUpperCase()).replaceAll("#"+ht.get(temp).getFieldID()+"#", ht.get(temp).getFieldStringValue());
	    		}else{
	    			throw new Exception("参数类型为"+ht.get(temp).getFieldType()+"找不到对应参数类型！");
	    		}
	    		// When a placeholder has no matching active parameter, '#' remains in the text and
	    		// the loop runs through every entry.
	    		if(Expression!=null&&Expression.indexOf("#")<0){//为值的时候才跳出
    				break;
    			}
	    	}
	    	return Expression;
	 }
	 //RCPM放款收费
		public  static void initRCPMFee(BusinessPutOut BPO,Connection con) throws Exception
	   {    
	PreparedStatement pstmt = null;
	 ResultSet rs = null;
	    // The same map is reused for every fee. Each branch overwrites the same set of keys, so no
	    // value carries over from an earlier fee.
	    HashMap map = new HashMap();
	//开户费
	double eLoanRateFee = BPO.getAccountOpenFee();
	double eDumFee = BPO.getLoanTrustFee();
	double eMonthFeeT = BPO.getEDumFee();
    //账管费
	double eMonthAccount = BPO.getAccountFee();
		//收取开户费
		if(eLoanRateFee>0){
			 map.put("ObjectNo",BPO.getSerialNo());
			  //费用类型
			  map.put("FeeType","004");
			  map.put("FeePaymentType","01");
			  //计费方式
			  map.put("FeeCalType","01");
			  map.put("FeeChargeFlag","A");
			  map.put("FeeAccountNo",BPO.getDeDuctAccNo());
			  //金额
			  map.put("FeeBalance",String.valueOf(eLoanRateFee));
			  
			  //默认时间
			  map.put("FeeDefualtDate",BPO.getBeginDate());
			  //是否延期
			  map.put("OriginationFeeDelay",AcctFeeInfo.getFeeDelayFlag("004", con));
			  //录入人
			  map.put("InputUserID",BPO.getInputUserID());
			  //录入机构
			  map.put("InputOrgID",BPO.getOperateOrgID());
			  
			  //账户名称
			  map.put("FeeAccountName",BPO.getCustomerName());
			  //币种
			  map.put("Currency",BPO.getCurrency());
			  map.put("BankFlag",BPO.getBankFlag());
			  AcctFeeInfo.insertAcctFeeInfo(map, con);
		}
		if(eDumFee>0){
			String sSql="";
			String sSql1="";
			String sCustomerType="";
		String sType="";
		String sBankFlag="";
		// The RCPM business kind finds the applicant through the contract's RelativeSerialNo under
		// 'CBCreditApply'; any other kind uses the contract serial directly under
		// 'SWContractApply'.
		if("RCPM".equals(BPO.getBusinessKind())){
			sSql1="select CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
				  + " where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply'"
				  + " and BA.Objectno = "
				  + " (select RelativeSerialNo from Business_Contract where serialno =?)";
		  }else{
			  sSql1="select CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
					  + " where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' "
					  + " and BA.Objectno =? ";
		  }
		//查询客户类型以确定存款账户所属银行
		pstmt = con.prepareStatement(sSql1);
		pstmt.setString(1, BPO.getContractSerialNo());
		rs = pstmt.executeQuery();
		if(rs.next()){
			sCustomerType=DataConvert.toString(rs.getString("CustomerType"));
		}
		rs.close();
		pstmt.close();
		// A customer type starting with "05", such as "0510", gives SDB and fee type "011". Any
		// other type, including none found, gives PAB and "010".
		if(!sCustomerType.startsWith("05")){
			 sBankFlag="PAB";
			  sType="010";
		  }else{
			  sBankFlag="SDB";
			  sType="011";
		  }
			map.put("ObjectNo",BPO.getSerialNo());
			  //费用类型
			  map.put("FeeType",sType);
			  map.put("FeePaymentType","01");
			  //计费方式
			  map.put("FeeCalType","01");
			  map.put("FeeChargeFlag","A");
			  // This fee is deducted from the DunDepositNo account rather than the loan's
			  // deduction account.
			  map.put("FeeAccountNo",BPO.getDunDepositNo());
			  //金额
			  map.put("FeeBalance",String.valueOf(eDumFee));
			  
			  //默认时间
			  map.put("FeeDefualtDate",BPO.getBeginDate());
			  //是否延期
			  map.put("OriginationFeeDelay",AcctFeeInfo.getFeeDelayFlag(sType, con));
			  //录入人
			  map.put("InputUserID",BPO.getInputUserID());
			  //录入机构
			  map.put("InputOrgID",BPO.getOperateOrgID());
			  
			  //账户名称
			  map.put("FeeAccountName",BPO.getCustomerName());
			  //币种
			  map.put("Currency",BPO.getCurrency());
			  map.put("BankFlag",sBankFlag);
			  AcctFeeInfo.insertAcctFeeInfo(map, con);
		}
		
		//按月服务费插入
		if(eMonthFeeT>0){
			 // The amount from getEDumFee is stored as fee type 003, and its delay flag is read
			 // for that same type.
			 map.put("ObjectNo",BPO.getSerialNo());
			  //费用类型
			  map.put("FeeType","003");
			  map.put("FeePaymentType","01");
			  //计费方式
			  map.put("FeeCalType","01");
			  map.put("FeeChargeFlag","A");
			  map.put("FeeAccountNo",BPO.getDeDuctAccNo());
			  //金额
			  map.put("FeeBalance",String.valueOf(eMonthFeeT));
			  
			  //默认时间
			  map.put("FeeDefualtDate",BPO.getBeginDate());
			  //是否延期
			  map.put("OriginationFeeDelay",AcctFeeInfo.getFeeDelayFlag("003", con));
			  //录入人
			  map.put("InputUserID",BPO.getInputUserID());
			  //录入机构
			  map.put("InputOrgID",BPO.getOperateOrgID());
			  
			  //账户名称
			  map.put("FeeAccountName",BPO.getCustomerName());
			  //币种
			  map.put("Currency",BPO.getCurrency());
			  map.put("BankFlag",BPO.getBankFlag());
			  AcctFeeInfo.insertAcctFeeInfo(map, con);
		}
		
		//账管费插入
		if(eMonthAccount>0){
			 // The account fee is stored as type 002 and follows the same pattern as the other
			 // branches.
			 map.put("ObjectNo",BPO.getSerialNo());
			  //费用类型
			  map.put("FeeType","002");
			  map.put("FeePaymentType","01");
			  //计费方式
			  map.put("FeeCalType","01");
			  map.put("FeeChargeFlag","A");
			  map.put("FeeAccountNo",BPO.getDeDuctAccNo());
			  //金额
			  map.put("FeeBalance",String.valueOf(eMonthAccount));
			  
			  //默认时间
			  map.put("FeeDefualtDate",BPO.getBeginDate());
			  //是否延期
			  map.put("OriginationFeeDelay",AcctFeeInfo.getFeeDelayFlag("002", con));
			  //录入人
			  map.put("InputUserID",BPO.getInputUserID());
			  //录入机构
			  map.put("InputOrgID",BPO.getOperateOrgID());
			  
			  //账户名称
			  map.put("FeeAccountName",BPO.getCustomerName());
			  //币种
			  map.put("Currency",BPO.getCurrency());
			  map.put("BankFlag",BPO.getBankFlag());
			  AcctFeeInfo.insertAcctFeeInfo(map, con);
		}
		

		
	    }
}
