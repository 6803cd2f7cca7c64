/*
 * Once a month, on a deductDate whose day part is 01, rebuilds the financial_report rows for that
 * date. It first deletes any rows stamped with deductDate and commits. It then selects
 * fee-carrying loan installments due from the first of lastDate's month through lastDate and
 * inserts one row each, in batches of commitNum. On other days it only logs. Exceptions trigger a
 * mail and a message before the unit returns status 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 当月管理费税收报表
 *
 */
public class PayAmountfinancialReport extends CommonExecuteUnit {

	private int commitNum;// 每推送批数提交一次
	private int dealNum = 0;
	private String sSerialNo = "";
	private String sSql = "";
	private String currentDay = "";
	private String sDay = "";
	
	private String insertSql = "";  
	PreparedStatement psSql = null;
    PreparedStatement psInsertSql = null;
    PreparedStatement psDelSql = null;
    ResultSet rs = null;
	@Override
	public int execute() {
		try {
			if (super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			
			//判断当前系统时间是否是每月1号
			currentDay = deductDate.substring(8, 10); //系统时间当前的日期
			if ("01".equals(currentDay)) {
				//如果是每月1号则先删除当前表中deductDate系统日期的数据
				sSql = " delete from financial_report "
						+ " where InputDate = ?";
				psDelSql = connection.prepareStatement(sSql);
				psDelSql.setString(1, deductDate);
		        psDelSql.execute();
		        // The delete is committed before any insert. Because each insert stamps inputdate
		        // with deductDate, rerunning on the same day replaces the earlier rows instead of
		        // doubling them.
		        connection.commit();
		        
		        //获取上一日所在月的1号
		        sDay = lastDate.substring(0, 8)+"01";
		        
				logger.info("开始当月管理费税收报表......");
				
				commitNum = DataConvert.toInt(this.getProperty("commitNum"));
				
				// 插入sql
                insertSql = " insert into financial_report "
						+ " (serialno,orgname,customername,partnername,putoutno,finerate,feeproportior,sterm,paydate,putoutdate,businesssum,payamount1,actualoutintefine,actualinnerintefine,inputdate)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                psInsertSql = connection.prepareStatement(insertSql);
                
                //查询数据
                sSql = " select getorgname(lb.orgid) as orgname,lb.customername as customername,lb.partnername as partnername,lb.putoutno as putoutno,'0.0005' as finerate,af.feeproportior as feeproportior,"
        				+ "ls.sterm as sterm,substr(ls.paydate,0,4)||'年'||substr(ls.paydate,6,2)||'月' as paydate,lb.putoutdate as putoutdate,lb.businesssum as businesssum,"
        				+ "ls.payamount1 as payamount1,ls.actualoutintefine as actualoutintefine,ls.actualinnerintefine as actualinnerintefine "
        				+ "  from loan_balance lb,loanback_status ls,acct_fee_info af "
        				+ " where lb.putoutno=ls.putoutno and lb.putoutno=af.objectno "
        				+ "  and af.objecttype='Loan' and af.feetype='002' "
        				+ " and lb.commonflag is null "
        				+ " and ls.aheadnum=0 "
        				+ " and ls.paydate>=? "
        				+ " and ls.paydate<=(select max(ld.occurdate) from ledger_detail ld where ld.putoutno=ls.putoutno "
        				+ "and ld.transid='700101' and ld.creditamt>0 and ld.subjectno='600101002') "
        				+ " and ls.paydate<=? ";
                // Selects installments with aheadnum 0 whose paydate lies between sDay and
                // lastDate. Paydate must also not be later than the loan's latest ledger_detail
                // date with the given transid and subject and a positive credit. Only loans with a
                // '002' fee record and a null commonflag qualify. Oracle reads start position 0 in
                // substr as 1, so paydate becomes the first four characters, 年, characters six and
                // seven, then 月.
                psSql = connection.prepareStatement(sSql);
				psSql.setString(1, sDay);
				psSql.setString(2, lastDate);
				rs = psSql.executeQuery();
				while (rs.next()) {
					// 取流水号
					sSerialNo = DBFunction.getSerialNo("financial_report","SerialNo", "RL",null);
					psInsertSql.setString(1, sSerialNo);
					psInsertSql.setString(2, rs.getString("orgname"));
					psInsertSql.setString(3, rs.getString("customername"));
					psInsertSql.setString(4, rs.getString("partnername"));
					psInsertSql.setString(5, rs.getString("putoutno"));
					psInsertSql.setString(6, rs.getString("finerate"));
					psInsertSql.setString(7, rs.getString("feeproportior"));
					psInsertSql.setString(8, rs.getString("sterm"));
					psInsertSql.setString(9, rs.getString("paydate"));
					psInsertSql.setString(10, rs.getString("putoutdate"));
					psInsertSql.setString(11, rs.getString("businesssum"));
					psInsertSql.setString(12, rs.getString("payamount1"));
					psInsertSql.setString(13, rs.getString("actualoutintefine"));
					psInsertSql.setString(14, rs.getString("actualinnerintefine"));
					// inputdate is deductDate, the key the delete above uses, which ties a rerun
					// to these rows.
					psInsertSql.setString(15, deductDate);
					
					psInsertSql.addBatch();
					dealNum++;

					if (dealNum >= commitNum) {
						psInsertSql.executeBatch();
						dealNum=0;
					}
				}
			
				rs.close();
				psSql.close();
				// Sends the rows left over after the last full batch of commitNum.
				psInsertSql.executeBatch();
				psInsertSql.close();
				logger.info("当月管理费税收报表完成！");
			} else {
				logger.info("不是每月01号，不取税收报表");
			}
			
			unitStatus = 1;
			clearResource();
		} catch (Exception e) {
			try {
				// If sending the mail or message fails, the error is only printed; the unit still
				// records status 2.
				sendMail(deductDate,getName() + "【" + getDescribe() + "】", e.getMessage());
				sendMasage();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
		}
		return unitStatus;
	}
}
