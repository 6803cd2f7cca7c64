/*
 * Processes a partner's deduction return file and posts each repayment it reports. runOP reads the
 * current deduction date into currdate and appends it to fileName, then calls downFileSource only
 * when bank_file holds a pending 'feededuct' row. downFileSource downloads that file from the file
 * store to a local path. readTextFile writes each line's result to file_trans and collects one
 * parameter map per line. deductCharge then splits each amount across the bill's outstanding
 * components and posts it through TransRepayLoan. The pending bank_file rows are then marked done
 * and the local file is deleted.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 下载代扣回盘文件,入库并记账还款
 *
 */
public class DownDeductFile extends TimeO {

	/**
	 * Set by runOP from PLOAN_SETUP and later passed to the posting call as the accounting date.
	 */
	private String currdate;
	private String fileSuffix = ".txt";// 文件类型
	/**
	 * Local directory for the downloaded file; the full path is fileUrl + fileName + fileSuffix.
	 */
	private String fileUrl = "/wls/filesave/document/interface_document/";// 下载本地文件路径
	private boolean isWindos = false;
	/**
	 * Prefix only: runOP appends the deduction date with its slashes removed, so "YYYY/MM/DD"
	 * becomes "YYYYMMDD".
	 */
	private String fileName = "ZYDEDUCT_RL20170912000001_"; // 文件名称
	private String environUrl = "http://filestore.example";

	@Override
	public String runOP(Connection conn) throws Exception {
		OCIConfig.initEsbFlag(conn);
		SystemConfig.loadSystemConfig(true, conn);

		Transaction sqlca = new Transaction(conn);
		// Auto-commit off: the postings are committed when the poller writes the next run time
		// (endTimeTask), so the rollback of a failed bill keeps none of this run's postings.
		sqlca.conn.setAutoCommit(false);
		// currdate must be read before anything else uses it, because fileName and every posting
		// depend on it.
		currdate = sqlca.getString("select CurdeductDate from PLOAN_SETUP");
		fileName += currdate.replace("/", "");

		// Counts pending deduction files; the download runs only when this count is above zero.
		PreparedStatement pstmt = conn.prepareStatement("select   count(1) as count from  bank_file bf where bf.dealstatus='0'  and bf.filetype='feededuct'");
		ResultSet rs = pstmt.executeQuery();
		logger.info("*******开始下载还款计划文件入库********");

		if (rs.next() && rs.getInt("count") > 0) {

			this.downFileSource(conn);

		}

		rs.close();
		pstmt.close();
		logger.info("*******下载还款计划文件入库结束********");
		return "";
	}

	private void downFileSource(Connection conn) {
		try {
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			String fileid = "";
			String inputDate = "";
			String sql = "select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.filetype='feededuct'";
			List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// Only the first pending row is read, so one file is handled per run.
			if (rs.next()) {
				fileid = rs.getString("fileid");
				inputDate = rs.getString("inputDate");
			}

			rs.close();
			pstmt.close();

			// 获取文件存储实例并初始化
			CommonFileStoreDAOStaticImpl.getInstance(isWindos, environUrl);
			// The store instance must be created and initialised before loadFileToLocalFile is
			// called.
			CommonFileStoreDAOStaticImpl.init();

			logger.info("****下载文件开始****" + currdate);
			String filepath = fileUrl.concat(fileName.concat(fileSuffix));
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(fileid, new File(filepath));
			logger.info("****下载文件结束****" + currdate);

			this.readTextFile(filepath, conn, paramList);

			// Every line adds a map, so an empty list means the file had only its header row or no
			// rows.
			if (paramList.size() > 0) {
				this.deductCharge(conn, paramList, new StringBuffer());
			}

			// 入库成功,更新dealstatus为1
			pstmt = conn.prepareStatement("update bank_file bf set bf.dealstatus='1'  where bf.inputdate=? and bf.dealstatus='0' and bf.filetype=? ");
			pstmt.setString(1, inputDate);
			pstmt.setString(2, "feededuct");
			pstmt.execute();

			// 删除文件
			File file = new File(filepath);
			file.delete();

		} catch (Exception e) {
			e.printStackTrace();
			logger.info("本地写入环境异常！");
		}
	}

