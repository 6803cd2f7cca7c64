/*
 * Builds the outgoing deduction records for one line. A single query selects unsettled
 * installments that are due on or before the setup's current deduction date. Installments whose
 * bill and term are already in FILE_SZS_TRANS with status 'A' are left out. Each row is mapped
 * into 27 named values, and rows with a blank or "0" amount due are dropped. The rest are inserted
 * into FILE_SZS_TRANS one at a time. runOP calls initPara before saveOfferData. A
 * BusinessException there is mailed, rolled back and closed with endTimeTask.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.sql.DBFunction;
import com.seldetia.dspc.util.BusinessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 石嘴山银行发盘文件生成定时任务
 */
public class CreateManageCostSZSBank extends TimerBankFile{
	
	/**
	 * Set from runOP's lineId by initPara and bound as the lb.lineid filter of the selection
	 * query.
	 */
	private String sBankCodeNo = ""; // 代扣银行编号
	
	/**
	 * 主逻辑方法
	 */
	@Override
	public String runOP(Connection conn, String taskdate, String taskName, String lineId,String taskBeginTime, String taskEndTime, String cancelType,String runLineIds, String taskMemo) throws Exception {
		initPara(lineId);
		//生成并保存发盘数据
		try {
			logger.info("****生成发盘数据开始****");
			saveOfferData(conn, taskdate);
		} catch (BusinessException e) {
			// Only BusinessException is handled, which is what saveOfferData raises for query and
			// insert errors. By then saveDataSource has committed the rows it inserted, so this
			// rollback does not remove them.
			logger.error("保存全局发盘数据失败消息,"+e.getMessage());//显示错误信息
			sendMail(taskdate,taskName, e.getMessage(), conn, taskMemo);
			conn.rollback();
			endTimeTask(conn,taskBeginTime, taskEndTime, cancelType, runLineIds);
		}
		return null;
	}
	
	/**
	 * 保存全局发盘数据
	 * @param conn
	 * @param taskdate
	 * @throws BusinessException 
	 * @throws SQLException 
	 */
	private void saveOfferData(Connection conn, String taskdate) throws BusinessException, SQLException {
		String sql;
		// These 27 names fix the order of both the map keys and the insert bindings:
		// saveDataSource binds columns[i] to placeholder i+1. Reordering this array or the
		// insert's column list shifts values into the wrong columns.
		String[] columns = { "serial", "system_code", "batch_no","business_type", "trans_date", "bill_no", "contract_no","apply_no","customer_name", "customer_cert_id",
				"loan_term", "need_pay_date", "pay_date","need_pay_amount", "pay_amount_total", "repay_account_bank","repay_account", "pay_overdue_corp", "due_Loan_Inte", "poundage_amt", "due_fee","trans_channel","user_id","remark","deductstatus",
				"payoutfine","payinnerfine"};
		// needPayAmount sums four due-minus-paid differences: instalment, overdue principal,
		// interest and inner interest. Example: 1000 due with 0 paid, 200 overdue principal with
		// 50 paid and 30 unpaid interest give 1180. The not-exists clause keeps a bill and term
		// from being issued again while its record still has status 'A'.
		sql = " select lb.lineid,ls.putoutno as billNo,bp.uplserialno,bp.applyserialno, ii.certid,lb.customername,ls.sterm,ls.paydate,(ls.payamount1 - ls.actualpayamount1 + ls.payoverduecorp -"+
			  " ls.actualoverduecorp + ls.payinte - ls.actualinte + ls.payinnerinte -ls.actualinnerinte) as needPayAmount,'0' as payAmountTotal,bp.accountrepaybankid,lb.deductaccno,"+
			  " (ls.dcpaycorp - ls.dcactualcorp) as overcorp,(ls.dcpayinte-ls.dcactualinte) as inte, "+
			  " (ls.Payoutintefine-ls.Actualoutintefine+ls.Payinnerintefine-ls.Actualinnerintefine) as poundageamt,(ls.payamount1 - ls.actualpayamount1) as payamount,'' as channel,'' as userid,"+
			  " 'A' as deductstatus, (ls.Payoutintefine-ls.Actualoutintefine) as payoutfine,(ls.Payinnerintefine-ls.Actualinnerintefine) as payinnerfine "+
			  " from loanback_status ls, business_putout bp, loan_balance lb, ind_info ii where ls.putoutno = bp.serialno and ls.putoutno = lb.putoutno and lb.customerid = ii.customerid and ls.payoffflag = '0'"+
			  " and ls.paydate <= (select curdeductdate from ploan_setup) and lb.lineid = ?"+" and lb.commonflag is null and ls.dcstatus = '1'"+
			  " and not exists (select 1 from FILE_SZS_TRANS ft where ls.putoutno = ft.bill_no and ls.sterm = ft.loan_term and ft.deduct_status in ('A')) order by ls.putoutno, ls.sterm";
		PreparedStatement psmt = null;
		ResultSet rs = null;
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		try {
			psmt = conn.prepareStatement(sql);
			psmt.setString(1, sBankCodeNo);
			rs = psmt.executeQuery();
			while (rs.next()) {
				Map<String, String> map = new HashMap<String, String>();
				String serialno = DBFunction.getSerialNo("FILE_SZS_TRANS","serial", "",null);
				String needPayAmount = rs.getString("needPayAmount");
				//应还金额为空或为零时不生成发盘数据
				if(StringUtils.isEmpty(needPayAmount)||"0".equals(needPayAmount))continue;
				map.put(columns[0], serialno);//流水号00
				map.put(columns[1], "");//系统编号01
				map.put(columns[2], "");//批次号02
				map.put(columns[3], "DCBankPay");//贷款服务代码03
				map.put(columns[4], taskdate);//交易日期04
				map.put(columns[5], rs.getString("billNo"));//借据编号05
				map.put(columns[6], rs.getString("uplserialno"));//合同书编号06
				map.put(columns[7], rs.getString("applyserialno"));//申请号07
				map.put(columns[8], rs.getString("customername"));//客户名称08
				map.put(columns[9], rs.getString("certid"));//客户证件号码09
				map.put(columns[10], rs.getString("sterm"));//期次10
				map.put(columns[11], rs.getString("paydate"));//应还款日期11
				// Both the transaction date and the actual repayment date are the task date, and
				// the paid total comes from the query as "0"; the return file later supplies the
				// real amounts.
				map.put(columns[12], taskdate);//实还款日期12
				map.put(columns[13], rs.getString("needPayAmount"));//应还金额13
				map.put(columns[14], rs.getString("payAmountTotal"));//本次实还总额14
				map.put(columns[15], rs.getString("accountrepaybankid"));//还款银行代码15
				map.put(columns[16], rs.getString("deductaccno"));//还款账号16
				map.put(columns[17], rs.getString("overcorp"));//逾期本金17
				map.put(columns[18], rs.getString("inte"));//逾期利息18
				map.put(columns[19], rs.getString("poundageamt"));//管理费19
				// The current-term amount is stored in the due_fee column, the 21st insert column,
				// purely by its position in columns.
				map.put(columns[20], rs.getString("payamount"));//当期应还金额20
				map.put(columns[21], StringUtils.isBlank(rs.getString("channel"))?"":rs.getString("channel"));//交易渠道21
				map.put(columns[22], StringUtils.isBlank(rs.getString("userid"))?"":rs.getString("userid"));//用户ID22
				map.put(columns[23], "");//本期扣款结果，扣款失败原因23
				// The query returns 'A' here, and the selection query's not-exists clause tests
				// deduct_status for 'A'.
				map.put(columns[24], rs.getString("deductstatus"));//贷款账户处理状态，注删状态24
				map.put(columns[25], rs.getString("payoutfine"));
				map.put(columns[26], rs.getString("payinnerfine"));

				dataList.add(map);
			}
		} catch (Exception e) {
			throw new BusinessException("9999", "初始化查询语句出错"+e.getMessage());
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (psmt != null) {
				psmt.close();
			}
		}
		//判断是否需要插入数据记录
		if (dataList.size() > 0) {
			try {
				saveDataSource(dataList, columns, conn);
			} catch (BusinessException e) {
				throw new BusinessException(e.getCode(), e.getMessage());
			}
		}else {
			logger.info("没有查询到可执行的数据，结束批次");
		}
	
	}

