package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

//统一对外
public class TransPayHandFreePayAmount_200503 extends TransProvider implements TransactionImpl{


	//手工还款之费用确认
	public void HandPayConFee(String TransNo,String BillNo,String OtherInfo,Connection Conn)throws Exception{
		
		// Confirms the consultation fee of a manual repayment. It posts one open bill and records
		// it in the detail and general ledgers.
		String DeductType="";
		
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LedgerDetail LedgerDetail=new LedgerDetail();//明细账
		LedgerGeneral LedgerGeneral=new LedgerGeneral();//总账
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		// Every statement uses the caller's connection. This method never commits or closes Conn
		// and leaves that to the caller.
		BackBill.OpenUpdateBackBill(Conn);
		LoanBalance.OpenUpdateLoanBalance(Conn);
		LedgerDetail.OpenInsertLedgerDetail(Conn);//明细账
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);//总账
		
		//取账单数据
		String querysql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill"
				+" WHERE BillNo=? AND BillStatus='0'";
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		// Only the first matching row is handled. If no bill with this number is in status '0',
		// nothing is posted and the method just closes its statements.
		if(rsBackBill.next()){
			//0的话进行下面的处理
			//增加逻辑判断,贷款信息中的科目是否已经扣过了
			if(checkBalance(rsBackBill.getString("PutOutNo"), rsBackBill.getString("InteSubjectNo"), rsBackBill.getDouble("ActualConsultFee"), Conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			// The serial number is the plain concatenation of TransNo and BillNo, so the same pair
			// always gives the same serial.
			String TransConsumerId = TransNo+BillNo;		
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);//交易流水号
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			InputPara=SetInputPara(InputPara, "BillType", rsBackBill.getString("BillType"));//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));//还款到账日期
			
			// The loan must be loaded here, because the getters read below take currency, org,
			// product and bank code from it.
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn);
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());//登记机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品种类	
			InputPara=SetInputPara(InputPara, "DisDate", LoanBalance.getDisDate());//贷款发放日期	
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());//宽限期	
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());//银行机构代号
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());//客户类型	
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//业务品种 
			InputPara=SetInputPara(InputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));//应还咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));//实还咨询费
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务品种总类
			InputPara=SetInputPara(InputPara, "TranSchannel", rsBackBill.getString("transchannel"));//渠道类型
			
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			
			//--------改变总账金额--------
	        LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));//注册转账组件并调用会计算法
			//--------改变总账金额--------
			BackBill.executeBatch();
			LedgerDetail.executeBatch();//中断批量操作，将数据添加到数据库中，清空缓存
			LedgerGeneral.executeBatch();
			
			// The reconciliation update runs after the batches are sent, so the rows for this loan
			// are already in the database.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
			
		}
		
		// The batch objects are closed first, then the result set and the statement of the bill
		// query.
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
			
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
				
	}  
		
	//IRR手工将资金转出的资金再转如收费账户
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String OtherInfo,Connection Conn)throws Exception{
		
		// Moves funds that were transferred out back into the fee account. It builds a new bill
		// from a bill in status '1' and posts it.
		String DeductType="";
		
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LedgerDetail LedgerDetail=new LedgerDetail();//明细账
		LedgerGeneral LedgerGeneral=new LedgerGeneral();//总账
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		BackBill.OpenUpdateBackBill(Conn);
		LoanBalance.OpenUpdateLoanBalance(Conn);
		
		LedgerDetail.OpenInsertLedgerDetail(Conn);//明细账
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);//总账
		BackBill.OpenInsertBackBill(Conn);
		//取账单数据
		String querysql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill"
				+" WHERE BillNo=? AND BillStatus='1' ";
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next()){
			//1的话进行下面的处理
			String TransConsumerId = TransNo+BillNo;
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);//交易流水号
			// The bill number passed on is TransNo+BillNo, not BillNo, so the bill inserted below
			// gets a new key. For example, "T01" and "B9" give "T01B9".
			InputPara=SetInputPara(InputPara, "BillNo", TransConsumerId);//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			// The inserted bill is always given type "00", whatever the type of the source bill.
			InputPara=SetInputPara(InputPara, "BillType", "00");//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));//还款到账日期
			
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn);
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());//登记机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品种类	
			InputPara=SetInputPara(InputPara, "DisDate", LoanBalance.getDisDate());//贷款发放日期	
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());//宽限期	
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());//银行机构代号
			InputPara=SetInputPara(InputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));//应还咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));//实还咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));//应还手续费总额
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));//实还手续费总额
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());//客户类型
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务品种总类
			InputPara=SetInputPara(InputPara, "TranSchannel",rsBackBill.getString("transchannel")); //渠道类型
			
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			// The computed bill is inserted as a new row rather than updating the source bill,
			// which is why OpenInsertBackBill is opened above.
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();//更新贷款余额
			
			//--------改变总账金额--------
	        LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));//注册转账组件并调用会计算法
			//--------改变总账金额--------
			BackBill.executeBatch();
			LedgerDetail.executeBatch();//中断批量操作，将数据添加到数据库中，清空缓存
			LedgerGeneral.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
			
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
				
	}
	//手工将资金转出的资金再转如收费账户
	public void HandPrePayConFee(String TransNo,String BillNo,String OtherInfo,Connection Conn)throws Exception{
		
		// Moves funds that were transferred out back into the fee account for a bill in status
		// '0'. The consultation fee and the handling fee are each checked before posting.
		String DeductType="";
		
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LedgerDetail LedgerDetail=new LedgerDetail();//明细账
		LedgerGeneral LedgerGeneral=new LedgerGeneral();//总账
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		BackBill.OpenUpdateBackBill(Conn);
		LoanBalance.OpenUpdateLoanBalance(Conn);
		
		LedgerDetail.OpenInsertLedgerDetail(Conn);//明细账
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);//总账
		
		//取账单数据
		String querysql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill"
				+" WHERE BillNo=? AND BillStatus='0' ";
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next()){
			//0的话进行下面的处理
			//得到该笔交易属于的贷款信息（放款信息）
			//根据业务品种总类和银行机构代号，区分资金账户的科目做账
			LoanBalance.SetLoanBalance(rsBackBill.getString("PutOutNo"), Conn);
			// The ledger subjects checked for a duplicate depend on the loan's TopBusinessType and
			// BankCodeNo. Both must match for the first pair of subjects; any other loan is
			// checked against the second pair.
			if("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())){
				//咨询费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112205006", rsBackBill.getDouble("ActualConsultFee"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
				//手续费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112205005", rsBackBill.getDouble("ActualPayAmount1"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
			}else{
				//其他资金账户的科目
				//咨询费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112201006", rsBackBill.getDouble("ActualConsultFee"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
				//手续费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112201005", rsBackBill.getDouble("ActualPayAmount1"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
			}
			String TransConsumerId = TransNo+BillNo;
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);//交易流水号
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			InputPara=SetInputPara(InputPara, "BillType", rsBackBill.getString("BillType"));//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));//还款到账日期
			
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn); //贷款余额
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());//登记机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品种类	
			InputPara=SetInputPara(InputPara, "DisDate", LoanBalance.getDisDate());//贷款发放日期	
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());//宽限期	
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());//银行机构代号
			InputPara=SetInputPara(InputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));//应还咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));//实还咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));//应还手续费总额
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));//实还手续费总额
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());//客户类型
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务品种总类
			InputPara=SetInputPara(InputPara, "TranSchannel",rsBackBill.getString("transchannel"));//渠道类型
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			
			//--------改变总账金额--------
	        LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));//注册转账组件并调用会计算法
			//--------改变总账金额--------
			BackBill.executeBatch();
			LedgerDetail.executeBatch();//中断批量操作，将数据添加到数据库中，清空缓存
			LedgerGeneral.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
			
		}
		
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
				
	}
	
	/**
	 * 获取记账编号
	 * @param Conn
	 * @return
	 * @throws Exception 
	 */
	private String getAccountNo(Connection Conn) throws Exception{
		// Each call takes the next value of the SEQ_CLEAN sequence on this connection.
		return StringTools.getSequence(Conn, "SEQ_CLEAN");
	}
	
	/**
	 * 划扣累积罚息分类帐
	 * @param TransNo(还款申请号),BillNo(还款计划ID),OtherInfo(备注信息),Conn(数据库连接)
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String OtherInfo,Connection Conn) throws Exception{
		// Deducts accumulated penalty interest for one bill in status '0'. It updates the bill,
		// the repayment status and the loan balance.
		String DeductType="";
	
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();//还款状态信息
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		BackBill.OpenUpdateBackBill(Conn);			//还款计划
		LoanBackStatus.OpenUpdateSql(Conn);		//贷款状态信息	
		LoanBackStatus.OpenInsertLoanBackStatus(Conn);//还款状态	
		LoanBalance.OpenUpdateLoanBalance(Conn);	//贷款余额
		
		//取账单数据
		String querysql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
						"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"+
						"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
						" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		//0的话进行下面的处理
		if(rsBackBill.next()){
			//判断是否能够进行操作
			if(check(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"), rsBackBill.getDouble("ActualOverdueCorp"), 
					rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte"), 
					rsBackBill.getDouble("ActualInnerInteFine"), rsBackBill.getDouble("ActualOutInteFine"), Conn))
			{
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			
			String TransConsumerId = TransNo+BillNo;		
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);						//交易流水号
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);	   					//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);  			//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));	//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");				//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			InputPara=SetInputPara(InputPara, "STerm", rsBackBill.getInt("STerm"));		//实还期数
			InputPara=SetInputPara(InputPara, "AheadNum", rsBackBill.getInt("AheadNum"));//提前还款账单总期数  
			InputPara=SetInputPara(InputPara, "BillType", rsBackBill.getString("BillType"));	//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));   	//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));	//还款到账日期
			
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn);
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());		//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());				//登记机构
			InputPara=SetInputPara(InputPara, "LoanTerm", LoanBalance.getLoanTerm());		//贷款总期数
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品类型
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期	
			InputPara=SetInputPara(InputPara, "PayInte", rsBackBill.getDouble("PayInte"));	//应还表外利息(宽限息)
			InputPara=SetInputPara(InputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));//实还表外利息(宽限息)
			InputPara=SetInputPara(InputPara, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));	//应还表内利息
			InputPara=SetInputPara(InputPara, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));//实还表内利息
			InputPara=SetInputPara(InputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));//应还逾期本金
			InputPara=SetInputPara(InputPara, "PayOutInte", rsBackBill.getDouble("PayOutInte"));	//应还表外利息
			InputPara=SetInputPara(InputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));//实还逾期本金
			InputPara=SetInputPara(InputPara, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));//实还表外利息
			InputPara=SetInputPara(InputPara, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));	//应还表内罚息
			InputPara=SetInputPara(InputPara, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));		//应还表外罚息
			InputPara=SetInputPara(InputPara, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));//实还表内罚息
			InputPara=SetInputPara(InputPara, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));	//实还表外罚息
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));//实还提前还款违约金
			InputPara=SetInputPara(InputPara, "PayAmount1",rsBackBill.getDouble("PayAmount1"));	//应还提前还款违约金
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());	//银行机构代号
			InputPara=SetInputPara(InputPara, "PayMoney", rsBackBill.getDouble("PayMoney"));	//应还账单总额
			InputPara=SetInputPara(InputPara, "ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));//实还账单总额
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());	//客户类型
			
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			//处理贷款状态信息
			ComTools.CalcLoanBackStatus(InputPara, LoanBackStatus);
			//处理贷款余额信息
			ComTools.CalcLoanBalance(InputPara, LoanBalance);
			//更新数据库
			LoanBackStatus.UpdateSql();//更新还款状态
			BackBill.UpdateBackBill();//更新还款计划
			LoanBalance.UpdateLoanBalance();//更新贷款余额
			
			// LoanBalance is sent as a batch here as well, because its update statement was opened
			// above and is closed below.
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
		}
		
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
			
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
		
	}
	
	/**
	 * 批量划扣分类
	 * @param TransNo(还款申请号),BillNo(还款计划ID),Conn(数据库连接)
	 */
	public void BatchPayAcc(String TransNo,String BillNo,Connection Conn) throws Exception{
		// Delegates to the inherited four-argument overload, always passing "10" as the third
		// argument.
		BatchPayAcc(TransNo, BillNo, "10", Conn);
	}
	
}
