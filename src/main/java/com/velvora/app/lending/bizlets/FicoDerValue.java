/*
 * Computes applicant figures for loan scoring from SQL run through a caller-supplied Transaction:
 * housing and total loan balances, maximum overdue days, managed balance, days since a rejected
 * application, a recent post title, and a "0"/"1" match flag from getCautionInfo. Each method
 * escapes the application serial number with sqlStr and builds its SQL by string concatenation.
 * Most methods then resolve the applicant's CertID from AheadWill_Info and the CustomerID from
 * Ind_Info before querying balances. Amounts are added through sum, which goes through BigDecimal.
 * No instance fields are kept, so the methods do not depend on each other or on call order.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.AppTools;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Holds only stateless query methods; every public method needs an open Transaction, and
 * getCautionInfo also uses its conn field directly.
 */
public class FicoDerValue {
	
	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null is returned unchanged.
	 */
	private static String sqlStr(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
	
	/**
	 * A static final initializer, so it is formatted once when the class loads and keeps that
	 * day's yyyy/MM/dd text for the life of the class.
	 */
	private static final String sCurrentDate=AppTools.getDateTime(new Date(),"yyyy/MM/dd") ;		//当前日期

    
    /**
     * <pre>
     * Description:获取申请人及共有人当前房贷余额
     * 申请人余额+共有人余额
     * @param serialNo 申请流水号		
     * @return double
     * @throws Exception
     */
    public double getHouseLoanBalance(String serialNo,Transaction Sqlca) throws Exception {
   	 // The escaped serial number is reused both in the AheadWill_Info lookup and in the
   	 // House_property_info join further down.
   	 serialNo = sqlStr(serialNo);
   	 String ApplCertID = "";
     String ApplCustomerID = "";
   	 String CoOwnerCertID = "";
   	 
   	 double totalbalance=0;
   	 double balance=0;
   	 double Coobalance=0;
   	 double Res=0;
   	 String sSql="";
   	 
   	 //申请人ID
   	 sSql =" select CertID from AheadWill_Info AI where SerialNo='"+serialNo+"' ";
   	 // The certificate number is the only link used here from the application to the customer
   	 // record in Ind_Info.
   	 ApplCertID = DataConvert.toString(Sqlca.getString(sSql));
   	 //申请人客户号
   	 sSql =" select CustomerID from Ind_Info  where CertID='"+ApplCertID+"' ";
   	 	// CustomerID is the key that loan_balance rows are filtered on.
   	 	ApplCustomerID = DataConvert.toString(Sqlca.getString(sSql));
   	 	//本人余额
   	 sSql="select  sum(normalbalance+overduebalance)  as  totalbalance  from  loan_balance where  commonflag is null  and  businesstype='1010200' and   customerid='"+ApplCustomerID+"'  ";//计算申请人余额
		// Only rows with a null commonflag and business type 1010200 are summed, each contributing
		// normal plus overdue balance.
		ASResultSet rs=Sqlca.getASResultSet(sSql);
		// An aggregate without GROUP BY yields exactly one row, so this loop assigns totalbalance
		// once.
		while(rs.next()){
   			 totalbalance = DataConvert.toDouble(rs.getString("totalbalance"));
   		}
   	 // Closes the statement before rs is reassigned to the co-owner query.
   	 rs.getStatement().close();
   		//关联人余额
   	 sSql="select  ci.CertID  from  House_property_info hi,coowner_info  ci where  hi.objectno='"+serialNo+"' and  hi.serialno= ci.objectNo ";
	 // Yields one row per co-owner per House_property_info record attached to this application, so
	 // a co-owner listed on two property records is summed twice.
	 rs = Sqlca.getASResultSet(sSql);
	   	 while(rs.next()){
	   			 // Each co-owner is matched to loans through ind_info by CertID, using the same
	   			 // commonflag and business-type filters as the applicant query.
	   			 CoOwnerCertID = DataConvert.toString(rs.getString("CertID"));
		   	 //关联人余额
				sSql=" select sum(lb.normalbalance+lb.overduebalance)  as  Coobalance  from  loan_balance lb,ind_info ii  where ii.CertID='"+CoOwnerCertID+"' and lb.customerid=ii.customerid and lb.commonflag is null  and  lb.businesstype='1010200' ";
				 Coobalance=DataConvert.toDouble(Sqlca.getString(sSql));
				 // Running co-owner total; e.g. co-owners owing 20000 and 5000 leave balance at
				 // 25000.
				 balance=sum(balance,Coobalance);//第几次循环以来的关联人总余额
	   	        }
		 rs.getStatement().close();
   	        // Applicant plus co-owners, e.g. 100000 + 25000 = 125000.
   	        Res=sum(totalbalance,balance);//申请人余额+关联人余额
		   		
			return Res;
			
    }
	
	/**
     * <pre>
     * Description:获取申请人当前持有贷款总余额
     * 申请人当前持有贷款总余额
     * @param serialNo 申请流水号		
     * @return double
     * @throws Exception
     */
    public double getAllOwnerLoanBalance(String serialNo,Transaction Sqlca) throws Exception {
   	 // Uses the same serial-to-CertID-to-CustomerID chain as getHouseLoanBalance, but the sum
   	 // below has no business-type filter, so every loan with a null commonflag counts.
   	 serialNo = sqlStr(serialNo);
   	 String ApplCertID = "";
     String ApplCustomerID = "";
     
   	 double totalbalance=0;
   	 String sSql="";
   	 
   	 //申请人ID
   	 sSql =" select CertID from AheadWill_Info AI where SerialNo='"+serialNo+"' ";
   	 ApplCertID = DataConvert.toString(Sqlca.getString(sSql));
   	 //申请人客户号
   	 sSql =" select CustomerID from Ind_Info  where CertID='"+ApplCertID+"' ";
   	 	ApplCustomerID = DataConvert.toString(Sqlca.getString(sSql));
   	 	//本人余额
   	 sSql="select  sum(normalbalance+overduebalance)  as  totalbalance  from  loan_balance where  commonflag is null  and   customerid='"+ApplCustomerID+"'  ";//计算申请人余额
		// Returns 0 unless the single aggregate row yields a number; the result is normal plus
		// overdue balance.
		ASResultSet rs=Sqlca.getASResultSet(sSql);
		while(rs.next()){
   			 totalbalance = DataConvert.toDouble(rs.getString("totalbalance"));
   		}
   	 rs.getStatement().close();
   	 return totalbalance;
    }
    
    /**
     * <pre>
     * Description:获取申请人最大逾期天数
     * 获取申请人最大逾期天数
     * @param serialNo 申请流水号		
     * @return double
     * @throws Exception
     */
    public double getAllOwnerLoanOdDays(String serialNo,Transaction Sqlca) throws Exception {
   	 // Uses the same lookup chain to reach the CustomerID whose loans are scanned for lateness.
   	 serialNo = sqlStr(serialNo);
   	 String ApplCertID = "";
     String ApplCustomerID = "";
     
   	 double totalbalance=0;
   	 String sSql="";
   	 
   	 //申请人ID
   	 sSql =" select CertID from AheadWill_Info AI where SerialNo='"+serialNo+"' ";
   	 ApplCertID = DataConvert.toString(Sqlca.getString(sSql));
   	 //申请人客户号
   	 sSql =" select CustomerID from Ind_Info  where CertID='"+ApplCertID+"' ";
   	 	ApplCustomerID = DataConvert.toString(Sqlca.getString(sSql));
   	 	//本人最大逾期天数
   	 		sSql=" select max(to_date(accdate,'yyyy/mm/dd') - to_date(paydate,'yyyy/mm/dd'))  as  LoanOdDay from (select case when ls.payoffflag = '1' then ls.accdate else  (select ps.curdeductdate from ploan_setup ps) end as accdate,ls.paydate as paydate from loanback_status ls where ls.putoutno in " +
   	 				" (select lb.putoutno from loan_balance lb where lb.customerid = '"+ApplCustomerID+"' and lb.commonflag is  null) and " +
   	 				"  ls.paydate < (select ps.curdeductdate from ploan_setup ps)) ";
			// For each repayment row of the customer's loans due before ploan_setup's
			// curdeductdate, lateness is accdate minus paydate when payoffflag is '1', otherwise
			// curdeductdate minus paydate; the maximum is returned. For example, an unpaid
			// instalment due 10 days before the deduction date counts as 10. The ploan_setup
			// subqueries are scalar, so that table must hold one row or the query fails.
			ASResultSet rs=Sqlca.getASResultSet(sSql);
					while(rs.next()){
			   			 // The value is a count of days even though it is stored in a variable
			   			 // named for balances.
			   			 totalbalance = DataConvert.toDouble(rs.getString("LoanOdDay"));
			   		}
		rs.getStatement().close();
   	 return totalbalance;
    }
    
    /**
     * <pre>
     * Description:获取申请人当前在管理贷款总额
     * 获取申请人当前在管理贷款总额
     * @param serialNo 申请流水号		
     * @return double
     * @throws Exception
     */
    public double getAllManagedLoanBalance(String serialNo,Transaction Sqlca) throws Exception {
   	 // Needs only the CertID, because balance_Data is keyed by certid rather than by customer ID.
   	 serialNo = sqlStr(serialNo);
   	 String ApplCertID = "";
     double totalbalance=0;
   	 String sSql="";
   	 
   	 //申请人ID
   	 sSql =" select CertID from AheadWill_Info AI where SerialNo='"+serialNo+"' ";
   	 ApplCertID = DataConvert.toString(Sqlca.getString(sSql));
   	 
   	 //获取申请人当前在管理贷款总额
   	 sSql=" select sum(NormalBalance) as ManagedLoanBalance from balance_Data where  certid ='"+ApplCertID+"' ";
		// Sums only NormalBalance, so overdue amounts are excluded, unlike the loan_balance sums
		// above.
		ASResultSet rs=Sqlca.getASResultSet(sSql);
			while(rs.next()){
   			 totalbalance = DataConvert.toDouble(rs.getString("ManagedLoanBalance"));
   			}
			rs.getStatement().close();
   	 return totalbalance;
    }
    
    /**
     * <pre>
     * Description:获取申请人最近一次评分被拒距离当前日期天数
     * 获取申请人最近一次评分被拒距离当前日期天数
     * @param serialNo 申请流水号		
     * @return String
     * @throws Exception
     */
    public String getAllLatelyScoreRefuseDays(String serialNo,Transaction Sqlca) throws Exception {
   	 // The result stays an empty string when this serial number does not carry flag '09'.
   	 serialNo = sqlStr(serialNo);
     //申请结果为（被拒)
     String result="";
     String sSql="";
      // Days are today's OS date minus the date part of chargelotDate, or of inputdate when
      // chargelotDate is null. Oracle reads substr start 0 as 1, so the first eleven characters
      // are parsed. For example, a rejection stamped 30 days ago gives "30". Only this application
      // row is examined.
      sSql =" select (case when ai.chargelotDate is not null then (to_date('"+DateTools.getCurrentOSDay()+"','yyyy/MM/dd')- (to_date(substr(ai.chargelotDate,0,11),'yyyy/MM/dd')) ) else   (to_date('"+DateTools.getCurrentOSDay()+"','yyyy/MM/dd')- (to_date(substr(ai.inputdate,0,11),'yyyy/MM/dd')) ) end )as LatelyScoreRefuseDays from AheadWill_Info ai  where ai.serialno='"+serialNo+"'   and ai.flag='09'  ";
    ASResultSet rs=Sqlca.getASResultSet(sSql);		
	while(rs.next()){
		 // The numeric day count is returned as text; with one row per serial number the loop
		 // assigns once.
		 result = DataConvert.toString(rs.getString("LatelyScoreRefuseDays"));
	}
	rs.getStatement().close();
   	return result;
    }
    
    /**
     * <pre>
     * Description:
     *  	 获取同一证件号在指定天数内最近一笔申请的职称，为空时取1
     * @param serialNo 申请流水号		
     * @param RejDays 距离当前扣款日的天数
     * @return String
     * @throws Exception
     */
    public String getPostTitle(String serialNo,Transaction Sqlca,String RejDays) throws Exception {
        // Unlike the other getters, all work is inside try, so any failure yields "" instead of an
        // exception.
        serialNo = sqlStr(serialNo);
        
        String[] ArrayInfo = null; // 数组
        String BaLiangDays = ""; //疤瘌距离当前日期天数
        String Posttitle="";
        ASResultSet rs=null;
    	try {
    		
    		// Picks the highest serialno among applications sharing this application's certid
    		// whose input date lies within RejDays days of ploan_setup's curdeductdate, and
    		// returns its posttitle, or '1' when that is null. RejDays is trimmed and rendered
    		// through BigDecimal, so " 30 " becomes 30 and "1e2" becomes 100. A non-numeric or
    		// null RejDays throws inside the try and ends with "". When no application qualifies,
    		// max gives null, no row matches, and Posttitle stays "".
    		String iSql = "select nvl(t.posttitle, '1') as POSTTITLE from aheadwill_info t" +
             " where T.SERIALNO="+
             "(  " +
             "select max(b.serialno) from aheadwill_info b" +
             " where b.certid=(select c.certid from  aheadwill_info c  where  serialno='"+serialNo+"')" +
                " and (select to_date(t.curdeductdate,'YYYY/MM/DD')  from ploan_setup  t) - to_date(substr(b.INPUTDATE,1,10),'YYYY/MM/DD') <= "+new BigDecimal(RejDays.trim()).toPlainString()+""+
            " ) ";
    		rs=Sqlca.getASResultSet(iSql);
    			// Only the first row is read; the outer query filters on a single serialno.
    			if (rs.next()){
    				Posttitle = DataConvert.toString(rs.getString("POSTTITLE"));
       			}
    	} catch (Exception e) {
    		// The failure is printed and the method falls through to return whatever Posttitle
    		// held, normally "".
    		e.printStackTrace();
    	} finally {
    		try {
    			if (rs != null) {
    				// Only the result set is closed here.
    				rs.close();
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    	return Posttitle;
    }
    /**
     * <pre>
     * Description:黑名单（小笑笑）
     * 黑名单（小笑笑）
     * @param serialNo 申请流水号		
     * @return String
     */
    public String getCautionInfo(String serialNo,Transaction Sqlca) {
    	// Returns "1" at the first match, "0" when every check runs without one, and null when any
    	// step throws. Each early return still runs the finally block.
    	serialNo = sqlStr(serialNo);
    	// "0" survives only if no check returns early and nothing throws.
    	String result = "0";
	    ResultSet rs = null;
	    PreparedStatement stm = null;
	    
	    // Measured here and printed in finally, so the elapsed time is logged on every exit path,
	    // including early returns.
	    long start = System.currentTimeMillis();
	    long end = 0;
	    
	   try{
	    	// The applicant's customer ID anchors the OR clause below and the exclusions in later
	    	// checks.
	    	String customerID = DataConvert.toString(Sqlca.getString("select customerid from business_apply where serialno = '"+serialNo+"'"));
	    	// The business type decides whether the guarantor check (1010150 or 1010160) and the
	    	// house certificate check (1010200) run.
	    	String businesstype = DataConvert.toString(Sqlca.getString("select businessType from business_apply where serialno = '"+serialNo+"'"));
	    	String sSql1="";
	    	String sSql2="";
	    	int subCustomerCount=0;
	    	
	    	// Co-applicants are read from business_applicant rows of type CBCreditApply attached
	    	// to this application.
	    	String sSqlApplis="select distinct ApplicantID as ApplicantID from business_applicant where objecttype='CBCreditApply'  and objectno ='"+serialNo+"'";
    	    String sSqlCust1="( customerid='"+customerID+"' ";
	    	stm = Sqlca.conn.prepareStatement(sSqlApplis);
	        rs = stm.executeQuery();
	        while(rs.next()){
	        	// Grows the clause one term per applicant, e.g. ( customerid='C1' or
	        	// customerid='C2'), so Ind_Info is read for the applicant and every co-applicant.
	        	sSqlCust1 =sSqlCust1+" or customerid='"+rs.getString("ApplicantID")+"'";
	        }
	        
	        rs.close();
			stm.close();
	    	// The closing parenthesis keeps the OR group separate from the "1=1 and" prefix it is
	    	// appended to.
	    	sSqlCust1 =sSqlCust1+")";
		 // 查询申请人及共同申请人是否命中小笑笑
	     sSql2=" select FullName,CustomerID,CorpArea||WorkTel as WorkTel,HouseArea||FamilyTel as HomeTel, WorkAdd,WORKCORP as WORKCORP,CERTID,CERTTYPE,FamilyAdd,MobileTelephone,Hrzone "+
		     	  " from Ind_Info where 1=1 and "+sSqlCust1;;
		     
	        // WorkTel and HomeTel come back as area code concatenated with number, which is the
	        // form compared against Customer_XiaoXiao below.
	        stm = Sqlca.conn.prepareStatement(sSql2);
	        rs = stm.executeQuery();
	        while(rs.next()){
	        	// Every field is escaped because each is embedded in the count queries that
	        	// follow.
	        	String WorkTel = sqlStr(DataConvert.toString(rs.getString("WorkTel")));
			    String HomeTel = sqlStr(DataConvert.toString(rs.getString("HomeTel")));
			    String WorkAdd = sqlStr(DataConvert.toString(rs.getString("WorkAdd")));
			    String FamilyAdd = sqlStr(DataConvert.toString(rs.getString("FamilyAdd")));
			    String MobileTelephone = sqlStr(DataConvert.toString(rs.getString("MobileTelephone")));
			    String FullName = sqlStr(DataConvert.toString(rs.getString("FullName")));
			    String WorkCorp = sqlStr(DataConvert.toString(rs.getString("WORKCORP")));
			    String CertType = sqlStr(DataConvert.toString(rs.getString("CertType")));
			    String CertID = sqlStr(DataConvert.toString(rs.getString("CertID")));
			    String strHrZone = sqlStr(DataConvert.toString(rs.getString("Hrzone")));
			    int iCorpTel = 0;
			    int iPhone = 0;
			    int iAddress = 0;
			    
				//  证件号码
			    if((CertID.length()>0) && (CertType.length()>0)){ 
			    	// Matches either the same type with an equal upper-cased ID, or, for IDs of at
			    	// least 8 characters, a stored ID equal to the tail of the applicant's ID of
			    	// the same length together with an equal customer name. For example, a stored
			    	// 12345678 matches an applicant ID AB12345678 when the names also match.
			    	String sCertIDSql = " select count(1) from Customer_XiaoXiao i where (CertType='"+CertType+"' AND Upper(CertID)='"+CertID.toUpperCase()+"') OR"+
			    			" (CertType='"+CertType+"' AND LENGTH('"+CertID.toUpperCase()+"')>=8 AND Upper(CertID)=substr('"+CertID.toUpperCase()+"',(length('"+CertID.toUpperCase()+"')-length(CertID)+1),length('"+CertID.toUpperCase()+"'))"+
			    			" and customername='"+FullName+"' ) ";
			    			
			        // count(1) always returns one row, so parseInt gets a number whenever the
			        // query runs.
			        iCorpTel = Integer.parseInt(Sqlca.getString(sCertIDSql));
			        if(iCorpTel>0){
			        	return "1";
			        }
			    }
			    
			    // 手机号
		        if(MobileTelephone.length()>6){
		        	// Mobile numbers of 6 characters or fewer are not checked.
		        	String PhoneSql = " select count(1) from Customer_XiaoXiao i where MobilePhone = '"+MobileTelephone+"' ";
			        iPhone = Integer.parseInt(Sqlca.getString(PhoneSql));
			        if(iPhone>0){
			        	return "1";
			        }
		        }
		        
		        // 工作单位
		        if(WorkCorp.length()>0){
		        	String WorkCorpSql = " select count(1) from Customer_XiaoXiao i where WorkCorpName='"+WorkCorp+"' ";
			        iCorpTel = Integer.parseInt(Sqlca.getString(WorkCorpSql));
			        if(iCorpTel>0){
			        	return "1";
			        }
		        }
		        
		        // 工作电话；家庭电话；
		        if(WorkTel.length()>6){
		        	// Hyphens are removed only on the Customer_XiaoXiao side; the applicant's work
		        	// number is compared against both work and home numbers there.
		        	String CorpTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-','')) = '"+WorkTel+"' ";
			        iCorpTel = Integer.parseInt(Sqlca.getString(CorpTelSql));
			        if(iCorpTel>0){
			        	return "1";
			        }
			         // Same work number, now against the home number columns.
			         CorpTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+WorkTel+"'";
			        iCorpTel = Integer.parseInt(Sqlca.getString(CorpTelSql));
			        if(iCorpTel>0){
			        	return "1";
			        }
			    }
		        
		        if(HomeTel.length()>6){
		        	 // The home number is cross-checked against both home and work columns,
		        	 // mirroring the work-number check.
		        	 String HomeTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))='"+HomeTel+"' ";
				     iCorpTel = Integer.parseInt(Sqlca.getString(HomeTelSql));
				        if(iCorpTel>0){
				        	return "1";
				       }
				     HomeTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-','')) = '"+HomeTel+"' ";
				     iCorpTel = Integer.parseInt(Sqlca.getString(HomeTelSql));
				        if(iCorpTel>0){
				        	return "1";
				       }
		        }
		       
			     // 工作单位详细地址；家庭详细地址-；
			     if(WorkAdd.length()>4){
			    	 // Addresses need more than 4 characters; the work address is compared with
			    	 // both work and home addresses in Customer_XiaoXiao.
			    	 String PhoneAddSql = " select count(1) from Customer_XiaoXiao i where WorkCorpAdd = '"+WorkAdd+"' ";
			         iAddress = Integer.parseInt(Sqlca.getString(PhoneAddSql));
				     if(iAddress>0){
				     	return "1";
				     }
			         PhoneAddSql = " select count(1) from Customer_XiaoXiao i where HomeAdd = '"+WorkAdd+"' ";
				     iAddress = Integer.parseInt(Sqlca.getString(PhoneAddSql));
				     if(iAddress>0){
				     	return "1";
				     }
			     }
			     if(FamilyAdd.length()>4){
			    	 // The family address gets the same two-way comparison.
			    	 String AddSql = " select count(1) from Customer_XiaoXiao i where HomeAdd = '"+FamilyAdd+"' ";
				     iAddress = Integer.parseInt(Sqlca.getString(AddSql));
				     if(iAddress>0){
				     	return "1";
				     }
				     AddSql = " select count(1) from Customer_XiaoXiao i where WorkCorpAdd = '"+FamilyAdd+"' ";
				     iAddress = Integer.parseInt(Sqlca.getString(AddSql));
				             
				     if(iAddress>0){
				     	return "1";
				     }
			      }
			     
			     //行政区号+座机电话（去掉-）和小笑笑的公司联系电话比对，若相同则命中小笑笑。
			     if(strHrZone.length()>0)
			     {
			    	 // Hrzone is compared without hyphens against work numbers, home numbers and
			    	 // mobile numbers in Customer_XiaoXiao.
			    	 strHrZone = strHrZone.replace("-", "");
			    	 String sWorkTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+strHrZone+"'";
				        iCorpTel = Integer.parseInt(Sqlca.getString(sWorkTelSql));
				        if(iCorpTel>0){
				        	return "1";
				        }
				        sWorkTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+strHrZone+"'";
				        iCorpTel = Integer.parseInt(Sqlca.getString(sWorkTelSql));
				        if(iCorpTel>0){
				        	return "1";
				        }
				        //行政区号+座机电话（去掉-）和小笑笑手机号比对，若相同则命中小笑笑
				        String sMobileSql = " select count(1) from Customer_XiaoXiao i where MobilePhone = '"+strHrZone+"' ";
				        iCorpTel = Integer.parseInt(Sqlca.getString(sMobileSql));
				        if(iCorpTel>0){
				        	return "1";
				        }
			     }
		       }
	        // The statement is closed before stm and rs are reused for the relatives query.
	        rs.close();
			stm.close();
		 
		 // 查询亲属联系人是否命中小笑笑
	     String sRela1Sql = " select replace(Telarea||Telephone,'-','') as Telephone,Mobiletelephone from ind_relative  where objectno='"+serialNo+"'";
	     stm = Sqlca.conn.prepareStatement(sRela1Sql);
         rs = stm.executeQuery();
         while(rs.next()){
        	 
	        	//亲属联系人固定电话与小笑笑的公司联系电话，家庭联系电话比对，
 		    	String Telephone = sqlStr(DataConvert.toString(rs.getString("Telephone")));
			    String Mobiletelephone = sqlStr(DataConvert.toString(rs.getString("Mobiletelephone")));
			    int iTelPhone = 0;
			    // Relatives have no minimum length, unlike the applicant's numbers; any non-empty
			    // value is checked.
			    if(Telephone.length()>0){
			    	String sTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+Telephone+"'";
			        iTelPhone = Integer.parseInt(Sqlca.getString(sTelSql));
			        if(iTelPhone>0){
			        	return "1";
			        }
			        sTelSql = " select count(1) from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+Telephone+"'";
			        iTelPhone = Integer.parseInt(Sqlca.getString(sTelSql));
			        if(iTelPhone>0){
			        	return "1";
			        }
			    }
			    
			    //亲属联系人手机号与小笑笑的手机号比对，有一条命中
			    if(Mobiletelephone.length()>0){
			    	String sMoblileSql = " select count(1) from Customer_XiaoXiao i where MobilePhone = '"+Mobiletelephone+"' ";
			    	iTelPhone = Integer.parseInt(Sqlca.getString(sMoblileSql));
			    	if(iTelPhone>0){
			        	return "1";
			        }
			    }
         }
         rs.close();
			stm.close();
		 
         
         //客户申请信息（客户关联人和担保人）
	     String sSqlApplis1="";
	     String sSqlCust2="";
	     String nameRela4="";
	     String PhoneRela32="";
	     String PhoneRela42="";
	     String CertIDRel="";
	     String nameSpouse="";
	     String nameSpousePhone="";
	     String nameSpouseID="";
	     String Workprovinces="";
	     String Familyprovinces="";
	     
	     // Rebuilds the same applicant-plus-co-applicant clause for the second pass.
	     sSqlApplis1="select distinct ApplicantID as ApplicantID from business_applicant where objecttype='CBCreditApply' and objectno ='"+serialNo+"'";
	     sSqlCust2="( customerid='"+customerID+"' ";
	    	stm = Sqlca.conn.prepareStatement(sSqlApplis1);
	        rs = stm.executeQuery();
	        while(rs.next()){
	        	sSqlCust2 =sSqlCust2+" or customerid='"+rs.getString("ApplicantID")+"'";
	        }
	        
	        rs.close();
			stm.close();
	    	sSqlCust2 =sSqlCust2+")";
		 //查询申请人信息
			sSql1="select CustomerID,FullName,CorpArea,WorkTel,HouseArea,FamilyTel,WorkProvinces,WorkAdd,FamilyProvinces,FamilyAdd,MobileTelephone,WorkCorp,SpouseName,SpouseID "+
					"  from Ind_Info where 1=1 and "+sSqlCust2;
		 // This pass compares each applicant with other Ind_Info customers rather than with
		 // Customer_XiaoXiao; each check excludes the row's own CustomerID.
		 stm = Sqlca.conn.prepareStatement(sSql1);
	     rs = stm.executeQuery();
	       	    while(rs.next()){
					
					String sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
					String FullName = sqlStr(DataConvert.toString(rs.getString("FullName")));
					String CorpArea = sqlStr(DataConvert.toString(rs.getString("CorpArea")));
					String WorkTel = sqlStr(DataConvert.toString(rs.getString("WorkTel")));
					String HouseArea = sqlStr(DataConvert.toString(rs.getString("HouseArea")));
					String FamilyTel = sqlStr(DataConvert.toString(rs.getString("FamilyTel")));
					String WorkAdd = sqlStr(DataConvert.toString(rs.getString("WorkAdd")));
					String FamilyAdd = sqlStr(DataConvert.toString(rs.getString("FamilyAdd")));
					String MobileTelephone = sqlStr(DataConvert.toString(rs.getString("MobileTelephone")));
					String WorkCorp = sqlStr(DataConvert.toString(rs.getString("WorkCorp")));
					String SpouseName = sqlStr(DataConvert.toString(rs.getString("SpouseName")));
					String SpouseID = sqlStr(DataConvert.toString(rs.getString("SpouseID")));
					Workprovinces = sqlStr(DataConvert.toString(rs.getString("WorkProvinces")));
					Familyprovinces = sqlStr(DataConvert.toString(rs.getString("FamilyProvinces")));
					
					// 工作单位
					
					if(WorkCorp.length()>4){
						// A match means another customer records the same work unit name of more
						// than 4 characters.
						String sWorkCorpSql=" select count(1) from ind_info i where WorkCorp = '"+WorkCorp+"' and CustomerID <> '"+sCustomerID+"'";
					    if(Integer.parseInt(Sqlca.getString(sWorkCorpSql))>0){
					    	return "1";
					    }
					}
				  // 办公电话；家庭电话；
					if(WorkTel.length()>6){
						// Area code and number must both match, first against other customers'
						// work fields, then against their home fields.
						String sCorpAreaTelSql = " select count(1) from  ind_info i where CorpArea = '"+CorpArea+"' and WorkTel = '"+WorkTel+"' and CustomerID <> '"+sCustomerID+"'";
					    if(Integer.parseInt(Sqlca.getString(sCorpAreaTelSql))>0){
					    	return "1";
					    }
						 sCorpAreaTelSql = " select count(1) from ind_info i where HouseArea = '"+CorpArea+"' and FamilyTel = '"+WorkTel+"' and CustomerID <> '"+sCustomerID+"'";
					     if(Integer.parseInt(Sqlca.getString(sCorpAreaTelSql))>0){
					       	return "1";
					     }
					}
					if(FamilyTel.length()>6){
						// The home number gets the same two-way comparison, keyed by HouseArea.
						String sFamilTelSql = " select count(1)  from ind_info i where HouseArea = '"+HouseArea+"' and FamilyTel = '"+FamilyTel+"' and CustomerID <> '"+sCustomerID+"'";
					    if(Integer.parseInt(Sqlca.getString(sFamilTelSql))>0){
					    	return "1";
					    }
						 sFamilTelSql = " select count(1)  from ind_info i where CorpArea = '"+HouseArea+"' and WorkTel = '"+FamilyTel+"' and CustomerID <> '"+sCustomerID+"'";
					    if(Integer.parseInt(Sqlca.getString(sFamilTelSql))>0){
					    	return "1";
					    }
					}
					  // 工作单位详细地址；家庭详细地址-；
					if(WorkAdd.length()>4){
						// Address matches also require the same province field, so equal street
						// text in different provinces does not count.
						String sWorkAddSql = " select count(1)  from ind_info i where WorkAdd = '"+WorkAdd+"'  and  WorkProvinces='"+Workprovinces+"' and CustomerID <> '"+sCustomerID+"'";
					    if(Integer.parseInt(Sqlca.getString(sWorkAddSql))>0){
					    	return "1";
					    }
						 sWorkAddSql = " select count(1)  from ind_info i where FamilyAdd = '"+WorkAdd+"' and FamilyProvinces='"+Workprovinces+"'  and CustomerID <> '"+sCustomerID+"'";
					    if(Integer.parseInt(Sqlca.getString(sWorkAddSql))>0){
					    	return "1";
					    }
					}
					if(FamilyAdd.length()>4){
						String sFamilyAddSql =" select count(1)  from ind_info i where FamilyAdd = '"+FamilyAdd+"' and FamilyProvinces='"+Familyprovinces+"'  and CustomerID <> '"+sCustomerID+"'";
					     if(Integer.parseInt(Sqlca.getString(sFamilyAddSql))>0){
					    	 return "1";
					      }
						 sFamilyAddSql = " select count(1)  from ind_info i where WorkAdd = '"+FamilyAdd+"'  and WorkProvinces='"+Familyprovinces+"'   and CustomerID <> '"+sCustomerID+"'";
					     if(Integer.parseInt(Sqlca.getString(sFamilyAddSql))>0){
					    	 return "1";
					      }
					}
					// 手机号
					if(MobileTelephone.length()>6){
						String sMobileSql = " select count(1) from ind_info i where MobileTelephone = '"+MobileTelephone+"' and CustomerID <> '"+sCustomerID+"'";
					      if(Integer.parseInt(Sqlca.getString(sMobileSql))>0){
					        	return "1";
					      }
					}
					// 配偶信息；配偶信息；
					if((!SpouseID.equals(""))||(!SpouseName.equals(""))){
						// Counts any Ind_Info row carrying both the spouse's CertId and name; the
						// applicant's own row is not excluded here.
						String sSpouseIDSql = " select count(1)  from ind_info i where CertId = '"+SpouseID+"' and FullName = '"+SpouseName+"'";
					    if(Integer.parseInt(Sqlca.getString(sSpouseIDSql))>0){
					    	return "1";
					    }
					}
					// 申请人姓名及手机号与其他申请的亲属比对
					if(!MobileTelephone.equals("")){
						// Flags a relative listed on another customer's application with this
						// applicant's name and mobile.
						String sRelaNameSql = " select count(1)  from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"+customerID+"' and ir.name_relative='"+FullName+"' and ir.mobiletelephone='"+MobileTelephone+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno";
					    if(Integer.parseInt(Sqlca.getString(sRelaNameSql))>0){
					    	return "1";
					    }
					}
					
	       	    }
	       	rs.close();
			stm.close();
		 
			// 担保人信息
			if(businesstype.equals("1010150") || "1010160".equals(businesstype)){
				String sGuarantorSql = "select   GuarantorName,GuarantorCertId from   Guarantor   where ObjectNo='"+serialNo+"'   and   ObjectType='CBCreditApply'";
				stm = Sqlca.conn.prepareStatement(sGuarantorSql);
				rs = stm.executeQuery();
				while(rs.next()){
					String GuarantorName = sqlStr(DataConvert.toString(rs.getString("GuarantorName")));
					String GuarantorCertId = sqlStr(DataConvert.toString(rs.getString("GuarantorCertId")));
					if((!GuarantorName.equals(""))||(!GuarantorCertId.equals(""))){
						// Any Ind_Info row with both the guarantor's CertId and name counts as a
						// match.
						String sGuarantorCheckSql = "select count(1) from ind_info i where CertId = '"+GuarantorCertId+"' and FullName = '"+GuarantorName+"'";
					    if(Integer.parseInt(Sqlca.getString(sGuarantorCheckSql))>0){
					    	return "1";
					    }
					}
				}
				rs.close();
				stm.close();
			}
			
			// 申请人证件号
			String sApplCertSql = "select FullName,CertID from ind_info where customerid='"+customerID+"'";
			stm = Sqlca.conn.prepareStatement(sApplCertSql);
			rs = stm.executeQuery();
			String ApplCertID = "";
			if(rs.next()){
				ApplCertID = sqlStr(DataConvert.toString(rs.getString("CertID")));
			}
			rs.close();
			stm.close();
			
			// 申请人配偶信息
			String sSpouseSql = "select SPOUSEPHONE,SPOUSENAME,SPOUSEID from IND_INFO where customerid='"+customerID+"'";
			stm = Sqlca.conn.prepareStatement(sSpouseSql);
			rs = stm.executeQuery();
			while(rs.next()){
				nameSpousePhone = sqlStr(DataConvert.toString(rs.getString("SPOUSEPHONE")));
				nameSpouse = sqlStr(DataConvert.toString(rs.getString("SPOUSENAME")));
				nameSpouseID = sqlStr(DataConvert.toString(rs.getString("SPOUSEID")));
			}
			rs.close();
			stm.close();
		 
       //查询申请人亲属
        int iMortgagorRel = 0;
        // Each relative of this application is compared with relatives listed on other customers'
        // applications.
        String sSqlApplis2 = "select name_relative,mobiletelephone from ind_relative where ObjectNo='"+serialNo+"'";
	    stm = Sqlca.conn.prepareStatement(sSqlApplis2);
        rs = stm.executeQuery();
	  	  while(rs.next()){
	  			 nameRela4 = sqlStr(DataConvert.toString(rs.getString("name_relative")));
	  			 PhoneRela42 = sqlStr(DataConvert.toString(rs.getString("mobiletelephone")));
	  			 
	  			 
	  			 //亲属姓名及手机号与其他申请的亲属比对
	  			if(!PhoneRela42.equals("")){
	  			   String sRelaMobileSql1 ="select count(1) from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"+customerID+"' and ir.name_relative='"+nameRela4+"' and ir.mobiletelephone='"+PhoneRela42+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno";
	  			   iMortgagorRel = Integer.parseInt(Sqlca.getString(sRelaMobileSql1));
	  			   if(iMortgagorRel>0){
	  				   return "1"; 
	  				}
	  			}
	  			}
        rs.close();
		stm.close();
	  			
	  //配偶手机号及身份证号
	  		String sSqlApplis3 = "select SPOUSEPHONE,SPOUSENAME,SPOUSEID from IND_INFO where customerid='"+customerID+"'";
	  		stm = Sqlca.conn.prepareStatement(sSqlApplis3);
			rs = stm.executeQuery();
			  while(rs.next()){
			    	 PhoneRela32 = DataConvert.toString(rs.getString("SPOUSEPHONE"));
			    	 CertIDRel= DataConvert.toString(rs.getString("SPOUSEID"));
			    	 if(!PhoneRela32.equals("")){
			    		 // Flags another customer recording the same spouse phone.
			    		 String sRelaMobileSql2 = "select count(1) from IND_INFO ii where ii.CustomerID<>'"+customerID+"' and ii.Spousephone='"+nameSpousePhone+"'";
			    		 iMortgagorRel = Integer.parseInt(Sqlca.getString(sRelaMobileSql2));
			    		 if(iMortgagorRel>0){
			    			 return "1"; 
			    			}	
			    	 }
			    	 
			    	//配偶身份证号
			    	 if(!CertIDRel.equals("")){
			    		 // Flags another customer recording the same spouse ID.
			    		 String sRelaMobileSql3 = "select count(1) from IND_INFO ii where ii.CustomerID<>'"+customerID+"' and ii.SpouseID='"+nameSpouseID+"'";
			    		 iMortgagorRel = Integer.parseInt(Sqlca.getString(sRelaMobileSql3));
			    		 if(iMortgagorRel>0){
			    			 return "1"; 
			    			}
			    	 }
			      }
			  rs.close();
	  		stm.close();
	  		
			// 房产证号与其他客户的申请比对
			if(businesstype.equals( "1010200" )){
		  		String sHouseCerSql1 = "select HouseCertificate,HouseCertificate2 from business_apply where serialno = '"+serialNo+"'";
		  		stm = Sqlca.conn.prepareStatement(sHouseCerSql1);
				rs = stm.executeQuery();
				String HouseCertificate = "";
				String HouseCertificate2 = "";
		    	  if(rs.next()){
			    	   HouseCertificate = DataConvert.toString(rs.getString("HouseCertificate"));
			    	   HouseCertificate2= DataConvert.toString(rs.getString("HouseCertificate2"));
		    	  }
		    	  rs.close();
			   	  stm.close();
		    	 
		    	  String sSqlStr ="";
			   	  // Finds other customers' applications holding either certificate in either
			   	  // column. For example, a certificate X here matches an application whose
			   	  // HouseCertificate2 is X.
			   	  sSqlStr = " select CustomerId,HouseCertificate,HouseCertificate2 from business_apply where " +
		    	 		"(HouseCertificate = '"+HouseCertificate+"' or HouseCertificate2 = '"+HouseCertificate+"' " +
		    	 		"or HouseCertificate = '"+HouseCertificate2+"' or HouseCertificate2 = '"+HouseCertificate2+"') " +
		    	 		"and CustomerId <> '"+customerID+"'";
					stm = Sqlca.conn.prepareStatement(sSqlStr);
					rs = stm.executeQuery();
				    while(rs.next()){
				    	   String CustomerId =  DataConvert.toString(rs.getString("CustomerId"));
				    	   String Certificate =  DataConvert.toString(rs.getString("HouseCertificate"));
				    	   String Certificate2 =  DataConvert.toString(rs.getString("HouseCertificate2"));
				    	   // Repeats the match in Java and skips empty certificates, so two blank
				    	   // certificate columns never count as a match.
				    	   if(HouseCertificate.equals(Certificate)||HouseCertificate2.equals(Certificate)){
				    		   if(!"".equals(Certificate))
				    		   {
						    	   // A count above zero also requires that the other customer has
						    	   // an ind_info row, because of the join.
						    	   String sSqlStr2 = "select count(1) as Reason from business_apply ba,ind_info ii where ba.CustomerID<>'"+customerID+"' and ba.customerid = '"+CustomerId+"' and ba.customerid = ii.customerid";
	
				    			   if(Integer.parseInt(Sqlca.getString(sSqlStr2))>0)
				    			   {
				    				   return "1";
				    			   }
				    		   }
				    	   }
				    	   if(HouseCertificate.equals(Certificate2)||HouseCertificate2.equals(Certificate2))
				    	   {
				    		   if(!"".equals(Certificate2))
				    		   {
					    		   String sSqlStr3 = "select count(1) from business_apply ba,ind_info ii where ba.CustomerID<>'"+customerID+"' and ba.customerid = '"+CustomerId+"' and ba.customerid = ii.customerid";
	
					    		   if(Integer.parseInt(Sqlca.getString(sSqlStr3))>0)
					    		   {
					    			   return "1";
					    		   }
				    		   }
				    	   }
				      }
					rs.close();
			   	    stm.close();
		    	 
			}
	
			// HR联系信息比对
			String sSqlApplysql = " select HRZone,HRTELEPHONE,HRContacts,HRCORP_AREA from ind_info where customerid='"+customerID+"' ";
			stm = Sqlca.conn.prepareStatement(sSqlApplysql);
	  	    rs = stm.executeQuery();
	  	    if(rs.next()){
	  	    	String strHRorp_Area = "";
	  	    	String strHRZone = "";
	  	    	String strHRTelephone = "";
	  	    	
				strHRZone = sqlStr(DataConvert.toString(rs.getString("HRZone")));
				strHRTelephone = sqlStr(DataConvert.toString(rs.getString("HRTELEPHONE")));
				strHRorp_Area = sqlStr(DataConvert.toString(rs.getString("HRCORP_AREA")));
				
				// replaceAll takes a regex, but a single space is literal, so only spaces are
				// removed; hyphens stay.
				strHRZone = strHRZone.replaceAll(" ", "");
			    strHRorp_Area = strHRorp_Area.replaceAll(" ", "");
				
			   
				// Both HR area code and HR number must be non-empty; otherwise this branch is
				// skipped and only the HR mobile checks run.
				if("".equals(strHRZone)||"".equals(strHRorp_Area)){
				}else {
					//申请人办公区号+办公电话
					String sApplySQl1 = " select count(1) from ind_info ii  where ii.CORPAREA = '"+strHRorp_Area+"' and ii.WorkTel = '"+strHRZone+"' and ii.customerid<>'"+customerID+"'  ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl1))>0){
				    	return "1";
				    }
					 //申请人住宅区号+住宅号码
					 sApplySQl1 = " select count(1) from ind_info ii where ii.CORPFAMILY = '"+strHRorp_Area+"' and ii.FAMILYTEL = '"+strHRZone+"' and ii.customerid <>'"+customerID+"' ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl1))>0){
				    	 	return "1";
				     }
					 //其他客户的HR区号+HR电话
					 sApplySQl1 = " select count(1) from ind_info ii where  ii.certid<>'"+ApplCertID+"'and ii.HRCORP_AREA = '"+strHRorp_Area+"' and ii.HRZone = '"+strHRZone+"' ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl1))>0){
				    	  return "1";
				     }
					 //申请人以及亲属单位电话
					 sApplySQl1 = " select count(1) from business_apply ba,ind_relative ir,ind_info ii where ba.customerid = ii.customerid and ba.serialno=ir.objectno and ir.Telarea = '"+strHRorp_Area+"' and ii.customerid <>'"+customerID+"' and ir.Telephone='"+strHRZone+"' ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl1))>0){
				    	 return "1";
				     }
				}
				
				if("".equals(strHRTelephone) || strHRTelephone ==null)
				{
				}else{
				   //申请人以及亲属手机
					String sApplySQl2 = " select count(1) from business_apply ba,ind_relative ir,ind_info ii where ba.customerid = ii.customerid and ba.serialno=ir.objectno and ii.customerid <>'"+customerID+"' and ir.Mobiletelephone='"+strHRTelephone+"' ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl2))>0){
						 return "1";
				    }
				 //申请人本人手机
				   sApplySQl2 = " select count(1) from aheadwill_info ai,ind_info ii where ii.certid = ai.certid and ii.fullname = ai.customername and ai.certid<>'"+ApplCertID+"'" +
				   		" and ai.TelePhone = '"+strHRTelephone+"' ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl2))>0){
						 return "1";
				   }
					 
