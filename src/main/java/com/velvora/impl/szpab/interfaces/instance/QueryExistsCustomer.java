/*
 * Answers an ESB query that lists one page of a customer's loan applications, found by certificate
 * type and number, with each application's stage, terms and balance. execute hands the request to
 * getDataClause, which checks the input and counts the matching applications. It then builds a
 * rownum-numbered query for the requested page window and, for each application, reads its
 * contract, or the application itself when there is no contract. CheckExist against the put-out
 * and balance tables picks the status. Rows come back under one array key, while return status,
 * code, message and paging values are written into esbCore.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

/**
*<p>
* ESB接口解析
* 按证件查询客户在我行现有业务信息与合同审批进度（分页）
*</p>
*
*/
public class QueryExistsCustomer implements IExecuteUnit {

	/**
	 * Page number read from QUERY_KEY; its meaning depends on sFlag1, because each direction
	 * computes its row window differently from it.
	 */
	private int sPage = 0;
	/**
	 * Page size read from PER_PAGE_NUM; a value of 0 is replaced by 10 before any window
	 * arithmetic.
	 */
	private int sCount = 0;
	/**
	 * Direction flag from PGUP_OR_PGDN: "0" is the first page, "1" previous, "2" next and "4"
	 * jump; any other value falls back to the first page.
	 */
	private String sFlag1 = "";

	public CompositeData execute(CompositeData reqCompositeData, ESBTransaction esbCore,Transaction trans) throws Exception {

		return esbCore.getResponseCompositeData(getDataClause(reqCompositeData, esbCore,trans),trans.conn);
	}

