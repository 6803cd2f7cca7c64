/*
 * On days whose deductDate ends in day "01", rebuilds that date's rows in financial_report_end. It
 * deletes the old rows and commits, then copies each loan that has aheadnum above zero and a
 * paydate up to lastDate into the table, together with its fee rate and bill poundage. Inserts are
 * batched and flushed every commitNum rows, with a last flush after the loop. The unit returns 1
 * when init says "skip" and on success, including non-report days, and 2 when any exception
 * occurs.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class EndPayAmountfinancialReport extends CommonExecuteUnit {
	
	/**
	 * Batch size read from the "commitNum" property. Because dealNum is at least 1 after each
	 * increment, a value of 1 or less flushes the batch after every row.
	 */
	private int commitNum;
	/**
	 * Rows queued since the last executeBatch; reset to 0 on each flush.
	 */
	private int dealNum =0;//处理的数据量
	private String sSerialNo = "";//流水号
	private String sSql = "";
	private String currentDay = "";
	private String insertSql = "";
	
	PreparedStatement psSql = null;
	PreparedStatement psInsertSql = null;
	
	PreparedStatement psDelSql = null;
	
	ResultSet rs = null;

	public int execute() {
		try {
			String result = super.init();
			if (result.equalsIgnoreCase("skip"))
				return 1;
			
			// Takes characters 8 to 10 of deductDate as the day, so "yyyy/MM/01" gives "01". A
			// deductDate shorter than 10 characters throws, and the catch block sets status 2.
			currentDay = deductDate.substring(8 ,10);
			
			if ("01".equals(currentDay)) {
				// Deleting and committing first lets the unit be rerun for the same deductDate
				// without duplicating rows.
				String deleteSql = " delete from financial_report_end where InputDate = '" + deductDate + "'";
				psDelSql = connection.prepareStatement(deleteSql);
				psDelSql.execute();
				connection.commit();
				logger.info("开始最后一期管理费及违约金税收报表......");
				commitNum = DataConvert.toInt(getProperty("commitNum"));
				insertSql = " insert into financial_report_end "
						+ "(serialno,orgname,customername,partnername,putoutno,finerate,feeproportior,sterm,paydate,putoutdate,"
						+ "businesssum,payamount1,actualoutintefine,actualinnerintefine,poundage,inputdate) "
						+ "values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				psInsertSql = connection.prepareStatement(insertSql);
				
				// paydate is rebuilt as year + 年 + month + 月 from substr offsets, and finerate is
				// a fixed literal. poundage comes from a correlated subquery on billtype '21', so
				// it is null when no such bill exists.
				sSql = " select getorgname(lb.orgid) as orgname,lb.customername as customername,lb.partnername as partnername,"
						+ "lb.putoutno as putoutno,'0.0005' as finerate,af.feeproportior as feeproportior,"
						+ "ls.sterm as sterm,substr(ls.paydate,0,4)||'年'||substr(ls.paydate,6,2)||'月' as paydate,lb.putoutdate as putoutdate,"
						+ "lb.businesssum as businesssum,ls.payamount1 as payamount1,ls.actualoutintefine as actualoutintefine,"
						+ "ls.actualinnerintefine as actualinnerintefine, (select bb.poundage from back_bill bb "
						+ "where bb.putoutno=lb.putoutno and bb.billtype='21') as poundage "
						+ " from loan_balance lb,loanback_status ls,acct_fee_info af "
						+ "where lb.putoutno=ls.putoutno "
						+ " and lb.putoutno=af.objectno  and af.objecttype='Loan' and af.feetype='002' "
						+ " and lb.commonflag is null  "
						+ "and lb.loanstatus='20' and ls.aheadnum>0 and ls.paydate<=? ";
				 
				psSql = connection.prepareStatement(sSql);
				// lastDate is the only bound and caps ls.paydate.
				psSql.setString(1, lastDate);	
	            rs = psSql.executeQuery();
	            while (rs.next()) {	 
	            	
	            	// Each copied row gets its own serial number, generated one call per row.
	            	sSerialNo = DBFunction.getSerialNo("financial_report_end", "SerialNo", "RL", null);
	            	psInsertSql.setString(1, sSerialNo);
	            	psInsertSql.setString(2, rs.getString("orgname")); //机构
	            	psInsertSql.setString(3, rs.getString("customername")); //客户名称
	            	psInsertSql.setString(4, rs.getString("partnername")); //合作机构
	            	psInsertSql.setString(5, rs.getString("putoutno")); //借据号
	            	psInsertSql.setString(6, rs.getString("finerate")); //罚息利率
	            	psInsertSql.setString(7, rs.getString("feeproportior")); //管理费费率
	            	psInsertSql.setString(8, rs.getString("sterm")); //期数
	            	psInsertSql.setString(9, rs.getString("paydate")); //还款日
	            	psInsertSql.setString(10, rs.getString("putoutdate")); //放款日期
	            	psInsertSql.setString(11, rs.getString("businesssum")); // 放款总额
	            	psInsertSql.setString(12, rs.getString("payamount1")); //还款总额
	            	psInsertSql.setString(13, rs.getString("actualoutintefine")); // 逾期罚息
	            	psInsertSql.setString(14, rs.getString("actualinnerintefine")); //内部罚息
	            	psInsertSql.setString(15, rs.getString("poundage")); // 手续费
	            	psInsertSql.setString(16, deductDate);	            	
	            	psInsertSql.addBatch(); 
					dealNum++;
					// Flushes a full batch. Rows stay queued until this point or the final flush.
					if (dealNum >= commitNum) { 
						psInsertSql.executeBatch();  
						dealNum = 0;
					}
	            }
	            rs.close();
	            psSql.close();
	            
	            // Sends the remainder of fewer than commitNum rows; without it the tail of the
	            // result set would never be inserted.
	            psInsertSql.executeBatch();
	            psInsertSql.close();
	            logger.info("最后一期管理费及违约金税收报表完成！");
	            
			} else {
				logger.info("不是每月01号，不取税收报表");
			}
			
			unitStatus =1;
			this.clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus =2;
			this.clearResource();
		}
		return unitStatus;
	}
}
