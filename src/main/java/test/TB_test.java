/*
 * Saves parts of an Application into database tables through the connection held by a shared
 * Transaction. Each write is one batched INSERT, and every row is keyed by the caller's serialNo.
 * insertNewTable calls four of the writers in a fixed order: amount calculation, house property,
 * application history, then applicant history. Every writer works the same way. It does nothing
 * when the list is empty; otherwise it prepares one statement, binds and batches each row,
 * executes, and closes the statement in finally. Any failure is rethrown as an Exception that
 * names the table. No commit or rollback is issued in this class.
 */
package test;

import com.velvora.are.sql.Transaction;
import com.seldetia.api.dto.AmtCalcInfo;
import com.seldetia.api.dto.Applicant;
import com.seldetia.api.dto.ApplicatHistory;
import com.seldetia.api.dto.Application;
import com.seldetia.api.dto.ApplicationForm;
import com.seldetia.api.dto.ApplicationHistory;
import com.seldetia.api.dto.CrediteaseInfo;
import com.seldetia.api.dto.FraudConclusion;
import com.seldetia.api.dto.HousePropertyInfo;
import com.seldetia.api.dto.LawxpInfo;
import com.seldetia.api.dto.OwnerLoanHistory;
import com.seldetia.api.dto.SimpleAmtCalcInfo;
import com.seldetia.api.dto.TongdunInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance can serve any number of calls; all state comes in through the
 * arguments.
 */
public class TB_test {
	
