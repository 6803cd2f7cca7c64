/*
 * Imports the transfer records that an outside channel sends for one related disbursement number
 * into PutOut_Account, and reports the outcome through the ESB transaction. execute hands the
 * request to getDataClause, which checks the three header fields and deletes the existing rows for
 * SEQ_NO. It then checks every TRANSFER_ARRAY entry for required values and for in-use codes
 * through changeCodeTrance, batches one insert per entry, and commits. When a failure is caught
 * after the header checks, it rolls back and stores a failure status. Status values go into
 * trans.constantsList through esbTransactionPut, and all SQL runs on the shared Sqlca.conn.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 外围系统导入出账信息
 * @see	执行SQL， 成功commit，失败报错
 */
public class SWInsertPutOutAccount implements IExecuteUnit {
	/**
	 * Runs the import first, so the RET_* values are already in trans.constantsList when the
	 * response is built on the same connection. A header validation failure is thrown before
	 * getDataClause's try block, so it leaves this method as an exception with no status stored
	 * and no response built.
	 */
	@Override
	public CompositeData execute(CompositeData input, ESBTransaction trans,Transaction Sqlca) throws Exception {
		getDataClause(input, trans,Sqlca);	
		return trans.getResponseCompositeData(null, Sqlca.conn);
	}
	
	//报文存储
	public void esbTransactionPut(ESBTransaction trans,String retmsg,String retsts,String retcode){
		// Overwrites the three return keys each time it is called; later in the flow only one
		// outcome is ever written.
		trans.constantsList.put("RET_MSG", retmsg);
		trans.constantsList.put("RET_STATUS", retsts);
		trans.constantsList.put("RET_CODE", retcode);
	}
	public void getDataClause(CompositeData input, ESBTransaction trans,Transaction Sqlca) throws Exception{
		// DataConvert.toString turns each header value into a string, and each of the three
		// required headers is then rejected below when it comes back as the empty string.
		String CHANNEL_TYPE = DataConvert.toString((String)ESBInstance.getValue(input,"CHANNEL_TYPE"));//渠道代码
		String CUST_MANAGER_UM_NO = DataConvert.toString((String)ESBInstance.getValue(input,"CUST_MANAGER_UM_NO"));//客户经理UM
		String SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(input,"SEQ_NO"));//关联出账编号
		// The array is optional; when it is null the loop below never runs.
		Array TRANSFER_ARRAY = (Array)ESBInstance.getValue(input, "TRANSFER_ARRAY");//转账信息

