/*
 * Copies one parsed credit report, identified by its report number, from source tables into the
 * ZX_ target tables, turning text labels into short codes along the way. insertAll first checks
 * that ZX_REPORTBASE_INFO has no row for the report, then runs the base-info, work-record, loan,
 * card and query-record steps in that order on the one Transaction connection. It commits once at
 * the end, and on any exception it rolls back and rethrows. The instance fields ips, rs, sCertType
 * and sReportCreateTime are shared by every step and overwritten by each one, so calls on one
 * instance overwrite each other's state. Every step except the query-record one builds a batched
 * insert, adds one batch row per source row, and executes the batch after the source cursor is
 * read.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 征信数据添加
 */
public class InsertNormalReportScore {
	
	/**
	 * Holds the insert statement of whichever step is running; each insert method reassigns it and
	 * closes it after its batch runs.
	 */
	PreparedStatement ips = null;
	String sReturn = ""; //返回值
	/**
	 * Holds the source cursor of the current step, reassigned and closed by each step.
	 */
	ResultSet rs = null;
	/**
	 * Written per source row in insertReportBaseInfo and bound into the insert there.
	 */
	String sCertType = "";
	String sReportCreateTime="";

	/**
	 * Returns "Success" only after the commit; every other path ends in an exception. The name and
	 * certificate values take part in both the base-info and query-record lookups.
	 */
	public String insertAll(String reportNo,String name,String certNo,String intputDate,String inputuserId,String inputorgId, Transaction Sqlca)  throws Exception{

		try{
		
			// The duplicate check throws inside the try, so the catch still runs a rollback even
			// though nothing has been written yet.
			boolean isExit=selectReportbaseinfo(Sqlca,reportNo);
			if(isExit){
				throw new Exception("征信记录已经存在。");
			}
			//基本信息数据转换
			insertReportBaseInfo(reportNo, name, certNo, intputDate, inputuserId,inputorgId, Sqlca);
			//工作记录信息数据转换
			insertProfessional(reportNo, Sqlca);
			//贷款信息数据转换
			insertLoanRecord(reportNo, Sqlca);
			//信用卡信息数据转换
			insertCreditRecord(reportNo, Sqlca);
			//查询记录解析数据转换
			insertRecordQuery(reportNo, name, certNo, Sqlca);
            // This single commit covers the rows from all five steps, so a failure in any later
            // step also discards the earlier batches.
            Sqlca.conn.commit();// 提交事务
			return "Success";
        }catch(Exception e){
            //异常事务回滚
            if(Sqlca!=null){
                Sqlca.conn.rollback();
            }
            e.printStackTrace();
            // Only the message is carried over, so the caller loses the original exception type
            // and stack trace; the printStackTrace above is the only record of them.
            throw new Exception(e.getMessage());
        }
		
	}
	
