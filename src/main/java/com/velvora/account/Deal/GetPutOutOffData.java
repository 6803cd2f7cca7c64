/*
 * Records a loan disbursement in the accounting tables. PutOutAccSelf takes a BusinessPutOut,
 * draws a bill number, and writes one loan-balance row and one repayment bill row. It then posts
 * off-balance ledger entries under transaction code 1011 and updates the disbursement and contract
 * tables, all on the caller's Connection; the code shown calls no commit or rollback. LedgerDeal
 * picks the configured off-balance subjects whose valid expression evaluates true after
 * getExpression substitutes #FIELD# placeholders from a parameter map. It batches zero-balance
 * general ledger rows for them and then hands over to the inherited four-argument LedgerDeal.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBalanceOff;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * SetInputPara, getStringInputPara, register and the four-argument LedgerDeal used below come from
 * TransProvider.
 */
public class GetPutOutOffData extends TransProvider  {
	/**
	 * 放款账务系统处理
	 * @param buss
	 * @param conn
	 * @throws Exception
	 */
	public void PutOutAccSelf(BusinessPutOut buss,Connection conn) throws Exception{
		
		// This one date serves as accounting date, update date and the base for the bill's pay
		// date and the contract maturity.
		String PutOutDate = buss.getPutOutDate();
		
		//获取回收表中的流水号
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);    // 流水号
		
		LoanBalanceOff ln_off = new LoanBalanceOff();
		BackBill BackBill_Bill = new BackBill();
		
		//1、打开贷款余额表和回收表的插入
		ln_off.OpenInsertLoanBalanceOff(conn);
		// Both inserts must be opened here, because insertLoanBalanceOff and insertBackBill add
		// their row, execute the batch and close without opening anything themselves.
		BackBill_Bill.OpenInsertBackBill(conn);
		
		//设置已付款正常贷款，并存入数据库中
		insertLoanBalanceOff(buss, ln_off,PutOutDate,conn);
		//设置回收表信息，并存入数据库中
		insertBackBill(buss,BackBill_Bill,PutOutDate,BillNo);
		
		//2、账务分户
		String TransNo = "1011";
		// The ledger SerialNo parameter is TransNo followed by BillNo, e.g. bill number B9 gives
		// 1011B9.
		LedgerDeal(TransNo, ln_off,BillNo,conn);

		//3、更新发放表和合同表信息
		UpdateRelativeDB(buss,PutOutDate, conn);
		 
