/*
 * Validates one imported spreadsheet row for loan transfer and gathers each problem found as a
 * readable message. runLogicCheck walks ContractTransferOffExcelTools.COLUMN_ARR and, from the
 * flag letters in each entry's fourth element, runs the repeat, organization, certificate, amount
 * and pattern checks against the row's values held in an ASValuePool. The checks share prepared
 * statements: the loan-balance one arrives through the constructor and is bound to the row's
 * PUTOUTNO once per run, while the other four come in through the setters and must be set before
 * runLogicCheck is called.
 */
package com.velvora.app.excel;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 贷款转让离线数据导入数据校验对象
 *
 */

public class ContractTransferDataCheck {
	/**
	 * Collects messages from all checks and is itself what runLogicCheck returns; it is never
	 * cleared, so a second call on the same instance returns the earlier messages too.
	 */
	private ArrayList<String> resultArrayList = new ArrayList<String>();
	private Transaction Sqlca = null;
	
	private int sSheetIndex = 0;   	//表格序号
	private int sRowIndex = 0;		//行号
	
	private PreparedStatement loanBalancePreparedStatement=null; //贷款余额查询预编译SQL对象
	private PreparedStatement TRPreparedStatement=null;			 //转让时查询预编译SQL对象
	private PreparedStatement CustomerInfoPreparedStatement=null;//查询客户信息预编译SQL对象
	private PreparedStatement OrgInfoPreparedStatement=null; //查询机构信息预编译SQL对象
	private PreparedStatement MainframeOrgidPreparedStatement=null;//查询大机构信息预编译SQL对象
	private PreparedStatement TransferRecordPreparedStatement=null; //查询导入数据预编译SQL对象
	/**
	 * Every message reports the sheet as sSheetIndex+1 and the row as sRowIndex unchanged, so
	 * sheet index 0 and row 5 read as sheet 1, row 5.
	 */
	public ContractTransferDataCheck (int sSheetIndex,int sRowIndex,PreparedStatement loanBalancePreparedStatement) {
		this.sSheetIndex = sSheetIndex;
		this.sRowIndex = sRowIndex;
		this.loanBalancePreparedStatement = loanBalancePreparedStatement;
	}
	
	
	public ArrayList<String> runLogicCheck(ASValuePool PoolElement,Transaction Sqlca) throws Exception {
		this.Sqlca = Sqlca;
		String[][] COLUMN_ARR = ContractTransferOffExcelTools.COLUMN_ARR;
		// Binding here, before any check runs, is what lets checkRepeat, checkCertTypeCertID and
		// checkTransferSum execute this statement without setting parameter 1 themselves.
		loanBalancePreparedStatement.setString(1, PoolElement.getString("PUTOUTNO"));
		for(int i = 0;i<COLUMN_ARR.length;i++) {
			PoolElement.getString(COLUMN_ARR[i][0]);
			// Flags are matched by substring, so a column whose flag string holds several letters
			// triggers several checks, and a letter carried by two columns runs its check twice
			// and adds its messages twice; within one column the order is B, C, E, F, D.
			if(COLUMN_ARR[i][3].indexOf("B")>-1) {
				checkRepeat(PoolElement);
			}
			
			if(COLUMN_ARR[i][3].indexOf("C")>-1) {
				checkOrgID(PoolElement);
			}
			if(COLUMN_ARR[i][3].indexOf("E")>-1) {
				checkCertTypeCertID(PoolElement);
			}
			if(COLUMN_ARR[i][3].indexOf("F")>-1) {
				checkTransferSum(PoolElement);
			}
			if(COLUMN_ARR[i][3].indexOf("D")>-1) {
				checkPattern(PoolElement);
			}
		}
		return resultArrayList;
	}
	/**
	 * 业务逻辑校验：校验证件类型 证件号码 字段规则正确性
	 * @param PoolElement
	 * @throws Exception
	 */
	private void checkPattern(ASValuePool PoolElement) throws Exception{
		String sCertType = PoolElement.getString("CertType");
		String sCertID = PoolElement.getString("CertID");
		// matches needs the whole string to fit, so Ind01 passes while Ind1 or Ind001 is reported.
		if(!sCertType.matches("^Ind[0-9]{2,2}")) {
			resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行证件类型不符合校验规则，请检查！");
		}
		// Accepts up to 15 letters and digits or exactly 18, so a 16- or 17-character ID is
		// reported.
		if(!sCertID.matches("^[0-9A-Za-z]{0,15}$|^[0-9A-Za-z]{18,18}")) {
			resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行证件号码不符合校验规则，请检查！");
		}
		
	}
	
