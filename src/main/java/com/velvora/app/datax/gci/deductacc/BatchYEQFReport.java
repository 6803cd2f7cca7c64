/*
 * Builds a daily snapshot of loans whose putout has a null dcstatus and writes one row per loan
 * into ZCYEQF_REPORT. It runs one UNION query with two parts. The first part takes unpaid
 * installments (payoffflag '0') due on or before deductDate. The second takes installments marked
 * paid off ('1') whose paydate equals deductDate. Both parts total the remaining amounts per
 * putout. init() from the base class must run first, since it supplies connection and deductDate.
 * Inserts are batched, flushed every commitNum rows and once more at the end.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class BatchYEQFReport extends CommonExecuteUnit {
	/**
	 * Batch size, read from the "commitNum" property; when dealNum reaches it the pending inserts
	 * are sent.
	 */
	private int commitNum;
	/**
	 * Rows added to the batch since the last executeBatch, reset to 0 after each flush.
	 */
	private int dealNum = 0;
	private String sSerialNo = ""; //获取新的流水号
	private int sDays = 0; //计算出来的天数

	/**
	 * Returns 1 when init() answers "skip" or the run finishes, and 2 when any exception is
	 * thrown.
	 */
	public int execute(){
		try{
			//基础检查---系统运行日期+创建连接+参数初始化
			if (super.init().equalsIgnoreCase("skip")) return 1;
			logger.info("开始正常贷款余额数据日切片报表......");
			//01数据准备---定义常量
			commitNum = DataConvert.toInt(getProperty("commitNum"));
			//02数据统计处理
			PreparedStatement  psInsert= connection.prepareStatement(" insert into ZCYEQF_REPORT (SERIALNO,INPUTDATE,INPUTORGID,BASERIALNO,PUTOUTNO,CERTID,PAYDATE,NORMALBALANCE,PAYOVERDUECORP,PAYAMOUNT1,PAYINTE,PAYOUTINTEFINE,PAYINNERINTEFINE,FINISHDATE,CustomerName,OVERBALANCE,paytime) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			//未结清的到期期次与当日已结清的期次合并统计
			StringBuilder sql=new StringBuilder(" select ba.inputorgid as InputOrgID,ba.serialno as baSerialNo,bp.serialno as PutOutNo,ii.certid as CertID,lb.normalbalance as NormalBalance,")
					.append("lb.finishdate as FinishDate,lb.customername as CustomerName, (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate, to_date('")
					.append(deductDate).append("','yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,")
					.append(" nvl(lb.normalbalance+lb.overduebalance,0) as OverdueBalance,")
					.append(" nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
					.append(" nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte,")
					.append(" nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
					.append(" nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
					.append(" nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount ")
					.append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls ")
					.append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
					.append(" and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno and ls.payoffflag='0' and bp.dcstatus is null and ls.paydate<=? ")
					.append(" group by ba.inputorgid,ba.serialno,bp.serialno,ii.certid,lb.normalbalance,lb.finishdate,lb.customername,lb.overduebalance ")
					.append(" UNION ")
					.append(" select ba.inputorgid as InputOrgID,ba.serialno as baSerialNo,bp.serialno as PutOutNo,ii.certid as CertID,lb.normalbalance as NormalBalance,")
					.append("lb.finishdate as FinishDate,lb.customername as CustomerName,")
					.append(" (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,")
					.append(" to_date('").append(deductDate)
					.append("','yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,")
					.append(" nvl(lb.normalbalance+lb.overduebalance,0) as OverdueBalance,")
					.append(" nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
					.append(" nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte,")
					.append(" nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
					.append(" nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
					.append(" nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount ")
					.append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls ")
					.append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
					.append(" and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno and ls.payoffflag='1' and bp.dcstatus is null and ls.paydate=? ")
					.append(" group by ba.inputorgid,ba.serialno,bp.serialno,ii.certid,lb.normalbalance,lb.finishdate,lb.customername,lb.overduebalance ");
			// Days is deductDate minus the earliest unpaid paydate of the putout, both parsed as
			// yyyy/mm/dd. Each Pay* sum is planned minus actual over the grouped installments,
			// with nvl turning an empty or null sum into 0. UNION also drops rows that come out
			// identical in both parts.
			PreparedStatement  ps1= connection.prepareStatement(sql.toString());
			// The first placeholder is the paydate<=? bound of the unpaid part.
			ps1.setString(1,deductDate);
			// The second placeholder is the paydate=? match of the paid-off part.
			ps1.setString(2,deductDate);
			ResultSet dataSet = ps1.executeQuery();
			while (dataSet.next()) {
					// A new serial is fetched for every result row before its insert is bound.
					sSerialNo = DBFunction.getSerialNo("ZCYEQF_REPORT", "SerialNo", "RL",null);//获取新的流水号
					psInsert.setString(1,sSerialNo);
					psInsert.setString(2, deductDate); //将代扣时间为统一的数据切片时间
					psInsert.setString(3,dataSet.getString("InputOrgID"));
					psInsert.setString(4,dataSet.getString("baSerialNo"));
					psInsert.setString(5,dataSet.getString("PutOutNo"));
					psInsert.setString(6,dataSet.getString("CertID"));
					// Days is null when the putout has no unpaid installment left, and getInt then
					// yields 0.
					sDays = dataSet.getInt("Days"); //计算出来的天数
					// A negative Days means the earliest unpaid paydate lies after deductDate, so
					// it is stored as 0. For example, that date 3 days later gives -3, stored as
					// 0; 5 days earlier gives 5.
					if (sDays <  0)  sDays = 0;
					// Index 7 maps to the PAYDATE column in the insert list, so the day count
					// lands there, while the earliest unpaid date goes to paytime at index 17.
					psInsert.setInt(7,sDays);
					psInsert.setString(8,dataSet.getString("NormalBalance"));
					psInsert.setString(9,dataSet.getString("PayOverDuecorp"));
					psInsert.setString(10,dataSet.getString("PayAmount"));
					psInsert.setString(11,dataSet.getString("PayInte"));
					psInsert.setString(12,dataSet.getString("PayOutInteFine"));
					psInsert.setString(13,dataSet.getString("PayInnerInteFine"));
					psInsert.setString(14,dataSet.getString("FinishDate"));
					psInsert.setString(15,dataSet.getString("CustomerName"));
					psInsert.setString(16,dataSet.getString("OverdueBalance")); //=LB.NormalBalance+LB.OverdueBalance
					psInsert.setString(17,dataSet.getString("PayDate"));
					psInsert.addBatch();
					dealNum++;
					// With commitNum 500, the 500th addBatch triggers a send and the counter
					// restarts. A commitNum of 0 or below sends after every row.
					if(dealNum>=commitNum) {
						psInsert.executeBatch();
						dealNum = 0;
					}
			}
			dataSet.close();
			// Sends the rows left below the threshold, or an empty batch when the last flush took
			// them all.
			psInsert.executeBatch();		
			psInsert.close();
			ps1.close();
			logger.info("正常贷款余额数据日切片报表完成！");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e); //打印日志，方便问题查找
			e.printStackTrace();
			// On any exception the status is 2, and clearResource still runs.
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}	
	}
}