	/**
	 * 基本信息数据转换
	 * @param reportNo
	 * @param name
	 * @param certNo
	 * @param intputDate
	 * @param inputuserId
	 * @param inputorgId
	 * @param Sqlca
	 */
	public void insertReportBaseInfo(String reportNo,String name,String certNo,String intputDate,String inputuserId,String inputorgId, Transaction Sqlca)  throws Exception{
		
		
		System.out.println("*********进入基本信息解析数据转换*********");
		// Ten placeholders; FLAG is always bound to "01" below.
		String sSql = "insert into ZX_REPORTBASE_INFO (REPORTNO, REPORTDATE, CUSTOMERNAME, CERTTYPE, CERTNO, EDUEXPERIENCE, INPUTUSERID, INPUTDATE, INPUTORGID, FLAG) values (?,?,?,?,?,?,?,?,?,?)";
		ips = Sqlca.conn.prepareStatement(sSql);
		System.out.println(sSql);
		
		 String eduLevel = "";
		 // Read once before the loop by building the query as a string, with escapeSql doubling
		 // quotes; a null result becomes "" so the indexOf calls below have a string to work on.
		 eduLevel = Sqlca.getString("SELECT edulevel FROM ICRIDENTITY WHERE ReportNo='"+escapeSql(reportNo)+"'");
		 if(eduLevel == null){
			 eduLevel = "";
		 }
		// Matches on report number, name and certificate number; each matching row becomes one
		// batch row, and no match means no base-info row is inserted.
		String searchsql = " Select ReportCreateTime,CertType From ReportBaseInfo " +
				"  Where ReportNo=? and  name=? and certNo=? ";
		PreparedStatement ps = Sqlca.conn.prepareStatement(searchsql);
		ps.setString(1, reportNo);
		ps.setString(2, name);
		ps.setString(3, certNo);
		rs = ps.executeQuery();
		
		while(rs.next()){
			
			ips.setString(1, reportNo);
		    // Keeps at most the first 10 characters: a 19-character value is cut to 10, while
		    // shorter values are stored whole.
		    if((DataConvert.toString(rs.getString("ReportCreateTime"))).length()<10){
		    	sReportCreateTime=DataConvert.toString(rs.getString("ReportCreateTime"));
		    }else{
		    	sReportCreateTime=DataConvert.toString(rs.getString("ReportCreateTime")).substring(0,10);
		    }
			ips.setString(2,  sReportCreateTime);
			ips.setString(3, name);
			// Only this one certificate label maps to "Ind01"; any other label is stored as an
			// empty string.
			if("身份证".equals(DataConvert.toString(rs.getString("CertType")))){
				sCertType = "Ind01";
			}else {
				sCertType = "";
			}
			ips.setString(4,sCertType);
			ips.setString(5,certNo);
			
			
			// The first two education labels match as substrings, the rest only exactly; anything
			// unmatched, including the empty string, becomes "0".
			if(eduLevel.indexOf("大学专科和专科学校")!=-1){
				eduLevel = "3";
			}else if(eduLevel.indexOf("大学本科")!=-1){
				eduLevel = "4";
			}else if("初中".equals(eduLevel)){
				eduLevel = "1";
			}else if("中等专业学校或中等技术学校".equals(eduLevel)){
			    eduLevel = "2";
			}else if("高中".equals(eduLevel)){
			    eduLevel = "2";
			}else if("技术学校".equals(eduLevel)){
			    eduLevel = "2";
			}else if("研究生".equals(eduLevel)){
			    eduLevel = "5";
			}else{
				eduLevel = "0";
			}
			
			ips.setString(6,  eduLevel);
			ips.setString(7, inputuserId);
			ips.setString(8, intputDate);
			ips.setString(9, inputorgId);

			ips.setString(10, "01");
			ips.addBatch();
		}
	    //释放资源
    	ps.close();
    	rs.close();
    	
    	if (ips != null)
       	{
          // Sends all collected rows in one round trip; if the loop added none, the batch is
          // empty.
          ips.executeBatch();
          ips.close();
       	}
    	System.out.println("*********进入基本信息解析数据转换结束*********");
	}
	