	/**
	 * 业务逻辑校验：校验贷款是否重复转让
	 * @param PoolElement
	 * @throws Exception
	 */
	private void checkRepeat(ASValuePool PoolElement) throws Exception{
		PoolElement.getString("TRANSFERCONTRACT");
		String sPutOutNo = PoolElement.getString("PUTOUTNO");
		// Three lookups run in sequence and only the first row of each is read: an existing
		// transfer, then an earlier import, and only when both come back empty the loan itself.
		TRPreparedStatement.setString(1, sPutOutNo);
		ResultSet TRResultSet = TRPreparedStatement.executeQuery();
		if(TRResultSet.next()) {
			String s = TRResultSet.getString("TransferContract");
			resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行的贷款已转让于:"+s+"，不能再进行转让！");
		}else{
			TransferRecordPreparedStatement.setString(1, sPutOutNo);
			ResultSet transferRecordRS = TransferRecordPreparedStatement.executeQuery();
			if(transferRecordRS.next()){
				String s = transferRecordRS.getString("TransferContract");
				resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行数据已经导入于："+s+"，请检查！");
			}else{
				// No row means the loan number is unknown; otherwise BusinessKind SWPM and then
				// MainReturnType 15 are refused, each with its own message.
				ResultSet loanBalanceResultSet = loanBalancePreparedStatement.executeQuery();
				if(loanBalanceResultSet.next()) {
					if("SWPM".equals(loanBalanceResultSet.getString("BusinessKind"))){
						resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行属于小微贷款，不能进行转让！");
					}else{
						if("15".equals(loanBalanceResultSet.getString("MainReturnType"))){
							resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行是气球贷，不能进行转让！");
						}else{
							String sLoanstatus = loanBalanceResultSet.getString("Loanstatus");
							// Only Loanstatus 0 or 1 may go on, and even then business types
							// starting with 1190, 1200 or 4110 are refused; any other type passes
							// with no message.
							if(sLoanstatus.equals("0") || sLoanstatus.equals("1")) {
								String businesstype = loanBalanceResultSet.getString("businesstype");
								if(businesstype.startsWith("1190")) {
									resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行属于委托贷款，不能进行转让！");
								}else if(businesstype.startsWith("1200") || businesstype.startsWith("4110")) {
									resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行属于公积金贷款，不能进行转让！");
								}
							}else{
								resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行不是应计贷款或非应计贷款，不能进行转让！");
							}
						}	
					}
				}else{
					resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行不存在该贷款，请检查！");
				}
				loanBalanceResultSet.close();
			}
			transferRecordRS.close();
			
		}
		TRResultSet.close();
	}
	
