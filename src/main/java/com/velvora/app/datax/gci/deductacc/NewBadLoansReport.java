/*
 * Builds the report of new loans whose earliest unpaid installment is 91 or more days overdue. One
 * query joins each loan's business, customer and balance records to its lowest unpaid repayment
 * term and returns the overdue day count. Qualifying rows are queued as inserts into
 * NEWBADLOANS_REPORT and sent in batches of commitNum. After init, execute runs the query, flushes
 * a batch each time dealNum reaches commitNum, and flushes the remainder once the loop ends. It
 * records unitStatus 1 on success or 2 on any exception, then releases resources.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *<B>说明: </B>
 新贷不良报表
 */
public class NewBadLoansReport extends CommonExecuteUnit  {
	/**
	 * Batch size read from the unit's properties; queued inserts are sent each time dealNum
	 * reaches it.
	 */
	private int commitNum ;
	private String sSerialNo = "";
	private String sPayDate = "";
	private int sDays = 0;
	/**
	 * Number of inserts queued since the last executeBatch, reset to 0 after each flush.
	 */
	private int dealNum = 0;
	/**
	 * 业务处理
	 */
	public int execute(){
		try{
			String initFlag = super.init();
			// A "skip" result from init ends the unit at once with status 1, without querying or
			// calling clearResource.
			if(initFlag.equalsIgnoreCase("skip")){
				return 1;
			}				
			logger.info("开始新贷不良报表......");
			// If this is 0 or less, dealNum >= commitNum holds after every row, so each insert is
			// sent on its own.
			this.commitNum = DataConvert.toInt(getProperty("commitNum")); //提交数量
			
			PreparedStatement prepareStatement = connection.prepareStatement(" insert into NEWBADLOANS_REPORT(" +
					"serialno,inputdate,inputorgid,orgname,businesstype,baserialno,customername," +
					"employeetype,businesssum,paydays,putoutdate,normalbalance,operateuserid," +
					"OriginalPipeDoorID,CusName) values (" +
					"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			PreparedStatement prepareStatement3_1 = connection.prepareStatement("select paydate " +
					"from (select putoutno,paydate " +
					"from loanback_status where  payoffflag='0' " +
					"order by paydate asc) l where rownum=1 " +
					"and l.putoutno=? ");
			// ls is limited to each loan's lowest unpaid term (sterm equal to the minimum unpaid
			// sterm) that falls due before the bound date. PayDate is a day count, not a date:
			// today minus the earliest unpaid paydate before today. For example, an installment
			// due 95 days ago gives 95. Dates are stored as 'YYYY/MM/DD' strings, so comparing the
			// strings follows calendar order.
			PreparedStatement prepareStatement2 = connection.prepareStatement(" " +
					"select ba.inputorgid as InputOrgID, " +
					"lb.partnername as OrgName, " +
					"ba.businesstype as BusinessType, " +
					"ba.serialno as baSerialNo, " +
					"bp.customername as CustomerName, " +
					"ii.Employeetype as Employeetype, " +
					"lb.businesssum as BusinessSum, " +
					"lb.putoutdate as PutOutDate, " +
					"lb.normalbalance as NormalBalance, " +
					"(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID, " +
					"lb.putoutno as PutOutNo, " +
					"(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') - to_date((select min(paydate) " +
					"from loanback_status where putoutno=lb.putoutno " +
					"and paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') " +
					"and payoffflag = '0'),'yyyy/mm/dd')) from dual) as PayDate, " +
					"ba.OriginalPipeDoorID  as OriginalPipeDoorID," +
					"ba.CusName  as CusName " +
					" from business_putout bp," +
					"business_contract bc," +
					"business_apply ba," +
					"ind_info ii," +
					"loan_balance lb," +
					"loanback_status ls " +
					"where bp.contractserialno=bc.serialno " +
					"and bc.relativeserialno=ba.serialno " +
					"and bp.serialno=lb.putoutno " +
					"and ba.customerid=ii.customerid " +
					"and lb.putoutno=ls.putoutno " +
					 "and ls.sterm=(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
					"and ls.payoffflag='0' " +
					"and ls.paydate<? ");

			// deductDate is the cutoff, and only terms due strictly before it are read.
			prepareStatement2.setString(1, deductDate);
			ResultSet resultSet2 = prepareStatement2.executeQuery();
			while(resultSet2.next()){
				sDays = DataConvert.toInt(resultSet2.getString("PayDate"));//天
				// Ninety days overdue is excluded and 91 is included.
				if(sDays>=91){//逾期天数大于等于91天
					// Each report row gets its own serial from DBFunction.getSerialNo for the
					// report table's SerialNo column.
					sSerialNo = DBFunction.getSerialNo("NEWBADLOANS_REPORT", "SerialNo", "RL", null);//获取流水号
					
					prepareStatement.setString(1,sSerialNo);
					// inputdate holds the run's deductDate rather than the current date.
					prepareStatement.setString(2,deductDate);
					prepareStatement.setString(3,resultSet2.getString("InputOrgID"));
					prepareStatement.setString(4,resultSet2.getString("OrgName"));
					prepareStatement.setString(5,resultSet2.getString("BusinessType"));
					prepareStatement.setString(6,resultSet2.getString("baSerialNo"));
					prepareStatement.setString(7,resultSet2.getString("CustomerName"));
					prepareStatement.setString(8,resultSet2.getString("Employeetype"));
					prepareStatement.setString(9,resultSet2.getString("BusinessSum"));
					// paydays stores the integer computed above, not the raw column string.
					prepareStatement.setInt(10, sDays);
					prepareStatement.setString(11,resultSet2.getString("PutOutDate"));
					prepareStatement.setString(12,resultSet2.getString("NormalBalance"));
					prepareStatement.setString(13,resultSet2.getString("OperateUserID"));
					prepareStatement.setString(14,resultSet2.getString("OriginalPipeDoorID"));
					prepareStatement.setString(15,resultSet2.getString("CusName"));
					prepareStatement.addBatch();
					
					this.dealNum ++;
					// With commitNum 500, batches go out at the 500th, 1000th, … queued row, and
					// the rest is sent after the loop.
					if(this.dealNum>=this.commitNum){
						prepareStatement.executeBatch();
						this.dealNum = 0;
					}
				}
			}
			resultSet2.close();
			
			// Sends the inserts queued since the last flush; if none are queued, nothing is sent.
			prepareStatement.executeBatch();//执行插入
			prepareStatement.close();
			
			prepareStatement2.close();
			prepareStatement3_1.close();
			
			logger.info("新贷不良报表完成！");
			super.unitStatus = 1; //纪录单元运行状态
		}catch(Exception e){
			// Any exception skips the remaining flushes and marks the unit as failed with status
			// 2.
			logger.error(e);
			e.printStackTrace(); //调试信息打印
			super.unitStatus = 2;
		}
		// Resources are released on both the success and the failure paths.
		super.clearResource(); //释放数据库资源
		return super.unitStatus;
	}

}