				 //关联人手机
				  sApplySQl2 = " select count(1) from ind_info ii where ii.MobileTelephone = '"+strHRTelephone+"' and ii.customerid <>'"+customerID+"' ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl2))>0){
						 return "1";
				   }
				  //贷款申请配偶手机
				  sApplySQl2 = " select count(1) from business_apply ba,ind_info ii where ba.CustomerID<>'"+customerID+"' and  ba.customerid = ii.customerid  and ii.SPOUSEPHONE='"+strHRTelephone+"' ";
					 if(Integer.parseInt(Sqlca.getString(sApplySQl2))>0){
						 return "1";
				   }
				}
				 
	  	    }
	  	rs.close();
		stm.close();
         
	   } catch(Exception e){
 		// A null result lets callers tell a failed check from a "0" with no match.
 		e.printStackTrace();
 		result = null;
 	   }finally{
 		try {
 			if (rs != null) {
 				rs.close();
 			}
 			if (stm != null) {
 				stm.close();
 			}
 		} catch (Exception ex) {
 			ex.printStackTrace();
 		}
 		// Elapsed milliseconds are shown as seconds, e.g. 1530 ms prints 1.53.
 		end = System.currentTimeMillis();
 		System.out.println("查询耗时："+(float)(end - start)/1000 + "秒");
 	}            
      return result;
    }
    /**
     * Adds through the decimal string of each double, so 0.1 and 0.2 give 0.3 rather than
     * 0.30000000000000004.
     */
    public double sum(double v1, double v2) { 
        BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
        BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
        return b1.add(b2).doubleValue(); 
        }
}
