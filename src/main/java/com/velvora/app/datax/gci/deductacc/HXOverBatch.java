/*
 * Closes the day's batch by setting DateFlag '1' on the HXDeductData task rows for both the
 * current and previous accounting dates. It returns 1 on success. On failure it sends mail and a
 * message and returns 2. BatchDealResultInfo logs each row of two error tables, one line per row;
 * execute does not call it.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class HXOverBatch extends CommonExecuteUnit {

	@Override
	public int execute()  {
		try{
			String sDealStatus = super.init();
			// A skip returns 1 without updating any task status.
			if (sDealStatus.equalsIgnoreCase("skip")) {
	            return 1;
	        }		
			// 标记当日及上日的批量任务状态
			Statement tma = this.connection.createStatement();
			// lastDate and deductDate come from the base class, so both the current and previous
			// day's rows are flagged together.
			tma.execute("update BATCHTASK_STATUS set DateFlag='1' where (InputDate='" + deductDate + "' or InputDate='"+ lastDate + "') and TargetName = 'HXDeductData' ");
			tma.close();
			logger.info("日终处理完毕！");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		}catch(Exception e){
			try {
				// A failure while notifying is only printed and does not change the returned
				// status.
				sendMail(deductDate,getName()+"【"+getDescribe()+"】", e.getMessage());
				sendMasage();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}

	//输出总分不平及借贷不平的错误信息
	public void BatchDealResultInfo() throws SQLException{
		// Every hinder_error row is read without a filter and logged as one line, with its fields
		// joined by "@@".
		String sql =" select SubjectNo,Inputdate,OrgID,Currency,LGDebit,LGCredit,SBDebit,SBCredit from hinder_error ";
		PreparedStatement ps = this.connection.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){

			String sSubjectNo =  "总分不平： " ;
			sSubjectNo +=  " 科目号 : "+rs.getString("SubjectNo")+"@@" ;
			sSubjectNo +=  " 日期 : "+rs.getString("Inputdate")+"@@" ;
			sSubjectNo +=  " 机构号 : "+rs.getString("OrgID")+"@@" ;
			sSubjectNo +=  " 币种 : "+rs.getString("Currency")+"@@" ;
			sSubjectNo +=  " 分账借方金额 : "+rs.getString("LGDebit")+"@@" ;
			sSubjectNo +=  " 分账贷方金额 : "+rs.getString("LGCredit")+"@@" ;
			sSubjectNo +=  " 总账借方金额 : "+rs.getString("SBDebit")+"@@" ;
			sSubjectNo +=  " 总账贷方金额 : "+rs.getString("SBCredit");
			logger.info(sSubjectNo);
		}
		rs.close();
		ps.close();

		// Rows of error_lbhinder are logged as the loan number and the deduct date.
		sql =" select PutOutNo,ErrorType,DeductDate from error_lbhinder ";
		ps = this.connection.prepareStatement(sql);
		rs = ps.executeQuery();
		while(rs.next()){

			String sPutOutNo =  "借贷不平： " ;
			sPutOutNo +=  " 借据号 : "+rs.getString("PutOutNo")+"@@" ;
			sPutOutNo +=  " 日期 : "+rs.getString("DeductDate")+"@@" ;
			logger.info(sPutOutNo);
		}
		rs.close();
		ps.close();
	}
}