	/**
	 * 工作记录信息数据转换
	 * @param reportNo
	 * @param Sqlca
	 */
	public void insertProfessional(String reportNo, Transaction Sqlca)  throws Exception{
		System.out.println("*********进入工作记录信息解析数据转换*********");
		// SERIALNO comes from DBFunction.getSerialNo rather than from the source table.
		String sSql = "insert into ZX_PROFESSIONAL(REPORTNO, SERIALNO, EMPLOYER, EMPLOYERADDRESS, OCCUPATION, INDUSTRY, DUTY, TITLE, STARTYEAR, GETTIME)  values " +
				" (?,?,?,?,?,?,?,?,?,?)";
		
		ips = Sqlca.conn.prepareStatement(sSql);
		System.out.println(sSql);
		String searchsql = " Select Employer,EmployerAddress,Occupation,Industry,Duty,Title,StartYear,GetTime From ICRPROFESSIONAL " +
				"  Where ReportNo=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(searchsql);
		ps.setString(1, reportNo);
		rs = ps.executeQuery();
		while(rs.next()){
			
			ips.setString(1, reportNo);
			// Called once per source row, so each inserted row gets its own new serial.
			String seriaNo = DBFunction.getSerialNo("ZX_PROFESSIONAL", "SerialNo", Sqlca);
			ips.setString(2, seriaNo);
			ips.setString(3, DataConvert.toString(rs.getString("Employer")));
			ips.setString(4, DataConvert.toString(rs.getString("EmployerAddress")));
			ips.setString(5, DataConvert.toString(rs.getString("Occupation")));
			ips.setString(6, DataConvert.toString(rs.getString("Industry")));
			ips.setString(7, DataConvert.toString(rs.getString("Duty")));
			ips.setString(8, DataConvert.toString(rs.getString("Title")));
			// Removes every "--" occurrence from the start year text before binding it.
			ips.setString(9, DataConvert.toString(rs.getString("StartYear")).replace("--", ""));
			ips.setString(10, DataConvert.toString(rs.getString("GetTime")));
			
			ips.addBatch();
		}
	    //释放资源
    	ps.close();
    	rs.close();
    	
    	if (ips != null)
       	{
          ips.executeBatch();
          ips.close();
       	}
    	System.out.println("*********进入工作记录信息解析数据转换结束*********");
	}
	
