/*
 * Copies partner penalty interest and compound interest amounts for the current deduction date
 * into the matching repayment schedule rows in Loanback_Status. execute runs the inherited init
 * first and returns 1 at once when it reports "skip". Otherwise FoutRepayment reads each
 * partner_repay_temp row and finds the loan putout by its apply serial number. It then finds the
 * schedule row by putout serial number and term and updates four columns. A ledger config looked
 * up by the putout's lineid decides whether the amounts are added to the existing values or
 * replace them.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.entity.ClInfoPConfig;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * 放款表罚息多还复利的操作
 * */
public class BJFilePayInte extends CommonExecuteUnit {
	/**
	 * Returns unitStatus: 1 after FoutRepayment finishes, or 2 after any exception, in which case
	 * the inherited connection is also rolled back. clearResource runs in finally on both paths.
	 */
	public int execute() {
		
		try {
			
			String sRunType = super.init();
			
			if(sRunType.equalsIgnoreCase("skip")) return 1;
			
	    	FoutRepayment();//数据处理
	    	
	    	unitStatus=1;
	    	
		} catch (Exception e) {
			
			logger.error(e);
			e.printStackTrace();
			unitStatus=2;
			
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
		}finally{
			this.clearResource();
		}
		
		return unitStatus;
	}
	
	
	
	/**
	 * Uses the inherited connection and deductDate. Any exception closes the open statements,
	 * rolls back and is rethrown, so execute rolls back a second time and reports status 2.
	 */
	public void FoutRepayment() throws Exception
	{
		    String applySerialNo="";
		    String sterm="";
		    double payoutintefine=0.0;//贷款合同外转笔数表外利息罚息加罚
		    double actualoutintefine=0.0;//贷款合同外转笔数表外利息罚息加罚
		    double payinnerintefine=0.0;//贷款合同外转笔数表外利息复利加罚
		    double actualinnerintefine=0.0;//贷款合同外转笔数表外利息复利加罚
		    
			PreparedStatement ps = null;
			PreparedStatement  ps1 = null;
			PreparedStatement ps2 = null;
			PreparedStatement ps3 = null;
			 
		    ResultSet  rs  = null;
		    ResultSet  rs1 = null;
		   
		    try{
		    	
			    // The four statements are prepared once and reused for every row with new
			    // parameters, so the three lookups and the update run per temp row without being
			    // prepared again.
			    ps = connection.prepareStatement("select prt.applyserialno,prt.sterm,prt.payoutintefine,prt.actualoutintefine,prt.payinnerintefine,prt.actualinnerintefine from partner_repay_temp prt where prt.inputdate=?");
				ps1= connection.prepareStatement(" select * from Loanback_Status  where  PutOutNo = ? and Sterm = ? ");
				ps2= connection.prepareStatement("select bp.serialno,bp.lineid from business_putout bp where bp.applyserialno=? ");
				ps3= connection.prepareStatement("update Loanback_Status set payintepenalty=?,spayintepenalty=?,paycompoundinte=?,spaycompoundinte=? where PutOutNo = ? and Sterm = ?  ");
				
				ps.setString(1, deductDate);
			    rs  = ps.executeQuery();
				
			    while(rs.next()){
			    	
			    	applySerialNo = DataConvert.toString(rs.getString("applyserialno"));//贷款申请号
			    	sterm 		  = DataConvert.toString(rs.getString("sterm"));   		//贷款期次
			    	payoutintefine= DataConvert.toDouble(rs.getString("payoutintefine"));// 贷款合同外转笔数表外利息罚息加罚
			    	actualoutintefine= DataConvert.toDouble(rs.getString("actualoutintefine"));// 贷款合同外转笔数表外利息罚息加罚	
			    	payinnerintefine= DataConvert.toDouble(rs.getString("payinnerintefine"));// 贷款合同外转笔数表外利息复利加罚
			    	actualinnerintefine= DataConvert.toDouble(rs.getString("actualinnerintefine"));// 贷款合同外转笔数表外利息复利加罚	    	
	
			    	//根据贷款借据申请号寻找贷款借据号
				    ps2.setString(1, applySerialNo);
				    ResultSet rs2 = ps2.executeQuery();
				
				    String serialno ="";
			    	String lineId = "";
			    	// Only the first business_putout row for an apply serial number is used. If
			    	// none is found, the temp row is skipped without any message.
			    	if(rs2.next()){
			    		serialno    = DataConvert.toString(rs2.getString("serialno"));//贷款借据号
			    		lineId = DataConvert.toString(rs2.getString("lineid"));//所处逾期科目配置
			    		
			    		if(rs2 != null) rs2.close();
			    		
			    		// The config map is keyed by the putout's lineid, so every term of the
			    		// same putout is handled in the same mode.
			    		ClInfoPConfig clf = LedgerSubjectConfig.getTransInteDateConfig().get(lineId);
			    		ps1.setString(1, serialno);
			    		ps1.setString(2, sterm);
			    		rs1 = ps1.executeQuery();
			    		if(rs1.next())	
			    		{	
							// Mode "0" adds to what the schedule row already holds. For example, a
							// stored PayIntePenalty of 5.00 plus an actualoutintefine of 2.50 is
							// written as 7.50. The actual amounts go to the Pay columns and the
							// pay amounts go to the SPay columns.
							if("0".equals(clf.getBankInteModle())) {
								
								ps3.setDouble(1,actualoutintefine+rs1.getDouble("PayIntePenalty"));
								ps3.setDouble(2,payoutintefine+rs1.getDouble("SPayIntePenalty"));
								ps3.setDouble(3,actualinnerintefine+rs1.getDouble("PayCompoundInte"));
								ps3.setDouble(4,payinnerintefine+rs1.getDouble("SPayCompoundInte"));
								ps3.setString(5,serialno);	
								ps3.setString(6,sterm);
								
							}else if("1".equals(clf.getBankInteModle())) {
									
								ps3.setDouble(1,actualoutintefine);//表外利息罚息加罚
								ps3.setDouble(2,payoutintefine);//表外利息罚息加罚
								ps3.setDouble(3,actualinnerintefine);//表外利息复利加罚
								ps3.setDouble(4,payinnerintefine);//表外利息复利加罚
								ps3.setString(5,serialno);	
								ps3.setString(6,sterm);
									
							}
							
							if(ps3!=null) ps3.execute();
							
						}
						else
						{
							// A missing schedule row is only printed; the loop continues and
							// nothing is rolled back for it.
							System.out.println("找不到对应的还款计划:"+serialno+"     期次："+sterm+",请开发介入查询该生产问题！<br>");
						}
				    }
	    	   }
			    ps3.close();
			    if(rs1!=null) rs1.close();
			    ps1.close();
			    rs.close();
			    ps.close();
		    }catch(Exception e) {
				   if(ps3!=null) ps3.close();
				   if(rs1!=null) rs1.close();
				   if(ps1!=null) ps1.close();
				   if(rs!=null) rs.close();
				   if(ps!=null) ps.close();
				   System.out.println("更新罚息复利失败！");
				   connection.rollback();
				   e.printStackTrace();
				   throw e;
				}
	}

}
