/*
 * Reverses a personal-loan repayment bill on a later day: it reads the bill and reverses its
 * accounting entries, bill records, repayment status and loan balance in one pass over a shared
 * JDBC connection. execute routes every call to LoanLoanRushAcc2, which rebuilds entries from the
 * original bill's ledger details. LoanLoanRushAcc instead posts entries through LedgerDeal. Each
 * reversal method runs the same steps in order: open the entity handles, read the Back_Bill row,
 * reject it through check, gather inputs into a keyed map, run the CalcLoanRush steps, queue
 * updates, execute the batches, and refresh the general ledger.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcLoanRush;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/*
 * 600101	个贷手工冲正垫款贷款户金额变更
 */
public class TransLoanRushLoanLoanRushAcc2_600101 extends TransProvider implements TransactionImpl {

	/**
	 * Empty constructor; the class declares no fields, so each call works only through the
	 * connection and the objects it creates.
	 */
	public TransLoanRushLoanLoanRushAcc2_600101() {
		
	}
	
	/**
	 * Forwards to LoanLoanRushAcc2; its third parameter receives sUserID here, so that value is
	 * what gets stored under the AccDate input key.
	 */
	public void execute(String sRushTransNo,String sObjectNo,String sAccountingDate,String sUserID, ASValuePool sPageDataAsPool,Connection Conn) throws Exception{
	  	this.LoanLoanRushAcc2(sRushTransNo, sObjectNo, sUserID, Conn);  //调用个贷垫款贷款户冲正会计
	}
	
	/**
	 * 
	 * @方法名 check
	 * @方法作用描述： 放款贷款户冲正 防止发现重复制单的时候仍然制单操作
	 * @param sPutoutNo 入参 合同号码
	 * @param Sterm 分期期号
	 * @param AheadNum 入参 账户提前入账顺序
	 * @param ActualOverdueCorp 入参 冲正实际贷款积压金额
	 * @param ActualInte 入参  冲正实际利息收入
	 * @param ActualInnerInte 入参 冲正实际应收未收内部户利息
	 * @param ActualOutInte 入参 冲正实际应收未收外部户利息
	 * @param ActualInnerInteFine 入参 冲正实际应收未收内部户罚息
	 * @param ActualOutInteFine 入参 冲正实际应收未收外部户罚息
	 * @param Conn 入参 连接
	 * @return true 不能进行放款制单操作  false 可以进行放款制单操作 
	 * @throws Exception
	 */
	public boolean check(String sPutoutNo,int Sterm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,Connection Conn) throws Exception
	{
		// The initial true is always overwritten by the branch below, so the result depends only
		// on the query.
		boolean isError = true;
		// Finds a status row that can absorb the bill's amounts: each status amount plus the
		// bill's amount must stay at or above zero. The doubles are concatenated as text, so a
		// bill ActualInte of -30.0 yields "ActualInte+-30.0>=0". A status value of 50 gives 20,
		// and the row qualifies; a value of 10 gives -20, and it does not. Only sPutoutNo is
		// escaped. Rows dated after the current business date are excluded.
		String sql = "select * from LoanBack_Status  where PutOutNo='"+ StringEscapeUtils.escapeSql(sPutoutNo)+"' and Sterm="+Sterm+" and AheadNum="+AheadNum+" and ActualOverdueCorp+"+ActualOverdueCorp+">=0 and ActualInte+"+ActualInte+">=0 and ActualInnerInte+"+ActualInnerInte+">=0 and ActualOutInte+"+ActualOutInte+">=0 and ActualInnerInteFine+"+ActualInnerInteFine+">=0 and ActualOutInteFine+"+ActualOutInteFine+">=0 and Accdate <= '"+SystemConfig.getBusinessDate()+"'";
		Statement s = Conn.createStatement();
		ResultSet rs = s.executeQuery(sql);
		// One matching row is enough to return false, meaning the reversal may go ahead; no match
		// returns true, and callers treat that as an error.
		if(rs.next())
			isError = false;
		else
			isError=true;
		// The result set and statement are closed before returning, so the caller's connection
		// stays open for later work.
		rs.close();
		s.close();
		return isError;
	}
	
