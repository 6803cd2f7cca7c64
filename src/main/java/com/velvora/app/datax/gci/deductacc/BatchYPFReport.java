/*
 * Builds a daily snapshot of loans whose putout has dcstatus '2' and inserts one row per loan into
 * YPFDC_REPORT. It totals the remaining amounts of unpaid installments due on or before
 * deductDate. It also looks up the putout date of the sibling putout that shares oldserialno and
 * has dcstatus '1'. It relies on init() for connection and deductDate and batches inserts every
 * commitNum rows. It returns 1 on skip or success and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *   已垫付贷款余额日切片报表，写入YPFDC_REPORT
 */
public class BatchYPFReport extends CommonExecuteUnit {
	/**
	 * Batch size from the "commitNum" property, compared against dealNum after each addBatch.
	 */
	private int commitNum;
	/**
	 * Rows queued since the last executeBatch.
	 */
	private int dealNum = 0;
	private String sSerialNo = "";//获取新的流水号

	public int execute(){
		try{
			//基础检查---系统运行日期+创建连接+参数初始化
			if (super.init().equalsIgnoreCase("skip")) return 1;
			logger.info("开始已垫付贷款余额数据日切片报表......");
			//01数据准备---定义常量
			commitNum = DataConvert.toInt(getProperty("commitNum"));
			//02数据统计处理
			PreparedStatement  psInsert= connection.prepareStatement(" insert into YPFDC_REPORT (SERIALNO,INPUTDATE,INPUTORGID,BASERIALNO,PUTOUTNO,CERTID,PAYOVERDUECORP,PAYAMOUNT1,PAYINTE,PAYOUTINTEFINE,PAYINNERINTEFINE,PAYMONEY,DCDATE,CustomerName,paydate,days,NormalBalance) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?) ");
			 // NormalBalance is the remaining overdue principal of all unpaid installments minus
			 // that of the ones due by deductDate, which leaves what falls due later. For example,
			 // 300 unpaid with 100 due by deductDate gives 200. PayInte here adds only normal and
			 // inner interest. The PutOutDate subquery must match at most one putout, or the query
			 // fails.
			 StringBuilder sql=new StringBuilder(" select bp.operateorgid as InputOrgID,ba.serialno as baSerialNo,bp.serialno as PutOutNo,ii.certid as CertID,lb.paymoney as PayMoney,lb.customername as CustomerName, (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate, to_date('")
					.append(deductDate).append("','yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as sDays,")
					.append(" (select nvl(sum(l.payoverduecorp-l.actualoverduecorp),0) from loanback_status l where l.putoutno=lb.putoutno and l.payoffflag='0')-nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance,  ")
					.append(" nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
					.append(" nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)),0) as PayInte,")
					.append(" nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
					.append(" nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
					.append(" nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount,")
					.append(" (select PutOutDate from business_putout p where p.oldserialno=bp.oldserialno and p.dcstatus='1') as PutOutDate ")
					.append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls ")
					.append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
					.append(" and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno ")
					.append(" and ls.payoffflag='0' and bp.dcstatus='2' and ls.paydate<=? ")
					.append(" group by bp.operateorgid,bp.serialno,ii.certid,lb.normalbalance,lb.putoutdate,lb.paymoney,lb.customername,ba.serialno,lb.putoutno,bp.oldserialno ");
			PreparedStatement  ps1= connection.prepareStatement(sql.toString());
			// The only bind parameter is the paydate<=? bound; deductDate is also concatenated
			// into the sDays expression.
			ps1.setString(1,deductDate); //代扣时间为date
			ResultSet dataSet = ps1.executeQuery();
			while (dataSet.next()) { 
					// A serial is fetched per row with the same arguments used for the other
					// report.
					sSerialNo = DBFunction.getSerialNo("ZCYEQF_REPORT", "SerialNo", "RL",null);//获取新的流水号
					psInsert.setString(1,sSerialNo);
					psInsert.setString(2, deductDate); //代扣时将代扣时间为统一的数据切片时间
					psInsert.setString(3,dataSet.getString("InputOrgID"));
					psInsert.setString(4,dataSet.getString("baSerialNo"));
					psInsert.setString(5,dataSet.getString("PutOutNo"));
					psInsert.setString(6,dataSet.getString("CertID"));
					psInsert.setString(7,dataSet.getString("PayOverDuecorp"));
					psInsert.setString(8,dataSet.getString("PayAmount"));
					psInsert.setString(9,dataSet.getString("PayInte"));
					psInsert.setString(10,dataSet.getString("PayOutInteFine"));
					psInsert.setString(11,dataSet.getString("PayInnerInteFine"));
					psInsert.setString(12,dataSet.getString("PayMoney"));
					psInsert.setString(13,dataSet.getString("PutOutDate"));//原来发放日期
					psInsert.setString(14,dataSet.getString("CustomerName"));
					psInsert.setString(15,dataSet.getString("PayDate"));
					// sDays is not clamped here, so it stays negative when the earliest unpaid
					// paydate is after deductDate. A null value yields 0.
					psInsert.setInt(16,dataSet.getInt("sDays"));//sDays为int
					psInsert.setString(17,dataSet.getString("NormalBalance"));
					psInsert.addBatch();
					dealNum++;
					// The batch is sent once commitNum rows are queued, and the counter restarts.
					if(dealNum>=commitNum) {
						psInsert.executeBatch();
						dealNum = 0;
					}	
			}
			dataSet.close();
			// Sends whatever is left below the threshold after the loop.
			psInsert.executeBatch();
			psInsert.close();
			ps1.close();
			logger.info("已垫付贷款余额数据日切片报表完成！");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e); //打印日志，方便问题查找
			e.printStackTrace();
			// Any failure in the query, serial lookup or batch ends with status 2 after
			// clearResource.
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}	
	}
}
