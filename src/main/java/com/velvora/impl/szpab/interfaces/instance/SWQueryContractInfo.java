/*
 * Answers a contract query that arrives as an ESB message. execute has getDataClause read and
 * check the channel, manager UM, credit code and contract number, and then builds the reply with
 * getResponseCompositeData. Exactly one of credit code or contract number must be given. A credit
 * code first has a loan contract initialised under it, and that work is committed only after the
 * query. A contract number is read as it is. queryContractInfo copies one business_contract row
 * into esbTransaction.constantsList, and for put-out type 050 it gets an image barcode from
 * getImgBarCode, which reuses or inserts a barcode_relative row on the same connection.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.barcode.BarCode;
import com.velvora.app.lending.bizlets.InitPutoutAccountData;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

/**
 * 交易功能：授信额度履约(合同状态)查询
 */
public class SWQueryContractInfo implements IExecuteUnit {
	/**
	 * Request values are kept in instance fields, so each execute call on the same instance
	 * overwrites the values of the previous call.
	 */
	private String sInputChannel = ""; //渠道类型
	private String sInputUserID = ""; //客户经理UM
	private String sRelativeCreditCode = ""; //额度编号
	/**
	 * Starts as the CONTRACT_NO input; in the credit-code path getDataClause replaces it with the
	 * serial number of the newly initialised contract.
	 */
	private String sSerialNo = ""; //合同编号
	@Override
	public CompositeData execute(CompositeData esbData, ESBTransaction esbTransaction, Transaction sqlTransaction) throws Exception {
		// getDataClause returns nothing; its results are placed in esbTransaction.constantsList,
		// so it must run before the response is built from that transaction.
		getDataClause(esbData, esbTransaction, sqlTransaction);
		CompositeData esbRetData = esbTransaction.getResponseCompositeData(null,sqlTransaction.conn);
		return esbRetData;
	}

