/*
 * Builds the cumulative consulting-fee report, and only on day 01 of deductDate. It deletes that
 * date's rows from financial_report_zxTotal, then inserts one row for every loan with a fee of
 * type '001' put out on or before lastDate, stamped with deductDate. It matches the monthly report
 * except that putoutdate has no lower bound and the target table differs. It returns 1 on success,
 * on skip or on other days, and 2 on exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ZXTotalAmountfinancialReport extends CommonExecuteUnit{
	private int commitNum;
	private int dealNum=0;
	
	private String sSerialNo="";
	private String sSql="";
	private String currentDay="";
	private String insertSql="";

	PreparedStatement psSql = null;
	PreparedStatement psInsertSql = null;
	PreparedStatement psDelSql = null;
	ResultSet rs = null;

	
	public int execute() {
		try {
			//初始化前置条件
			String sFlag = super.init() ;
			if(sFlag.equalsIgnoreCase("skip")){
				return 1 ;
			}
			
			currentDay = deductDate.substring(8, 10);				
			if("01".equals(currentDay)){	
				// 删除本日数据
				String delSql = " delete from financial_report_zxTotal where InputDate = ?";
				psDelSql = connection.prepareStatement(delSql);
				psDelSql.setString(1, deductDate);
				psDelSql.execute();		
				// Because the delete is committed on its own, a rerun on the same date replaces
				// that date's rows rather than duplicating them.
				connection.commit();
				
				logger.info("开始累计咨询费税收报表......");
				commitNum = DataConvert.toInt(getProperty("commitNum"));	 
				insertSql=" insert into financial_report_zxTotal (serialno, orgname, customername, putoutno, feeproportior, putoutdate, businesssum, payamount1, inputdate) values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";	
				psInsertSql = connection.prepareStatement(insertSql);
				// With no lower date bound, this set holds every row the monthly report selects
				// for the same lastDate, plus all earlier loans.
				sSql = " select getorgname(lb.orgid) as orgname,lb.putoutno as putoutno,lb.customername as customername,lb.putoutdate as putoutdate,lb.businesssum as businesssum,af.feeproportior as feeproportior,af.feeproportior*lb.businesssum/100 as payamount1 "+
					   " from loan_balance lb,acct_fee_info af "+
					   " where lb.putoutno=af.objectno and af.objecttype='Loan' and af.feetype='001' " +			//咨询费
					   "and lb.putoutdate<=? ";
				psSql = connection.prepareStatement(sSql);
				psSql.setString(1, lastDate);
				rs = psSql.executeQuery();
				// Each result row becomes one insert, with payamount1 already computed by the
				// query as feeproportior × businesssum / 100.
				while(rs.next()){
					sSerialNo=DBFunction.getSerialNo("financial_report_zxTotal", "SerialNo","RL",null);
					psInsertSql.setString(1, sSerialNo);
					psInsertSql.setString(2, rs.getString("orgname"));
					psInsertSql.setString(3, rs.getString("customername"));
					psInsertSql.setString(4, rs.getString("putoutno"));
					psInsertSql.setString(5, rs.getString("feeproportior"));
					psInsertSql.setString(6, rs.getString("putoutdate"));
					psInsertSql.setString(7, rs.getString("businesssum"));
					psInsertSql.setString(8, rs.getString("payamount1"));
					psInsertSql.setString(9, deductDate);
					psInsertSql.addBatch();
					dealNum++;
					// If commitNum is 0 or less, the test holds on every row, so each row is sent
					// as its own batch.
					if(dealNum>=commitNum)
					{
						psInsertSql.executeBatch();
						dealNum=0;
					}
				}
				rs.close();
				psSql.close();
				// Sends the rows left over after the last full batch.
				psInsertSql.executeBatch();
				psInsertSql.close();
				logger.info("累计咨询费税收报表完成！");
			}else{
				logger.info("不是每月01号，不取税收报表");
			}
		
			//设置执行状态为成功
			unitStatus = 1;

			//清理资源
			clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
		}

		return unitStatus;
	}

}
