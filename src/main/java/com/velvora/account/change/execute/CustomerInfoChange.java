/*
 * Propagates a customer's edited name, identity, contact and repayment-account details to every
 * table that holds a copy. execute reads each non-null field from the change's inputParameters and
 * records one ChangeUnit per target table in outputParameters. The map keys are chosen so that
 * copies of one column in different tables do not overwrite each other. updateDB then turns every
 * unit into a parameterized UPDATE, reuses statements cached in UpdateLoanBalance.psUpdateHashMap
 * and queues rows with addBatch. Repayment-account changes are also written straight away to the
 * loan balances of related contracts.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.are.util.DataConvert;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class CustomerInfoChange implements ILoanChangeExecute {
	@Override
	public ArrayList<String> preCheck(LoanBalance acctBalanceOld, LoanChange change) throws Exception {
		// No validation is done here; an empty list lets the change proceed.
		ArrayList<String> al = new ArrayList<String>();
		return al;
	}

	@Override
	public LoanBalance execute(LoanBalance acctBalanceOld, LoanChange change) throws Exception {
		// Returns acctBalanceOld unchanged; the only effect is filling change.outputParameters,
		// which updateDB reads, so this must run before updateDB.
		ChangeUnit cu;
		//客户名称
		if(change.inputParameters.get("CUSTOMERNAME")!=null){
			// The same name goes to eight tables; the key suffix (_BA, _BC, and so on) keeps each
			// unit separate, since putting a repeated key would replace the earlier unit.
			cu = new ChangeUnit("CUSTOMERNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"BUSINESS_APPLY");
			change.outputParameters.put("CUSTOMERNAME_BA", cu);
		
			cu = new ChangeUnit("CUSTOMERNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"BUSINESS_CONTRACT");
			change.outputParameters.put("CUSTOMERNAME_BC", cu);
		
			cu = new ChangeUnit("CUSTOMERNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"CL_INFO");
			change.outputParameters.put("CUSTOMERNAME_CLF", cu);
		
			cu = new ChangeUnit("CUSTOMERNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"CUSTOMER_INFO");
			change.outputParameters.put("CUSTOMERNAME_CI", cu);
		
			cu = new ChangeUnit("CUSTOMERNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"CUSTOMER_RELATIVE");
			change.outputParameters.put("CUSTOMERNAME_CR", cu);
		
			cu = new ChangeUnit("CUSTOMERNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"LOAN_BALANCE");
			change.outputParameters.put("CUSTOMERNAME_LB", cu);
		
			cu = new ChangeUnit("CUSTOMERNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"BUSINESS_PUTOUT");
			change.outputParameters.put("CUSTOMERNAME_BP", cu);
		
			// In IND_INFO the name is written to column FULLNAME rather than CUSTOMERNAME.
			cu = new ChangeUnit("FULLNAME","String","",change.inputParameters.get("CUSTOMERNAME"),"IND_INFO");//个人的真实姓名
			change.outputParameters.put("CUSTOMERNAME_II", cu);
		}
		
		//证件号码
		if(change.inputParameters.get("CERTID")!=null){	
			// The certificate number goes to four tables; an absent or null input leaves all of
			// them untouched.
			cu = new ChangeUnit("CERTID","String","",change.inputParameters.get("CERTID"),"GUARANTY_CONTRACT");
			change.outputParameters.put("CERTID_GC", cu);
		
			cu = new ChangeUnit("CERTID","String","",change.inputParameters.get("CERTID"),"CUSTOMER_INFO");
			change.outputParameters.put("CERTID_CI", cu);
		
			cu = new ChangeUnit("CERTID","String","",change.inputParameters.get("CERTID"),"CUSTOMER_RELATIVE");
			change.outputParameters.put("CERTID_CR", cu);
		
			cu = new ChangeUnit("CERTID","String","",change.inputParameters.get("CERTID"),"IND_INFO");
			change.outputParameters.put("CERTID_II", cu);
		}
		
		//证件类型
		if(change.inputParameters.get("CERTTYPE")!=null){	
			cu = new ChangeUnit("CERTTYPE","String","",change.inputParameters.get("CERTTYPE"),"GUARANTY_CONTRACT");
			change.outputParameters.put("CERTTYPE_GC", cu);
		
			cu = new ChangeUnit("CERTTYPE","String","",change.inputParameters.get("CERTTYPE"),"CUSTOMER_INFO");
			change.outputParameters.put("CERTTYPE_CI", cu);
		
			cu = new ChangeUnit("CERTTYPE","String","",change.inputParameters.get("CERTTYPE"),"CUSTOMER_RELATIVE");
			change.outputParameters.put("CERTTYPE_CR", cu);
		
			cu = new ChangeUnit("CERTTYPE","String","",change.inputParameters.get("CERTTYPE"),"IND_INFO");
			change.outputParameters.put("CERTTYPE_II", cu);
		}
		
		//本人住宅电话1：个人
		if(change.inputParameters.get("FIRSTTEL")!=null){		
			cu = new ChangeUnit("FIRSTTEL","String","",change.inputParameters.get("FIRSTTEL"),"IND_INFO");
			change.outputParameters.put("FIRSTTEL", cu);
		}
		
		//本人住宅电话2：个人
		if(change.inputParameters.get("FAMILYTEL")!=null){		
			cu = new ChangeUnit("FAMILYTEL","String","",change.inputParameters.get("FAMILYTEL"),"IND_INFO");
			change.outputParameters.put("FAMILYTEL", cu);
		}
		
		//本人移动电话：个人
		if(change.inputParameters.get("MOBILETELEPHONE")!=null){		
			cu = new ChangeUnit("MOBILETELEPHONE","String","",change.inputParameters.get("MOBILETELEPHONE"),"IND_INFO");
			change.outputParameters.put("MOBILETELEPHONE", cu);
		}
		
		//单位电话 01
		if(change.inputParameters.get("WORKTEL")!=null){		
			cu = new ChangeUnit("WORKTEL","String","",change.inputParameters.get("WORKTEL"),"IND_INFO");
			change.outputParameters.put("WORKTEL", cu);
		}
		
		//邮编 + E-Mail地址
		if(change.inputParameters.get("FIRSTEMAIL")!=null){		
			cu = new ChangeUnit("FIRSTEMAIL","String","",change.inputParameters.get("FIRSTEMAIL"),"IND_INFO");
			change.outputParameters.put("FIRSTEMAIL", cu);
		}
		
		//住宅地址
		if(change.inputParameters.get("FAMILYADD")!=null){		
			cu = new ChangeUnit("FAMILYADD","String","",change.inputParameters.get("FAMILYADD"),"IND_INFO");
			change.outputParameters.put("FAMILYADD", cu);
		}
		
		//工作地址
		if(change.inputParameters.get("WORKADD")!=null){		
			cu = new ChangeUnit("WORKADD","String","",change.inputParameters.get("WORKADD"),"IND_INFO");
			change.outputParameters.put("WORKADD", cu);
		}
		
		//企业地址
		if(change.inputParameters.get("OFFICEADD")!=null){		
			cu = new ChangeUnit("OFFICEADD","String","",change.inputParameters.get("OFFICEADD"),"ENT_INFO");
			change.outputParameters.put("OFFICEADD", cu);
		}
		
		//公司邮箱
		if(change.inputParameters.get("EMAILADD")!=null){		
			cu = new ChangeUnit("EMAILADD","String","",change.inputParameters.get("EMAILADD"),"ENT_INFO");
			// A single EMAILADD input updates both ENT_INFO and IND_INFO under two distinct keys.
			change.outputParameters.put("EMAILADD_EI", cu);
			
			cu = new ChangeUnit("EMAILADD","String","",change.inputParameters.get("EMAILADD"),"IND_INFO");
			change.outputParameters.put("EMAILADD_II", cu);
		}
		
		//电话号码
		if(change.inputParameters.get("OFFICETEL")!=null){		
			cu = new ChangeUnit("OFFICETEL","String","",change.inputParameters.get("OFFICETEL"),"ENT_INFO");
			change.outputParameters.put("OFFICETEL", cu);
		}
		
		//传真号码
		if(change.inputParameters.get("OFFICEFAX")!=null){		
			cu = new ChangeUnit("OFFICEFAX","String","",change.inputParameters.get("OFFICEFAX"),"ENT_INFO");
			change.outputParameters.put("OFFICEFAX", cu);
		}
		
		if(change.inputParameters.get("FINANCEDEPTTEL")!=null){		
			cu = new ChangeUnit("FINANCEDEPTTEL","String","",change.inputParameters.get("FINANCEDEPTTEL"),"ENT_INFO");
			change.outputParameters.put("FINANCEDEPTTEL", cu);
		}
		
		//单位电话  05
		if(change.inputParameters.get("WORKTEL05")!=null){		
			// Input key WORKTEL05 writes the WORKTEL column of ENT_INFO, while input key WORKTEL
			// targets IND_INFO; the separate map keys let both coexist.
			cu = new ChangeUnit("WORKTEL","String","",change.inputParameters.get("WORKTEL05"),"ENT_INFO");
			change.outputParameters.put("WORKTEL05", cu);
		}
		
		//原存款账号
		if(change.inputParameters.get("DEDUCTACCNO")!=null){		
			// The three deduction-account units are handled specially in updateDB: they are
			// matched by ContractSerialNo and cascaded to related contracts.
			cu = new ChangeUnit("DEDUCTACCNO","String","",change.inputParameters.get("DEDUCTACCNO"),"LOAN_BALANCE");
			change.outputParameters.put("DEDUCTACCNO", cu);
		}
					
		//原存款账号
		if(change.inputParameters.get("DEDUCTACCNO1")!=null){		
			cu = new ChangeUnit("DEDUCTACCNO1","String","",change.inputParameters.get("DEDUCTACCNO1"),"LOAN_BALANCE");
			change.outputParameters.put("DEDUCTACCNO1", cu);
		}
				
		//原存款账号
		if(change.inputParameters.get("DEDUCTACCNO2")!=null){		
			cu = new ChangeUnit("DEDUCTACCNO2","String","",change.inputParameters.get("DEDUCTACCNO2"),"LOAN_BALANCE");
			change.outputParameters.put("DEDUCTACCNO2", cu);
		}
		
		//借据账号
		if (change.inputParameters.get("ISCHDZH")!=null && change.inputParameters.get("ISCHDZH").equals("1")) {
		
			// Built only when ISCHDZH is exactly "1". The new value is the text DEDUCTACCNO, which
			// updateDB splices into the SQL unquoted, so the statement reads set LOANACCNO =
			// DEDUCTACCNO and copies each matched row's own DEDUCTACCNO column.
			cu = new ChangeUnit("LOANACCNO","String","","DEDUCTACCNO","LOAN_BALANCE");
			change.outputParameters.put("LOANACCNO", cu);
		}
		
		return acctBalanceOld;
	}

	
	/**
	 * Builds one UPDATE per output unit, in the map's key iteration order. A null value or an
	 * unknown type aborts with LoanException partway through, after the earlier units have already
	 * been queued.
	 */
	@Override
	public void updateDB(LoanChange change, Connection conn) throws LoanException, SQLException {
		String sql = "";
		String colType = "";
		String colValue = "";
		PreparedStatement ps = null;
		
		String colNewValue = "";
		String colName = "";
		String colUpdateTable = "";
		String objectNo = "";
		for(String key:change.getOutputParameters().keySet()){
			colUpdateTable = change.getOutputParameters().get(key).getColUpdateTable();
			colType = change.getOutputParameters().get(key).getColType();
			colName = change.getOutputParameters().get(key).getColName();
			colNewValue = change.getOutputParameters().get(key).getColNewValue();
			objectNo = change.getObjectNo();
			
			if(colNewValue == null){
				throw new LoanException("所需要的域值为null，请检查LoanChange！");
			}else{
				//值的取值策略，需哟与完善
				if(colType.equals("String")){
					// String columns get a ? placeholder, except LOANACCNO, whose value is a
					// column name placed into the SQL text as is.
					if (!colName.equals("LOANACCNO")) {		//为了解决借据账号不被单引号引号
						colValue = "?";
					} else {
						colValue = colNewValue;
					}
					
				}else if(colType.equals("Double")||colType.equals("Integer")){					
					colValue = "?";
				}else
					throw new LoanException(colName+" 该域未定义字符类型！");

				
				//生成SQL语句；需考虑和其他地址变更的列跟新到一条记录
				if (colName.equals("DEDUCTACCNO")||colName.equals("DEDUCTACCNO1")||colName.equals("DEDUCTACCNO2")) {
					
					// Deduction accounts are kept per contract, so objectNo is matched against
					// ContractSerialNo here. The two cascade calls below execute their updates
					// immediately, before this batched row is sent.
					sql = " update "+StringEscapeUtils.escapeSql(colUpdateTable)
							+" set "+StringEscapeUtils.escapeSql(colName)+" = "+DataConvert.toString(colValue)+" where ContractSerialNo = ? ";
					//还款账户直接对押品编号关联上的合同维护
					updateOtherSql(objectNo,colNewValue, conn, colName);
					//如果是一般合同，则需要级联主合同
					updateRelaSql(objectNo,colNewValue, conn, colName);
					

				} else if (colName.equals("LOANACCNO")) {		//为了解决借据账号不被单引号引号
					
						sql = " update "+StringEscapeUtils.escapeSql(colUpdateTable)
								+" set "+StringEscapeUtils.escapeSql(colName)+" = "+DataConvert.toString(colValue)+" where ContractSerialNo = ? ";

			    } else {
					
					// For every other column objectNo is matched against CustomerID.
					sql = " update "+StringEscapeUtils.escapeSql(colUpdateTable)
					+" set "+StringEscapeUtils.escapeSql(colName)+" = "+DataConvert.toString(colValue)+" where CustomerID = ? ";
				}
				
				System.out.println(sql);
				//执行SQL语句
				ps = UpdateLoanBalance.psUpdateHashMap.get(sql);//需要每次去新的改列存在的HashMap中取值
				// Statements are cached by their exact SQL text, so units with the same table and
				// column share one PreparedStatement and its batch; new text is prepared and
				// cached.
				if(ps == null){
					ps = conn.prepareStatement(sql);
					UpdateLoanBalance.psUpdateHashMap.put(sql, ps);
				}
				
				// For CUSTOMERNAME the new value binds at index 1 and objectNo at index 2; for
				// LOANACCNO there is no value placeholder, so objectNo binds at index 1.
				int paramIndex = 1;
				if ("?".equals(colValue)) {
					setColValue(ps, paramIndex++, colType, colNewValue);
				}
				ps.setString(paramIndex, objectNo);
				
				//批处理提交放在，更新所有余额前提交
				ps.addBatch();

			}
			
		}
		
		//LoanChangeLog插入
		UpdateLoanBalance.addBatchLoanChangeLog(change);
		//更新LoanChange状态位
		UpdateLoanBalance.addBatchUpdateLoanChange(change);

	}

	/**
	 * Strings bind as text. Any other type is trimmed and parsed as BigDecimal, so " 12.50 " binds
	 * as 12.50, and non-numeric text throws NumberFormatException.
	 */
	private void setColValue(PreparedStatement ps, int index, String colType, String value) throws SQLException {
		if (colType.equals("String")) {
			ps.setString(index, value);
		} else {
			ps.setBigDecimal(index, new BigDecimal(value.trim()));
		}
	}

	/**
	 * Finds open contracts (FinishDate null) that point to objectNo through LoanRelaContractNo or
	 * NRELATIVECONTRACTNO, and sets colName on each one's Loan_Balance rows to the new account.
	 */
	private void updateOtherSql(String objectNo,String colNewValue,Connection conn,String colName) throws SQLException {
		String sql = "";
		PreparedStatement ps = null;
		PreparedStatement updatePs = null;
		String contractNo = "";
		
		sql = " select SerialNo from Business_Contract  where FinishDate is null and (LoanRelaContractNo = ? or  NRELATIVECONTRACTNO= ? )";
		
		ps = conn.prepareStatement(sql);
		ps.setString(1, objectNo);
		ps.setString(2, objectNo);
		
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			contractNo= DataConvert.toString(rs.getString("SerialNo"));
			// One statement is prepared, executed and closed per contract row; colName is always
			// one of the three deduction-account names that updateDB checks.
			updatePs = conn.prepareStatement(" update Loan_Balance set "+colName+" = ? where ContractSerialNo = ?  ");
			updatePs.setString(1, colNewValue);
			updatePs.setString(2, contractNo);
			updatePs.execute();
			updatePs.close();
		}
		
		rs.close();
		ps.close();
		
	}
	
	/**
	 * Moves up one level: it selects the open contract that objectNo's own LoanRelaContractNo
	 * names, provided objectNo is itself open, and updates that contract's Loan_Balance rows.
	 */
	private void updateRelaSql(String objectNo,String colNewValue,Connection conn,String colName) throws SQLException {
		String sql = "";
		PreparedStatement ps = null;
		PreparedStatement updatePs = null;
		String contractNo = "";
		
		sql = " select SerialNo from Business_Contract  where FinishDate is null   and SerialNo in  (select LoanRelaContractNo from Business_Contract where SerialNo = ? and FinishDate is null ) ";
		
		ps = conn.prepareStatement(sql);
		ps.setString(1, objectNo);
		
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			contractNo= DataConvert.toString(rs.getString("SerialNo"));
			updatePs = conn.prepareStatement(" update Loan_Balance set "+colName+" = ? where ContractSerialNo = ?  ");
			updatePs.setString(1, colNewValue);
			updatePs.setString(2, contractNo);
			updatePs.execute();
			updatePs.close();
		}
		
		rs.close();
		ps.close();
		
		// Then repeats the sibling update for the last SerialNo read by the loop above, so
		// contracts linked to that parent also get the new account.
		updateOtherSql(contractNo,colNewValue, conn, colName);
		
	}
	
}