	/**
	 * Builds the response rows and fills esbCore.constantsList; any exception inside is caught, so
	 * callers get failure code 1111 and the exception message instead of a thrown error.
	 */
	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(CompositeData reqCompositeData, 
			ESBTransaction esbCore,Transaction trans) throws Exception {
		HashMap<String, ArrayList<HashMap<String, Object>>> alData = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		ArrayList<HashMap<String, Object>> alDataRecords = new ArrayList<HashMap<String, Object>>();

		try {
			String GLOBAL_TYPE = DataConvert.toString((String)ESBInstance.getValue(reqCompositeData,"GLOBAL_TYPE"));
			String GLOBAL_ID = DataConvert.toString((String)ESBInstance.getValue(reqCompositeData,"GLOBAL_ID"));
			String CHANNEL_CODE = DataConvert.toString((String)ESBInstance.getValue(reqCompositeData,"CHANNEL_CODE"));
			String CUST_MANAGER_UM_NO = DataConvert.toString((String)ESBInstance.getValue(reqCompositeData,"CUST_MANAGER_UM_NO"));
			String CLIENT_NAME = DataConvert.toString((String)ESBInstance.getValue(reqCompositeData,"CLIENT_NAME"));
			sPage = DataConvert.toInt((String)ESBInstance.getValue(reqCompositeData,
					"QUERY_KEY")); 
			sCount = DataConvert.toInt((String)ESBInstance.getValue(reqCompositeData,
					"PER_PAGE_NUM"));
			sFlag1 = DataConvert.toString((String)ESBInstance.getValue(reqCompositeData,"PGUP_OR_PGDN"));
			
			
			
			if (sCount == 0)
				sCount = 10;

			// Thrown exceptions here end up in the catch below as RET_CODE 1111 with this message
			// as RET_MSG.
			if ("".equals(GLOBAL_TYPE) || "".equals(GLOBAL_ID)) {
				throw new Exception("证件类型和证件号码不能为空");
			}

			if ("".equals(CHANNEL_CODE) || "".equals(CUST_MANAGER_UM_NO)
					|| "".equals(CLIENT_NAME)) {
				throw new Exception("渠道代码、客户经理UM与客户姓名不能为空");
			}

			String LOAN_TYPE = "", LOAN_TERM = "", LOAN_REPAY_TYPE = "", CREDIT_LIMIT_AMT = "", LOAN_END_DATE = "";
			String BALANCE = "0";
			String sql = "select serialno from  ";
			String sSql1 = "";

			System.out.println("加分页开始......");

			// rownum is taken over a subquery already ordered by serialno, so rc is a stable
			// 1-based position that the page windows below can filter on.
			sSql1 = "select rownum as rc,serialno from (select serialno from business_apply ";

			// 按证件号码和证件类型筛选客户的申请
			sSql1 += " where customerid in (select customerid from customer_info where certid='"
					+ GLOBAL_ID.replace("'", "''") + "' and certtype='" + GLOBAL_TYPE.replace("'", "''") + "') order by serialno)";

			// 查询总记录数
			String count = trans.getString("select count(*) from (" + sSql1
					+ ")");
			// No matching application returns null rather than an empty map, with RET_CODE 2222,
			// before any paging values are written.
			if ("0".equals(count)) {
				esbCore.constantsList.put("RET_MSG", "未查询到数据");
				esbCore.constantsList.put("RET_STATUS", "F");
				esbCore.constantsList.put("RET_CODE", "2222");
				return null;
			}

			String sql3 = "";
			// 第一页，取前sCount条
			if ("0".equals(sFlag1)) {
				sql3 = sql + " (" + sSql1 + "  order by serialno) where rc<="
						+ sCount;
				// 上一页
			} else if ("1".equals(sFlag1)) {
				// Previous page covers the page before sPage: with sPage 3 and sCount 10 it covers
				// rc 11 to 20, and sPage below 2 is rejected.
				if (sPage - 2 < 0)
					throw new Exception("没有前一页");
				sql3 = sql + " (" + sSql1 + " order by serialno)  "
						+ "where rc between " + ((sPage - 2) * sCount + 1) + " and "
						+ ((sPage - 1) * sCount);
				// 下一页
			} else if ("2".equals(sFlag1)) {
				// Next page covers the page after sPage: with sPage 3 and sCount 10 it covers rc
				// 31 to 40.
				sql3 = sql + " (" + sSql1 + " order by serialno)  "
						+ "where rc between " + (sPage * sCount + 1) + " and "
						+ ((sPage + 1) * sCount);
				// 跳转页
			} else if ("4".equals(sFlag1)) {
				// Jump covers page sPage itself: with sPage 3 and sCount 10 it covers rc 21 to 30.
				sql3 = sql + " (" + sSql1 + " order by serialno)  "
						+ "where rc between " + ((sPage - 1) * sCount + 1) + " and "
						+ (sPage * sCount);
			} else {
				sql3 = sql + " (" + sSql1 + " order by serialno)  "
						+ "where rc<=" + sCount;
			}

			// 输出返回的分页信息
			esbCore.constantsList.put("QUERY_KEY", String.valueOf(sPage));
			// QUERY_KEY above echoes the received sPage, not the page the window selects, so a
			// next-page call from page 3 still reports 3.
			esbCore.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
			/************** 分页结束并返回相关参数 **************/
			esbCore.constantsList.put("TOTAL_NUM", count);
			System.out.println("加分页结束......");
			ASResultSet rs = trans.getASResultSet(sql3);// 执行分页SQL后数据
			while (rs.next()) {

				HashMap<String, Object> row = new HashMap<String, Object>();

				String sBApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				String sBContractSerialNo = "";
				// BALANCE is reset per row, so only disbursed contracts report a summed balance
				// and every other row reports "0".
				BALANCE = "0";

				// 根据申请号
				ASResultSet rsT = trans.getASResultSet("select serialno,customername,"
						+ "businesstype,loanterm,MainReturnType,businesssum,MaturityDate "
						+ "from business_contract where relativeserialno='"
						+ sBApplySerialNo.replace("'", "''") + "'");
				// Only the first contract whose relativeserialno matches the application is used.
				if (rsT.next()) {
					sBContractSerialNo = DataConvert.toString(rsT.getString("serialno"));
					CLIENT_NAME = DataConvert.toString(rsT.getString("customername"));
					LOAN_TYPE = DataConvert.toString(rsT.getString("businesstype"));
					LOAN_TERM = DataConvert.toString(rsT.getString("LoanTerm"));
					LOAN_REPAY_TYPE = DataConvert.toString(rsT.getString("MainReturnType"));
					CREDIT_LIMIT_AMT = DataConvert.toString(rsT.getString("BusinessSum"));
					LOAN_END_DATE = DataConvert.toString(rsT.getString("MaturityDate"));
				}
				rsT.close();

				if (!"".equals(sBContractSerialNo)) {
					// Status ladder: put-out plus loan balance means disbursed, with NormalBalance
					// summed over the contract; put-out without a balance means put-out in
					// progress; a contract alone means approved.
					if (CheckExist(sBContractSerialNo, "Business_PutOut", trans)) {
						if (CheckExist(sBContractSerialNo, "Loan_Balance", trans)) {
							BALANCE = DataConvert.toString(trans.getString("select sum(NormalBalance) from loan_balance where contractserialno='"+sBContractSerialNo.replace("'", "''")+"'"));
							row.put("STATUS", "合同已放款");
						} else {
							row.put("STATUS", "放款申请中");
						}
					} else {
						row.put("STATUS", "合同审批通过");
					}
				} else {
					// Without a contract the application is still in progress, so its terms are
					// read from business_apply instead of business_contract.
					row.put("STATUS", "申请中");
					ASResultSet rsTT = trans.getASResultSet("select  customername,"
							+ "businesstype,loanterm,MainReturnType,businesssum,MaturityDate "
							+ "from business_apply where serialno='"
							+ sBApplySerialNo.replace("'", "''") + "'");
					if (rsTT.next()) {
						CLIENT_NAME = DataConvert.toString(rsTT.getString("customername"));
						LOAN_TYPE = DataConvert.toString(rsTT.getString("businesstype"));
						LOAN_TERM = DataConvert.toString(rsTT.getString("LoanTerm"));
						LOAN_REPAY_TYPE = DataConvert.toString(rsTT.getString("MainReturnType"));
						CREDIT_LIMIT_AMT = DataConvert.toString(rsTT.getString("BusinessSum"));
						LOAN_END_DATE = DataConvert.toString(rsTT.getString("MaturityDate"));
					}
					rsTT.close();

				}

				row.put("BORROWER_NAME", CLIENT_NAME);
				row.put("LOAN_TYPE", LOAN_TYPE);
				row.put("LOAN_TERM", LOAN_TERM);
				row.put("LOAN_REPAY_TYPE", LOAN_REPAY_TYPE);
				row.put("CREDIT_LIMIT_AMT", CREDIT_LIMIT_AMT);
				row.put("LOAN_END_DATE", LOAN_END_DATE);
				row.put("BALANCE", BALANCE);

				alDataRecords.add(row);
			}
			rs.close();
			// All page rows go back under the single key ASMAIN_1950_ARRAY.
			alData.put("ASMAIN_1950_ARRAY", alDataRecords);

			esbCore.constantsList.put("RET_MSG", "查询成功");
			esbCore.constantsList.put("RET_STATUS", "S");
			esbCore.constantsList.put("RET_CODE", "0000");

			return alData;
		} catch (Exception e) {
			esbCore.constantsList.put("RET_MSG", e.getMessage());
			esbCore.constantsList.put("RET_STATUS", "F");
			esbCore.constantsList.put("RET_CODE", "1111");
		}
		return alData;
	}

	
	
	   /**
	   * 检查是否存在
	   *
	   * @param :businessSerialNo
	   * @param :tableName
	   * @param :Sqlca
	   * @return :true/false
	   * @exception :Exception
	   */
	  public boolean CheckExist(String businessSerialNo, String tableName,
	          Transaction Sqlca) throws Exception {
	    boolean b = false;
	    String sWhereClause = "";

	    // The key column depends on the table: Business_Contract matches relativeserialno,
	    // Business_PutOut and Loan_Balance match ContractSerialno, and any other name leaves the
	    // query with no where clause.
	    if ("Business_Contract".equals(tableName))
	      sWhereClause = " where relativeserialno='" + businessSerialNo.replace("'", "''") + "'";
	    else if ("Business_PutOut".equals(tableName)
	        || "Loan_Balance".equals(tableName)) {
	      sWhereClause = "  where ContractSerialno = '" + businessSerialNo.replace("'", "''") + "'";
	    }
	    String result = DataConvert.toString(Sqlca.getString("select 1 from "+ tableName
	        + sWhereClause) );
	    // True only when getString yields "1", that is, when the select returned at least one row.
	    if ("1".equals(result)) {
	      b = true;
	    } else {
	      b = false;
	    }
	    return b;
	  }

}