	/**
	 * 函数功能：写入RET_MSG、RET_STATUS、RET_CODE报文节点
	 * @param esbTransaction
	 * @param sReturnMessage
	 * @param sReturnStatus
	 * @param sReturnCode
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction, String sReturnMessage,String sReturnStatus,String sReturnCode){
		esbTransaction.constantsList.put("RET_MSG", sReturnMessage);//失败原因
		esbTransaction.constantsList.put("RET_STATUS", sReturnStatus);//返回状态
		esbTransaction.constantsList.put("RET_CODE", sReturnCode);//交易状态码
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String sValue) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. a'b
		// becomes a''b; null is returned as null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * Reads the four request fields, validates them, then takes one of two paths. Failures raised
	 * inside the try roll back the connection and are reported as RET_STATUS F with code 1111
	 * instead of being thrown, so execute still builds a response.
	 */
	public void getDataClause(CompositeData esbData, ESBTransaction esbTransaction, Transaction sqlTransaction) throws Exception{
		// 从esb报文中获取数据	
			sInputChannel = DataConvert.toString((String) ESBInstance.getValue(esbData, "CHANNEL_TYPE")); //渠道类型
			sInputUserID = DataConvert.toString((String) ESBInstance.getValue(esbData, "AUTH_UM_USER_ID")); //客户经理UM
			sRelativeCreditCode = DataConvert.toString((String) ESBInstance.getValue(esbData, "CREDIT_SEQ_NO")); //额度编号
			sSerialNo = DataConvert.toString((String) ESBInstance.getValue(esbData, "CONTRACT_NO")); //合同编号
			try{
					
					// Channel and UM are required, and exactly one of credit code and contract
					// number must be filled; both empty or both given raises InputDataException
					// with its own message.
					if ("".equals(sInputChannel)) throw new InputDataException("渠道类型不能为空");
					if ("".equals(sInputUserID)) throw new InputDataException("客户经理UM不能为空");
					if ("".equals(sRelativeCreditCode) && "".equals(sSerialNo)) throw new InputDataException("额度编号与合同编号不能同时为空");
					if (!"".equals(sRelativeCreditCode) && !"".equals(sSerialNo)) throw new InputDataException("额度编号与合同编号只能录入一项");
									
				//创建客户经理实例			
				ASUser inputUser = new ASUser(sInputUserID,sqlTransaction);
					
				// The checks above leave exactly one of the two values filled, so one of these two
				// branches always runs.
				if(!"".equals(sRelativeCreditCode) && "".equals(sSerialNo)) {
					//生成合同
					String asSaleMgrId = DataConvert.toString(sqlTransaction.getString("Select SerialNo from Sale_Manager where WorkID = '"+escapeSql(sInputUserID)+"'"));
					// The check passes only when the query returns 1 for a contract whose SerialNo
					// is the credit code and whose InputUserID is the UM or whose OperateUserID is
					// the Sale_Manager serial found for that UM by WorkID.
					if(!"1".equals(DataConvert.toString(sqlTransaction.getString("Select 1 From Business_Contract where SerialNo = '"+escapeSql(sRelativeCreditCode)+"' and (InputUserID='"+escapeSql(sInputUserID)+"' or OperateUserID='"+escapeSql(asSaleMgrId)+"')")))) {
						throw new InputDataException("此合同不存在，或客户经理没有发起额度项下登记的权限");
					}					
									
					//初始化贷款合同
					InitPutoutAccountData initData = new InitPutoutAccountData();
					initData.setAttribute("ContractSerialNo", sRelativeCreditCode);
					initData.setAttribute("UserID", inputUser.UserID);
					// The credit code is the contract to initialise from. The initialiser's return
					// text decides success: an empty string or one starting with F is a failure,
					// and it is thrown as a plain Exception, so it is reported with code 1111
					// after rollback.
					String sReturnMessage = DataConvert.toString((String)initData.run(sqlTransaction));
					if("".equals(sReturnMessage) || sReturnMessage.startsWith("F")){
						throw new Exception("初始化贷款合同失败!");
					}
					// The new contract serial is the text after the first @ in the return, e.g.
					// S@BC123 gives BC123. The query that follows reads that contract on the same
					// connection before the commit.
					sSerialNo = (sReturnMessage.split("@"))[1];
					queryContractInfo(esbTransaction,sqlTransaction,sSerialNo);
					// The commit comes only after the query, so the contract initialisation and
					// any barcode row inserted by getImgBarCode are kept together, and an
					// exception in either one leaves both to the rollback below.
					sqlTransaction.conn.commit();
					
				}else if("".equals(sRelativeCreditCode) && !"".equals(sSerialNo)) {
					// This path has no commit of its own; it fills the response directly from the
					// given contract number.
					queryContractInfo(esbTransaction,sqlTransaction,sSerialNo);
				}
				


			 }	catch(InputDataException iDe){
				 // Validation messages reach the caller unchanged as RET_MSG.
				 sqlTransaction.conn.rollback();
			 	esbTransactionPut(esbTransaction, iDe.getMessage(), "F", "1111");
			 }	catch(Exception e){
				 // Other failures, such as a failed initialisation or an SQL error, also get code
				 // 1111, with the exception message as RET_MSG and the stack trace printed.
				 sqlTransaction.conn.rollback();
				 e.printStackTrace();
				 esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
			 }
	}
	