	/**
	 * Each writer runs only after the previous one returns. If a later writer throws, the batches
	 * already executed stay on sqlca's connection, and whoever owns sqlca decides whether they
	 * persist.
	 */
	public void insertNewTable(Application application, Transaction sqlca, String serialNo) throws Exception{
		/*******模型试算信息******/
		List<AmtCalcInfo> act = application.getAmtCalcInfo();
		// If a getter returns a null list, the writer's size() call throws a NullPointerException.
		// That call sits outside the writer's try, so the exception escapes unwrapped.
		this.getAmtCalcInfo(sqlca, serialNo, act);
		
		/*******房源信息******/
		List<HousePropertyInfo> hpi = application.getHousePropertyInfo();
		this.getHousePropertyInfo(sqlca, serialNo, hpi);
		
		/*******进件历史 信息******/
		List<ApplicationHistory> ah = application.getApplicationHistory();
		this.getApplicationHistory(sqlca, serialNo, ah);
		
		/*******进件人信息******/
		List<Applicant> ap = application.getApplicant();
		// The full applicant list is passed here; getApplicatHistory reaches into each applicant
		// for its ApplicatHistory entries.
		this.getApplicatHistory(sqlca, serialNo, ap);
	}
	/*******申请表信息******/
	public void getApplicationForm(Transaction sqlca, String serialNo, List<ApplicationForm> af) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//获取数据总长度
		int len = af.size();
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			
			//定义sql语句并执行
			try {
				// The same serialNo fills SERIALNO on every row, so all rows from af share one
				// key. Parameters are bound by position in the order the columns are listed.
				sSql = " insert into ApplicationForm (SERIALNO, AGE, IDMATURITY) "
						+ "values(?,?,?) ";
				// The statement is prepared on sqlca.conn itself, so its rows join whatever
				// transaction that connection is in.
				stmt = sqlca.conn.prepareStatement(sSql);
				
				// The loop re-reads af.size() on each pass, so the list must not change while rows
				// are being bound.
				for (int i = 0; i < af.size(); i++) {
					ApplicationForm b11Form = af.get(i);	//遍历这个集合	
					stmt.setString(1, serialNo);
					stmt.setString(2, b11Form.getAge());
					stmt.setString(3, b11Form.getIDMaturity());
					// addBatch records the current parameter values, which lets the one statement
					// be re-bound for each element.
					stmt.addBatch();
				}				
				
				// All queued rows are sent together, and the returned update counts are discarded.
				stmt.executeBatch();
			} catch (Exception e) {
				
				// The trace is printed here because the new Exception keeps only the original
				// message and not its cause.
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存ApplicationForm表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						// A failure while closing is only printed, so it cannot replace an
						// exception already being thrown or turn a normal return into an error.
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*******模型简要信息******/
	public void getSimpleAmtCalcInfo(Transaction sqlca, String serialNo, List<SimpleAmtCalcInfo> sampt) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//获取数据总长度
		int len = sampt.size();
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			
			//定义sql语句并执行
			try {
				sSql = " insert into SimpleAmtCalcInfo (SERIALNO, GRADUATEYEAR) "
						+ "values(?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < sampt.size(); i++) {
					SimpleAmtCalcInfo b13Form = sampt.get(i);	//遍历这个集合
					
					stmt.setString(1, serialNo);
					// A null graduate year is stored as 0.0, so a later reader cannot tell a
					// missing value from a real zero.
					if(b13Form.getGraduateyear() != null){
						// The value is unboxed to a double; checking for null first avoids the
						// NullPointerException that unboxing null would throw.
						stmt.setDouble(2, b13Form.getGraduateyear());
					}else{
						stmt.setDouble(2, 0.0);
					}
					stmt.addBatch();
				}				
				
				stmt.executeBatch();
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存SimpleAmtCalcInfo表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/*******模型试算信息******/
	public void getAmtCalcInfo(Transaction sqlca, String serialNo, List<AmtCalcInfo> act) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//获取数据总长度
		int len = act.size();
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			
			//定义sql语句并执行
			try {
				// Eight columns map to parameters 1–8 in the order listed: the key, five annuity
				// columns, the original payment and the insurance fee.
				sSql = " insert into AmtCalcInfo (SERIALNO, ANNUITYBTW2T3, ANNUITYBTW3T4, "
						+ "ANNUITYBTW4T5, ANNUITYBTW5T6, ANNUITYGRT6,OriginalPayment,Insurancefee) "
						+ "values(?,?,?,?,?,?,?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < act.size(); i++) {
					AmtCalcInfo b13Model_ = act.get(i);	//遍历这个集合
					
					stmt.setString(1, serialNo);
					// Each of the seven numeric fields falls back to 0.0 on its own. For example,
					// if only getInsurancefee() is null, parameters 2–7 carry their values and
					// parameter 8 gets 0.0.
					if(b13Model_.getAnnuityBtw2T3() != null){
						stmt.setDouble(2, b13Model_.getAnnuityBtw2T3());
					}else{
						stmt.setDouble(2, 0.0);
					}
					if(b13Model_.getAnnuityBtw3T4() != null){
						stmt.setDouble(3, b13Model_.getAnnuityBtw3T4());
					}else{
						stmt.setDouble(3, 0.0);
					}
					if(b13Model_.getAnnuityBtw4T5() != null){
						stmt.setDouble(4, b13Model_.getAnnuityBtw4T5());
					}else{
						stmt.setDouble(4, 0.0);
					}
					if(b13Model_.getAnnuityBtw5T6() != null){
						stmt.setDouble(5, b13Model_.getAnnuityBtw5T6());
					}else{
						stmt.setDouble(5, 0.0);
					}
					if(b13Model_.getAnnuityGrt6() != null){
						stmt.setDouble(6, b13Model_.getAnnuityGrt6());
					}else{
						stmt.setDouble(6, 0.0);
					}
					if(b13Model_.getOriginalPayment() != null){
						stmt.setDouble(7, b13Model_.getOriginalPayment());
					}else{
						stmt.setDouble(7, 0.0);
					}
					if(b13Model_.getInsurancefee() != null){
						stmt.setDouble(8, b13Model_.getInsurancefee());
					}else{
						stmt.setDouble(8, 0.0);
					}
					stmt.addBatch();
				}
				
				
				stmt.executeBatch();
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存AmtCalcInfo表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*******房源信息******/
	public void getHousePropertyInfo(Transaction sqlca, String serialNo, List<HousePropertyInfo> hpi) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//获取数据总长度
		int len = hpi.size();
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			
			//定义sql语句并执行
			try {
				sSql = " insert into HousePropertyInfo (SERIALNO, MUTLOANBALANCE) "
						+ "values(?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < hpi.size(); i++) {
					HousePropertyInfo b15Form = hpi.get(i);	//遍历这个集合
					
					stmt.setString(1, serialNo);
					// The same null-to-0.0 rule applies to the single numeric column here.
					if(b15Form.getMutLoanBalance() != null){
						stmt.setDouble(2, b15Form.getMutLoanBalance());
					}else{
						stmt.setDouble(2, 0.0);
					}
					stmt.addBatch();
				}				
				
				stmt.executeBatch();
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存HousePropertyInfo表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*******欺诈排查结论******/
	public void getFraudConclusion(Transaction sqlca, String serialNo, List<FraudConclusion> fcon) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//获取数据总长度
		int len = fcon.size();
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			
			//定义sql语句并执行
			try {
				// The caution text is bound unchanged, with no substitute for null, unlike the
				// numeric columns elsewhere.
				sSql = " insert into FraudConclusion (SERIALNO, CAUTIONINFO) "
						+ "values(?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < fcon.size(); i++) {
					FraudConclusion b14Form = fcon.get(i);	//遍历这个集合
					stmt.setString(1, serialNo);
					stmt.setString(2, b14Form.getCautionInfo());
					stmt.addBatch();
				}				
				
				stmt.executeBatch();
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存FraudConclusion表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	/*******进件历史 信息******/
	public void getApplicationHistory(Transaction sqlca, String serialNo, List<ApplicationHistory> ah) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//获取数据总长度
		int len = ah.size();
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			//定义sql语句并执行
			try {
				// All ten columns are bound with setString, including the archive-date column, so
				// the date goes in as whatever text the DTO holds.
				sSql = " insert into ApplicationHistory (SERIALNO, LAYTELYARCHIVEDATE, "
						+ "COMREFUSEFLAG, CUSMGRREFUSEFLAG, CHANNELREFUSEFLAG, COMSUSPECTEDFLAG, "
						+ "CUSMGRSUSPECTEDFLAG, CHANNELSUSPECTEDFLAG,CautionInfo,ApproveCode) "
						+ "values(?,?,?,?,?,?,?,?,?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < ah.size(); i++) {
					ApplicationHistory b16Form = ah.get(i);	//遍历这个集合
					stmt.setString(1, serialNo);
					stmt.setString(2, b16Form.getLaytelyArchiveDate());
					stmt.setString(3, b16Form.getComRefuseFlag());
					stmt.setString(4, b16Form.getCusMgrRefuseFlag());
					stmt.setString(5, b16Form.getChannelRefuseFlag());
					stmt.setString(6, b16Form.getComSuspectedFlag());
					stmt.setString(7, b16Form.getCusMgrSuspectedFlag());
					stmt.setString(8, b16Form.getChannelSuspectedFlag());
					stmt.setString(9, b16Form.getCautionInfo());
					stmt.setString(10, b16Form.getApproveCode());
					stmt.addBatch();
				}				
				
				stmt.executeBatch();
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存ApplicationHistory表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*******LawxpInfo 信息******/
	public void getLawxpInfo(Transaction sqlca, String serialNo, List<Applicant> ap) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//声明变量
		//获取数据总长度
		int len = ap.size();
		// Declared once and reassigned on each pass of the outer loop.
		Applicant b17;
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			//定义sql语句并执行
			try {
				sSql = " insert into LawxpInfo (SERIALNO, LAWXPINFOCON, PORNGAMBLINGDRUG, DEADBEATLIST) "
						+ "values(?,?,?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < ap.size(); i++) {
					b17 = ap.get(i);	//遍历这个集合
					// The raw cast requires the getter to return an ArrayList. Any other List type
					// throws ClassCastException, and a null list throws NullPointerException on
					// size(); both are caught and wrapped below.
					ArrayList lawxpinfo = (ArrayList)b17.getLawxpInfo();	
					for (int j = 0; j < lawxpinfo.size(); j++) {
						// Elements come from a raw list, so each one must actually be a LawxpInfo
						// or the cast fails.
						LawxpInfo lawxpInfo = (LawxpInfo)lawxpinfo.get(j);
						stmt.setString(1, serialNo);
						stmt.setString(2, lawxpInfo.getLawxpInfoCon());
						stmt.setString(3, lawxpInfo.getPornGamblingDrug());
						stmt.setString(4, lawxpInfo.getDeadbeatList());
						stmt.addBatch();
					}	
					// The batch runs once per applicant, after that applicant's inner rows are
					// queued. With two applicants holding 3 and 2 entries, two executions send 3
					// rows and then 2. If the second execution fails, the first applicant's 3 rows
					// have already been sent.
					stmt.executeBatch();
				}				
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存LawxpInfo表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/*******同盾科技信息******/
	public void getTongdunInfo(Transaction sqlca, String serialNo, List<Applicant> ap) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//声明变量
		//获取数据总长度
		int len = ap.size();
		Applicant b17;
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			//定义sql语句并执行
			try {
				sSql = " insert into TongdunInfo (SERIALNO, TONGDUNINFOCON) "
						+ "values(?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < ap.size(); i++) {
					b17 = ap.get(i);	//遍历这个集合
					// The same raw-cast and per-applicant rules as the LawxpInfo writer apply to
					// each applicant's TongdunInfo list.
					ArrayList tongdunInfo = (ArrayList)b17.getTongdunInfo();	
					for (int j = 0; j < tongdunInfo.size(); j++) {
						TongdunInfo tongdunInfoForm = (TongdunInfo)tongdunInfo.get(j);
						stmt.setString(1, serialNo);
						stmt.setString(2, tongdunInfoForm.getTongdunInfoCon());
						stmt.addBatch();
					}	
					// Executes only the rows queued for the current applicant; the next
					// applicant's rows start a fresh batch.
					stmt.executeBatch();
				}				
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存TongdunInfo表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*******CrediteaseInfo 信息******/
	public void getCrediteaseInfo(Transaction sqlca, String serialNo, List<Applicant> ap) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//声明变量
		//获取数据总长度
		int len = ap.size();
		Applicant b17;
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			//定义sql语句并执行
			try {
				// Columns 2–3 are strings passed as-is; columns 4–6 are numeric and default to 0.0
				// when null.
				sSql = " insert into CrediteaseInfo (SERIALNO, CREDITEASEINFOCON, FRAUDRISKLIST, "
						+ "TOTALOVERDUETIME, OM3TIME, OM6TIME) "
						+ "values(?,?,?,?,?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < ap.size(); i++) {
					b17 = ap.get(i);	//遍历这个集合
					ArrayList crediteaseInfo = (ArrayList)b17.getCrediteaseInfo();	
					for (int j = 0; j < crediteaseInfo.size(); j++) {
						CrediteaseInfo crediteaseInfoCon = (CrediteaseInfo)crediteaseInfo.get(j);
						stmt.setString(1, serialNo);
						stmt.setString(2, crediteaseInfoCon.getCrediteaseInfoCon());
						stmt.setString(3, crediteaseInfoCon.getFraudRiskList());
						// Each numeric field is checked on its own, so a row can mix real values
						// and 0.0 substitutes.
						if(crediteaseInfoCon.getTotalOverdueTime() != null){
							stmt.setDouble(4, crediteaseInfoCon.getTotalOverdueTime());
						}else{
							stmt.setDouble(4, 0.0);
						}
						if(crediteaseInfoCon.getOM3Time() != null){
							stmt.setDouble(5, crediteaseInfoCon.getOM3Time());
						}else{
							stmt.setDouble(5, 0.0);
						}
						if(crediteaseInfoCon.getOM6Time() != null){
							stmt.setDouble(6, crediteaseInfoCon.getOM6Time());
						}else{
							stmt.setDouble(6, 0.0);
						}
						stmt.addBatch();
					}	
					stmt.executeBatch();
				}				
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存CrediteaseInfo表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*******经营贷历史借据******/
	public void getOwnerLoanHistory(Transaction sqlca, String serialNo, List<Applicant> ap) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//声明变量
		//获取数据总长度
		int len = ap.size();
		Applicant b17;
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			//定义sql语句并执行
			try {
				// Fourteen columns: parameters 2–6 are numeric with a 0.0 fallback, and parameters
				// 7–14 are strings bound without any null handling.
				sSql = " insert into OwnerLoanHistory (SERIALNO, OWNERLOANBALANCE, "
						+ "LATOWNERLOANAMT, LATOWNERLOANPMT, OWNERLOANODDAYS, MANAGEDLOANBALANCE, "
						+ "ODDAYSL24, ODDAYSL12, ODDAYSL6, ODM1L24, ODM1L12, ODM1L6, REFUSEDLIST, "
						+ "UNSETTLEDLOMOB) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < ap.size(); i++) {
					//遍历这个集合
					b17 = ap.get(i);	
					// Reads each applicant's OwnerLoanHistory list with the same ArrayList cast,
					// so a different List type or a null list fails the whole call.
					ArrayList olh = (ArrayList)b17.getOwnerLoanHistory();	
					for (int j = 0; j < olh.size(); j++) {
						OwnerLoanHistory olHistory = (OwnerLoanHistory)olh.get(j);
						stmt.setString(1, serialNo);
						// The five numeric fields follow the usual rule, so a history row with
						// every amount null is stored as five zeros.
						if(olHistory.getOwnerLoanBalance() != null){
							stmt.setDouble(2, olHistory.getOwnerLoanBalance());
						}else{
							stmt.setDouble(2, 0.0);
						}
						if(olHistory.getLatOwnerLoanAMT() != null){
							stmt.setDouble(3, olHistory.getLatOwnerLoanAMT());
						}else{
							stmt.setDouble(3, 0.0);
						}
						if(olHistory.getLatOwnerLoanPMT() != null){
							stmt.setDouble(4, olHistory.getLatOwnerLoanPMT());
						}else{
							stmt.setDouble(4, 0.0);
						}
						if(olHistory.getOwnerLoanOdDays() != null){
							stmt.setDouble(5, olHistory.getOwnerLoanOdDays());
						}else{
							stmt.setDouble(5, 0.0);
						}
						if(olHistory.getManagedLoanBalance() != null){
							stmt.setDouble(6, olHistory.getManagedLoanBalance());
						}else{
							stmt.setDouble(6, 0.0);
						}
						// The overdue and refusal fields go in as text exactly as the DTO holds
						// them; a null string is passed straight to setString.
						stmt.setString(7, olHistory.getOdDaysL24());
						stmt.setString(8, olHistory.getOdDaysL12());
						stmt.setString(9, olHistory.getOdDaysL6());
						stmt.setString(10, olHistory.getOdM1L24());
						stmt.setString(11, olHistory.getOdM1L12());
						stmt.setString(12, olHistory.getOdM1L6());
						stmt.setString(13, olHistory.getRefusedList());
						stmt.setString(14, olHistory.getUnsettledLoMOB());
						stmt.addBatch();
					}	
					// A failure at any applicant stops the loop; later applicants are never
					// batched, while earlier ones have already been executed.
					stmt.executeBatch();
				}				
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存OwnerLoanHistory表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/***********进件人历史申请记录******************/
	public void getApplicatHistory(Transaction sqlca, String serialNo, List<Applicant> ap) throws Exception{
		//定义变量，查询的sql语句
		String sSql = null;
		//声明变量
		//获取数据总长度
		int len = ap.size();
		Applicant b17;
		
		//如果信息返回信息不为空，则执行提交操作
		if(len > 0){
			//创建声明
			PreparedStatement stmt = null;
			//定义sql语句并执行
			try {
				// Five columns: the key, the approval result, a numeric refuse-days count, and two
				// flag strings.
				sSql = " insert into ApplicatHistory (SERIALNO, LATELYAPPROVERESULT, "
						+ "LATELYSCOREREFUSEDAYS, APPREFUSEFLAG, APPSUSPECTEDFLAG) "
						+ "values(?,?,?,?,?) ";
				stmt = sqlca.conn.prepareStatement(sSql);
				
				for (int i = 0; i < ap.size(); i++) {
					//遍历这个集合
					b17 = ap.get(i);	
					// Each applicant's history list must be an ArrayList of ApplicatHistory, the
					// same cast rules as the other per-applicant writers.
					ArrayList applicat = (ArrayList)b17.getApplicatHistory();	
					for (int j = 0; j < applicat.size(); j++) {
						ApplicatHistory ogapp_history = (ApplicatHistory)applicat.get(j);
						stmt.setString(1, serialNo);
						stmt.setString(2, ogapp_history.getLatelyApproveResult());
						// A null refuse-days value is written as 0.0 rather than SQL NULL.
						if(ogapp_history.getLatelyScoreRefuseDays() != null){
							stmt.setDouble(3, ogapp_history.getLatelyScoreRefuseDays());
						}else{
							stmt.setDouble(3, 0.0);
						}
						stmt.setString(4, ogapp_history.getAppRefuseFlag());
						stmt.setString(5, ogapp_history.getAppSuspectedFlag());
						stmt.addBatch();
					}	
					// Rows are sent once per applicant. Since this writer runs last in
					// insertNewTable, a failure here comes after the three earlier tables have
					// already been written.
					stmt.executeBatch();
				}				
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
				//抛出的错误信息
				throw new Exception("保存ApplicatHistory表信息出现了异常!"+e.getMessage());
			} finally {
				//确保关闭声明
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