	/**
	 * For each parsed line, reads the bill's outstanding amounts for that term and posts the
	 * repayment; a bill with no loan_balance row is noted in failLoanMessage and skipped.
	 */
	private void deductCharge(Connection conn, List<Map<String, String>> paramList, StringBuffer failLoanMessage) throws Exception {
		String sql = "select (ls.payamount1-ls.actualpayamount1) as payamount1, (ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine,"
				+ " (ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine, (ls.dcpayinte-ls.dcactualinte) as dcpayinte, (ls.dcpaycorp-ls.dcactualcorp) as dcpaycorp,"
				+ "(ls.payoutintefine-ls.actualoutintefine) as payoutintefine, (ls.payinnerintefine-ls.actualinnerintefine) as payinnerintefine from loanback_status ls where ls.putoutno=? and ls.sterm=? ";
		String balanceSql = "select *  from  loan_balance  where  putoutno=?";
		PreparedStatement balancePs = null;
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		ResultSet balanceRs = null;

		for (Map<String, String> paramMap : paramList) {
			ps = null;
			balancePs = null;
			resultSet = null;
			balanceRs = null;

			ps = conn.prepareStatement(sql);
			balancePs = conn.prepareStatement(balanceSql);
			String billNo = paramMap.get("bill_no");
			String loanTerm = paramMap.get("loan_term");
			// A term read as "3.0" becomes "3" so that it matches sterm.
			if (loanTerm.indexOf(".") != -1) {
				loanTerm = loanTerm.substring(0, loanTerm.indexOf("."));
			}
			String payAmountTotal = paramMap.get("pay_amount_total");// 总共还款金额
			try {
				double payamount1 = 0d;
				double dcpayoutfine = 0d; // 未还罚息
				double dcpayinnerfine = 0d; // 未还复利
				double dcpayinte = 0d; // 未还表内利息
				double dcpaycorp = 0d; // 未还表外本金
				double rtnIntetemp = 0d;
				double rtnOutintetemp = 0d;
				double rtnInneramts = 0d;
				double rtnOuterfines = 0d;
				double rtnInnerfines = 0d;
				double inteOverdue = 0d;
				double corpOverdue = 0d;
				double totOverdue = 0d;
				ps.setString(1, billNo);
				ps.setString(2, loanTerm);
				resultSet = ps.executeQuery();
				// If several rows match, the last row's values win; if none match, all outstanding
				// amounts stay zero. A null column makes Double.valueOf throw, which leads to the
				// rollback below.
				while (resultSet.next()) {
					payamount1 = Double.valueOf(resultSet.getString("payamount1"));
					dcpayoutfine = Double.valueOf(resultSet.getString("dcpayoutfine"));
					dcpayinnerfine = Double.valueOf(resultSet.getString("dcpayinnerfine"));
					dcpayinte = Double.valueOf(resultSet.getString("dcpayinte"));
					dcpaycorp = Double.valueOf(resultSet.getString("dcpaycorp"));

					rtnOutintetemp = Double.valueOf(resultSet.getString("payoutintefine"));
					rtnInnerfines = Double.valueOf(resultSet.getString("payinnerintefine"));
				}

				double dcPayOutFine = 0d; // 罚息
				double dcPayInnerFine = 0d; // 复利
				double dcPayInte = 0d; // 表内利息
				double dcPayCorp = 0d; // 表外本金
				double Fout = 0d;
				double Fine = 0d;
				double Frtn = 0d; // 费用

				// 依次冲抵：payamount1、payoutintefine、payinnerintefine、罚息、复利、表内利息、表外本金
				double repayLoan = Double.valueOf(payAmountTotal);// 本次还款金额
				// 费用
				if (repayLoan > payamount1) // 本次还款金额大于费用
				{
					Frtn = payamount1;
					repayLoan = repayLoan - payamount1; // 本次还款金额
				} else {
					Frtn = repayLoan;
					repayLoan = 0;
				}
				// payoutintefine
				if (repayLoan > rtnOutintetemp) // 本次还款金额大于payoutintefine
				{
					Fout = rtnOutintetemp;
					repayLoan = repayLoan - rtnOutintetemp; // 本次还款金额
				} else {
					Fout = repayLoan;
					repayLoan = 0;
				}
				// payinnerintefine
				if (repayLoan > rtnInnerfines) // 本次还款金额大于payinnerintefine
				{
					Fine = rtnInnerfines;
					repayLoan = repayLoan - rtnInnerfines; // 本次还款金额
				} else {
					Fine = repayLoan;
					repayLoan = 0;
				}
				// 罚息
				if (repayLoan > dcpayoutfine) // 本次还款金额大于罚息
				{
					dcPayOutFine = dcpayoutfine;
					repayLoan = repayLoan - dcpayoutfine; // 本次还款金额
				} else {
					dcPayOutFine = repayLoan;
					repayLoan = 0;
				}
				// 复利
				if (repayLoan > dcpayinnerfine) // 本次还款金额大于复利
				{
					dcPayInnerFine = dcpayinnerfine;
					repayLoan = repayLoan - dcpayinnerfine; // 本次还款金额
				} else {
					dcPayInnerFine = repayLoan;
					repayLoan = 0;
				}
				// 表内利息
				if (repayLoan > dcpayinte) // 本次还款金额大于表内利息
				{
					dcPayInte = dcpayinte;
					repayLoan = repayLoan - dcpayinte; // 本次还款金额
				} else {
					dcPayInte = repayLoan;
					repayLoan = 0;
				}
				// 表外本金
				if (repayLoan > dcpaycorp) // 本次还款金额大于表外本金
				{
					dcPayCorp = dcpaycorp;
					repayLoan = repayLoan - dcpaycorp; // 本次还款金额
				} else {
					dcPayCorp = repayLoan;
					repayLoan = 0;
				}

				LoanBalance loanBalance = null;
				balancePs.setString(1, billNo);
				balanceRs = balancePs.executeQuery();
				if (balanceRs.next()) {
					loanBalance = LoanBalance.getLoanBalance(balanceRs);
				}

				// ps is prepared again on every loop pass, so it is closed here for each bill.
				if (ps != null) {
					ps.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}
				if (balanceRs != null) {
					balanceRs.close();
				}
				if (balanceRs != null) {
					balanceRs.close();
				}
				// No posting happens for this bill, but the loop carries on with the next one.
				if (loanBalance == null || "".equals(loanBalance.getPutOutNo())) {
					failLoanMessage.append("合作机构处理代扣回盘文件时,借据编号为【" + billNo + "】,期次为【" + loanTerm + "】找不到对应的借据号,请开发介入查询该生产问题！<br>");
					continue;
				}

				TransRepayLoan repayLoamTran = new TransRepayLoan();

				// 进行记账
				HashMap<String, Double> exparam = new HashMap<String, Double>();
				exparam.put("Fee", Frtn); // 费用
				exparam.put("Fout", Fout);
				exparam.put("Fine", Fine);
				exparam.put("DCFout", dcPayOutFine); // 罚息
				exparam.put("DCFine", dcPayInnerFine); // 复利
				exparam.put("DCInte", dcPayInte); // 表内利息
				exparam.put("DCcorp", dcPayCorp); // 表外本金

				repayLoamTran.RepayLoanStermMulAcc(loanBalance, exparam, currdate, loanTerm, conn);
				logger.info("处理【" + billNo + "】的代扣回盘记账还款结束.....");
			} catch (Exception e) {
				// The rollback undoes every posting of this run. Rethrowing stops the remaining
				// bills. downFileSource then skips the status update and file deletion, so the file
				// stays pending and the next run posts all its bills.
				conn.rollback();
				failLoanMessage.append("合作机构处理代扣会回盘文件时,借据号'" + billNo + "'发生异常,异常错误信息:" + e.getMessage() + "<br>");
				throw e;
			}
		}
	}