	/**
	 * 贷款信息数据转换
	 * @param reportNo
	 * @param Sqlca
	 */
    public void insertLoanRecord(String reportNo, Transaction Sqlca)  throws Exception{
    	System.out.println("*********进入贷款信息解析数据转换*********");
		String sSql = "insert into ZX_LoanRecord(balance, serialno ,reportno, vouchtype, opendate, latest6sum, creditline, latest12sum, creditstate, overdue31day,TypeNo,paymentcyc)  values " +
				"(?,?,?,?,?,?,?,?,?,?,?,?)";
		
		ips = Sqlca.conn.prepareStatement(sSql);
		System.out.println(sSql);
		
		// Only rows whose currency equals the given label are copied; nvl turns a null credit
		// limit into 0, but balance gets no such default.
		String searchsql = " Select balance,guaranteetype,opendate,nvl(creditlimitamount,0) as creditlimitamount,state,Latest24State,Type,paymentcyc From icrloaninfo " +
				"  Where ReportNo=? and Currency='人民币' ";
		PreparedStatement ps = Sqlca.conn.prepareStatement(searchsql);
		ps.setString(1, reportNo);
		rs = ps.executeQuery();
		
		while(rs.next()){
			
		    // Commas are stripped before parsing, so "12,500.00" binds as 12500.0; text that still
		    // isn't a number throws NumberFormatException, which aborts insertAll and rolls back.
		    ips.setDouble(1, new Double(DataConvert.toString(rs.getString("balance")).replaceAll(",", "")));
			String seriaNo = DBFunction.getSerialNo("ZX_LoanRecord", "SerialNo", Sqlca);
			ips.setString(2, seriaNo);
			
			ips.setString(3, reportNo);
			// Each guarantee label maps to a three-digit code; any unlisted label gives an empty
			// code.
			String vouchType = "";
			if("抵押担保".equals(DataConvert.toString(rs.getString("guaranteetype"))))
	        {
	        	vouchType = "020";
	        }else if("信用/免担保".equals(DataConvert.toString(rs.getString("guaranteetype")))){
	            vouchType = "005";
	        }else if("质押（含保证金）担保".equals(DataConvert.toString(rs.getString("guaranteetype")))){
	            vouchType = "030";
	        }else if("组合（不含保证）担保".equals(DataConvert.toString(rs.getString("guaranteetype")))){
	            vouchType = "050";
	        }else if("组合（含保证）担保".equals(DataConvert.toString(rs.getString("guaranteetype")))){
	            vouchType = "040";
	        }else if("其他担保".equals(DataConvert.toString(rs.getString("guaranteetype")))){
	            vouchType = "070";
	        }else if("农户联保".equals(DataConvert.toString(rs.getString("guaranteetype")))){
	            vouchType = "060";
	        }else if("保证".equals(DataConvert.toString(rs.getString("guaranteetype")))){
	            vouchType = "010";
	        }else{
	        	vouchType = "";
	        }	
			ips.setString(4,vouchType);
			ips.setString(5, DataConvert.toString(rs.getString("opendate")));
			// latest6sum, latest12sum (column 8) and overdue31day (column 10) are always bound as
			// empty strings.
			ips.setString(6, "");
			ips.setDouble(7, new Double(DataConvert.toString(rs.getString("creditlimitamount")).replaceAll(",", "")));
			ips.setString(8, "");
			String creditState = "";
			// The null check comes first because equals is called on the raw column value; a null
			// or unlisted state leaves creditState empty.
			if(rs.getString("state")!=null) {
				if(rs.getString("state").equals("正常")){
					
				     creditState = "01";//正常
				}else if(rs.getString("state").equals("逾期")){
				     creditState = "02";//逾期
				}else if(rs.getString("state").equals("结清")){
				     creditState = "03";//结清
				}else if(rs.getString("state").equals("呆账")){
				     creditState = "04";//呆账
				}else if(rs.getString("state").equals("转出")){
				     creditState = "05";//转出
				}else if(rs.getString("state").equals("核销")){
				     creditState = "06";//核销
				}
			}
			
				ips.setString(9, creditState);
			ips.setString(10, "");
			String TypeNo = "";
			// Loan type labels map to codes 010 to 090; an unlisted type binds an empty string.
			if("个人住房贷款".equals(DataConvert.toString(rs.getString("Type"))))
	        {
				TypeNo = "010";
	        }else if("个人商用房（包括商住两用）贷款".equals(DataConvert.toString(rs.getString("Type")))){
	        	TypeNo = "020";
	        }else if("个人住房公积金贷款".equals(DataConvert.toString(rs.getString("Type")))){
	        	TypeNo = "030";
	        }else if("个人汽车贷款".equals(DataConvert.toString(rs.getString("Type")))){
	        	TypeNo = "040";
	        }else if("个人助学贷款".equals(DataConvert.toString(rs.getString("Type")))){
	        	TypeNo = "060";
	        }else if("个人经营性贷款".equals(DataConvert.toString(rs.getString("Type")))){
	        	TypeNo = "050";
	        }else if("农户贷款".equals(DataConvert.toString(rs.getString("Type")))){
	        	TypeNo = "070";
	        }else if("个人消费贷款".equals(DataConvert.toString(rs.getString("Type")))){
				TypeNo = "080";
			}else if("其他贷款".equals(DataConvert.toString(rs.getString("Type")))){
				TypeNo = "090";
			}
			else{
				TypeNo = "";
			}	

			ips.setString(11, TypeNo);
			
			ips.setString(12, DataConvert.toString(rs.getString("paymentcyc")));
			
			ips.addBatch();
		}
	    //释放资源
    	ps.close();
    	rs.close();
    	
    	if (ips != null)
       	{
          ips.executeBatch();
          ips.close();
       	}
    	System.out.println("*********进入贷款信息解析数据转换结束*********");
	}