	/**
	 * 业务逻辑校验：校验机构正确性：四位机构号在大机构信息中查询，其他数字机构号在机构信息中查询
	 * @param PoolElement
	 * @throws Exception
	 */
	private void checkOrgID(ASValuePool PoolElement) throws Exception{
		String sOrgID = PoolElement.getString("ORGID");
		// Non-numeric IDs skip both lookups and add no message; for example 1234 is checked in the
		// four-digit table and 123456 in the general one.
		if(sOrgID.matches("^[0-9]*$")) { //判断是否全为数字
			if(sOrgID.length()!=4) {
				OrgInfoPreparedStatement.setString(1, sOrgID);
				ResultSet orgInfoResultSet = OrgInfoPreparedStatement.executeQuery();
				if(!orgInfoResultSet.next()) {
					resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行【"+sOrgID+"不是正确的机构代码!】");
				}
				orgInfoResultSet.close();
			}else{
				MainframeOrgidPreparedStatement.setString(1, sOrgID);
				ResultSet mainframeOrgidResultSet = MainframeOrgidPreparedStatement.executeQuery();
				if(!mainframeOrgidResultSet.next()) {
					resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行【"+sOrgID+"不是正确的机构代码!】");
				}
				mainframeOrgidResultSet.close();
			}
		}
	}
	/**
	 * 根据贷款查询客户号，判断证件类型、证件号码是否与主借款人一致
	 * @param PoolElement
	 */
	private void checkCertTypeCertID(ASValuePool PoolElement) throws Exception{
		String sCertType = PoolElement.getString("CertType");
		String sCertID = PoolElement.getString("CertID");
		// Reuses the loan query bound in runLogicCheck; each returned loan with a customer number
		// is compared, and a customer with no record adds no message.
		ResultSet ContractResultSet = loanBalancePreparedStatement.executeQuery();
		while(ContractResultSet.next()) {
			String sCustomerID =DataConvert.toString(ContractResultSet.getString("customerid"));
			if(sCustomerID==null||"".equals(sCustomerID)) continue;//没有客户号时不校验客户相关信息
			CustomerInfoPreparedStatement.setString(1, sCustomerID);
			ResultSet CustomerInfoResultSet = CustomerInfoPreparedStatement.executeQuery();			
			if(CustomerInfoResultSet.next()) {
				String sCustomerCertType = CustomerInfoResultSet.getString("certType");
				String sCustomerCertId = CustomerInfoResultSet.getString("certid");
				// Both comparisons are exact and case-sensitive, and each mismatch adds its own
				// message.
				if(!sCertType.equals(sCustomerCertType)) {
					resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行【"+sCertType+"与主借款人的证件类型:"+sCustomerCertType+"不匹配!】");
				}
				if(!sCertID.equals(sCustomerCertId)) {
					resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行【"+sCertID+"与主借款人的证件号码:"+sCustomerCertId+"不匹配!】");
				}
			}
			CustomerInfoResultSet.close();
		}
		ContractResultSet.close();
	}
	private void checkTransferSum(ASValuePool PoolElement) throws Exception {
		String sBusinessSum = PoolElement.getString("BusinessSum");
		PoolElement.getString("PutOutNo");
		// If the loan query returns no rows nothing is added here; a missing loan is reported by
		// checkRepeat.
		ResultSet ContractResultSet = loanBalancePreparedStatement.executeQuery();
		while(ContractResultSet.next()) {
			double dBusinessSum = ContractResultSet.getDouble("BusinessSum");
			if(sBusinessSum==null||"".equals(sBusinessSum)) {
				resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行【未录入贷款发放金额，请检查】");
				continue;
			}
			// A non-numeric entry makes parseDouble throw NumberFormatException, which leaves
			// runLogicCheck without returning the list.
			double dTransfersum = Double.parseDouble(sBusinessSum);
			// Doubles are compared exactly: an entered 1000 against a stored 1000.00 passes, while
			// 1000.01 against it is reported.
			if(dBusinessSum-dTransfersum!=0) {
				resultArrayList.add("第"+(sSheetIndex+1)+"个表，第"+sRowIndex+"行【贷款发放金额："+dTransfersum+"与原贷款发放金额："+dBusinessSum+"不相等，请检查】");
			}
		}
		ContractResultSet.close();
		
	}


	/**
	 * Each setter supplies a statement that its check binds at parameter 1 only; it must be set
	 * before a row whose flags need it is checked, or that check fails on a null field.
	 */
	public void setCustomerInfoPreparedStatement(PreparedStatement customerInfoPreparedStatement) {
		CustomerInfoPreparedStatement = customerInfoPreparedStatement;
	}


	public void setOrgInfoPreparedStatement(PreparedStatement orgInfoPreparedStatement) {
		OrgInfoPreparedStatement = orgInfoPreparedStatement;
	}


	public void setMainframeOrgidPreparedStatement(PreparedStatement mainframeOrgidPreparedStatement) {
		MainframeOrgidPreparedStatement = mainframeOrgidPreparedStatement;
	}


	public void setTransferRecordPreparedStatement(PreparedStatement transferRecordPreparedStatement) {
		TransferRecordPreparedStatement = transferRecordPreparedStatement;
	}


	public void setTRPreparedStatement(PreparedStatement tRPreparedStatement) {
		TRPreparedStatement = tRPreparedStatement;
	}
	
	
}
