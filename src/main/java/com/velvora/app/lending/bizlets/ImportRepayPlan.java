/*
 * Imports a batch repayment plan for one credit line and checks it against the loan it belongs to.
 * run picks an importer bizlet class by lineID, runs it with the batch number and reads back a
 * putout number. It then checks that the plan's rows in loanback_status match the putout's
 * business sum and loan term. When the checks pass, it builds the interest structure with
 * CreateIrrLoanStatu (skipped for one line) and payment data with TransPayInfo. A failure at any
 * stage after the import deletes the plan rows for that putout, and the result has the form
 * "flag@code", where B to D name the failed check and A otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.account.trans.CreateIrrLoanStatu;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.TransPayInfo;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 批量导入还款计划
 */


public class ImportRepayPlan extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		String lineID = DataConvert.toString((String)this.getAttribute("LineID")); //额度ID
		String batchNo = DataConvert.toString((String)this.getAttribute("BatchNo")); //批次号
		String userID = DataConvert.toString((String)this.getAttribute("UserID")); //发起人
		String OrgID = DataConvert.toString((String)this.getAttribute("OrgID")); //机构ID
		
		//2、调用导入还款计划事件，返回处理成功的放款编号 
		if("".equals(lineID)||"".equals(batchNo)||"".equals(userID)||"".equals(OrgID)){
			// Any empty parameter rejects the call before any importer runs.
			return "F@传入参数为空";
		}
		String loadClass = "";
		// The line ids are distinct literals, so at most one assignment happens; two lines share
		// BatchAheadImport3.
		if("RL20150105000002".equals(lineID)){//个人综合授信额度协议     
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport3";
		}
		if("RL20141128000002".equals(lineID)){//个人随意贷
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport2";
		}
		
		if("RL20150331000005".equals(lineID)){//一次性归还委托贷款
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport3";
		}
		
		if("RL20150629000003".equals(lineID)){//车商资金池
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport5";
		}
		if("RL20151021000002".equals(lineID)){//保证金敞口
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport6";
		}
		if("RL20151110000001".equals(lineID)){//端链
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport7";
		}
		if("RL20151127000001".equals(lineID)){//集中装料
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImportJZZL";//集中装料-面签（信用综合授信额度合同）
		}
		if("RL20151210000001".equals(lineID)){//仓单质押
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport8";
		}
		if("RL20151214000001".equals(lineID)){//开放式贷款额度
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport9";
		}
		if("RL20160413000004".equals(lineID)){//网络金融综合授信额度（面签）
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport10";
		}
		if("RL20160418000001".equals(lineID)){//车辆质押业务
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport11";
		}
		if("RL20160427000001".equals(lineID)){//二手车经销商
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport12";
		}
		if("RL20160509000001".equals(lineID)){//二手车A区经销商
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport13";
		}
		if("RL20160602000001".equals(lineID)){//委贷额度纯线下
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport14";
		}
		if("RL20160801000001".equals(lineID)){//分段循环授信额度
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport15";
		}
		if("RL20161029000001".equals(lineID)){//筹码融资业务额度
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport16";
		}
		if("RL20161012000001".equals(lineID)){//供应链融资合作额度协议(经销商模式)
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport17";
		}
		if("RL20161206000001".equals(lineID)){//商圈模式额度（经销商担保模式）
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport18";
		}
		if("RL20161202000001".equals(lineID)){//二手车线下业务
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport19";
		}
		if("RL20161214000001".equals(lineID)){//定制委贷（仅业务还款）
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport20";
		}
		if("RL20170104000002".equals(lineID)){
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport21";
		}
		if("RL20161207000001".equals(lineID)){//商圈模式额度（个人经营模式）
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport22";
		}
		if("RL20161104000001".equals(lineID)){//保证金质押贷款（电费链合作）
			loadClass = "com.velvora.app.lending.bizlets.BatchAheadImport23";
		}
		// An unlisted lineID leaves loadClass empty, and Class.forName then throws out of run.
		Bizlet impt = (Bizlet)Class.forName(loadClass).newInstance();
		impt.setAttribute("SerialNo",batchNo);
		// The importer's result is split on "@": "Success@P1@50000" gives flag, putout number and
		// a stated total. A result with no "@" throws at sRet[1].
		String sReturn = String.valueOf(impt.run(Sqlca));
		String[] sRet = sReturn.split("@");
		String flag = sRet[0];
		String putOutNo = sRet[1];
		Double businessSum = 0.0;
		// Stays "A" on full success, so success returns "Success@A".
		String importErrNote = "A";
		String srrFlag = "";
		if("Success".equals(flag)){
			try {
				//3、在还款计划表中，判断数据是否录入错误
				String regulate2 = "";
				String regulate3 = "";
				Double regule1Sum = 0.0;
				Double sreg1Sum = 0.0;
				int sregTrem = 0 ;
				int regule2Trem = 0 ;
				int loanterm = 0;
				BigDecimal payoverdueCorp = new BigDecimal("0.0");
				//3.1、根据放款编号从“出账表”中取业务总金额                                                                                                                    
				businessSum = DataConvert.toDouble(queryString(Sqlca, "select BUSINESSSUM from business_putout where SERIALNO=?", putOutNo));  //business_putout
				// Loan term of the putout; it sets the window for the last plan period checked
				// further down.
				loanterm = DataConvert.toInt(queryString(Sqlca, "select LOANTERM from business_putout where SERIALNO=?", putOutNo));
				// 3.2、根据放款编号从“还款计划表”中取应还本金合计 regule1Sum
				// 3.3、根据放款编号从“还款计划表”中取还款计划总期次,判断和放款期次的关系
				PreparedStatement ps = Sqlca.conn.prepareStatement(" select STerm,payoverduecorp from loanback_status where putoutno = ? and STerm<999 order by STerm ");
				ps.setString(1, putOutNo);
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					regule2Trem = DataConvert.toInt(rs.getString("STerm"));
					String payoverduecorp = DataConvert.toString(rs.getString("payoverduecorp"));
					// A value BigDecimal cannot parse throws here; the catch below then deletes
					// the rows and returns "false@A".
					payoverdueCorp = payoverdueCorp.add( new BigDecimal(payoverduecorp));
				}
				rs.close();
				ps.close();
				//导入结果中带有贷款总额时，校验贷款总额
				if(sRet.length == 3){	
					// An unparsable stated total returns "false@B" straight away, before any
					// delete.
					try{
						sreg1Sum = Double.parseDouble(sRet[2].trim());
					}catch (Exception e) {
						return "false@B";
					}
					System.out.println("还款计划表上贷款总额："+sreg1Sum);
					// Double comparison is exact, so a stated 50000.0 against a business sum of
					// 50000.01 fails with "B".
					if(sreg1Sum.compareTo(businessSum) != 0){
						//如果不相等则反馈错误信息并回到导入页面，重新导入
						importErrNote = "B";
						executeUpdate(Sqlca, "delete from loanback_status where putoutno=?", putOutNo);
						return "false@"+importErrNote;
					}
				}
				// The principal sum goes through double before the exact comparison; 10000.00
				// equals 10000.0, but any cent of difference gives "C".
				regule1Sum = payoverdueCorp.doubleValue();
				System.out.println("还款计划表上应还本金合计："+regule1Sum);
				if(regule1Sum.compareTo(businessSum) != 0){
					//如果不相等则反馈错误信息并回到导入页面，重新导入
					importErrNote = "C";
					executeUpdate(Sqlca, "delete from loanback_status where putoutno=?", putOutNo);
					return "false@"+importErrNote;
				}
				System.out.println("还款计划表上贷款期次："+regule2Trem);
				// The last period may differ from the loan term by one: a term of 12 accepts 11,
				// 12 or 13.
				if((regule2Trem == loanterm+1)||(regule2Trem == loanterm)||(regule2Trem == loanterm-1)){
				}else{
					importErrNote = "D";
					executeUpdate(Sqlca, "delete from loanback_status where putoutno=?", putOutNo);
					return "false@"+importErrNote;
				}
			} catch (Exception e) {
				// Any exception during the checks, including one from an earlier delete, removes
				// the plan rows and reports "A".
				executeUpdate(Sqlca, "delete from loanback_status where putoutno=?", putOutNo);
				e.printStackTrace();
				return "false@A";
			}
			flag = "Success";
		}else{
			importErrNote = "A";
			flag =  "false";
		}
		// 4、根据放款编号信息，调用利随本清的算法 并生成利息结构表 
		String flag2 = "";
		if("Success".equals(flag)){
			// This one line skips the interest structure and counts as successful.
			if(!"RL20170104000002".equals(lineID)){
				CreateIrrLoanStatu irr = new CreateIrrLoanStatu();
				flag2 = String.valueOf(irr.CreateIrrStatus(Sqlca.conn, putOutNo));
			}else{
				flag2 = "Success";
		    }
		}else{
			flag2 = "false";
		}
		// 5、调用在途划款
        //生成支付数据，不支付
		String flag3 = "";
		if("Success".equals(flag2)){
			try {
				TransPayInfo tp = new TransPayInfo();
				tp.setAttribute("PutOutNo", putOutNo);
				tp.setAttribute("BillType", "01");
				String str = String.valueOf(tp.run(Sqlca));
				// Only the exact reply "S" from TransPayInfo counts as success.
				if("S".equals(str)){
					flag3 = "Success";
				}else{
					flag3 = "false";
				}
			} catch (Exception e) {
				flag3 = "false";
				e.printStackTrace();
			}
		}else{
			flag3 = "false";
		}
		// 6、提示导入成功或失败
		//提交异常并删除还款信息
		if(!("Success").equals(flag3)){
			// Reached for any failed stage, including a failed import, so that stage's plan rows
			// are removed before returning.
			executeUpdate(Sqlca, "delete from loanback_status where putoutno=?", putOutNo);
		}
		return flag3+"@"+importErrNote;
	}

	/**
	 * Same helper as in the image bizlet: returns column 1 of the first row, or null when no row
	 * matches, and always closes its resources.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the number of affected rows and closes the statement even when it throws.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