	/**
	 * 信用卡信息数据转换
	 * @param reportNo
	 * @param Sqlca
	 */
	public void insertCreditRecord(String reportNo, Transaction Sqlca)  throws Exception{
		
		System.out.println("*********进入信用卡解析数据转换*********");
		String sSql = " insert into zx_creditrecord(reportno, serialno, opendate, state, latest6sum, latest12sum, cardtype, creditline, sharecreditlimitamount, usedcreditlimitamount,usedhighestamount, curroverduecyc, curroverdueamount) values" +
				"(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		ips = Sqlca.conn.prepareStatement(sSql);
		System.out.println(sSql);
		
		// nvl turns each null amount into 0, so the parse calls below get "0" rather than an empty
		// value for those columns.
		String searchsql = " Select opendate,state,biztype,nvl(creditlimitamount,0) as creditlimitamount" +
		",nvl(sharecreditlimitamount,0) as sharecreditlimitamount " +
		",nvl(usedcreditlimitamount,0) as usedcreditlimitamount" +
		",nvl(usedhighestamount,0) as usedhighestamount" +
		",nvl(curroverduecyc,0) as curroverduecyc" +
		",nvl(curroverdueamount,0) as curroverdueamount " +
		",Latest24State From icrloancardinfo " +
				"  Where ReportNo=? and Currency='人民币账户' ";
		PreparedStatement ps = Sqlca.conn.prepareStatement(searchsql);
		ps.setString(1, reportNo);
		rs = ps.executeQuery();
		
		while(rs.next()){
			
			ips.setString(1, reportNo);
			String seriaNo = DBFunction.getSerialNo("zx_creditrecord", "SerialNo", Sqlca);
			ips.setString(2, seriaNo);
			ips.setString(3, DataConvert.toString(rs.getString("opendate")));
			String State = "";
			
			// Card states map to codes "01" to "07"; any other value, including empty, binds an
			// empty string.
			if("正常".equals(DataConvert.toString(rs.getString("state"))))
	        {
	        	State = "01";
	        }else if("未激活".equals(DataConvert.toString(rs.getString("state")))){
	        	State = "02";
	        }else if("销户".equals(DataConvert.toString(rs.getString("state")))){
	        	State = "03";
	        }else if("止付".equals(DataConvert.toString(rs.getString("state")))){
	        	State = "04";
	        }else if("冻结".equals(DataConvert.toString(rs.getString("state")))){
	        	State = "05";
	        }else if("呆账".equals(DataConvert.toString(rs.getString("state")))){
	        	State = "06";
	        }else if("核销".equals(DataConvert.toString(rs.getString("state")))){
	        	State = "07";
	        }else{
	        	State = "";
	        }	
			
			
			ips.setString(4, State);
			// latest6sum and latest12sum are always bound as empty strings for cards.
			ips.setString(5, "");
			ips.setString(6, "");
			String biztype = "";
			// Only the two listed card kinds get codes ("01", "02"); others bind empty.
			if("贷记卡".equals(DataConvert.toString(rs.getString("biztype"))))
	        {
				biztype = "01";
	        }else if("准贷记卡".equals(DataConvert.toString(rs.getString("biztype")))){
	        	biztype = "02";
	        }else{
	        	biztype = "";
	        }
			ips.setString(7, biztype);
			ips.setDouble(8, new Double(DataConvert.toString(rs.getString("creditlimitamount")).replaceAll(",", "")));
			ips.setDouble(9, new Double(DataConvert.toString(rs.getString("sharecreditlimitamount")).replaceAll(",", "")));
			ips.setDouble(10, new Double(DataConvert.toString(rs.getString("usedcreditlimitamount")).replaceAll(",", "")));
			ips.setDouble(11, new Double(DataConvert.toString(rs.getString("usedhighestamount")).replaceAll(",", "")));
			// The overdue cycle count is parsed and bound as a double, the same way as the
			// amounts.
			ips.setDouble(12, new Double(DataConvert.toString(rs.getString("curroverduecyc")).replaceAll(",", "")));
			ips.setDouble(13, new Double(DataConvert.toString(rs.getString("curroverdueamount")).replaceAll(",", "")));
			ips.addBatch();
		}
	    //释放资源
    	ps.close();
    	rs.close();
    	
    	if (ips != null)
       	{
          ips.executeBatch();
          ips.close();
       	}
    	System.out.println("*********进入信用卡解析数据转换结束*********");
		
	}

	/**
	 * 查询记录解析数据转换
	 * @param reportNo
	 * @param name
	 * @param certNo
	 * @param Sqlca
	 */
	public void insertRecordQuery(String reportNo,String name,String certNo, Transaction Sqlca)  throws Exception{
		
		System.out.println("*********进入查询记录信息解析数据转换*********");
		// Inserts exactly one row per report, using a local statement instead of the shared batch
		// field.
		String sSql = "insert into zxrecord_query(reportno, serialno, orgsum1, orgsum2, orgsum3) values " +
				"(?, ?, ?, ?, ?)";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, reportNo);
		ps.setString(2, DBFunction.getSerialNo("zxrecord_query", "SerialNo", Sqlca));
		
