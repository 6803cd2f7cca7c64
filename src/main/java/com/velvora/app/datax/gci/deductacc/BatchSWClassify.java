/*
 * Runs a daily batch that grades SWPM loans into five-level classification results in
 * classify_record and copies those results onto loan_balance and business_contract. execute reads
 * the day of month from deductDate and picks the steps: on day 1 it rebuilds this month's records
 * for every active loan and grades them by overdue days; on later days it adds records for loans
 * disbursed that day and regrades the whole month; on the month's last day it also writes the
 * final result and rolls loan grades up to their contracts. Every grade comes from dealClassify,
 * which looks up a table loaded once by initAa using the guarantee type's code_library attribute
 * and an overdue-day band. The methods share the connection, the batch counter deals and the
 * serial counter, and each leaves deals at zero so the next one starts a fresh batch.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

//小微产品五级分类程序
public class BatchSWClassify extends CommonExecuteUnit{
	
	/**
	 * Delete statement built in execute for the run date; the date text is concatenated into the
	 * SQL.
	 */
	private String delsql;
	private String selectSql;   //查询语句
	private String insertSql;
	private String updateClassifyRSql;
	private String updateLoanBalanceSql;
	private PreparedStatement psUpdateLoanBalanceSql;
	private PreparedStatement psInsertSql;
	private PreparedStatement psUpdateClassifyRSql;
	private PreparedStatement psSelectSql;
	/**
	 * Classification table filled by initAa, one row per Classify_Config_Sdb row: columns 0 to 5
	 * hold the grade for each overdue band (none, up to 30, 90, 180, 360 days, over 360) and
	 * column 6 holds the '@'-separated guarantee attribute values the row applies to.
	 */
	private String data[][] ;
	/**
	 * Rows queued since the last batch flush; shared by all the batch methods, each of which
	 * compares it with cmits and resets it after flushing.
	 */
	private int deals = 0;  //提交记录数
	/**
	 * Batch size from the commitNum property, default 1; any value of 1 or less makes every added
	 * row execute at once, because deals>=cmits is then true after each add.
	 */
	private int cmits;
	/**
	 * Only createSerialNo changes this, by incrementing it, so all inserts in one execute call
	 * draw ascending numbers from one sequence.
	 */
	private int iSerialCount = 0;
	/**
	 * Returns 1 when init asks to skip, otherwise the unitStatus it sets: 1 when all chosen steps
	 * finish, 2 when any of them throws; clearResource runs on both paths.
	 */
	public int execute()
	{
		try{
			if(super.init().equalsIgnoreCase("skip"))
			{
				return 1;
			}
			// Must run before any grading step, because dealClassify reads the data table filled
			// here.
			initAa();
			// A non-numeric commitNum throws here, which lands in the catch and returns status 2.
			cmits = Integer.parseInt(getProperty("commitNum","1"));
			// Characters 8 and 9 of deductDate and of its month-end date are parsed so the two can
			// be compared as days of the month.
			int iToMonth=Integer.parseInt(deductDate.substring(8,10));
			int iLastMonth=Integer.parseInt(DateTools.getEndDateOfMonth(deductDate).substring(8,10));
			// Day 1: insertAllClassify must run before batchClassify, because batchClassify only
			// updates classify_record rows whose AccountMonth is currentMonth.
			if(iToMonth==1){
				// Removing the records for this date first lets a rerun of the same day start
				// clean. The contract records inserted at month end share the same ClassifyDate
				// and BusinessKind, so they are removed too, and so are this month's records that
				// took last month's ClassifyDate with a manual result.
				delsql=" delete from classify_record where (ClassifyDate = '"+deductDate+"' or AccountMonth = ?) and BusinessKind='SWPM'";
				logger.info("清空classify_record :sql=" + delsql);
				PreparedStatement psDel = connection.prepareStatement(delsql);
				psDel.setString(1, currentMonth);
			    psDel.execute();
			    logger.info("清空classify_record数据完成! ");
			    
				//第1次小微产品五级分类
				logger.info("每月1日进行第一次小微产品五级分类！");
				insertAllClassify();//对于所有的未结清的贷款进行5级分类
				batchClassify(); //每月1日
				logger.info("五级分类执行完成！");
			}
			else if(iToMonth>1 && iToMonth<=iLastMonth)
			{
				// On later days only rows classified on this date are removed, so the month's
				// earlier records stay and a rerun of the same day does not insert that day's new
				// loans twice.
				delsql=" delete from classify_record where ClassifyDate = '"+deductDate+"' and BusinessKind = 'SWPM'";
				logger.info("清空classify_record :sql=" + delsql);
			    connection.prepareStatement(delsql).execute();
			    logger.info("清空classify_record数据完成! ");
				logger.info("对"+deductDate+"新增贷款进行5级分类......");
				//2 1日以后进行分类录入
		        batchClassifyAfter01();
		        // Runs after the insert so loans disbursed today are graded in the same run,
		        // together with every earlier record of the month.
		        batchClassifyLSCP();  
		        logger.info("五级分类执行完成！");
			}
			// The last day also satisfies the branch above, so on that day the daily steps run
			// first and this second pass follows.
			if(iToMonth==iLastMonth)
			{
				//第2次小微产品五级分类
				logger.info("每月月末进行第二次五级分类......");
				batchClassifyMonthEndNew();
				// Must follow batchClassifyMonthEndNew, since it takes the maximum of the
				// loan_balance ClassifyResult values that pass has just written.
				updateContractClassify();  //同步到合同信息
				logger.info("五级分类执行完成！");
			}
			else
			{
				logger.info("今日不需进行批量五级分类！");
			}
			unitStatus = 1;
			clearResource();
			return unitStatus;
		}
		catch(Exception e)
		{
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	
	/**
	 * Creates one LoanBalance record per active SWPM loan (loanstatus 0, 1, 4 or 5) for
	 * currentMonth, with FirstResult set to the no-overdue grade, OverDays 0 and LastResult taken
	 * from the loan's current ClassifyResult, then carries last month's manual classification
	 * fields onto those records.
	 */
	public void insertAllClassify() throws Exception{
		int count =0;
		String serialno,vouchType,vouchTypeNo;
		String overresult;
	
		/**
         * 新建五级分类记录
         */
        String insertSql = " insert into classify_record(ObjectType,ObjectNo,SerialNo,FirstResult,ClassifyDate,AccountMonth,LastResult,OverDays,BusinessKind) "
        	+" values(?,?,?,?,?,?,?,?,?) ";
        // These locals shadow the fields of the same names, so the field statements are left
        // untouched by this method.
        PreparedStatement psInsertSql = connection.prepareStatement(insertSql);
        String selectSql = " select lb.PutOutNo,lb.ClassifyResult,bc.VouchType,lb.BusinessKind  "
        	+" from loan_balance lb,business_contract bc  "
        	+" where lb.contractserialno=bc.serialno and lb.loanstatus in ('0','1','4','5') and lb.BusinessKind = 'SWPM'";
        PreparedStatement psSelectSql = connection.prepareStatement(selectSql);
        ResultSet rs = psSelectSql.executeQuery();
        while(rs.next()){
        	serialno = createSerialNo();
        	vouchTypeNo = DataConvert.toString(rs.getString("VouchType"));
        	vouchType = getVouchType(vouchTypeNo);
        	// A loan whose guarantee code has no Attribute1 gets no record, and the later passes
        	// never grade it because they only update existing records.
        	if("".equals(vouchType)||vouchTypeNo ==null)
        		continue;
        	// Passing 0 overdue days selects column 0 (NoOver) of the matching row; batchClassify
        	// applies the real overdue days right after.
        	overresult = dealClassify(vouchType,0);
            psInsertSql.setString(1,"LoanBalance");
            psInsertSql.setString(2, rs.getString("PutOutNo"));
            psInsertSql.setString(3, serialno);
            psInsertSql.setString(4, overresult);
            psInsertSql.setString(5, deductDate);
            psInsertSql.setString(6, currentMonth);
            psInsertSql.setString(7,  rs.getString("ClassifyResult"));
            psInsertSql.setInt(8,0);
            psInsertSql.setString(9, rs.getString("BusinessKind"));
            psInsertSql.addBatch();
            deals++;
            count++;
	        // Once cmits rows are queued they are sent and the counter restarts, keeping each
	        // batch at most cmits rows.
	        if(deals>=cmits)
	        {
	        	psInsertSql.executeBatch();
	        	deals=0;
	        	logger.info("已经插入"+count+"条记录！");
	        }       
        }
        // Sends the rows left below the batch size; the commit then makes the month's records
        // permanent before the manual-result copy runs.
        psInsertSql.executeBatch();
        connection.commit();
        rs.close();
        psInsertSql.close();
        psSelectSql.close();
        logger.info("一共插入"+count+"条记录！");
        
        /**
         * 加入人工分类的数据处理--
         */
        logger.info("加入人工分类的结果开始...");
        
        //对本月新插入的进行更新 
        String newSql = " update classify_record cr1 set (cr1.manualresult,cr1.flag,cr1.classifydate,cr1.updatedate,cr1.classifyorgid,cr1.classifyuserid) "
      	 + " =(select cr.manualresult,cr.flag,cr.classifydate,cr.updatedate,cr.classifyorgid,cr.classifyuserid  "
      	 + " from classify_record cr  where cr.objectno=cr1.objectno and cr.objecttype=cr1.objecttype and cr.objecttype='LoanBalance' "
      	 + " and cr.BusinessKind='SWPM' and cr.accountmonth='" +lastMonth+"')"
      	 + " where exists(select 1 from classify_record cr2 where cr1.objectno=cr2.objectno and cr1.objecttype=cr2.objecttype "
      	 + " and cr2.objecttype='LoanBalance' and cr2.manualresult is not null and cr2.accountmonth='" +lastMonth+"') "
      	 + " and cr1.accountmonth='"+currentMonth+"'";
        logger.info("更新本月的5级分类结果,保留人工结果:sql:" + newSql);
        logger.info("加入人工分类的结果结束...");
        // Copies manualresult, flag, classifydate, updatedate and the classifying org and user
        // from last month's LoanBalance record to the same loan's record for this month, but only
        // for loans whose last-month record has a manual result; all other records keep the values
        // just inserted.
        Statement stmt = connection.createStatement();
        stmt.execute(newSql);
        stmt.close();
        deals=0;
	}
	
	//每日进行新增贷款批量五级分类
	public void batchClassifyAfter01() throws Exception{
		// Inserts records only for loans whose PutOutDate equals deductDate; unlike
		// insertAllClassify it applies no loanstatus filter, leaves LastResult empty and does not
		// commit.
		int count =0;
		String serialno,vouchType,vouchTypeNo;
		String overresult;
		insertSql = " insert into classify_record(ObjectType,ObjectNo,SerialNo,FirstResult,ClassifyDate,AccountMonth,LastResult,OverDays,BusinessKind) "
        	+" values(?,?,?,?,?,?,?,?,?) ";
        // Unlike insertAllClassify, this method stores its statements in the fields.
        psInsertSql = connection.prepareStatement(insertSql);
        
        selectSql = "select lb.PutOutNo,bc.VouchType,lb.BusinessKind from loan_balance lb,business_contract bc  "
        	+" where lb.contractserialno=bc.serialno and  lb.PutOutDate = '"+deductDate+"' and lb.BusinessKind = 'SWPM' ";
        psSelectSql = connection.prepareStatement(selectSql);
        ResultSet rs = psSelectSql.executeQuery();       
        while(rs.next()){
        	serialno = createSerialNo();
        	vouchTypeNo =DataConvert.toString( rs.getString("VouchType"));  //担保方式号
        	vouchType = getVouchType(vouchTypeNo);
        	if("".equals(vouchType)||vouchTypeNo ==null)
        		continue;
        	overresult = dealClassify(vouchType,0);
            psInsertSql.setString(1,"LoanBalance");
            psInsertSql.setString(2, rs.getString("PutOutNo"));
            psInsertSql.setString(3, serialno);
            psInsertSql.setString(4, overresult);
            psInsertSql.setString(5, deductDate);
            psInsertSql.setString(6, currentMonth);
            psInsertSql.setString(7, "");
            psInsertSql.setInt(8,0);
            psInsertSql.setString(9, rs.getString("BusinessKind"));
            psInsertSql.addBatch();
            deals++;
            count++;
	        if(deals>=cmits)
	        {
	        	psInsertSql.executeBatch();
	        	deals=0;
	        	logger.info("已更新数据"+count+"条！");
	        }       
        }    
        psInsertSql.executeBatch();
        rs.getStatement().close();
        psInsertSql.close();
        psSelectSql.close();
        logger.info("已更新数据"+count+"条！");
        deals=0;
	}
	
	//查询担保方式对应的分类属性
	public String getVouchType(String itemNo)throws Exception{
		// Returns Attribute1 of the VouchType code entry for itemNo, or an empty string when no
		// row matches; callers skip the loan on an empty result. A statement is prepared and
		// closed on every call, so each loan row costs one extra query.
		String vouchSql = "select Attribute1 from code_library where codeno ='VouchType' and ItemNo = ? ";
		PreparedStatement psSelectSqlVouchType = connection.prepareStatement(vouchSql);
		psSelectSqlVouchType.setString(1, itemNo);
		ResultSet rsVouchType = psSelectSqlVouchType.executeQuery();
		String result= "";
		if(rsVouchType.next())
			result = DataConvert.toString(rsVouchType.getString("Attribute1"));
		rsVouchType.close();
		psSelectSqlVouchType.close();
		return result;
	}
	/**
	 * Regrades this month's records of active SWPM loans using each loan's overdue days from
	 * LoanBalance_relative, writing FirstResult and OverDays by record SerialNo. Only records
	 * whose loan joins to a LoanBalance_relative row are touched, and a null OverDays counts as 0.
	 */
	public void batchClassify() throws Exception{
		int count =0;
		String vouchType,vouchTypeNo;
		String overresult;
		updateClassifyRSql = " update classify_record set FirstResult=?,OverDays=? "
			+" where  SerialNo = ? ";
        psUpdateClassifyRSql = connection.prepareStatement(updateClassifyRSql);
        /**
         *  每月1日按逾期天数对贷款进行批量分类
         */
		selectSql = "  select lb.PutOutNo,cr.SerialNo,bc.VouchType,lb.ClassifyResult,nvl(lr.OverDays, 0) as OverDays,cr.FinallyResult "
		 	+" from loan_balance lb,LoanBalance_relative lr,classify_record cr,Business_Contract bc "
			+" where lb.putoutno = lr.putoutno and cr.ObjectNo = lb.putoutno and lb.contractserialno = bc.serialno "
			+" and lb.loanstatus in('0','1','4','5')  and cr.ObjectType = 'LoanBalance' "
			+" and cr.AccountMonth = '"+currentMonth+"' and lb.BusinessKind = 'SWPM' ";
		psSelectSql = connection.prepareStatement(selectSql);
		ResultSet rs = psSelectSql.executeQuery();
		while(rs.next()){
			vouchTypeNo = DataConvert.toString(rs.getString("VouchType"));
	    	vouchType = getVouchType(vouchTypeNo);
	    	if("".equals(vouchType)||vouchTypeNo ==null)
	    		continue;
			// Example: 45 overdue days become ceil(1.5) = 2 months and pick column 2 (Over90) of
			// the row for this guarantee attribute.
			overresult = dealClassify(vouchType, rs.getInt("OverDays"));
			
			// An empty grade is only reported on standard output; it is still written as
			// FirstResult below.
			if(overresult==null || overresult.equals("")){
				System.out.println("null111111111111111");
			}
			psUpdateClassifyRSql.setString(1,overresult);
			psUpdateClassifyRSql.setInt(2, rs.getInt("OverDays"));
			psUpdateClassifyRSql.setString(3,rs.getString("SerialNo"));
			psUpdateClassifyRSql.addBatch();
			
			deals++;
			count++;
			if(deals>=cmits)
			{
				psUpdateClassifyRSql.executeBatch();
				deals=0;
				logger.info("已经更新"+count+"条数据！");
			}
		}
		psUpdateClassifyRSql.executeBatch();
		rs.getStatement().close();
		psUpdateClassifyRSql.close();
		psSelectSql.close();
		logger.info("一共更新"+count+"条数据！");
		deals=0;
	}
	
	/**
	    * 2日--月末 每天贷款进行分类录入
	    */
    public void batchClassifyLSCP() throws Exception{
		// Regrades every record of currentMonth, with no loanstatus filter, writing FirstResult,
		// FinishDate and OverDays, and puts the same grade into loan_balance.ClassifyResult so the
		// loan carries its latest daily grade.
		int count =0;
		String vouchType,vouchTypeNo;
		String overresult;
		updateClassifyRSql = " update classify_record set FirstResult=?,FinishDate=?,OverDays=? " +
				" where  SerialNo = ?";
        psUpdateClassifyRSql = connection.prepareStatement(updateClassifyRSql);
        updateLoanBalanceSql = " update loan_balance set ClassifyResult=? where PutOutNo = ? ";
        psUpdateLoanBalanceSql = connection.prepareStatement(updateLoanBalanceSql);
        selectSql = " select lb.PutOutNo,cr.SerialNo,bc.VouchType,nvl(lr.OverDays, 0) as OverDays,cr.FinallyResult,nvl(cr.ManualResult,0) as ManualResult " +
				" from loan_balance lb,LoanBalance_relative lr,classify_record cr,business_contract bc " + 
				" where lb.putoutno = lr.putoutno and cr.ObjectNo = lb.putoutno and lb.BusinessKind = 'SWPM' and lb.contractserialno = bc.serialno " +
				" and cr.ObjectType = 'LoanBalance' and cr.AccountMonth = '" + currentMonth + "' ";
		psSelectSql = connection.prepareStatement(selectSql);
		ResultSet rs = psSelectSql.executeQuery();
		while(rs.next()){
			vouchTypeNo = DataConvert.toString(rs.getString("VouchType"));
	    	vouchType = getVouchType(vouchTypeNo);
	    	if("".equals(vouchType)||vouchTypeNo ==null)
	    		continue;
			overresult=dealClassify(vouchType, rs.getInt("OverDays"));  //更新当日分类结果
			if(overresult==null || overresult.equals("")){
				// An empty grade becomes "0", so this pass never writes an empty string to either
				// table.
				overresult = "0";
			}
			psUpdateClassifyRSql.setString(1,overresult);
			psUpdateClassifyRSql.setString(2, deductDate);
			psUpdateClassifyRSql.setInt(3,rs.getInt("OverDays"));
			psUpdateClassifyRSql.setString(4,rs.getString("SerialNo"));
			psUpdateClassifyRSql.addBatch();
			//更新当日分类结果2
			psUpdateLoanBalanceSql.setString(1,overresult);
		    psUpdateLoanBalanceSql.setString(2,rs.getString("PutOutNo"));
			psUpdateLoanBalanceSql.addBatch();
			   
	        deals++;
	        count++;
	        if(deals>=cmits)
	        {
	        	// Both batches flush at the same threshold, so the loan_balance and
	        	// classify_record updates for a row are sent together.
	        	psUpdateLoanBalanceSql.executeBatch();
		        psUpdateClassifyRSql.executeBatch();
				deals=0;
				logger.info("已更新数据"+count+"条！");
	        }
		}
		psUpdateLoanBalanceSql.executeBatch();
	    psUpdateClassifyRSql.executeBatch();
		rs.getStatement().close();
		psUpdateLoanBalanceSql.close();
		psUpdateClassifyRSql.close();
		psSelectSql.close();
		logger.info("一共更新数据"+count+"条！");
		deals=0;
	}
	
	/**
	    * 月末进行第二次5级分类
	    */
    public void batchClassifyMonthEndNew() throws Exception{
		// Does the same regrade as the daily pass but stores the computed grade as SecondResult,
		// and the larger of it and the manual grade as FinallyResult, which also goes to
		// loan_balance.ClassifyResult.
		int count =0;
		String vouchType,vouchTypeNo;
		String overresult;
		updateClassifyRSql = " update classify_record set SecondResult=?,FinallyResult=?,FinishDate=?,OverDays=? " +
				" where  SerialNo = ?";
        psUpdateClassifyRSql = connection.prepareStatement(updateClassifyRSql);
        updateLoanBalanceSql = " update loan_balance set ClassifyResult=? where PutOutNo = ? ";
        psUpdateLoanBalanceSql = connection.prepareStatement(updateLoanBalanceSql);
        selectSql = " select lb.PutOutNo,cr.SerialNo,bc.VouchType,nvl(lr.OverDays, 0) as OverDays,cr.FinallyResult,nvl(cr.ManualResult,0) as ManualResult " +
				" from loan_balance lb,LoanBalance_relative lr,classify_record cr,business_contract bc " + 
				" where lb.putoutno = lr.putoutno and cr.ObjectNo = lb.putoutno and lb.BusinessKind = 'SWPM' and lb.contractserialno = bc.serialno " +
				" and cr.ObjectType = 'LoanBalance' and cr.AccountMonth = '" + currentMonth + "' ";
		psSelectSql = connection.prepareStatement(selectSql);
		ResultSet rs = psSelectSql.executeQuery();
		while(rs.next()){
			vouchTypeNo = DataConvert.toString(rs.getString("VouchType"));
	    	vouchType = getVouchType(vouchTypeNo);
	    	if("".equals(vouchType)||vouchTypeNo ==null)
	    		continue;
			overresult = dealClassify(vouchType, rs.getInt("OverDays"));  //更新当月分类结果
			if(overresult==null || overresult.equals("")){
				overresult = "0";
			}
			//更新当月分类结果
			psUpdateClassifyRSql.setString(1,overresult);
			// nvl in the query turns a missing manual grade into 0, so the computed grade is taken
			// whenever it is zero or more.
			String tempresult = rs.getString("ManualResult");
			// Example: manual 3 with computed 2 keeps 3; manual 2 with computed 4 gives 4. Both
			// strings must parse as integers, otherwise a NumberFormatException ends the run with
			// status 2.
			if(Integer.parseInt(tempresult)<=Integer.parseInt(overresult)){ //人工调整分类小于系统计算结果时取系统计算结果
				tempresult = overresult;
			}		
			psUpdateClassifyRSql.setString(2, tempresult);  //保存综合5级分类结果 
			psUpdateClassifyRSql.setString(3, deductDate);
			psUpdateClassifyRSql.setInt(4,rs.getInt("OverDays"));
			psUpdateClassifyRSql.setString(5,rs.getString("SerialNo"));
			psUpdateClassifyRSql.addBatch();
			//更新当月分类结果2
			psUpdateLoanBalanceSql.setString(1,tempresult);
		    psUpdateLoanBalanceSql.setString(2,rs.getString("PutOutNo"));
			psUpdateLoanBalanceSql.addBatch();
			   
	        deals++;
	        count++;
	        if(deals>=cmits)
	        {
	        	psUpdateLoanBalanceSql.executeBatch();
		        psUpdateClassifyRSql.executeBatch();
				deals=0;
				logger.info("已更新数据"+count+"条！");
	        }
		}
		psUpdateLoanBalanceSql.executeBatch();
	    psUpdateClassifyRSql.executeBatch();
		rs.getStatement().close();
		psUpdateLoanBalanceSql.close();
		psUpdateClassifyRSql.close();
		psSelectSql.close();
		logger.info("一共更新数据"+count+"条！");
		deals=0;
	}
    
    /**
     * Loads Classify_Config_Sdb into data with two queries: a count sizes the array, then the rows
     * are copied in the order the database returns them. With no rows it only logs an error,
     * leaving data empty, so every dealClassify call then returns "0".
     */
    public void initAa() throws Exception{
		int count=0;
		PreparedStatement psSelectSql = connection.prepareStatement(" select count(*) as icount from Classify_Config_Sdb ");
		ResultSet rs = psSelectSql.executeQuery();
		if(rs.next())
			count = rs.getInt("icount");
		rs.close();
		psSelectSql.close();
		if(count==0)
		{
			logger.error("Classify_Config_Sdb 没有信息！");
		}
		int index=0;
		data = new String[count][7]; 
		psSelectSql = connection.prepareStatement(" select NoOver,Over30,Over90,Over180,Over360,Over361,ClassifyName  from Classify_Config_Sdb ");
		rs = psSelectSql.executeQuery();
		while(rs.next()){
			data[index][0] = rs.getString("Noover");  //不逾期天数
			data[index][1] = rs.getString("Over30");  //30天以内
			data[index][2] = rs.getString("Over90");  //90天以内
			data[index][3] = rs.getString("Over180"); //180天以内
			data[index][4] = rs.getString("Over360"); //360天以内
			data[index][5] = rs.getString("Over361"); //360天以上
			data[index][6] = rs.getString("ClassifyName"); //担保方式
			index ++;
		}
		rs.close();
		psSelectSql.close();
    }
    
    /*生成5级分类记录流水号：SWPM+日期+8位序号*/
	public String createSerialNo() throws Exception
	{
		// Example: the twelfth serial of a run is "SWPM", then the date text from
		// DateTools.getStringDate, then "00000012".
		iSerialCount++;
		String now = DateTools.getStringDate(deductDate);		
		String cdseq=NumberTools.lPad(iSerialCount,8,'0');
		return "SWPM"+now+cdseq;
	}
	
	/**
	 * Maps a guarantee attribute and overdue days to a grade string from data; a day count of zero
	 * or less uses column 0.
	 */
	public String dealClassify(String vouchType,double OverDays)throws Exception
	{
		String overresult="";
		int overdays; //逾期月数
		if(OverDays>0){
			// Overdue days become 30-day months rounded up, and the months are mapped to the data
			// column: 0 days gives 0 (NoOver), 1 to 30 gives 1, up to 90 gives 2, up to 180 gives 3,
			// up to 360 gives 4, and anything over 360 gives column 5 (Over361).
			overdays =(int)( Math.ceil(OverDays/30.0d));   //逾期天数按30天一个月向上取整
		}
		else
		{
			overdays = 0;
		}
		
		int index;
		if(overdays<=1)
		    index = overdays;
		else if(overdays<=3)
		    index = 2;
		else if(overdays<=6)
		    index = 3;
		else if(overdays<=12)
		    index = 4;
		else
		    index = 5;
		// z stays 100 when no row matches; when several rows list vouchType, the later row in data
		// wins because z is overwritten on each match.
		int z = 100; //担保方式位置
		for(int i=0;i<data.length;i++)
		{
			//根据担保方式分类
			String vouchTypes[] = data[i][6].split("@");
			for(int k=0;k<vouchTypes.length;k++)
			{
				if(vouchType.equals(vouchTypes[k].trim()))
				{
					z=i;
				}
			}
		}
		// An unconfigured attribute is logged and graded "0" instead of stopping the run.
		if( z==100)
		{
			logger.error("存在未设置5级分类的担保方式："+vouchType);
			return "0";
		}
		else
		{
			overresult = data[z][index];
		}
		
		return overresult;
	}
	 
	// 更新合同的五级分类结果
	public void updateContractClassify() throws Exception{
		//更新借据的5级分类
		String updateLoanBalanceSql = " update Loan_Balance set ClassifyResult=? where contractserialno=? ";
		// Rolls loan grades up to each contract with a positive balance: the highest
		// ClassifyResult among its active SWPM loans (0 or null read as 1) is written to the
		// contract, to every loan_balance row carrying that contract number, and to a new
		// CBContractApply record whose LastResult is the contract's previous grade.
		PreparedStatement psUpdateLoanBalanceSql = connection.prepareStatement(updateLoanBalanceSql);
		//合同分类结果
		String updateContractSql = " update business_contract set ClassifyResult=? where serialno=? ";
		PreparedStatement psUpdateContractSql = connection.prepareStatement(updateContractSql);
		//新插入五级分类记录
        String contractInsertSql = " insert into classify_record(ObjectType,ObjectNo,SerialNo,FinallyResult,ClassifyDate,AccountMonth,LastResult,OverDays,BusinessKind) "
			+" values(?,?,?,?,?,?,?,?,?) ";
        PreparedStatement psContractInsertSql = connection.prepareStatement(contractInsertSql);
		//查询合同原始和更新后的五级分类结果 
		String selectContractSql = " select bc.SerialNo,decode(nvl(bc.ClassifyResult,0),0,1,bc.ClassifyResult) as bcClassify," +
				" decode(nvl(max(lb.ClassifyResult),0),0,1,max(lb.ClassifyResult)) as lbMaxClassify,max(lr.OverDays) as maxOverDays " +
				" from business_contract bc,loan_balance lb,loanbalance_relative lr " +
				" where bc.serialno = lb.contractserialno and lb.putoutNo = lr.PutOutNo and bc.balance >0 " +
				" and lb.loanstatus in('0','1','4','5') and lb.BusinessKind = 'SWPM' " +
		        " group by bc.SerialNo,bc.ClassifyResult ";
		// Example: a contract whose loans hold grades 2 and 3 gets lbMaxClassify 3, and a previous
		// grade of 0 is reported as bcClassify 1; maxOverDays is the largest overdue count among
		// those loans.
		PreparedStatement psSelectContractSql = connection.prepareStatement(selectContractSql);
		ResultSet rs = psSelectContractSql.executeQuery();
		while(rs.next()){
			String serialno = createSerialNo();
			psContractInsertSql.setString(1,"CBContractApply");  //合同
	        psContractInsertSql.setString(2, rs.getString("SerialNo"));
	        psContractInsertSql.setString(3, serialno);
	        psContractInsertSql.setString(4, String.valueOf(rs.getInt("lbMaxClassify")));
	        psContractInsertSql.setString(5, deductDate);
	        psContractInsertSql.setString(6, currentMonth);
	        psContractInsertSql.setString(7, rs.getString("bcClassify"));
	        psContractInsertSql.setInt(8, rs.getInt("maxOverDays"));
	        psContractInsertSql.setString(9, "SWPM");
	        psContractInsertSql.addBatch();
	        //更新借据的5级分类结果
	        psUpdateLoanBalanceSql.setInt(1,rs.getInt("lbMaxClassify"));
	        psUpdateLoanBalanceSql.setString(2,rs.getString("SerialNo"));
	        psUpdateLoanBalanceSql.addBatch();
	        //更新合同的5级分类结果
	        psUpdateContractSql.setInt(1,rs.getInt("lbMaxClassify"));
	        psUpdateContractSql.setString(2,rs.getString("SerialNo"));
	        psUpdateContractSql.addBatch();
	        deals++;
	        // The three batches flush together once cmits contracts are queued; this loop does not
	        // keep a running count.
	        if(deals>=cmits)
	        {
	           	psUpdateLoanBalanceSql.executeBatch();
	           	psUpdateContractSql.executeBatch();
	           	psContractInsertSql.executeBatch();
	           	deals=0;
	        }
		}
		// Sends the rows left below the batch size: loan_balance first, then contracts, then the
		// inserted records.
		psUpdateLoanBalanceSql.executeBatch();
		psUpdateContractSql.executeBatch();
		psContractInsertSql.executeBatch();
		psUpdateLoanBalanceSql.close();
		psUpdateContractSql.close();
		psContractInsertSql.close();
		rs.close();
		psSelectContractSql.close();
	}

}
