/*
 * On a run whose deductDate has "01" in character positions 8–9, deletes the
 * financial_report_total rows stamped with that date and rebuilds them from a three-table loan
 * query. Rows go into the table through a JDBC batch that is flushed every commitNum rows and once
 * more at the end, with each row stamped with a new serial number and deductDate. On any other day
 * it only logs. The method returns 1 when the work finishes or init asks to skip, and 2 when an
 * exception is caught.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TotalPayAmountfinancialReport extends CommonExecuteUnit {
	private int commitNum;
	/**
	 * Rows added to the insert batch since the last executeBatch; reset to 0 on each flush.
	 */
	private int dealNum = 0;
	private String serialNo = "";
	private String selectSql = "";
	private String currentDay = "";
	private String insertSql = "";
	
	PreparedStatement selectStatement = null;
	PreparedStatement insertStatement = null;
	PreparedStatement deleteStatement = null;
	
	ResultSet resultSet = null;	
	
	public int execute()
	{			
		try{
			// A "skip" result from init, in any letter case, ends the unit with status 1 before
			// clearResource runs.
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
	
			//取日终日期中的日
			currentDay = deductDate.substring(8,10);
			
			//如果日终当天  是1号
			if("01".equals(currentDay)){
				// Clearing rows with the same InputDate first means a rerun on that day replaces
				// its rows instead of adding a second set. The delete is committed before the
				// query runs.
				String deletesql = new StringBuilder(" delete from financial_report_total where InputDate = '").
	    		append(deductDate).append("'").toString();
				
				deleteStatement = connection.prepareStatement(deletesql);
				deleteStatement.execute();
				connection.commit();
				
				logger.info("开始累计管理费税收报表......");
				
				// Batch size threshold. Rows are sent to the database each time this many are
				// queued.
				commitNum = DataConvert.toInt(this.getProperty("commitNum"));
				
				insertSql = " insert into financial_report_total (serialno,orgname,customername,partnername,putoutno,finerate,feeproportior,sterm,paydate,putoutdate,businesssum,payamount1,actualoutintefine,actualinnerintefine,inputdate) "+
	    		" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				insertStatement = connection.prepareStatement(insertSql);
				
				// finerate is the literal '0.0005'. Oracle reads substr start 0 as 1, so paydate
				// becomes its first four characters, 年, characters 6–7, then 月. Rows are kept only
				// when paydate is no later than the latest matching ledger credit date for the
				// loan and no later than the bound date.
				selectSql = " select getorgname(lb.orgid) as orgname,lb.customername as customername,lb.partnername as partnername,lb.putoutno as putoutno,'0.0005' as finerate," +
				" af.feeproportior as feeproportior,ls.sterm as sterm,substr(ls.paydate,0,4)||'年'||substr(ls.paydate,6,2)||'月' as paydate,lb.putoutdate as putoutdate,lb.businesssum as businesssum,ls.payamount1 as payamount1," +
				" ls.actualoutintefine as actualoutintefine,ls.actualinnerintefine as actualinnerintefine "+
				" from loan_balance lb,loanback_status ls,acct_fee_info af  "+
				" where lb.putoutno=ls.putoutno and lb.putoutno=af.objectno  "+
				" and af.objecttype='Loan' and af.feetype='002' "+
				" and lb.commonflag is null "+
				" and ls.aheadnum=0 "+
				" and ls.paydate<=(select max(ld.occurdate) from ledger_detail ld where ld.putoutno=ls.putoutno and ld.transid='700101' and ld.creditamt>0 and ld.subjectno='600101002') "+
				" and ls.paydate<=? ";
				selectStatement = connection.prepareStatement(selectSql);
				// Binds lastDate to the only placeholder, the upper bound on paydate.
				selectStatement.setString(1, lastDate);
				resultSet = selectStatement.executeQuery();
				
				
				while(resultSet.next()){
					// Fetches one new serial number for every inserted row.
					serialNo = DBFunction.getSerialNo("financial_report_total","SerialNo","RL",null);
						
					insertStatement.setString(1,serialNo);
					insertStatement.setString(2,resultSet.getString("orgname"));
					insertStatement.setString(3,resultSet.getString("customername"));
					insertStatement.setString(4,resultSet.getString("partnername"));
					insertStatement.setString(5,resultSet.getString("putoutno"));
					insertStatement.setString(6,resultSet.getString("finerate"));
					insertStatement.setString(7,resultSet.getString("feeproportior"));
					insertStatement.setString(8,resultSet.getString("sterm"));
					insertStatement.setString(9,resultSet.getString("paydate"));
					insertStatement.setString(10,resultSet.getString("putoutdate"));
					insertStatement.setString(11,resultSet.getString("businesssum"));
					insertStatement.setString(12,resultSet.getString("payamount1"));
					insertStatement.setString(13,resultSet.getString("actualoutintefine"));
					insertStatement.setString(14,resultSet.getString("actualinnerintefine"));
					// Uses the same value the delete matched on, so the next run on that day finds
					// these rows.
					insertStatement.setString(15,deductDate);
					insertStatement.addBatch();
					
					dealNum++;
					
					// For example, with commitNum 500 the batch is sent after rows 500, 1000 and
					// so on.
					if(dealNum >= commitNum){		
						insertStatement.executeBatch();
						dealNum = 0;	
					}
				}
				resultSet.close();
				selectStatement.close();
				// Sends the rows left over after the last full batch.
				insertStatement.executeBatch();
				insertStatement.close();
				
				logger.info("累计管理费税收报表完成！");
				
			}
			else{
				logger.info("不是每月01号，不取税收报表");
			}
			
			
			// Both the first-of-month branch and the log-only branch report success.
			unitStatus = 1;
			
			this.clearResource();
			return unitStatus;
		}catch(Exception e){
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;	
			this.clearResource();
			return unitStatus;
		}
	}

}