		// Takes the first 10 characters of the report creation time from the same source row the
		// base-info step matched; Oracle treats substr position 0 as 1.
		String reportDate = Sqlca.getString("SELECT substr(ReportCreateTime,0,10) FROM ReportBaseInfo WHERE ReportNo='" +escapeSql(reportNo) + "' and   name='" + escapeSql(name) + "' and certNo='"+escapeSql(certNo)+"'");
		System.out.println("----------------reportDate=="+reportDate);
		
		// Counts detail rows for the report whose querydate is on or after three months before
		// reportDate and whose reason is one of the two listed; the dates are compared as
		// 'yyyy/MM/dd' text, so this depends on querydate being stored in that format.
		Sqlca.getString("select count(1) cnt from icrrecorddetail i" +
	    	                    " where i.reportno = '"+escapeSql(reportNo)+"' " +
		                        " and i.querydate >= " +
		                        " to_char(add_months(to_date('"+escapeSql(reportDate)+"', 'yyyy/MM/dd'), -3), 'yyyy/MM/dd')" +
		                        " and (i.queryreason = '贷款审批' or i.queryreason = '信用卡审批')");
		ps.setString(3, "");
		// The same count as above, over a six-month window.
		Sqlca.getString("select count(1) cnt from icrrecorddetail i" +
							" where i.reportno = '"+escapeSql(reportNo)+"' " +
				            " and i.querydate >= " +
				            " to_char(add_months(to_date('"+escapeSql(reportDate)+"', 'yyyy/MM/dd'), -6), 'yyyy/MM/dd')" +
				            " and (i.queryreason = '贷款审批' or i.queryreason = '信用卡审批')");
		ps.setString(4, "");
		// A two-month window with no filter on the query reason.
		Sqlca.getString("select count(1) cnt from icrrecorddetail i" +
							" where i.reportno = '"+escapeSql(reportNo)+"' " +
				            " and i.querydate >= " +
				            " to_char(add_months(to_date('"+escapeSql(reportDate)+"', 'yyyy/MM/dd'), -2), 'yyyy/MM/dd') ");
		ps.setString(5, "");
		
		ps.execute();
		ps.close();
		System.out.println("*********进入查询记录信息解析数据转换结束*********");
	}
	
	/**
	 * 验证征信数据是否添加
	 * @param Sqlca
	 * @param reportNo
	 * @return
	 * @throws Exception
	 */
	public boolean selectReportbaseinfo(Transaction Sqlca,String reportNo) throws Exception {
			
			// Built by concatenation with escapeSql; returns true only when the lookup yields "1",
			// so no row at all gives false.
			String sql="select 1 from ZX_REPORTBASE_INFO info where info.REPORTNO ='"+escapeSql(reportNo)+"'";
		    if("1".equals(DataConvert.toString(Sqlca.getString(sql)))){
			return true;
		     }
		return false;
    }
	
	/**
	 * 判断最大值
	 * @param str
	 * @return
	 */
	public static String getMaxNumber(String str) {

	    	  // Strips every non-digit, then scans the remaining digits one at a time, keeping the
	    	  // largest: "a3b7c2" becomes "372" and then "7"; a string with no digits returns "0".
	    	  String max="0";
	        Pattern p = Pattern.compile("[^0-9]");
	        Matcher m = p.matcher(str);
	        String  s = m.replaceAll("");

	        for(int i=0;i<s.length();i++){
	            if(Integer.valueOf(max)<Integer.valueOf(s.substring(i, i+1))){max=s.substring(i, i+1);}

	        }
	        return max;
	  }

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b; null is returned as null, which string
		// concatenation turns into the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
