/*
 * Loads a repayment batch from the first sheet of the Excel file stored on the batch row. For each
 * row from row 2 on, it queues one Import_Back_Bill row and one PAY_TOTAL_AMT row. Each row is
 * checked before it is queued: its loan's line id, in-flight transactions, the posting date format
 * and unpaid consulting fees. Both batches are executed and committed only when the whole sheet
 * passes. Otherwise everything is rolled back, and the result names the check that stopped it:
 * "isAnXin", "onWay" or "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.CreditReportCheck.CheckFinance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Sheet;
import jxl.Workbook;

public class BatchAheadImportSplit extends Bizlet
{

	public Object run(Transaction Sqlca) throws Exception
	{
		//校验是否有在途交易
		CheckFinance CheckFinance=new CheckFinance();
		String FullPath = "";//文件路径
		String PaymentWay = "";//还款方式
		String PlanPayDate ="";//应还日期
		String PlanPayInte ="";//应还利息
		String ActPayDate ="";//实还日期
		String ActPayInte ="";//实还利息

		String sBatchNo = DataConvert.toString((String) this.getAttribute("SerialNo"));//获取批量编号
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		String sOrgId = DataConvert.toString((String) this.getAttribute("OrgID"));
		String sNow =SystemConfig.getBusinessDate(Sqlca.conn);			//获取营业日期
		String serialNo="";
		//获取文件路径
		PreparedStatement psPath = Sqlca.conn.prepareStatement("select FullPath from BUSINESS_PL_BATCH where BatchNo=?");
		psPath.setString(1, sBatchNo);
		ResultSet rs = psPath.executeQuery();
		String Uplserialno = "";//封包序列号
    	if(rs.next()){
    		FullPath = rs.getString("FullPath");
    	}
    	rs.close();

    	if(FullPath==null) FullPath = "";
    	//更新批量表为正在进行中的状态
    	psPath.close();
    	PreparedStatement psFlag = Sqlca.conn.prepareStatement("update business_pl_batch set flag ='2' where BatchNo=?");
    	psFlag.setString(1, sBatchNo);
    	psFlag.executeUpdate();
    	psFlag.close();
		PreparedStatement stef = null;
		PreparedStatement stement_2 = null;
		PreparedStatement stf1 = null;
		boolean fag = false;//判断上传结果是否成功
		// "0" means every check passed, "1" means a loan on the fixed line id was found and "2"
		// means an in-flight transaction; the finally block turns this into the result string.
		String flagAnxin="0";		 //判断批量明细里有没有安信的线下还款流水，若有，提示不允许上传
		InputStream is = null;
		Workbook wb = null;
		String LinkUpdateSql="";//整笔贷款更新的另外项目的链接
		String LinkInsertSql="";//整笔贷款插入的另外项目的链接
		String LinkUpdateSqlShen="";//申请更新的另外项目的链接
		String LinkInsertSqlShen="";//申请插入的另外项目的链接
		String sResult;
		try{
			File file = new File(FullPath);
			is = new FileInputStream(file);
			wb = Workbook.getWorkbook(is);
			Sheet sheet1 = wb.getSheet(0);

			String sSql = " insert into Import_Back_Bill ( batchno,serialno,putoutno,billtype,accdate,currency,"
					+ "inputuserid,inputorgid,inputdate,TRANSCHANEL,TotalAmt,billstatus"
					+ ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
			   stef = Sqlca.conn.prepareStatement(sSql);

			String sSql_1 = " insert into PAY_TOTAL_AMT(serialno, putoutno ,accdate,inputamt,accamt,acctype ,"
					+ "inputdate,operateuserid,ReAccamt,AccFlag,channel,currency,BatchSerialNo"
					+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)" ;

			stement_2 = Sqlca.conn.prepareStatement(sSql_1);

			String Sqlpdf1="select lb.lineid as LineID from loan_balance lb where lb.putoutno=?";
			stf1=Sqlca.conn.prepareStatement(Sqlpdf1);

			String putoutno="";//借据号
			// Row 1 is skipped as headers, and rows run through the last one, because cell
			// references are 1-based.
			int rowCount = 2;
			while(rowCount<=sheet1.getRows()){
				putoutno = getRelativeString(sheet1, "A", rowCount);
			     stf1.setString(1, putoutno);
			     ResultSet rsf1=stf1.executeQuery();
			     String lineid1ds="";
			     if(rsf1.next()){
			    	 lineid1ds=rsf1.getString("LineID");
					 // One loan on the fixed line id stops the scan immediately, and no row of the
					 // sheet is written.
					 if(lineid1ds!=null&&lineid1ds.equals("RL20151210000001")){
						 flagAnxin="1";
						 break;

					 }
			     }

				String PaymentMode =getRelativeString(sheet1, "B", rowCount);//系统编号
				String   ActPayData  =  getRelativeString(sheet1, "C", rowCount);//记账日期
				String   TotalAmt  =  getRelativeString(sheet1, "D", rowCount);//合计实还金额
				String TRANSCHANEL=getRelativeString(sheet1, "E", rowCount);	//交易渠道

				//检验有无在途交易
				String returnFlag=CheckFinance.checkBatch(sBatchNo,putoutno,Sqlca,0);//校验是否有在途交易
				// A "true" from checkBatch means an in-flight transaction. The message names the
				// row, and the call returns "onWay".
				if("true".equals(returnFlag)) {
					flagAnxin="2";
					throw new Exception("第"+rowCount+"行存在在途交易！");
				}

				  // An empty posting date skips the format check and is stored as "".
				  if(!"".equals(ActPayData)&&!DateTools.checkImportDate(ActPayData)){
					  throw new Exception("导入记账格式有误！");
				  }
				  //校验在线签约是否还咨询费
				  String isBackZixunSql=" select nvl(count(1),0)  from  loanback_status  ls,loan_balance lb where ls.consulefee-ls.actualconsulefee>0 and ls.putoutno=?"
			                +" and ls.sterm=999  and lb.putoutno=ls.putoutno ";
				  PreparedStatement psZixun=Sqlca.conn.prepareStatement(isBackZixunSql);
				  psZixun.setString(1, putoutno);
				  ResultSet rsZixun=psZixun.executeQuery();
				  double isBackZXF=rsZixun.next()?rsZixun.getDouble(1):0;
				  psZixun.close();
				  // An unpaid consulting fee on term 999 blocks the row only when its total is
				  // positive. Double.parseDouble also throws on an empty or non-numeric amount,
				  // which ends the import with "false".
				  if(isBackZXF>0&&Double.parseDouble(TotalAmt)>0){
					  throw new Exception("第"+rowCount+"行存在咨询费未还！");
				  }
					// This "RI" serial number keys the Import_Back_Bill row and is also stored as
					// BatchSerialNo on the matching PAY_TOTAL_AMT row, whose own serialno is the
					// batch number.
					serialNo = DBFunction.getSerialNo("Import_Back_Bill", "SerialNo","RI", Sqlca);
					stef.setString(1, sBatchNo);
					stef.setString(2, serialNo);
					stef.setString(3, putoutno);//借据号
					stef.setString(4, PaymentMode);
					stef.setString(5, ActPayData);
					stef.setString(6, "RMB");
					stef.setString(7, sUserID);
					stef.setString(8, sOrgId);
					stef.setString(9, sNow);
					stef.setString(10, TRANSCHANEL);//交易渠道
					 stef.setString(11, TotalAmt);
					 stef.setString(12, "0");
					 stef.addBatch();

					//预期表记账流水
					stement_2.setString(1, sBatchNo);
					stement_2.setString(2,putoutno);   //借据
					stement_2.setString(3, ActPayData);
					stement_2.setDouble(4, Double.valueOf(TotalAmt));
					stement_2.setDouble(5, 0.0);
					stement_2.setString(6, "B");
					stement_2.setString(7, sNow);
					stement_2.setString(8, sUserID);
					stement_2.setDouble(9, 0.0);
					stement_2.setString(10, "0");
					stement_2.setString(11, TRANSCHANEL);
					stement_2.setString(12, "RMB");
					stement_2.setString(13, serialNo);//批量表流水号
					stement_2.addBatch();

					rowCount++;
			}

			// Both batches run only after every row has been checked, so a bad row never leaves
			// earlier rows written.
			if ("0".equals(flagAnxin)) {

				stef.executeBatch();
				stement_2.executeBatch();
				fag = true;
			}

		}catch (Exception e)
		{
			// Exceptions raised while the sheet is processed are printed, not thrown; the finally
			// block still rolls back and returns a status.
			Sqlca.conn.rollback();
			e.printStackTrace();
			System.out.println( "批量导入还款信息失败："+e.getMessage());
		}finally
		{
			if(wb!=null) wb.close();
			if(is!=null) is.close();
			if(stef!=null) stef.close();
			if(stement_2!=null) stement_2.close();
			if(stf1!=null) stf1.close();

			// fag is true only when both batches have executed.
			if(fag )
			{
				Sqlca.conn.commit();
				sResult = "Success";
			}else
			{
				Sqlca.conn.rollback();

				if ("1".equals(flagAnxin)) {
					sResult = "isAnXin";// 安信不支持还款
				} else if ("2".equals(flagAnxin)) {
					sResult = "onWay";// 在途交易

				} else {
					sResult = "false";
				}
			}
		}
		return sResult;
	}


	/**
	 * 获取指定列和行的单元格里面的值
	 *
	 * @param sheet1
	 *            :当前sheet
	 * @param Cell
	 *            :列名
	 * @param TargetRow
	 *            :目标行
	 * @return String 如果没有值，那么返回 ""
	 */
	private String getRelativeString(Sheet sheet1, String Cell,
			int TargetRow)
	{
		return sheet1.getCell(Cell + (TargetRow)).getContents().trim();
	}
}
