/*
 * Books a loan disbursement in three steps on one connection. It inserts a Back_Bill row that
 * carries the full business sum as overdue principal, posts ledger entries for transaction code
 * 1001 against that bill, and marks the Gjj_Business_Info row as processed. PutOutAccSelf drives
 * the sequence and stores the business date in the static DeductDate. LedgerDeal later reads that
 * field for AccDate, so PutOutAccSelf must run before LedgerDeal. Each ledger-general row gets its
 * own SEQ_CLEAN serial through getAccountNo.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.GjjBusinessInfo;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 相关联的表
 * 		GJJ业务信息 Gjj_Business_Info 表
 * 		逾期账单表	Back_Bill
 */
public class GjjGetPutOutData extends TransProvider {
	
	/**
	 * Static, so every instance and thread shares it; it holds the business date read by the most
	 * recent PutOutAccSelf call.
	 */
	private static String DeductDate = null;
	
	/**
	 * 放款处理 
	 * @param bi   	Gjj_Business_Info
	 * @param conn
	 */
	public void PutOutAccSelf(GjjBusinessInfo bi,Connection conn) throws Exception {
		
			// Set first because LedgerDeal reads this field instead of taking the date as a
			// parameter.
			DeductDate = SystemConfig.getBusinessDate(conn);
			
			//  生成账单流水号
			String billNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);

			//  生成逾期账单表数据
			BackBill billObject = new BackBill();
			// The insert statement must be open before insertBackBill queues the row;
			// insertBackBill also executes the row and closes the statement.
			billObject.OpenInsertBackBill(conn);
			insertBackBill(bi,billObject,DeductDate,billNo);

			//2.生成台账信息
			LedgerDeal("1001", bi, billNo, conn);

			//更新GJJ业务信息表数据
			UpdateRelativeDB(bi,DeductDate,conn);
			