		System.out.println("------------------------GetPutOutOffData.java OVER---------------------");
		
	}

	/**
	 * 设置已付款正常贷款，并存入数据库中
	 */
	public void insertLoanBalanceOff(BusinessPutOut buss, LoanBalanceOff ln_off,
			String PutOutDate,Connection conn) throws Exception {
		// The disbursement serial is used as both loan serial and put-out number, tying the
		// balance row to the disbursement.
		ln_off.setSERIALNO(buss.getSerialNo());//借据号
		ln_off.setPUTOUTNO(buss.getSerialNo());//发放号
		ln_off.setCUSTOMERID(buss.getCustomerID());//客户编号
		ln_off.setCUSTOMERNAME(buss.getCustomerName());//客户名称
		ln_off.setBUSINESSTYPE(buss.getBusinessType());//业务品种
		ln_off.setCURRENCY(buss.getCurrency());//币种
		ln_off.setPUTOUTDATE(PutOutDate);//发放日期
		ln_off.setMATURITYDATE(buss.getMaturityDate());//到期日期
		ln_off.setBUSINESSSUM(buss.getBusinessSum());//发放金额
		// At disbursement nothing is repaid, so the normal balance starts at the full business
		// sum.
		ln_off.setNORMALBALANCE(buss.getBusinessSum());
		ln_off.setORGID(buss.getOperateOrgID());//管理机构
		ln_off.setUPDATEDATE(PutOutDate);//更新日期
		ln_off.setUSERID(buss.getOperateUserID());//责任人
		ln_off.setCONTRACTSERIALNO(buss.getContractSerialNo());//合同流水号
		ln_off.setLOANTERM(buss.getLoanTerm());//贷款期限
		ln_off.setLOANTERMFLAG(buss.getLoanTermFlag());//贷款期限单位
		ln_off.setLOANSTATUS("0");//贷款状态，0：正常
		// Left empty because the loan relationship is still open.
		ln_off.setFINISHDATE("");//借贷关系结束日期
		ln_off.setCUSTOMERTYPE(buss.getCustomerType());
		ln_off.setBUSINESSKIND(buss.getBusinessKind());//业务种类
		ln_off.setBUSINESSSUBTYPE(buss.getBusinessSubType());//业务二类
		ln_off.setBANKFLAG(buss.getBankFlag());//银行标志

		
		// The single row is batched, flushed and the insert closed here; the ledger step later
		// reads its values from the ln_off object, not from the table.
		ln_off.InsertLoanBalanceOff();
		ln_off.executeBatch();
		ln_off.close();
	} 
	
	//账务分户
	public void LedgerDeal(String TransNo,LoanBalanceOff ac,String BillNo,Connection conn) throws Exception{
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		
		// The detail writer is opened for inserts only, the general writer for update-and-insert.
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// The same map feeds expression substitution in getExpression and the inherited LedgerDeal
		// call.
		HashMap<String, AttributeField> Paras = new HashMap<String, AttributeField>();
		//Paras：SerialNo,PutOutNo,AccDate,OrgID,Currency,TransNo,BillNo,BusinessSum,BusinessSubType,CustomerType
		Paras = SetInputPara(Paras, "SerialNo", TransNo+BillNo);
		Paras = SetInputPara(Paras, "PutOutNo", ac.getPUTOUTNO());
		Paras = SetInputPara(Paras, "AccDate", ac.getPUTOUTDATE());
		Paras = SetInputPara(Paras, "OrgID", ac.getORGID());
		Paras = SetInputPara(Paras, "Currency", ac.getCURRENCY());
		Paras = SetInputPara(Paras, "TransNo", TransNo);
		Paras = SetInputPara(Paras, "BillNo", BillNo);
		Paras = SetInputPara(Paras, "BusinessSum", ac.getBUSINESSSUM());
		Paras = SetInputPara(Paras, "BusinessSubType", ac.getBUSINESSSUBTYPE());
		Paras = SetInputPara(Paras, "CustomerType", ac.getCUSTOMERTYPE());
		
		ArrayList<LedgerDetail> LoadLedgerDetailsList =new ArrayList<LedgerDetail>();
		//获取表外科目的配置信息
		 LedgerDetail ld = null;
        // Off-balance subject configuration; HashMap key order is unspecified, so the order of the
        // generated ledger rows follows no fixed sequence.
        HashMap<String, TransEntry> LedgerSubject = LedgerSubjectConfig.getBWLedgerSubjectHashMap();
        Set<String> SubjectKeys = LedgerSubject.keySet();
        for (String Subjectkey : SubjectKeys) {
            TransEntry subject = LedgerSubject.get(Subjectkey);
            ld = null;
            // 在这里对表达式进行筛选，以确定那些会计科目是处理的对象
            if (Expression.getExpressionValue(getExpression(Paras, subject.getValidExpression()),null).booleanValue()) {

                // Only subjects whose expression is true get an entry; an empty or null expression
                // becomes 1=1 in getExpression.
                ld = new LedgerDetail();
                ld.setPutOutNo(getStringInputPara(Paras, "PutOutNo"));
                // The subject's team flag serves as the account number.
                ld.setAccountNo(subject.getTeamFlag());
                ld.setOrgID(getStringInputPara(Paras, "OrgID"));
                ld.setCurrency(getStringInputPara(Paras, "Currency"));
                // These entries only seed general ledger rows with zero debit and credit; they are
                // never added to the LedgerDetail batch.
                ld.setDebitAmt(0d);
                ld.setCreditAmt(0d);
                
                ld.setSubjectNo(subject.getSubjectNo());
                ld.setSubjectname(subject.getDigest());
                
                LoadLedgerDetailsList.add(ld);
            }

        }
		// One general ledger row per selected subject, each with its own sequence number.
		for (int i = 0; i < LoadLedgerDetailsList.size(); i++) {
			ld = LoadLedgerDetailsList.get(i);
			LedgerGeneral.setPutOutNo(ld.getPutOutNo());
			LedgerGeneral.setAccountNo(ld.getAccountNo());
			LedgerGeneral.setSubjectNo(ld.getSubjectNo());
			LedgerGeneral.setSubjectName(ld.getSubjectname());
			LedgerGeneral.setCurrency(ld.getCurrency());
			LedgerGeneral.setDebitBalance(ld.getDebitAmt());
			LedgerGeneral.setCreditBalance(ld.getCreditAmt());
			LedgerGeneral.setOrgID(ld.getOrgID());
			// A database sequence value is fetched per row, so N subjects cost N sequence calls.
			LedgerGeneral.setSerialNo(getAccountNo(conn));
			LedgerGeneral.InsertLedgerGeneral();
        } 
		
		// The subject rows are flushed before the inherited LedgerDeal runs with the same writers;
		// the executeBatch after it flushes whatever that call batched.
		LedgerGeneral.executeBatch();
		// Passes the detail and general writers, the parameters and the balance record registered
		// under the name LoanBalanceOff.
		LedgerDeal(LedgerDetail, LedgerGeneral,Paras,register("LoanBalanceOff", ac));
		LedgerGeneral.executeBatch();

		// The detail batch is flushed only now, after the inherited call has had a chance to add
		// to it.
		LedgerDetail.executeBatch();
		LedgerDetail.close();
		LedgerGeneral.close();
	}
	
	//从序列中拿取一个值
	private String getAccountNo(Connection conn) throws Exception{
		// Takes the next value of sequence SEQ_CLEAN through StringTools.
		return StringTools.getSequence(conn,"SEQ_CLEAN");
	}

	
	/**
	 * 存入数据表
	 * 设置表内字段，存入表中
	 * @param bp
	 * @param bp_bill
	 * @param putOutDate
	 * @param BillNo
	 * @throws Exception
	 */
	public void insertBackBill(BusinessPutOut bp,BackBill bp_bill,String putOutDate,String BillNo)throws Exception{
		// The bill is keyed by the disbursement serial plus the bill number drawn in
		// PutOutAccSelf.
		bp_bill.setPutOutNo(bp.getSerialNo()); 
		bp_bill.setBillNo(BillNo);//  流水号
		bp_bill.setCurrency(bp.getCurrency());  
		bp_bill.setBillType("10");//回收单据的原始类型
		bp_bill.setSTerm(0);//分期序号
		bp_bill.setAheadNum(0);   
		bp_bill.setTerm(0);
		// Pay date is putOutDate shifted by the loan term in the unit given by LoanTermFlag.
		bp_bill.setPayDate(DateTools.getRelativeDate(putOutDate, bp.getLoanTermFlag(), bp.getLoanTerm()));
		bp_bill.setAccDate(putOutDate);
		// The whole business sum is recorded as principal due and, further down, as loan balance;
		// every actual amount, interest and fee starts at zero.
		bp_bill.setPayOverdueCorp(bp.getBusinessSum());
		bp_bill.setActualCurrentCorp(0d);
		bp_bill.setPayInte(0d);
		bp_bill.setActualInte(0d); 
		bp_bill.setPayInnerInte(0d);
		bp_bill.setActualInnerInte(0d);
		bp_bill.setPayOutInte(0d);  
		bp_bill.setActualOverdueCorp(0d);
		bp_bill.setActualOutInte(0d);
		bp_bill.setPayInnerInteFine(0d);  
		bp_bill.setPayOutInteFine(0d);
		bp_bill.setActualInnerInteFine(0d);
		bp_bill.setActualOutInteFine(0d);
		//业务种类为SWPM时存储放款卡号，否则存储扣款账户
		if("SWPM".equals(bp.getBusinessKind())){
			bp_bill.setDeductAccNo(bp.getPutOutCardID());
		}else{
			bp_bill.setDeductAccNo(bp.getDeDuctAccNo());              
		}
		
		bp_bill.setDeductAccNo1(bp.getDeDuctAccNo1());
		bp_bill.setDeductAccNo2(bp.getDeDuctAccNo2());   
		// Fixed status and channel codes.
		bp_bill.setBillStatus("1");  
		bp_bill.setReturnChannel("10");
		bp_bill.setAccountFee(0d);//送账费用
		
		bp_bill.setOperateUserID(bp.getOperateUserID());
		bp_bill.setOrgID(bp.getOperateOrgID());
		bp_bill.setOverDueInte(0d);
		bp_bill.setLoanBalance(bp.getBusinessSum());//在贷余额。
		
		
		// The transaction serial goes into SerialNo, while PutOutNo holds the disbursement serial.
		bp_bill.setSerialNo(bp.getTransSerialNo());//业务流水号
		
		bp_bill.setAccountOpenFee(0d);//开户费
		bp_bill.setLoanTrustFee(0d);//贷后管理费
		
		//存入数据库
		bp_bill.InsertBackBill();
		bp_bill.executeBatch();
		bp_bill.close(); 
	}	
	
	/**
	 * 更新贷款发放表和合同表中的相关信息
	 * @param buss
	 * @param currDate
	 * @param conn
	 * @throws Exception
	 */
	private void UpdateRelativeDB(BusinessPutOut buss,String currDate, Connection conn)
			throws Exception {
		// The disbursement row must be marked disbursed before UpdateBCDB, whose count of
		// disbursed loans under a parent credit relies on that status.
		UpdateBPDB(buss, currDate, conn);
		UpdateBCDB(buss, currDate, conn);
	}
	
	/**
	 * 更新贷款发放表
	 * 发放日
	 * 状态
	 * @param buss
	 * @param currDate
	 * @param conn
	 * @throws Exception
	 */
	private void UpdateBPDB(BusinessPutOut buss,String currDate, Connection conn)
			throws Exception {
		// 1、更新贷款发放信息
		PreparedStatement PstsBP = conn.prepareStatement(" Update Business_PutOut Set PutOutDate = ?,PutOutStatus=? ,SendDate=? Where SerialNo=? ");
		PstsBP.setString(1, currDate);
		// Status 1 is also the value the parent-credit count query looks for.
		PstsBP.setString(2, "1");//发放状态
		// SendDate joins the date and the current time with two spaces between them.
		PstsBP.setString(3, currDate + "  "+ StringFunction.getNow());
		PstsBP.setString(4, buss.getSerialNo());
		PstsBP.execute();
		PstsBP.close();
	}
	
	/**
	 * 更新贷款合同表
	 * 实际发放金额
	 * 发放日
	 * 到期日
	 * @param buss
	 * @param currDate
	 * @param conn
	 * @throws Exception
	 */
	private void UpdateBCDB(BusinessPutOut buss,String currDate, Connection conn)
			throws Exception {
		
		//1、查看合同中的合同期限
		int lgdays = 0;
		// If no contract row is found, lgdays stays 0 and the maturity is computed with a term of
		// 0.
		PreparedStatement PstsBc = conn.prepareStatement("select LoanTerm from Business_Contract where SerialNo ='"
				+ StringEscapeUtils.escapeSql(buss.getContractSerialNo()) + "' ");
		ResultSet rsBp = PstsBc.executeQuery();
		if (rsBp.next()) {
			lgdays = rsBp.getInt("LoanTerm");
		}
		rsBp.close();
		PstsBc.close();
		// Combines the contract's term with the disbursement's term unit.
		String MaturityDate = DateTools.getRelativeDate(currDate, buss.getLoanTermFlag(), lgdays);
		// ActualPutOutSum accumulates across disbursements, with null treated as 0: e.g. 1000
		// already drawn plus 500 gives 1500. Dates are filled only when empty, so the first
		// disbursement's dates persist.
		PreparedStatement updateBC = conn.prepareStatement(
                //累加合同的实际发放金额，发放日和到期日为空时补上
                " update Business_Contract set ActualPutOutSum = nvl(ActualPutOutSum,0) + "+buss.getBusinessSum()+","
                + " PutOutDate = (case when PutOutDate is null then '"+StringEscapeUtils.escapeSql(currDate)+"' else PutOutDate end ), "
                + " MaturityDate = (case when MaturityDate is null then '"+StringEscapeUtils.escapeSql(MaturityDate)+"' else MaturityDate end ) "
                + " where SerialNo = '" + StringEscapeUtils.escapeSql(buss.getContractSerialNo()) + "' ");
        updateBC.execute();
        updateBC.close();
		// 发放类型为050时，若上级授信下只有一笔已发放业务，则更新上级授信的发放日期和到期日期
        if(buss.getPutOutType().equals("050"))
        {
        	 String sSerialNo = "";
        	 String sLoanTermFlag = "";
        	 int iLoanTerm = 0;
        	 // Finds the parent credit through this contract's RelativeCreditNo; if none exists,
        	 // sSerialNo stays empty and the count below runs against an empty key.
        	 PreparedStatement ps = conn.prepareStatement(" Select Bc1.Serialno, Bc1.Loanterm, Bc1.Loantermflag From Business_Contract Bc1, Business_Contract Bc Where Bc1.Serialno = Bc.Relativecreditno And Bc.Serialno = ?");
        	 ps.setString(1, buss.getContractSerialNo());
        	 ResultSet rs = ps.executeQuery();
        	 if(rs.next())
        	 {
        		 sSerialNo = rs.getString("Serialno");
        		 sLoanTermFlag = rs.getString("Loantermflag");
        		 iLoanTerm = rs.getInt("LoanTerm");
        	 }
        	 rs.close();
        	 ps.close();
        	 
        	 int num = 0;
        	 // Counts disbursed loans under every contract of the parent credit, including this
        	 // one, which UpdateBPDB has already set to status 1 on the same connection.
        	 ps = conn.prepareStatement(" Select Count(1) as PutOutCount From Business_Contract Bc, Business_Putout Bp Where Bc.Serialno = Bp.Contractserialno And Bp.Putoutstatus = '1' And Bc.Relativecreditno = ?");
        	 ps.setString(1, sSerialNo);
        	 rs = ps.executeQuery();
        	 if(rs.next())
        	 {
        		 num = rs.getInt("PutOutCount");
        	 }
        	 // A count of exactly 1 means this is the first disbursement under the parent, so only
        	 // then are the parent's dates overwritten, without the null checks used for the
        	 // contract.
        	 if(num == 1)
        	 {
        		 //取上级授信的到期日期
        		 String sMaturi = DateTools.getRelativeDate(currDate, sLoanTermFlag, iLoanTerm);
        		 
        		 //更新上级授信的发放日期
        		 PreparedStatement Psup = conn.prepareStatement(
        				 "UPDATE BUSINESS_CONTRACT SET PUTOUTDATE = ?,MATURITYDATE =? WHERE SERIALNO = ?"
        				 );
        		 Psup.setString(1, StringEscapeUtils.escapeSql(currDate));
        		 Psup.setString(2, StringEscapeUtils.escapeSql(sMaturi));
        		 Psup.setString(3, sSerialNo);
					
        		 Psup.executeUpdate();
        		 Psup.close();
        	 }
        	 rs.close();
        	 ps.close();
         }
	}
	
	/**
	 * Replaces #FIELDID# placeholders with field values. Null or empty returns 1=1, and a null map
	 * throws. The expression is upper-cased before each replacement, so a placeholder matches only
	 * if the stored field ID is upper case, and string values inserted earlier are upper-cased on
	 * later passes. Values go in bare, so quotes must be written in the expression. Example:
	 * Double field ABC = 2.5 turns #abc#>1 into 2.5>1.
	 */
	public  static  String getExpression(HashMap<String,AttributeField> getInPutPara,String sValidExpression)throws Exception
    {
		if(sValidExpression==null||sValidExpression.equals("")) return "1=1";
        if (getInPutPara == null) {
            throw new Exception("=============！");
        }
        Set<String> inKeys = getInPutPara.keySet();
        for (String inKey : inKeys) {
            // Inactive fields are skipped, leaving their placeholders in the result.
            if(!getInPutPara.get(inKey).isFieldStatus()){continue;}
            if(getInPutPara.get(inKey).getFieldType().equalsIgnoreCase("Integer"))
            {
                sValidExpression=sValidExpression.toUpperCase().replaceAll("#"+getInPutPara.get(inKey).getFieldID()+"#",""+getInPutPara.get(inKey).getFieldIntegerValue());
            }
            else if(getInPutPara.get(inKey).getFieldType().equalsIgnoreCase("Double"))
            {
                sValidExpression=sValidExpression.toUpperCase().replaceAll("#"+getInPutPara.get(inKey).getFieldID()+"#",""+getInPutPara.get(inKey).getFieldDoubleValue());
            }
            else if(getInPutPara.get(inKey).getFieldType().equalsIgnoreCase("String"))
            {
                sValidExpression=sValidExpression.toUpperCase().replaceAll("#"+getInPutPara.get(inKey).getFieldID()+"#",getInPutPara.get(inKey).getFieldStringValue());
            }
            else
            {
                // Field types other than Integer, Double or String abort the evaluation.
                throw new Exception("参数类型为"+getInPutPara.get(inKey).getFieldType()+"找不到对应参数类型！");
            }

            // Stops scanning fields once no # remains.
            if(sValidExpression.indexOf("#")<0){break;}
        }
        return sValidExpression;
    }
}