	/**
	 * Looks up one contract by serial number. When a row is found, it maps the columns onto
	 * response nodes and sets S/0000; when none matches, it sets F/2222 and adds no data nodes.
	 * Date columns come back with slashes removed. Three derived columns give the credit line's
	 * BusinessSubType, the Getmoreselect result for Othervouchtype with Chr(13) removed, and the
	 * customer name of the related aggregate agreement.
	 */
	public void queryContractInfo(ESBTransaction esbTransaction, Transaction sqlTransaction,String sSerialNo) throws Exception {
			ASResultSet rs = sqlTransaction.getASResultSet("select "
					+ "bc.serialno,bc.bar_code_no,bc.relativecreditno,bc.bankflag,bc.putouttype,"
					+ "bc.customerid,bc.customertype,bc.customername,bc.operateuserid,bc.channel,"    
					+ "bc.saleteamid,bc.businesstype,bc.businesssubtype,bc.schemeno,bc.vouchtype,"    
					+ "bc.mainreturntype,bc.returntype,bc.returnperiod,bc.holdbalance,bc.calcterm,"   
					+ "bc.businesssum,bc.currency,bc.cycleflag,bc.loanterm,bc.baseratetype,"    
					+ "bc.baserate,bc.ratemode,bc.ratefloattype,bc.ratefloat,bc.businessrate,"    
					+ "bc.adjustratetype,bc.purpose,bc.otherpurpose,bc.paymentmode,bc.relativeaggreement,"   
					+ "bc.othervouchtype,bc.ctogetherborrower,bc.csinglnassure,bc.guarantyhouse,bc.lowflag,"    
					+ "bc.bailratio,bc.bailbaserate,bc.pinganguard,bc.industrytype,bc.notarizationtype,"   
					+ "replace(bc.putoutdate,'/','') as putoutdate,replace(bc.maturitydate,'/','') as maturitydate,bc.inputorgid,bc.inputuserid,replace(bc.inputdate,'/','') as inputdate,"
					+ "(Select BusinessSubType From Business_Contract Where Serialno = Bc.Relativecreditno) As BusinessSubTypeName,"   
					+ "Replace(Getmoreselect(Othervouchtype, 'SelectSWVouchType'), Chr(13),'') As OtherVouchTypeName,"   
					+ "(Select Customername From Business_Contract Where Serialno = Bc.Relativeaggreement) As RelativeAggreementName "
					+" from business_contract bc where bc.SerialNo='"+escapeSql(sSerialNo)+"'");
			String sImgBarCode = "";
			// Only the first matching row is read.
			if(rs.next()){
				esbTransaction.constantsList.put("CONTRACT_NO", DataConvert.toString(rs.getString("serialno")));//合同编号
					
				// For put-out type 050 the image number is a barcode produced or reused for this
				// contract, with the stored bar_code_no passed as the related serial; other
				// put-out types return bar_code_no unchanged.
				if("050".equals(DataConvert.toString(rs.getString("putouttype")))){ //出账方式
					sImgBarCode = getImgBarCode(sqlTransaction, sSerialNo,"SWContractApply","KB"+"80","KB"+"80","01",DataConvert.toString(rs.getString("bar_code_no")),"1");
			        // getImgBarCode returns the code with BarCode.getParityBit output appended;
			        // this drops the last character of that returned string before it is sent as
			        // IMAGE_NO.
			        if (!"".equals(sImgBarCode)) sImgBarCode = sImgBarCode.substring(0,sImgBarCode.length()-1);
			        esbTransaction.constantsList.put("IMAGE_NO", sImgBarCode);//影像编号
				}else {
					esbTransaction.constantsList.put("IMAGE_NO", DataConvert.toString(rs.getString("bar_code_no")));//影像编号
				}					
					esbTransaction.constantsList.put("CREDIT_SEQ_NO", DataConvert.toString(rs.getString("relativecreditno")));//授信额度编号
					esbTransaction.constantsList.put("BUSS_OWNER", DataConvert.toString(rs.getString("bankflag")));//业务归属
					esbTransaction.constantsList.put("PUTOUT_TYPE", DataConvert.toString(rs.getString("putouttype")));//出账模式
					esbTransaction.constantsList.put("CLIENT_NO", DataConvert.toString(rs.getString("customerid")));//客户编号
					esbTransaction.constantsList.put("CLIENT_TYPE", DataConvert.toString(rs.getString("customertype")));//客户类型
					esbTransaction.constantsList.put("CLIENT_NAME", DataConvert.toString(rs.getString("customername")));//客户名称
					esbTransaction.constantsList.put("AUTH_UM_USER_ID", DataConvert.toString(rs.getString("operateuserid")));//客户经理UM号
					esbTransaction.constantsList.put("CHANNEL_CODE", DataConvert.toString(rs.getString("channel")));//渠道编号
					esbTransaction.constantsList.put("SALE_CHANNEL_CODE", DataConvert.toString(rs.getString("saleteamid")));//销售渠道编号
					esbTransaction.constantsList.put("BUSS_TYPE", DataConvert.toString(rs.getString("businesstype")));//业务类型
					esbTransaction.constantsList.put("TYPE1", DataConvert.toString(rs.getString("businesssubtype")));//贷款品种
					esbTransaction.constantsList.put("SCHEME_CODE", DataConvert.toString(rs.getString("schemeno")));//方案编号
					esbTransaction.constantsList.put("ASSURE_MODE", DataConvert.toString(rs.getString("vouchtype")));//担保方式
					esbTransaction.constantsList.put("MAIN_REPAY_TYPE2", DataConvert.toString(rs.getString("mainreturntype")));//主还款方式
					esbTransaction.constantsList.put("SUB_REPAY_TYPE2", DataConvert.toString(rs.getString("returntype")));//辅助还款方式
					esbTransaction.constantsList.put("REPAY_PERIOD", DataConvert.toString(rs.getString("returnperiod")));//还款周期
					esbTransaction.constantsList.put("TAIL_BALANCE", DataConvert.toString(rs.getString("holdbalance")));//尾款金额
					esbTransaction.constantsList.put("TERM", DataConvert.toString(rs.getString("calcterm")));//期限
					esbTransaction.constantsList.put("APPLY_LOAN_AMT", DataConvert.toString(rs.getString("businesssum")));//申请借款金额
					esbTransaction.constantsList.put("CCY", DataConvert.toString(rs.getString("currency")));//币种
					esbTransaction.constantsList.put("IS_CYCLE", DataConvert.toString(rs.getString("cycleflag")));//是否循环
					esbTransaction.constantsList.put("LOAN_TERM", DataConvert.toString(rs.getString("loanterm")));//贷款期限
					esbTransaction.constantsList.put("TYPE", DataConvert.toString(rs.getString("baseratetype")));//基准利率类型
					esbTransaction.constantsList.put("BASIC_INT_RATE", DataConvert.toString(rs.getString("baserate")));//基准利率
					esbTransaction.constantsList.put("MODE", DataConvert.toString(rs.getString("ratemode")));//利率定价模式
					esbTransaction.constantsList.put("RATE_MODE", DataConvert.toString(rs.getString("ratefloattype")));//利率浮动方式
					esbTransaction.constantsList.put("INT_FLOAT_SPREAD", DataConvert.toString(rs.getString("ratefloat")));//利率浮动幅度
					esbTransaction.constantsList.put("LOAN_INT_RATE", DataConvert.toString(rs.getString("businessrate")));//贷款利率
					esbTransaction.constantsList.put("FLUCTUATION_MODE", DataConvert.toString(rs.getString("adjustratetype")));//利率调整方式
					esbTransaction.constantsList.put("USAGE", DataConvert.toString(rs.getString("purpose")));//用途
					esbTransaction.constantsList.put("LOAN_USAGE", DataConvert.toString(rs.getString("otherpurpose")));//贷款用途
					esbTransaction.constantsList.put("PAY_MODE", DataConvert.toString(rs.getString("paymentmode")));//支付方式
					esbTransaction.constantsList.put("RELATIVE_LIMIT", DataConvert.toString(rs.getString("relativeaggreement")));//关联综合授信
					esbTransaction.constantsList.put("GUARANTY_TYPE", DataConvert.toString(rs.getString("othervouchtype")));//押品类型
					esbTransaction.constantsList.put("BORROWER_NUM", DataConvert.toString(rs.getString("ctogetherborrower")));//借款人个数
					esbTransaction.constantsList.put("GUARANTOR_NUM", DataConvert.toString(rs.getString("csinglnassure")));//保证人个数
					esbTransaction.constantsList.put("COUNTS", DataConvert.toString(rs.getString("guarantyhouse")));//担保房数
					esbTransaction.constantsList.put("FLAG", DataConvert.toString(rs.getString("lowflag")));//按揭或别的标志
					esbTransaction.constantsList.put("GUARANTEE_RATE", DataConvert.toString(rs.getString("bailratio")));//保证金比例
					esbTransaction.constantsList.put("GUARANTEE_RATE_LEVEL1", DataConvert.toString(rs.getString("bailbaserate")));//保证金基准利率
					esbTransaction.constantsList.put("IS_APPLY_PA_WATCH1", DataConvert.toString(rs.getString("pinganguard")));//申请平安卫士
					esbTransaction.constantsList.put("LOAN_INDUSTRY_TYPE", DataConvert.toString(rs.getString("industrytype")));//放款行业类型
					esbTransaction.constantsList.put("NOTARIZATION_TYPE", DataConvert.toString(rs.getString("notarizationtype")));//公证方式
					esbTransaction.constantsList.put("START_DATE3", DataConvert.toString(rs.getString("putoutdate")));//合同起始日期
					esbTransaction.constantsList.put("END_DATE3", DataConvert.toString(rs.getString("maturitydate")));//合同终止日期
					esbTransaction.constantsList.put("COR_BRANCH_NAME", DataConvert.toString(rs.getString("inputorgid")));//登记机构
					esbTransaction.constantsList.put("CREATER_NAME", DataConvert.toString(rs.getString("inputuserid")));//登记人
					esbTransaction.constantsList.put("DATE", DataConvert.toString(rs.getString("inputdate")));//登记日期
					esbTransaction.constantsList.put("BUSS_SUB_TYPE_NAME", DataConvert.toString(rs.getString("BusinessSubTypeName")));//贷款品种名称
					esbTransaction.constantsList.put("GUARANTY_TYPE", DataConvert.toString(rs.getString("OtherVouchTypeName")));//担保方式明细
					esbTransaction.constantsList.put("RELATE_CLIENT_NAME", DataConvert.toString(rs.getString("RelativeAggreementName")));//关联人姓名
					esbTransactionPut(esbTransaction, "交易成功", "S", "0000");
			}else {
					esbTransactionPut(esbTransaction, "交易失败，未查询到相应记录", "F", "2222");
			}
				
			rs.close();
			
	}
	