			System.out.println("------------------------GJJGetPutOutData.java OVER---------------------");

	}
	
	/*
	 * 2.生成台账信息
	 */
	public void LedgerDeal(String transCode,GjjBusinessInfo bi, String billNo,Connection conn) throws Exception {
		
		ArrayList List;
		LedgerDetail ObjectLedgerDetail=new LedgerDetail();
		LedgerGeneral ObjectLedgeGeneral=new LedgerGeneral();
		ObjectLedgerDetail.OpenInsertLedgerDetail(conn);
		ObjectLedgeGeneral.OpenUpAndInLedgerGeneral(conn);
		
		HashMap  HMapInputPara= new HashMap<String,AttributeField>();
		//最先要设到map里的内容
		HMapInputPara=SetInputPara(HMapInputPara,"SerialNo",transCode+billNo);
		HMapInputPara=SetInputPara(HMapInputPara,"PutOutNo",bi.getSerialNo()); //借据号
		HMapInputPara=SetInputPara(HMapInputPara,"BillNo",billNo); //账单号
		HMapInputPara=SetInputPara(HMapInputPara,"AccDate",DeductDate); //日期
		HMapInputPara=SetInputPara(HMapInputPara,"OrgID",bi.getOrgID());//机构号
		HMapInputPara=SetInputPara(HMapInputPara,"Currency",bi.getCurrency()); //币种
		HMapInputPara=SetInputPara(HMapInputPara,"TransNo",transCode); //交易
		HMapInputPara=SetInputPara(HMapInputPara,"BusinessSum",bi.getBusinessSum()); //业务金额
		HMapInputPara=SetInputPara(HMapInputPara,"BusinessType",bi.getBusinessType()); //业务品种
		HMapInputPara=SetInputPara(HMapInputPara,"LoanTerm",bi.getLoanTerm());
		HMapInputPara=SetInputPara(HMapInputPara,"BankFlag","0");  // 商业银行标志 暂默认为 非商业银行
//		贷款结算方式
		HMapInputPara=SetInputPara(HMapInputPara,"BusinessSubType","100000000000");
//		个人类型
		HMapInputPara=SetInputPara(HMapInputPara,"CustomerType","03");
//		贷款费用分类 默认为自营2000000
		HMapInputPara=SetInputPara(HMapInputPara,"LoanFeeType","2000000");


//		业务种类
		HMapInputPara=SetInputPara(HMapInputPara,"BusinessKind","0");

//		住房类型
		HMapInputPara=SetInputPara(HMapInputPara,"HouseType","4000000");

//		住房性质
		HMapInputPara=SetInputPara(HMapInputPara,"Purpose","3000000");


		
		List=new ArrayList();
		LedgerDetail ObjectLedgerDetailNew=new LedgerDetail();
		// Each returned LedgerDetail is copied into a queued LedgerGeneral insert; the list
		// entries are only read here and are not written as detail rows.
		List=CreateLedger.getLedgerSubjectList(HMapInputPara);




		for(int i=0; i<List.size(); i++) 
		{ 
		  ObjectLedgerDetailNew=(LedgerDetail)List.get(i);
		  ObjectLedgeGeneral.setPutOutNo(ObjectLedgerDetailNew.getPutOutNo());
		  ObjectLedgeGeneral.setAccountNo(ObjectLedgerDetailNew.getAccountNo());
		  ObjectLedgeGeneral.setSubjectNo(ObjectLedgerDetailNew.getSubjectNo());
		  ObjectLedgeGeneral.setSubjectName(ObjectLedgerDetailNew.getSubjectname());
		  ObjectLedgeGeneral.setCurrency(ObjectLedgerDetailNew.getCurrency());
		  ObjectLedgeGeneral.setDebitBalance(ObjectLedgerDetailNew.getDebitAmt());
		  ObjectLedgeGeneral.setCreditBalance(ObjectLedgerDetailNew.getCreditAmt());
		  ObjectLedgeGeneral.setOrgID(ObjectLedgerDetailNew.getOrgID());
		  // A fresh sequence value per row, so two subjects in the list get distinct serials.
		  ObjectLedgeGeneral.setSerialNo(getAccountNo(conn));
		  ObjectLedgeGeneral.setDirection(ObjectLedgerDetailNew.getLoanWay());
		  ObjectLedgeGeneral.InsertLedgerGeneral();
		}	
		// Flushes the queued general rows before the inherited LedgerDeal overload works with the
		// same ObjectLedgeGeneral.
		ObjectLedgeGeneral.executeBatch();
		// Both registered objects are null here, so no bill or loan-balance object is passed
		// along; the Back_Bill row was already written by insertBackBill.
		LedgerDeal(ObjectLedgerDetail,ObjectLedgeGeneral,HMapInputPara,register("BackBill",null).register("LoanBalance",null));
		ObjectLedgeGeneral.executeBatch();
		ObjectLedgerDetail.executeBatch();
		// Both statements are closed only after their final batches have run.
		ObjectLedgerDetail.close();
		ObjectLedgeGeneral.close();
	}

	
	
	
	/*
	 * 	1.生成逾期账单表 Back_Bill 数据
	 */
	public void insertBackBill(GjjBusinessInfo bi,BackBill billObject,String DeductDate,String billNo) throws Exception {

		String payDate = "";
		
			billObject.setPutOutNo(bi.getSerialNo()); //借据号
			billObject.setBillNo(billNo);             //账单号
			billObject.setCurrency(bi.getCurrency()); //币种
			billObject.setBillType("10"); //账单类型	10
			billObject.setSTerm(0);
			billObject.setAheadNum(0);
			billObject.setTerm(0);
			billObject.setPayDate(payDate); 
			billObject.setAccDate(DeductDate);
			// Payable and actual overdue principal both equal the business sum, and every interest
			// and fine field is zero, so the bill carries principal only.
			billObject.setPayOverdueCorp(bi.getBusinessSum()); //应收逾期本金
			billObject.setActualOverdueCorp(bi.getBusinessSum());
			billObject.setPayInte(0);
			billObject.setActualInte(0);
			billObject.setPayInnerInte(0);
			billObject.setActualInnerInte(0);
			billObject.setPayOutInte(0);
			billObject.setActualOutInte(0);
			billObject.setPayInnerInteFine(0);
			billObject.setPayOutInteFine(0);
			billObject.setActualInnerInteFine(0);
			billObject.setActualOutInteFine(0);

			billObject.setDeductAccNo(bi.getDeductAccNo());
			billObject.setBillStatus("1"); //账单状态
			billObject.setReturnChannel("10"); //返回渠道 10
			billObject.setOrgID(bi.getOrgID());
			billObject.setOverDueInte(0);
			
			billObject.setSerialNo(bi.getTransSerialNo());
			
			billObject.setGjjTransSerialNo(bi.getGjjTransSerialNo());
			
			// Queues and then executes the single row, then closes the statement, so billObject
			// cannot take more rows after this method.
			billObject.InsertBackBill();
			billObject.executeBatch();
		
		billObject.close();
	}
	
	
	
	
	/*
	 * 留存放款数据，以便查看
	 */
	private void UpdateRelativeDB(GjjBusinessInfo bi, String PutOutDate,Connection conn) throws Exception {
		// Per the inline notes, Status 1 means processed and LoanStatus 0 means not yet repaid;
		// PutOutDate receives the DeductDate passed in by PutOutAccSelf.
		String sqlUpGjjBusinessInfo = " Update Gjj_Business_Info Set PutOutDate = ?,Status=?,LoanStatus =?  Where SerialNo=? ";
		PreparedStatement pstmtUpGjjBusinessInfo=conn.prepareStatement(sqlUpGjjBusinessInfo);
		pstmtUpGjjBusinessInfo.setString(1, PutOutDate);
		pstmtUpGjjBusinessInfo.setString(2, "1"); //业务已处理
		pstmtUpGjjBusinessInfo.setString(3, "0"); //贷款未还清
		pstmtUpGjjBusinessInfo.setString(4, bi.getSerialNo()); //SerialNo
		pstmtUpGjjBusinessInfo.execute();
		pstmtUpGjjBusinessInfo.close();
	}


	/**
	 * Returns the next SEQ_CLEAN value from StringTools, which serves as the serial of each
	 * ledger-general row.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		String AccountNo="";
		AccountNo=StringTools.getSequence( conn, "SEQ_CLEAN");
		return AccountNo;
	}
	
}