	/**
	 * 插入保存数据到FILE_SZS_TRANS表
	 * @param dataList
	 * @param columns
	 * @param conn
	 * @throws BusinessException
	 * @throws SQLException 
	 */
	private void saveDataSource(List<Map<String, String>> dataList,
			String[] columns, Connection conn) throws BusinessException, SQLException {
		String sql12 = null;
		PreparedStatement psmt = null;
		for (Map<String, String> map : dataList) {
			// Repeats saveOfferData's amount rule, so every row inserted has a non-blank amount
			// due other than "0".
			if(StringUtils.isNotBlank(map.get(columns[13]))&&!"0".equals(map.get(columns[13]))){
				sql12 = "insert into FILE_SZS_TRANS(serial,system_code,batch_no,business_type,trans_date,"
					+ "bill_no,contract_no,apply_no,customer_name,"
					+ " customer_cert_id,loan_term,need_pay_date,pay_date,"
					+ " need_pay_amount,pay_amount_total,repay_account_bank,"
					+ "repay_account,payoverdue_corp,payinte,poundage_amt,due_fee,trans_channel,user_id,remark,deduct_status,payoutfine,payinnerfine) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
				try {
					psmt = conn.prepareStatement(sql12);
					// 按columns顺序绑定插入值
					for (int i = 0; i < columns.length; i++) {
						psmt.setString(i + 1, map.get(columns[i]));
					}
					psmt.execute();
					// Each insert is committed on its own. If the fourth of ten fails, the first
					// three stay in FILE_SZS_TRANS, the rollback discards only the failed one, and
					// the exception stops the remaining six.
					conn.commit();
				}  catch (Exception e) {
					conn.rollback();
					logger.error("sql执行出错:"+e.getMessage());
					throw new BusinessException("999", "sql执行插入出错");
				} finally {
					if (psmt != null) {
						psmt.close();
					}
				}
			}
		}
		System.out.println("*************插入保存数据记录结束***************");
	}


	/**
	 * 初始化公共变量
	 */
	private void initPara(String lineId) {
		// The only state this class keeps; saveOfferData reads it when binding the query.
		sBankCodeNo = lineId;
	}
	
}