	/**
	 * 
	 * @方法名 LoanLoanRushAcc
	 * @方法作用描述 个贷垫款户冲正
	 * @param sRushTransNo 冲正交易流水号
	 * @param sObjectNo 冲正单据号
	 * @param sAccountingDate 会计处理日期
	 * @param Conn 连接
	 * @throws Exception
	 */
	public void LoanLoanRushAcc(String sRushTransNo,String sObjectNo,String sAccountingDate,Connection Conn) throws Exception
	{			
		// Same flow as LoanLoanRushAcc2, except that accounting entries come from LedgerDeal with
		// the registered LoanBalance and BackBill rather than from the original bill's ledger
		// details.
		String sql = "";				
		/**
		 * 以部分实例初始化，用于获取数据库表的实体bean，后面对实体bean增加更新,插入事物
		 * 实体bean已合并包含会计分录的borrow和lend两条分录
		 */
		LedgerDetail    ld        = new LedgerDetail();     //实体分录
		LedgerGeneral   lg        = new LedgerGeneral();    //科目明细总账
		LoanBalance     lb        = new LoanBalance();      //贷款户余额
		BackBill        bb        = new BackBill();         //当前还款单据
		BackBill        bbRelative= new BackBill();         //原还款单据
		LoanBackStatus  lbStatus  = new LoanBackStatus();   //贷款还款状态
		
		/**
		 * 打开需要更新的连接
		 */
		bb.OpenUpdateBackBill(Conn) ;                       
  		// All six handles are opened on the caller's connection before the bill is read, so the
  		// updates and inserts they queue later share that connection. No commit is issued anywhere
  		// in this method.
  		bbRelative.OpenUpdateBackBill(Conn);                
  		lbStatus.OpenUpdateSql(Conn);                       
  		lb.OpenUpdateLoanBalance(Conn);                    
  		ld.OpenInsertLedgerDetail(Conn);                    
  		lg.OpenUpAndInLedgerGeneral(Conn);                  

		// Only bills with BillStatus '0' are selected, and BillNo is bound as a parameter. If no
		// row matches, nothing is calculated or written, and the method just closes its handles.
		sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualCurrentCorp,ActualInte,ActualDefaultCorp,ActualInnerInte,ActualOverdueCorp,ActualOutInte,ActualInnerInteFine,ActualOutInteFine,Poundage FROM Back_Bill WHERE BillNo=? AND BillStatus='0'" ;
		PreparedStatement ps = Conn.prepareStatement(sql);
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery() ;	
		if(rs.next() )
		{
			// Throws when check finds no LoanBack_Status row able to absorb these amounts. This
			// happens before anything is queued, so the exception leaves no partial batch behind.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), Conn))
			{
				//statment为0呈现重复制单错误提醒并回滚
				throw new Exception("\u8be5\u7b14\u9694\u65e5\u51b2\u8d26\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
			}
			
			// The serial number is a plain concatenation: rush number "R001" and bill "B9" give
			// "R001B9".
			String sSerialNo = sRushTransNo + sObjectNo;//生成移植进行会计分录处理	        
	        //获取关联的原始还款单据                  
			String sRelativeBillNo = rs.getString("RelativeBillNo");//关联的原还款单据
			// A null or empty related bill number aborts with LoanException before any
			// calculation, since the original bill drives the later steps.
			if(sRelativeBillNo == null || "".equals(sRelativeBillNo))
			{
				throw new LoanException("\u672a\u627e\u5230\u539f\u8fd8\u6b3e\u5355\u636e\u7f16\u53f7\uff0c\u8bf7\u91cd\u65b0\u5236\u5355\uff01");
			}
			  /**
	         * 会计分录处理前传入参数
	         */	        
	        HashMap<String,AttributeField> HashMapInputPara = new HashMap<String,AttributeField>() ;
	    	// SetInputPara returns the map, so each result is reassigned. The finished map is the
	    	// only input the CalcLoanRush steps and LedgerDeal read, by key.
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"TransNo",sRushTransNo); //交易流水号
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"BillNo",sObjectNo) ;		 //本期流水
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"RelativeBillNo",sRelativeBillNo); //原单据号
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"SerialNo", sSerialNo); //本次移植编号
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"AccDate", sAccountingDate) ;//会计处理日期	   
	        HashMapInputPara = SetInputPara(HashMapInputPara, "PutOutNo", rs.getString("PutOutNo"));//合同号码
	        HashMapInputPara = SetInputPara(HashMapInputPara, "STerm", rs.getInt("STerm"));//分期序号
	        HashMapInputPara = SetInputPara(HashMapInputPara, "AheadNum", rs.getInt("AheadNum"));//提前还款期次
		    HashMapInputPara = SetInputPara(HashMapInputPara, "BillType", rs.getString("BillType")) ;//单据类型	
		    HashMapInputPara = SetInputPara(HashMapInputPara, "PayDate", rs.getString("PayDate"));//交易日期
		    HashMapInputPara = SetInputPara(HashMapInputPara, "Currency", rs.getString("Currency"));//币种
		    //***************************获取贷款状态***************************************************************************
			lb.SetLoanBalance(getStringInputPara(HashMapInputPara,"PutOutNo") , Conn);
	        //***************************传入参数***************************************************************************		 
	        HashMapInputPara = SetInputPara(HashMapInputPara, "OrgID", lb.getOrgID());//核算机构
	        HashMapInputPara = SetInputPara(HashMapInputPara, "LoanTerm", lb.getLoanTerm());//贷款期限 	        
	        HashMapInputPara = SetInputPara(HashMapInputPara, "BusinessType", lb.getBusinessType());//产品编号
	        HashMapInputPara = SetInputPara(HashMapInputPara, "DisDate", lb.getDisDate());//放款日期
	        //***************************冲正借据还款主表信息***************************************************************************
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"));//冲账实际当期本金
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualInte", rs.getDouble("ActualInte"));//冲账实际利息收入
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"));//冲账实际罚金收入
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));//冲账实际应计未收内部户利息
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));//冲账实际贷款积压
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));//冲账实际应计未收外部户利息
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));//冲账实际应计未收内部罚息
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));//冲账实际应计未收外部罚息
	        //***************************管理费************************************************************
	        double dFinal = 0,dPoundage=rs.getDouble("Poundage");
	        // dFinal is still 0 at this point, so PoundXXage is always 0 here, while Poundage
	        // carries the bill's own amount.
	        HashMapInputPara = SetInputPara(HashMapInputPara, "Poundage", dPoundage);//实际管理费收入 	       
	        HashMapInputPara = SetInputPara(HashMapInputPara, "PoundXXage", dFinal);//应收未收管理费收入 
	        //***************************根据业务品种设置业务子类型************************************************************
			if("SWPM".equals(lb.getBusinessKind()))
	        {
	    		// Only for business kind "SWPM" is the subtype taken from the loan balance; any
	    		// other kind, including null, gets the fixed value "100000".
	    		HashMapInputPara = SetInputPara(HashMapInputPara, "BusinessSubType", lb.getBusinessSubType());
	        }else
	        {
	        	HashMapInputPara = SetInputPara(HashMapInputPara, "BusinessSubType", "100000") ;
	        }

	        String sPAB = lb.getBankFlag();
	        // BankFlag is "0" for null, empty or "PAB", and "1" for "SDB". Any other value leaves
	        // the key unset in the map.
	        if(sPAB == null || "".equals(sPAB) || "PAB".equals(sPAB) )
	        {
	        	HashMapInputPara = SetInputPara(HashMapInputPara, "BankFlag" , "0");
	        }else if(sPAB.equals("SDB"))
	        {
	        	HashMapInputPara = SetInputPara(HashMapInputPara, "BankFlag" , "1");
	        }
	        //***************************号码于分录处理************************************************************	        
	        HashMapInputPara = SetInputPara(HashMapInputPara, "CustomerType", lb.getCustomerType());//客户类型
	        // The stored BusinessKind is the value converted by StringTools, while the "SWPM" test
	        // above uses the raw value from the loan balance.
	        HashMapInputPara = SetInputPara(HashMapInputPara, "BusinessKind", StringTools.getBusinessKindChange(lb.getBusinessKind()));//产品系统编号
	 
	        // The four Calc calls fill bb, bbRelative, lbStatus and lb from the map as it stands
	        // now. Edits made to the map after them do not reach these entities.
	        CalcLoanRush CalcLRush = new CalcLoanRush();
	        
	        //***************************进行相关会计处理************************************************************
	        CalcLRush.CalcBackBill(HashMapInputPara, bb) ;
	        CalcLRush.CalcRelativeBackBill(HashMapInputPara, bbRelative);
	        CalcLRush.CalcLoanBackStatus(HashMapInputPara, lbStatus);
	        CalcLRush.CalcLoanBalance(HashMapInputPara, lb);
            
	        // The original bill is loaded again by number; its return channel and accounting date
	        // are used below.
	        BackBill bb2 = BackBill.createBackBill(sRelativeBillNo, Conn);
	        // For return channel "30", the amounts are rewritten after the Calc calls, so only
	        // LedgerDeal sees them. For example, an ActualOverdueCorp of 200 makes ActualInte -200
	        // and keeps ActualOverdueCorp at 200; every other amount, including both fees, becomes
	        // 0.
	        if("30".equals(bb2.getReturnChannel())) //后续服务抵债
	        {
	        	dFinal = 0;
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualCurrentCorp",dFinal);       
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualInte", dFinal-rs.getDouble("ActualOverdueCorp"));  
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualDefaultCorp", dFinal);      
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualInnerInte", dFinal);       
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));      	    
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualOutInte", dFinal);         
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualInnerInteFine",  dFinal);    
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"ActualOutInteFine", dFinal); 
	        	
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"Poundage", dFinal); 
	        	HashMapInputPara = SetInputPara(HashMapInputPara,"PoundXXage", dFinal); 
	        }
	        
	        // This runs after CalcRelativeBackBill, so the original bill's accounting date is the
	        // one that reaches the update queued below.
	        bbRelative.setAccDate(bb2.getAccDate());//用原还款单据的会计日期
			//************************冲正会计分录处理与借据主表冲正************
	        LedgerDeal(ld ,lg ,HashMapInputPara,register("LoanBalance", lb).register("BackBill", bb)) ;
	        // LedgerDeal, on the line just above, posts entries into ld and lg using the map and
	        // the registered LoanBalance and BackBill. The Update calls here only queue changes;
	        // nothing is written until executeBatch.
	        bb.UpdateBackBill();
	        bbRelative.UpdateBackBill();
	        lbStatus.UpdateSql();
	        lb.UpdateLoanBalance();
	        //***************数据保存*****************************
	        ld.executeBatch(); 	        
	        // Ledger detail and general batches run before the entity batches. All of them share
	        // Conn, so commit or rollback is left to the caller.
	        lg.executeBatch();
	        bb.executeBatch();
	        bbRelative.executeBatch();
	        lbStatus.executeBatch();
	        // HandLedgerGeneral runs only after every batch above has executed, using the same
	        // PutOutNo.
	        lb.executeBatch();   
	        //回写总账
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(HashMapInputPara,"PutOutNo"), Conn);
		}
	
		// The handles are closed after the if block, so this runs whether or not a bill row was
		// found.
		lbStatus.close();
		bb.close();
		bbRelative.close();
		lb.close();
		ld.close();
		lg.close();
		
		rs.close();
		ps.close();
	}
	
	/**
	 * 
	 * @方法名 LoanLoanRushAcc2
	 * @方法作用描述 个贷已垫款非抵债业务隔日冲正
	 * @param sRushTransNo 冲正交易流水
	 * @param sObjectNo 冲正单据号
	 * @param sAccountingDate 会计处理日期
	 * @param Conn 连接
	 * @throws Exception
	 */
	public void LoanLoanRushAcc2(String sRushTransNo,String sObjectNo,String sAccountingDate,Connection Conn) throws Exception
	{			
		// Differs from LoanLoanRushAcc in its input keys and in building entries from the original
		// bill's ledger details. It has no return-channel override.
		String sql = "";				
		/**
		 * 以部分实例初始化，用于获取数据库表的实体bean，后面对实体bean增加更新,插入事物
		 * 实体bean已合并包含会计分录的borrow和lend两条分录
		 */
		LedgerDetail    ld        = new LedgerDetail();     //实体分录
		LedgerGeneral   lg        = new LedgerGeneral();    //科目明细总账
		LoanBalance     lb        = new LoanBalance();      //贷款户余额
		BackBill        bb        = new BackBill();         //当前还款单据
		BackBill        bbRelative= new BackBill();         //原还款单据
		LoanBackStatus  lbStatus  = new LoanBackStatus();   //贷款还款状态
		
		/**
		 * 打开需要更新的连接
		 */
		bb.OpenUpdateBackBill(Conn) ;                       
  		bbRelative.OpenUpdateBackBill(Conn);                
  		lbStatus.OpenUpdateSql(Conn);                       
  		lb.OpenUpdateLoanBalance(Conn);                    
  		ld.OpenInsertLedgerDetail(Conn);                    
  		lg.OpenUpAndInLedgerGeneral(Conn);                  

		// Unlike the other method, this query reads the payment totals and the dc columns but not
		// ActualCurrentCorp or ActualDefaultCorp.
		sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualInte,ActualInnerInte,ActualOverdueCorp,ActualOutInte,ActualInnerInteFine,ActualOutInteFine,Poundage,ActualpayAmount1,ActualPayMoney,dcActualCorp,dcActualInte,dcActualInnerFine,dcActualOutFine,dcPayDate,dcStatus FROM Back_Bill WHERE BillNo=? AND BillStatus='0'" ;
		PreparedStatement ps = Conn.prepareStatement(sql);
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery() ;	
		if(rs.next() )
		{
			// Same guard as in LoanLoanRushAcc: a true result from check aborts before any batch
			// is filled.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), Conn))
			{
				//statment为0呈现重复制单错误提醒并回滚
				throw new Exception("\u8be5\u7b14\u9694\u65e5\u51b2\u8d26\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
			}
			
			// The serial number is only assigned after the related-bill check passes, using the
			// same concatenation as the other method.
			String sSerialNo ="";
	       
			//获取关联的原始还款单据                  
			String sRelativeBillNo = rs.getString("RelativeBillNo");//关联的原还款单据
			if(sRelativeBillNo == null || "".equals(sRelativeBillNo))
			{
				throw new LoanException("\u672a\u627e\u5230\u539f\u8fd8\u6b3e\u5355\u636e\u7f16\u53f7\uff0c\u8bf7\u91cd\u65b0\u5236\u5355\uff01");
			}
			
			//获取冲正的流水号
			sSerialNo = sRushTransNo + sObjectNo;//生成移植进行会计分录处理	 
			
			  /**
	         * 会计分录处理前传入参数
	         */	        
	        HashMap<String,AttributeField> HashMapInputPara = new HashMap<String,AttributeField>() ;
	    	// "01" is appended to the rush number, so "R001" becomes "R001-01" without the dash,
	    	// that is "R00101". The SerialNo key below still uses the bare rush number.
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"TransNo",sRushTransNo+"01"); //冲正交易编号
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"BillNo",sObjectNo) ;		 //本期流水
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"RelativeBillNo",sRelativeBillNo); //原单据号
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"SerialNo", sSerialNo); //本次移植编号
	    	HashMapInputPara = SetInputPara(HashMapInputPara,"AccDate", sAccountingDate) ;//会计处理日期	   
	        HashMapInputPara = SetInputPara(HashMapInputPara, "PutOutNo", rs.getString("PutOutNo"));//合同号码
	        HashMapInputPara = SetInputPara(HashMapInputPara, "STerm", rs.getInt("STerm"));//分期序号
	        HashMapInputPara = SetInputPara(HashMapInputPara, "AheadNum", rs.getInt("AheadNum"));//提前还款期次
		    HashMapInputPara = SetInputPara(HashMapInputPara, "BillType", rs.getString("BillType")) ;//单据类型	
		    HashMapInputPara = SetInputPara(HashMapInputPara, "PayDate", rs.getString("PayDate"));//交易日期
		    HashMapInputPara = SetInputPara(HashMapInputPara, "Currency", rs.getString("Currency"));//币种
		    //***************************获取贷款状态***************************************************************************
			lb.SetLoanBalance(getStringInputPara(HashMapInputPara,"PutOutNo") , Conn);
	        //***************************传入参数***************************************************************************		 
	        HashMapInputPara = SetInputPara(HashMapInputPara, "OrgID", lb.getOrgID());//核算机构
	        HashMapInputPara = SetInputPara(HashMapInputPara, "LoanTerm", lb.getLoanTerm());//贷款期限 	        
	        HashMapInputPara = SetInputPara(HashMapInputPara, "BusinessType", lb.getBusinessType());//产品编号
	        // BankCodeNo is passed here instead of DisDate. This map never gets BusinessSubType,
	        // BankFlag, BusinessKind, PoundXXage, ActualCurrentCorp or ActualDefaultCorp.
	        HashMapInputPara = SetInputPara(HashMapInputPara, "BankCodeNo", lb.getBankCodeNo());//账号 
	        //***************************冲正借据还款主表信息***************************************************************************
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualInte", rs.getDouble("ActualInte"));//冲账实际利息收入
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));//冲账实际应计未收内部户利息
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));//冲账实际贷款积压
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));//冲账实际应计未收外部户利息
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));//冲账实际应计未收内部罚息
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));//冲账实际应计未收外部罚息
	        // The payment totals and the dc amounts, date and status are passed through from the
	        // bill unchanged for the Calc steps.
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
	        HashMapInputPara = SetInputPara(HashMapInputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
	        HashMapInputPara = SetInputPara(HashMapInputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
	        HashMapInputPara = SetInputPara(HashMapInputPara, "dcActualInte", rs.getDouble("dcActualInte"));
	        HashMapInputPara = SetInputPara(HashMapInputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
	        HashMapInputPara = SetInputPara(HashMapInputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
		    HashMapInputPara = SetInputPara(HashMapInputPara, "dcPayDate", rs.getString("dcPayDate")) ;
		    HashMapInputPara = SetInputPara(HashMapInputPara, "dcStatus", rs.getString("dcStatus")) ;

	        double dPoundage=rs.getDouble("Poundage");
	        HashMapInputPara = SetInputPara(HashMapInputPara, "Poundage", dPoundage);//实际管理费收入 	       

	        //***************************号码于分录处理************************************************************	        
	        HashMapInputPara = SetInputPara(HashMapInputPara, "CustomerType", lb.getCustomerType());//客户类型
	        
	        // As in the other method, the Calc steps fill the four entities from the map before
	        // any ledger work starts.
	        CalcLoanRush CalcLRush = new CalcLoanRush();
	        
	        //***************************进行相关会计处理************************************************************
	        CalcLRush.CalcBackBill(HashMapInputPara, bb) ;
	        CalcLRush.CalcRelativeBackBill(HashMapInputPara, bbRelative);
	        CalcLRush.CalcLoanBackStatus(HashMapInputPara, lbStatus);
	        CalcLRush.CalcLoanBalance(HashMapInputPara, lb);
	        
	        //获取原还款单据的分录明细
	        ArrayList ldList = new GetLedgerDetailList().getLdList(rs.getString("PutOutNo"), sRelativeBillNo, "", Conn);
	        // With an empty list no ledger rows are queued, yet the entity updates and all batches
	        // below still run.
	        if(ldList.size()>0)
	        {
	        	LedgerDetailDeal(ld ,lg ,HashMapInputPara,ldList) ;
	        }
			//************************冲正主表************************
	        bb.UpdateBackBill();
	        // The Update calls queue changes on the handles opened at the start; they take effect
	        // at the executeBatch calls that follow.
	        bbRelative.UpdateBackBill();
	        lbStatus.UpdateSql();
	        lb.UpdateLoanBalance();
	        //***************数据保存*****************************
	        ld.executeBatch(); 	        
	        // Ledger batches run first, then the entity batches, all on Conn without a commit.
	        lg.executeBatch();
	        bb.executeBatch();
	        bbRelative.executeBatch();
	        lbStatus.executeBatch();
	        lb.executeBatch();   
	        //回写总账
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(HashMapInputPara,"PutOutNo"), Conn);
		}
	
		// The handles are closed in the same order as in LoanLoanRushAcc, after the if block,
		// whether or not a bill row was found.
		lbStatus.close();
		bb.close();
		bbRelative.close();
		lb.close();
		ld.close();
		lg.close();
		
		rs.close();
		ps.close();
	}

}
