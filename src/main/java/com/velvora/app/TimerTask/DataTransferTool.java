/*
 * Copies contact people and blacklist entries between database tables through SQL run on a
 * Transaction wrapper. syncpdate through syncpdate6 each count the matching source rows and then
 * insert them into ind_relative in windows of 1000 row numbers, committing after each window.
 * syncpdate through syncpdate3 read business_ind_rela; syncpdate4 to syncpdate6 read
 * aheadwill_info rows whose serialno is not an objectno in business_ind_rela. syncpdate7 copies
 * each active type '2' row of CUSTOMER_XIAOXIAO as a new active type '4' row, skipping duplicates.
 * runOP calls only syncpdate7.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataTransferTool extends TimerDSPC {

	/**
	 * Wraps the caller's connection in a Transaction, runs only the blacklist copy and returns an
	 * empty string; exceptions from the copy propagate to the caller.
	 */
	public String runOP(Connection conn) throws Exception {
		Transaction Sqlca = new Transaction(conn);
		syncpdate7(Sqlca);
		// Clears the wrapper's reference to the connection; nothing here closes the connection, so
		// the caller still owns it.
		Sqlca.conn = null;
		return "";
	}

	/**
	 * 数据迁移脚本，迁移business_ind_rela中的亲属联系人到ind_relative中
	 */
	public void syncpdate(Transaction Sqlca) throws Exception {
		// The count sets how many windows run; with a count of 0 the loop body never executes and
		// nothing is inserted.
		int number = Integer.parseInt(Sqlca.getString("select count(*) from business_ind_rela where familyname is not null"));
		System.out.println("-----------------------亲属联系人迁移-----------------------");
		Date start_d = new Date();
		SimpleDateFormat start_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("--------->>亲属begin:" + start_sdf.format(start_d));
		// Windows cover row numbers i to i+999, for example a count of 2500 gives 1–1000,
		// 1001–2000 and 2001–3000, and the loop stops at i = 3001.
		for (int i = 1; i <= number; i = i + 1000) {
			// SERIALNO is 'HY_01_' plus the row number, and TYPE_RELATIVE is fixed at '01'; the
			// other prefixes used by the sibling methods keep their keys apart.
			String rule = "insert into ind_relative (SERIALNO,OBJECTNO,NAME_RELATIVE,RELATIONSHIP,MOBILETELEPHONE,"
					+ "TELEPHONE,TYPE_RELATIVE,TELAREA,TELZONE,REMARK,ISAWARE,RULEFLAG) "
					+ "select 'HY_01_'||RN,objectno,familyname,familyrelationship,familymobiletelephone,familytelephone,'01',"
					+ "kinsfolk_corp_area,countryzone,remark1,isfamilyaware,ruleflag "
					+ "from ( select  objectno,familyname,familyrelationship,familymobiletelephone,"
					+ "familytelephone,kinsfolk_corp_area,countryzone,remark1,isfamilyaware,ruleflag, rownum RN from business_ind_rela "
					+ "where familyname is not null order by objectno) where RN between " + i + " and " + (i + 999);
			Sqlca.executeSQL(rule);
			// Committing per window means earlier windows stay stored if a later insert throws.
			Sqlca.conn.commit();
			// Auto-commit is switched on after every commit, so any statement run after this point
			// commits by itself.
			Sqlca.conn.setAutoCommit(true);
			System.out.println("------------------->>" + rule);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			System.out.println(i + "-------------------" + sdf.format(d));
		}
		Date end_d = new Date();
		SimpleDateFormat end_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("----------------------------------->>结束亲属联系人时间：" + end_sdf.format(end_d));
	}

	/**
	 * 数据迁移脚本，迁移business_ind_rela中的非亲属联系人到ind_relative中
	 */
	public void syncpdate2(Transaction Sqlca) throws Exception {
		// Counts only rows with a non-null nofamilyname, the same filter the insert uses, so the
		// windows cover every row copied.
		int number = Integer.parseInt(Sqlca.getString("select count(*) from business_ind_rela where nofamilyname is not null"));
		System.out.println("==================================非亲属联系人迁移==================================");
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date start_d = new Date();
		System.out.println("======>>非亲属begin:" + format.format(start_d));
		for (int i = 1; i <= number; i = i + 1000) {
			// Non-family contacts get the 'HY_02_' serial prefix and TYPE_RELATIVE '02', and take
			// telarea, telzone and remark2 from the source row.
			String rule = "insert into ind_relative (SERIALNO,OBJECTNO,NAME_RELATIVE,RELATIONSHIP,MOBILETELEPHONE,"
					+ "TELEPHONE,TYPE_RELATIVE,TELAREA,TELZONE,REMARK,ISAWARE,RULEFLAG) "
					+ "select 'HY_02_'||RN,objectno,nofamilyname,nofamilyrelationship,nofamilymobiletelephone,nofamilytelephone,'02',"
					+ "telarea,telzone,remark2,isnofamilyaware,ruleflag "
					+ "from ( select  objectno,nofamilyname,nofamilyrelationship,nofamilymobiletelephone,nofamilytelephone,telarea,"
					+ "telzone,remark2,isnofamilyaware,ruleflag, rownum RN from business_ind_rela "
					+ "where nofamilyname is not null order by objectno) where RN between " + i + " and " + (i + 999);
			Sqlca.executeSQL(rule);
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(true);
			System.out.println("=====================>>" + rule);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			System.out.println(i + "======================" + sdf.format(d));
		}
		Date end_d = new Date();
		SimpleDateFormat end_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("=================================>>结束非亲属联系人时间：" + end_sdf.format(end_d));
	}

	/**
	 * 数据迁移脚本，将business_ind_rela中的同事联系人迁移到ind_relative中
	 */
	public void syncpdate3(Transaction Sqlca) throws Exception {
		int number = Integer.parseInt(Sqlca.getString("select count(*) from business_ind_rela where workmatename is not null"));
		System.out.println("==================================恒远同事迁移==================================");
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date start_d = new Date();
		System.out.println("======>>恒远同事begin:" + format.format(start_d));
		for (int i = 1; i <= number; i = i + 1000) {
			// Workmates get the prefix 'HY_02T_', a fixed RELATIONSHIP of '3', empty TELEPHONE,
			// TELAREA and REMARK, and TELZONE '+86'.
			String rule = "insert into ind_relative (SERIALNO,OBJECTNO,NAME_RELATIVE,RELATIONSHIP,MOBILETELEPHONE,"
					+ "TELEPHONE,TYPE_RELATIVE,TELAREA,TELZONE,REMARK,ISAWARE,RULEFLAG) "
					+ "select 'HY_02T_'||RN,objectno,workmatename,'3',workmatephone,'','02',"
					+ "'','+86','',isworkmateaware,ruleflag "
					+ "from ( select  objectno,workmatename,workmatephone,isworkmateaware,ruleflag, rownum RN from business_ind_rela "
					+ "where workmatename is not null order by objectno) where RN between " + i + " and " + (i + 999);
			Sqlca.executeSQL(rule);
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(true);
			System.out.println("=====================>>" + rule);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			System.out.println(i + "======================" + sdf.format(d));
		}
		Date end_d = new Date();
		SimpleDateFormat end_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("=================================>>结束恒远同事时间：" + end_sdf.format(end_d));
	}

	/**
	 * 迁移面签中的亲属联系人到ind_relative中
	 */
	public void syncpdate4(Transaction Sqlca) throws Exception {
		// Only aheadwill_info rows whose serialno does not appear as an objectno in
		// business_ind_rela are counted, matching the insert's filter.
		int number = Integer.parseInt(Sqlca.getString("select count(*) from aheadwill_info where serialno not in(select objectno from business_ind_rela) and familyname is not null"));
		System.out.println("-----------------------面签:亲属联系人迁移-----------------------");
		Date start_d = new Date();
		SimpleDateFormat start_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("--------->>亲属begin:" + start_sdf.format(start_d));
		for (int i = 1; i <= number; i = i + 1000) {
			// Unlike the first three copies, RULEFLAG is not filled, TELZONE is fixed at '+86',
			// and familyrelationphone is stored as MOBILETELEPHONE through the alias.
			String rule = "insert into ind_relative (SERIALNO,OBJECTNO,NAME_RELATIVE,RELATIONSHIP,MOBILETELEPHONE,"
					+ "TELEPHONE,TYPE_RELATIVE,TELAREA,TELZONE,REMARK,ISAWARE) "
					+ "select 'HYB_01_'||RN,serialno,familyname,familyrelationship,familymobiletelephone,familytelephone,'01',"
					+ "kinsfolk_corp_area,'+86',remark1,isfamilyaware "
					+ "from (select serialno,familyname,familyrelationship,familyrelationphone as familymobiletelephone,"
					+ "familytelephone,kinsfolk_corp_area,remark1,isfamilyaware,rownum RN from aheadwill_info "
					+ "where serialno not in(select objectno from business_ind_rela) and familyname is not null order by serialno) where RN between " + i + " and " + (i + 999);
			Sqlca.executeSQL(rule);
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(true);
			System.out.println("------------------->>" + rule);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			System.out.println(i + "-------------------" + sdf.format(d));
		}
		Date end_d = new Date();
		SimpleDateFormat end_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("----------------------------------->>结束亲属联系人时间：" + end_sdf.format(end_d));
	}

	/**
	 * 迁移面签中的非亲属联系人信息
	 */
	public void syncpdate5(Transaction Sqlca) throws Exception {
		int number = Integer.parseInt(Sqlca.getString("select count(*) from aheadwill_info where serialno not in(select objectno from business_ind_rela) and nofamilyname is not null"));
		System.out.println("==================================面签:非亲属联系人迁移==================================");
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date start_d = new Date();
		System.out.println("======>>非亲属begin:" + format.format(start_d));
		for (int i = 1; i <= number; i = i + 1000) {
			// Serials use the 'HYB_02_' prefix; telarea and remark2 come from aheadwill_info while
			// TELZONE is fixed at '+86'.
			String rule = "insert into ind_relative (SERIALNO,OBJECTNO,NAME_RELATIVE,RELATIONSHIP,MOBILETELEPHONE,"
					+ "TELEPHONE,TYPE_RELATIVE,TELAREA,TELZONE,REMARK,ISAWARE) "
					+ "select 'HYB_02_'||RN,serialno,nofamilyname,nofamilyrelationship,nofamilymobiletelephone,nofamilytelephone,'02',"
					+ "telarea,'+86',remark2,isnofamilyaware "
					+ "from (select serialno,nofamilyname,nofamilyrelationship,nofamilymobiletelephone,nofamilytelephone,telarea,remark2,isnofamilyaware,rownum RN "
					+ "from aheadwill_info where serialno not in(select objectno from business_ind_rela) and nofamilyname is not null order by serialno) where RN between " + i + " and " + (i + 999);
			Sqlca.executeSQL(rule);
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(true);
			System.out.println("=====================>>" + rule);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			System.out.println(i + "======================" + sdf.format(d));
		}
		Date end_d = new Date();
		SimpleDateFormat end_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("=================================>>结束非亲属联系人时间：" + end_sdf.format(end_d));
	}

	/**
	 * 迁移面签中的同事联系人信息
	 */
	public void syncpdate6(Transaction Sqlca) throws Exception {
		int number = Integer.parseInt(Sqlca.getString("select count(*) from aheadwill_info where serialno not in(select objectno from business_ind_rela) and workmatename is not null"));
		System.out.println("==================================面签:恒远同事迁移==================================");
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date start_d = new Date();
		System.out.println("======>>恒远同事begin:" + format.format(start_d));
		for (int i = 1; i <= number; i = i + 1000) {
			// Same fixed values as the workmate copy from business_ind_rela, with prefix
			// 'HYB_02T_' and serialno as the OBJECTNO.
			String rule = "insert into ind_relative (SERIALNO,OBJECTNO,NAME_RELATIVE,RELATIONSHIP,MOBILETELEPHONE,"
					+ "TELEPHONE,TYPE_RELATIVE,TELAREA,TELZONE,REMARK,ISAWARE) "
					+ "select 'HYB_02T_'||RN,serialno,workmatename,'3',workmatephone,'','02',"
					+ "'','+86','',isworkmateaware "
					+ "from (select serialno,workmatename,workmatephone,isworkmateaware,rownum RN "
					+ "from aheadwill_info where serialno not in(select objectno from business_ind_rela) and workmatename is not null order by serialno) where RN between " + i + " and " + (i + 999);
			Sqlca.executeSQL(rule);
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(true);
			System.out.println("=====================>>" + rule);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			System.out.println(i + "======================" + sdf.format(d));
		}
		Date end_d = new Date();
		SimpleDateFormat end_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println("=================================>>结束恒远同事时间：" + end_sdf.format(end_d));
	}
	
	/**
	 * 将关注黑名单（类型2）中的公司迁移为类型4的黑名单记录
	 * */
	public void syncpdate7(Transaction Sqlca) throws Exception {
		System.out.println("------------------------关注黑名单存量数据，开始迁移---------------------------");
		// Reads only active (Status1 '1') type '2' rows, newest serialno first, which decides
		// which source row wins when two share a company name and address.
		String selectsql1 = "select BeginDate,WorkCorpAdd,WorkCorpName,WorkTelNo,DenyNature,WorkTelAreaCode,InputUserID from CUSTOMER_XIAOXIAO where customertype = '2' and Status1 = '1' order by serialno desc";
        ASResultSet rs1 = Sqlca.getASResultSet(selectsql1);
        String Serialno = null;
        String WorkCorpAdd = "";
        String WorkCorpName = "";
        String WorkTelNo = "";
        String Status1 = "1";   //1为生效
        String WorkTelAreaCode = "";
        String InputUserID = "";
        String BeginDate = "";
        String DenyNature = "";
        // Each source row becomes at most one insert, run on the same connection, so a later row
        // with the same name and address sees the earlier insert in its count and is skipped.
        while (rs1.next()) {
            // A serial number is fetched for every source row, including rows that are later
            // skipped.
            Serialno = DBFunction.getSerialNo("CUSTOMER_XIAOXIAO", "SERIALNO", Sqlca);
            // Resetting all fields to "" each pass keeps a null column in one row from inheriting
            // the previous row's value.
            InputUserID = BeginDate = DenyNature = WorkCorpAdd = WorkCorpName = WorkTelNo = WorkTelAreaCode = "";
            if (rs1.getString("InputUserID") != null) {
                InputUserID = rs1.getString("InputUserID");
            }
            if (rs1.getString("BeginDate") != null) {
                BeginDate = rs1.getString("BeginDate");
            }
            if (rs1.getString("DenyNature") != null) {
                DenyNature = rs1.getString("DenyNature");
            }
            if (rs1.getString("WorkCorpAdd") != null) {
                WorkCorpAdd = rs1.getString("WorkCorpAdd");
            }
            if (rs1.getString("WorkCorpName") != null) {
                WorkCorpName = rs1.getString("WorkCorpName");
            }
            if (rs1.getString("WorkTelNo") != null) {
                WorkTelNo = rs1.getString("WorkTelNo");
            }
            if (rs1.getString("WorkTelAreaCode") != null) {
                WorkTelAreaCode = rs1.getString("WorkTelAreaCode");
            }
            // DenyReason is fixed at '01', CustomerType at '4' and Status1 at '1', while the
            // source DenyNature is written into FraudType.
            String sql = "insert into CUSTOMER_XIAOXIAO (BeginDate,SerialNo,WorkCorpAdd,WorkCorpName,DenyReason,CustomerType,WorkTelNo,Status1,FraudType,WorkTelAreaCode,InputUserID)"
                    + " values ('" + escapeSql(BeginDate) + "','" + Serialno + "','" + escapeSql(WorkCorpAdd) + "','" + escapeSql(WorkCorpName) + "','01','4','" + escapeSql(WorkTelNo) + "','" + Status1 + "','" + escapeSql(DenyNature) + "','" + escapeSql(WorkTelAreaCode) + "','" + escapeSql(InputUserID) + "')";
            // Builds the duplicate check on the escaped company address and name; because of the
            // && below, it only runs when the name is non-empty.
            String selectsql2 = "select count(*) from CUSTOMER_XIAOXIAO where WorkCorpAdd='"+escapeSql(WorkCorpAdd)+"' and WorkCorpName='"+escapeSql(WorkCorpName)+"' and customertype='4'and Status1='1'";
            // 仅当公司名非空且尚无相同的生效类型4记录时才插入
            if(!"".equals(WorkCorpName)&&"0".equals(Sqlca.getString(selectsql2))){
            	Sqlca.executeSQL(sql);
            }
        }
        // Closes the result set once every row has been handled; an exception inside the loop
        // skips this close.
        rs1.close();
        System.out.println("------------------------关注黑名单存量数据，结束迁移---------------------------");
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays one SQL literal, e.g. O'Neil becomes
		// O''Neil; callers always pass a non-null string, since null would throw here.
		return value.replace("'", "''");
	}
}