	/***
	 * 读取本地下载的文件,拆分每行数据更新file_trans并收集还款参数
	 */
	public void readTextFile(String filePath, Connection conn, List<Map<String, String>> paramList) throws Exception {
		try {
			PreparedStatement pstmt;
			String lineTxt = null;
			FileReader fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			int count = 0;
			String[] arr = null;

			String sql = "";
			arr = new String[18];
			sql = "update file_trans set pay_amount_total=?,deduct_status=?,deduct_desc=? where serial=?";
			pstmt = conn.prepareStatement(sql);
			// count is 0 only for the header line; after that it is one more than the number of
			// lines still in the open batch.
			while ((lineTxt = br.readLine()) != null) {

				// 跳过首行
				if (count == 0) {
					count++;
					continue;
				}
				Map<String, String> paramMap = new HashMap<String, String>();

				lineTxt = new String(lineTxt.getBytes("gbk"), "utf-8");
				// The -1 limit keeps trailing empty fields, so index 18 exists even when the
				// description is blank. A line with fewer than 19 fields throws below and is
				// rethrown by the RuntimeException catch, so nothing is posted and the file stays
				// pending; batches already committed stay.
				String[] txtArr = lineTxt.split("\\|", -1);
				pstmt.setString(1, DataConvert.toString(txtArr[14]));
				// Status "S" is stored as "1" and "F" as "0"; any other value is stored unchanged.
				if ("S".equals(DataConvert.toString(txtArr[17]))) {
					pstmt.setString(2, "1");
				} else if ("F".equals(DataConvert.toString(txtArr[17]))) {
					pstmt.setString(2, "0");
				} else {
					pstmt.setString(2, DataConvert.toString(txtArr[17]));
				}
				pstmt.setString(3, DataConvert.toString(txtArr[18]));// deduct_desc
				pstmt.setString(4, DataConvert.toString(txtArr[0])); // serial

				// Only an exact "S" status carries its amount into posting; every other status
				// posts "0.00".
				if ("S".equals(txtArr[17])) {
					paramMap.put("pay_amount_total", DataConvert.toString(txtArr[14])); // pay_amount_total
				} else {
					paramMap.put("pay_amount_total", "0.00");
				}

				paramMap.put("serial", DataConvert.toString(txtArr[0]));
				paramMap.put("bill_no", DataConvert.toString(txtArr[5]));
				paramMap.put("loan_term", DataConvert.toString(txtArr[10]));
				paramList.add(paramMap);
				pstmt.addBatch();// 添加
				count++;
				if (count - 1 == 1000) {
					pstmt.executeBatch();
					conn.commit();
					pstmt.clearBatch();
					count = 1;
				}
			}
			// Sends the remaining partial batch, so file_trans is committed before any repayment
			// is posted.
			pstmt.executeBatch();
			conn.commit();
			pstmt.clearBatch();
			pstmt.close();
			br.close();
			fr.close();
		} catch (RuntimeException e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		}

	}

}