	/**
	 * 获取条码
	 * @param sqlcon
	 *            数据库连接
	 * @param sObjectNo
	 *            申请编号
	 * @param sObjectType
	 *            申请类型
	 * @param sDocumentType
	 *            文档类型
	 * @param sDocumentCode
	 *            文档代码
	 * @param sBarCodeType
	 *            条码类型
	 * @param sLMSerialNo
	 *            额度合同流水号
	 * @param sStatus
	 *            条码状态
	 * @return String
	 * @throws Exception
	 */
	public static synchronized String getImgBarCode(Transaction sqlcon,
			String sObjectNo, String sObjectType, String sDocumentType, 
			String sDocumentCode, String sBarCodeType, String sLMSerialNo,
			String sStatus) throws Exception {

		// Declaring the method static synchronized makes callers in this JVM take the class lock,
		// so they run the max-sequence read and the insert one after another rather than both
		// computing the same next number.
		String sBarCode = "";
		String sHeadString = "";
		String sTailString = "";
		ASResultSet rs = null;
		String sSeq = null;
		int iSeq = 0;

		// Auto-commit is switched off so the insert below stays in the caller's transaction and is
		// committed or rolled back with it.
		try {
			// 关闭自动提交
			sqlcon.conn.setAutoCommit(false);

			// 查询申请编号对应的条码是否已经生成
			sHeadString = sqlcon.getString("select BARCODE from barcode_relative where "
							+ "objecttype = '"+escapeSql(sObjectType)+"'"
							+ " and objectno = '"+escapeSql(sObjectNo)+"'");
			// An object already registered under this object type and number reuses its stored
			// barcode, so querying the same contract again gives the same code.
			if (sHeadString != null && !"".equals(sHeadString)) {
				// 申请编号对应的条码已经存在
				sBarCode = sHeadString;

			} else {
				// 查询关联条码是否在barcode_relative表中已经存在
				rs = sqlcon.getResultSet("select max(substr(nvl(BARCODE, '0000000000000000000000'), 21, 2)) from barcode_relative where "
						+ "DOCUMENTTYPE = '"+escapeSql(sDocumentType)+"'"
						+ " and RELATIVEBARCODE = '"+escapeSql(sLMSerialNo)+"'"
						+ "   and documentcode = '"+escapeSql(sDocumentCode)+"'");
				// The single value is the largest two-character segment taken from position 21
				// (substr is 1-based) of barcodes that share the document type, document code and
				// related serial; if there is no row or the result is empty, the sequence defaults
				// to 00.
				if (rs.next()) {
					sSeq = rs.getString(1);
				}
				rs.getStatement().close();
				if (sSeq == null || sSeq.equals("")) {
					sSeq = "00";// 设置序列值为 00
				}
				// 生成条码
				iSeq = Integer.parseInt(sSeq);
				// The next number is the max plus one, formatted by BarCode.formatString with
				// pattern R02: a max of 03 gives iSeq 3 and formats 4, and the 00 default formats
				// 1. The stored code is document code, barcode type, related serial and that
				// formatted number, without a parity bit. A non-numeric segment makes parseInt
				// throw.
				sBarCode = sDocumentCode + sBarCodeType + sLMSerialNo
						+ BarCode.formatString("R02", String.valueOf(iSeq + 1));
				// 将条码信息更新到barcode_relative表中
				sqlcon.executeSQL("insert into "
						+ "barcode_relative(objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype)"
						+ "values('" + escapeSql(sObjectNo) + "','" + escapeSql(sObjectType) + "','"
						+ escapeSql(sBarCode) + "','" + escapeSql(sStatus) + "','" + escapeSql(sLMSerialNo)
						+ "','" + escapeSql(sDocumentCode) + "','" + escapeSql(sDocumentType) + "')");
			}
		} catch (Exception e) {
			// Any failure, whether SQL or parseInt, is rethrown as a plain Exception that keeps
			// the original message behind a fixed prefix, so getDataClause reports it with code
			// 1111.
			throw new Exception("getBarCode...失败！" + e.getMessage());
		}
		// The parity bit is added only on return, for both reused and new codes, so
		// barcode_relative stores the code without it.
		return sBarCode + BarCode.getParityBit(sBarCode);

	}// end of method

}