		// These three checks sit outside the try block, so their InputDataException is neither
		// caught nor rolled back here and goes to whatever called execute.
		if("".equals(CHANNEL_TYPE)){
			throw new InputDataException("\u6e20\u9053\u4ee3\u7801\u4e0d\u80fd\u4e3a\u7a7a");
		}
		if("".equals(CUST_MANAGER_UM_NO)){
			throw new InputDataException("\u5ba2\u6237\u7ecf\u7406UM\u4e0d\u80fd\u4e3a\u7a7a");
		}
		if("".equals(SEQ_NO)){
			throw new InputDataException("\u5173\u8054\u51fa\u8d26\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
		}
		// Every exception from here on, validation or SQL, is caught below, rolled back and turned
		// into a failure status instead of being rethrown.
		try{
			//先删除该出账编号下已有的转账信息
			String updatesql = "Delete PutOut_Account Where RelativeSerialNo = ?";
			// The delete runs before any entry is validated, so a resend with the same SEQ_NO
			// replaces the earlier transfer set instead of adding to it.
			PreparedStatement deletePstmt = Sqlca.conn.prepareStatement(updatesql);
			deletePstmt.setString(1, SEQ_NO);
			deletePstmt.executeUpdate();
			deletePstmt.close();
			//插入转账信息
			PreparedStatement insertPstmt = Sqlca.conn
					.prepareStatement(" Insert into PutOut_Account ( SerialNo,RelativeSerialNo,AccountType,Currency,Sum," +
							                                        "AccountInName,AccountInNo,AccountInBank,AccountInFlag,BankFlagIn, " +
							                                        "AccountOutName,AccountOutNo,BankFlagOut,AccountOutBank,AccountOutFlag," +
							                                        "TurnFee,TurnFeeType,ClearingType,TurnMsgType,PriorityLevel, " +
							                                        "BussType,BussTypeNo,FromAccountNo,AccountInBankID,AccountInSubBankID," +
							                                        "AccountInSubBank,UppAreaCode,Remark,IsTodayTrans,TransDate, " +
							                                        "InputUserID,InputOrgID,InputDate) " +
							                                        " values (?,?,?,?,?,?,?,?,?,?, " +
							                                        "        ?,?,?,?,?,?,?,?,?,?, " +
							                                        "        ?,?,?,?,?,?,?,?,?,?, " +
							                                        "        ?,?,?)");
			// The inner finally closes the insert statement on every path out of the loop,
			// including an InputDataException thrown halfway through the entries.
			try{
			if(TRANSFER_ARRAY != null){
				for (int i = 0;i<TRANSFER_ARRAY.size();i++) {
					CompositeData TRANSFER_ARRAY_obj = TRANSFER_ARRAY.getStruct(i);
					// A serial number is drawn for each entry before that entry is validated.
					String SerialNo = DBFunction.getSerialNo("PutOut_Account", "SerialNo", Sqlca);
					String AcctType = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"ACCT_TYPE"));//账户类型
					String CCY = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"CCY"));//币种
					// A missing AMT becomes 0.00, and the AMT <= 0 check below then rejects it. A
					// value that is present but not a Double fails the cast and lands in the
					// generic catch.
					double AMT = (ESBInstance.getValue(TRANSFER_ARRAY_obj,"AMT")) == null ? 0.00 : (Double) ESBInstance.getValue(TRANSFER_ARRAY_obj,"AMT");//转账金额
					String TO_CLIENT_NAME = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"TO_CLIENT_NAME"));//转入账户名
					String TO_ACCT_NO = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"TO_ACCT_NO"));//转入账号
					String IN_ACCT_NAME = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"IN_ACCT_NAME"));//转入开户行名称
					String FLAG = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"FLAG"));//转入账号是否本行
					String IN_FLAG = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"IN_FLAG"));//转入账号所属
					String CLIENT_NAME = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"CLIENT_NAME"));//转出户名
					String FROM_ACCT_NO = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"FROM_ACCT_NO"));//转出账号
					String TRAN_OUT_FLAG = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"TRAN_OUT_FLAG"));//转出账号所属
					String OUT_ACCT_NAME = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"OUT_ACCT_NAME"));//转出开户行名称
					String FLAG2 = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"FLAG2"));//转出账号是否本行
					// A missing fee becomes 0.00 and is stored as is, because no check below
					// applies to AMT2.
					double AMT2 = (ESBInstance.getValue(TRANSFER_ARRAY_obj,"AMT2")) == null ? 0.00 : (Double) ESBInstance.getValue(TRANSFER_ARRAY_obj,"AMT2");//转账手续费金额
					String SERV_TYPE = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"SERV_TYPE"));//手续费收费类型
					String CLEARING_TYPE = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"CLEARING_TYPE"));//汇划路径
					String MSG_TYPE = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"MSG_TYPE"));//报文种类
					String PRIORITY_LEVEL = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"PRIORITY_LEVEL"));//优先级
					String BUSS_TYPE = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"BUSS_TYPE"));//业务类别
					String BUSS_TYPE_NO = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"BUSS_TYPE_NO"));//业务种类
					String DEDUCT_ACCT_NO = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"DEDUCT_ACCT_NO"));//出账账号
					String IN_BRANCH_ID = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"IN_BRANCH_ID"));//转入行行号
					String RECEV_ACCT_BANK = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"RECEV_ACCT_BANK"));//转入开户行行号
					String PAYEE_SUB_BRANCH_NAME = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"PAYEE_SUB_BRANCH_NAME"));//转入开户行名称
					String AREA_CODE2 = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"AREA_CODE2"));//地区代码
					String REMARK = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"REMARK"));//备注
					// Fixed to "1", yet it is still validated below, both for emptiness and
					// against the YesNo code list.
					String IsTodayTrans = "1";//是否当日交易
					// The transfer date always comes from the system business date and not from
					// the request; an empty value rejects the entry.
					String countDate = SystemConfig.getBusinessDate();//划款日期
					String inputUserID = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"CREATER_NAME"));//登记人
					String InputOrgID = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"COR_BRANCH_NAME"));//登记机构
					String DATE = DataConvert.toString((String)ESBInstance.getValue(TRANSFER_ARRAY_obj,"DATE"));//登记日期
					// Only an eight-character value is converted by DateTools.turnEsbDate; a value
					// of any other length is kept unchanged and only has to be non-empty.
					if(DATE.length() == 8){
						DATE = DateTools.turnEsbDate(DATE);
					}
					// The required fields of each entry are checked in a fixed order, and the
					// first empty one aborts the whole import with its own message. SERV_TYPE,
					// BUSS_TYPE, BUSS_TYPE_NO, DEDUCT_ACCT_NO, the bank ids, REMARK and the code
					// fields checked further below may be empty.
					if("".equals(AcctType)){
						throw new InputDataException("\u8d26\u6237\u7c7b\u578b\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(CCY)){
						throw new InputDataException("\u5e01\u79cd\u4e0d\u80fd\u4e3a\u7a7a");
					}
					// A negative or zero amount is rejected, for example -5.0 or a missing AMT
					// that became 0.00.
					if(AMT <=0 ){
						throw new InputDataException("\u8f6c\u8d26\u91d1\u989d\u5fc5\u987b\u5927\u4e8e0");
					}
					if("".equals(TO_CLIENT_NAME)){
						throw new InputDataException("\u8f6c\u5165\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(TO_ACCT_NO)){
						throw new InputDataException("\u8f6c\u5165\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(IN_ACCT_NAME)){
						throw new InputDataException("\u8f6c\u5165\u5f00\u6237\u884c\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(FLAG)){
						throw new InputDataException("\u8f6c\u5165\u8d26\u53f7\u662f\u5426\u672c\u884c\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(IN_FLAG)){
						throw new InputDataException("\u8f6c\u5165\u8d26\u53f7\u6240\u5c5e\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(CLIENT_NAME)){
						throw new InputDataException("\u8f6c\u51fa\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(FROM_ACCT_NO)){
						throw new InputDataException("\u8f6c\u51fa\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(TRAN_OUT_FLAG)){
						throw new InputDataException("\u8f6c\u51fa\u8d26\u53f7\u6240\u5c5e\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(OUT_ACCT_NAME)){
						throw new InputDataException("\u8f6c\u51fa\u5f00\u6237\u884c\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(FLAG2)){
						throw new InputDataException("\u8f6c\u51fa\u8d26\u53f7\u662f\u5426\u672c\u884c\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(IsTodayTrans)){
						throw new InputDataException("\u662f\u5426\u5f53\u65e5\u5212\u6b3e\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(countDate)){
						throw new InputDataException("\u5212\u6b3e\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(inputUserID)){
						throw new InputDataException("\u767b\u8bb0\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(InputOrgID)){
						throw new InputDataException("\u767b\u8bb0\u673a\u6784\u4e0d\u80fd\u4e3a\u7a7a");
					}
					if("".equals(DATE)){
						throw new InputDataException("\u767b\u8bb0\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a");
					}
					// Each lookup returns true when the value has no in-use code_library entry
					// under the given code list. CLEARING_TYPE, MSG_TYPE, PRIORITY_LEVEL and
					// AREA_CODE2 skip the lookup when empty, because changeCodeTrance returns
					// false for the empty string.
					if(changeCodeTrance(Sqlca, "AccountType", AcctType)){
						throw new InputDataException("\u8d26\u6237\u7c7b\u578b\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "Currency", CCY)){
						throw new InputDataException("\u5e01\u79cd\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "YesNo", FLAG)){
						throw new InputDataException("\u8f6c\u5165\u8d26\u53f7\u662f\u5426\u672c\u884c\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "BankFlag", IN_FLAG)){
						throw new InputDataException("\u8f6c\u5165\u8d26\u53f7\u6240\u5c5e\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "BankFlag", TRAN_OUT_FLAG)){
						throw new InputDataException("\u8f6c\u51fa\u8d26\u53f7\u6240\u5c5e\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "YesNo", FLAG2)){
						throw new InputDataException("\u8f6c\u51fa\u8d26\u53f7\u662f\u5426\u672c\u884c\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "ClearPath", CLEARING_TYPE)){
						throw new InputDataException("\u6c47\u5212\u8def\u5f84\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "MessageType", MSG_TYPE)){
						throw new InputDataException("\u62a5\u6587\u79cd\u7c7b\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "PriorityLevel", PRIORITY_LEVEL)){
						throw new InputDataException("\u4f18\u5148\u7ea7\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					if(changeCodeTrance(Sqlca, "UppAeraCode", AREA_CODE2)){
						throw new InputDataException("\u5730\u533a\u4ee3\u7801\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					// Passes only if code list YesNo holds item "1" with isinuse = '1'; otherwise
					// every entry is rejected.
					if(changeCodeTrance(Sqlca, "YesNo", IsTodayTrans)){
						throw new InputDataException("\u662f\u5426\u5f53\u65e5\u5212\u6b3e\u65e0\u6b64\u4ee3\u7801\u9879");
					}
					// The parameter order must match the 33 columns listed in the insert text; the
					// row is linked to its disbursement through SEQ_NO in RelativeSerialNo.
					insertPstmt.setString(1, SerialNo);
					insertPstmt.setString(2, SEQ_NO);
					insertPstmt.setString(3, AcctType);
					insertPstmt.setString(4, CCY);
					insertPstmt.setDouble(5, AMT);
					insertPstmt.setString(6, TO_CLIENT_NAME);
					insertPstmt.setString(7, TO_ACCT_NO);
					insertPstmt.setString(8, IN_ACCT_NAME);
					insertPstmt.setString(9, FLAG);
					insertPstmt.setString(10, IN_FLAG);
					insertPstmt.setString(11, CLIENT_NAME);
					insertPstmt.setString(12, FROM_ACCT_NO);
					insertPstmt.setString(13, TRAN_OUT_FLAG);
					insertPstmt.setString(14, OUT_ACCT_NAME);
					insertPstmt.setString(15, FLAG2);
					insertPstmt.setDouble(16, AMT2);
					insertPstmt.setString(17, SERV_TYPE);
					insertPstmt.setString(18, CLEARING_TYPE);
					insertPstmt.setString(19, MSG_TYPE);
					insertPstmt.setString(20, PRIORITY_LEVEL);
					insertPstmt.setString(21, BUSS_TYPE);
					insertPstmt.setString(22, BUSS_TYPE_NO);
					insertPstmt.setString(23, DEDUCT_ACCT_NO);
					insertPstmt.setString(24, IN_BRANCH_ID);
					insertPstmt.setString(25, RECEV_ACCT_BANK);
					insertPstmt.setString(26, PAYEE_SUB_BRANCH_NAME);
					insertPstmt.setString(27, AREA_CODE2);
					insertPstmt.setString(28, REMARK);
					insertPstmt.setString(29, IsTodayTrans);
					insertPstmt.setString(30, countDate);
					insertPstmt.setString(31, inputUserID);
					insertPstmt.setString(32, InputOrgID);
					insertPstmt.setString(33, DATE);
					// Rows are only queued here, so nothing is inserted until every entry has
					// passed validation.
					insertPstmt.addBatch();
				}
				// Runs only when TRANSFER_ARRAY is present; with no array, the delete still runs
				// and the method goes on to commit and report success.
				insertPstmt.executeBatch();
				insertPstmt.close();
			}
			}finally{
				// Runs whether or not the batch was executed.
				insertPstmt.close();
			}
			// Reached only after the delete and, when an array was sent, after every entry passed
			// and the batch ran.
			Sqlca.conn.commit();
			// Success is reported with status S and code 000000.
			esbTransactionPut(trans, "\u4ea4\u6613\u6210\u529f", "S", "000000");
		}catch(InputDataException e){
			// A validation failure rolls back on the shared connection and passes the exception
			// message back with status F and code 1111.
			Sqlca.conn.rollback();
			esbTransactionPut(trans, e.getMessage(), "F", "1111");
		}catch (Exception e) {
			// Other failures, such as SQL errors or a failed amount cast, are printed and then
			// reported with the same F and 1111 status as a validation failure.
			e.printStackTrace();
			Sqlca.conn.rollback();
			esbTransactionPut(trans, e.getMessage(), "F", "1111");
		}
	}
	//代码项不存在或未启用时返回true，空值不校验
	private boolean changeCodeTrance(Transaction Sqlca,String code,String itemno) throws Exception{
		// Result stays false unless the lookup finds no in-use row.
		boolean flag =false;
		// An empty item means the field was optional and left empty, so it counts as valid and no
		// query is run.
		if("".equals(itemno)){return false;}
		
		// The lookup matches the code list, the item and the in-use flag '1' together, so an item
		// that exists but is not in use fails the check.
		String sql = "select 1 from code_library where codeno = ? and ItemNo = ? and isinuse = '1'";
		PreparedStatement queryPstmt = Sqlca.conn.prepareStatement(sql);
		queryPstmt.setString(1, code);
		queryPstmt.setString(2, itemno);
		ResultSet rs = queryPstmt.executeQuery();
		// The query selects the constant 1, so a found row gives "1" and no row gives "". Example:
		// codeno Currency with an unknown item gives "" and the method returns true.
		String name = rs.next() ? DataConvert.toString(rs.getString(1)) : "";
		rs.close();
		queryPstmt.close();
		// An empty name means no in-use match, which makes the caller raise its "no such code
		// item" error.
		if("".equals(name)){
			flag = true;
		}
		return flag;
	}
}
