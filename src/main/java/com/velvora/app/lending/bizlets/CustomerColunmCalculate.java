/*
 * Computes how much a personal-loan contract may still draw, in house, car and credit variants, by
 * running JDBC queries on one Connection keyed by contract serial number; it also offers yes/no
 * checks and a lookup report. Each calculate method first calls getLoanBalance, which packs
 * balance, business type, finish date and business sum into an '@'-joined string. It then calls
 * getPaidMonths for the months since putout and uses that term to pick a customer_medal parameter
 * row whose month band contains it. The result is a percentage coefficient times a base value,
 * less the balance where applicable, floored at zero and capped by that row's Businessmost. All
 * methods reuse the shared ps and rs fields and the value fields, so one instance serves one call
 * at a time, and fields keep values from earlier calls when a query finds no row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/*
 * 计算个贷不同类型的可用金额
 */
public class CustomerColunmCalculate {
	
	/**
	 * Supplied by the caller; statements are prepared and closed on it, but the connection itself
	 * is never closed here.
	 */
	private Connection connection;
	
	private String sHouseType="";  //房产标识，用于获取客户可用金额参数
	private double dConfirmValueBank = 0.0;//银行认可价值
	private double dBalance = 0.0;      //余额合计
	private String sBusinessType = "";          //业务品种
	/**
	 * Fractional month count from getPaidMonths, for example 1.84; it selects the customer_medal
	 * row with monthleast <= value < monthmost.
	 */
	private double sOverTerm = 0.0;     //业务起始日到系统日期的月份之差
    /**
     * Read as a percent and applied as dConfirmValueBank*sGuarantyee/100.
     */
    private double sGuarantyee = 0.0;   //房产用：客户可用金额系数
    private String sFinishDate = "";             //业务结束日期
    private double dBusinessSum = 0.0;    //业务金额
    private double dBusinessmost = 0.0;      //业务信息-业务最高金额
    private String sEmployeeType = "";   //工作单位性质

	//是否出账且未清
    private String SQL_IS_OUT_CLEAR= "select 1 from LOAN_BALANCE where LoanStatus in('0', '1','4','5') and ContractSerialNo=?";
    //得到房子或者担保物的类型及银行认可价值
    private String SQL_HOUSEORGUARANTY=" select nvl(ConfirmValue,0) as ConfirmValueBank,HouseType From guaranty_info gi ,guaranty_relative gr where gr.guarantyid=gi.guarantyid and gr.objecttype='CBContractApply' and gr.objectno = ? ";
    //循环绑定
    private String SQL_CIRCLEFORELOCK = " select bc.businesssum as BCbusinesssum ,bc.cycleratio,bp.businesssum as BPbusinesssum ,bp.putoutstatus,bc.relativeserialno  From business_contract bc,Business_putout bp where bp.ContractSerialNo = bc.Serialno and bp.putoutstatus ='1'  and bp.creditsubtype = '01' and  bc.serialno = ? ";
    //个贷不是公积金按揭，且列为标准时：
    private String SQL_NOGUARANTY = " select Guarantyee,Businessmost from customer_medal cm where customertype= ? "  //个贷
    								+" and cm.GuarantyType like ?" 
    								+" and cm.monthmost > ? " 
    								+" and cm.monthleast <= ? ";
    //公积金按揭个贷额度计算
    private String SQL_YESGUARANTY = " select cm.businessmost from customer_medal cm where cm.busstatus='20' and customertype=?" 
									+" and cm.monthmost > ? " 
									+" and cm.monthleast <= ?  ";
    //多倍系数、增加金额、业务最高金额
    private String SQL_MULTERM = " select MulTerm,plussum,Businessmost from customer_medal cm where customertype= ? " //customertype,busstatus,sOverTerm
    								+" and cm.busstatus= ? " 
  									+" and cm.monthmost > ? " 
  									+" and cm.monthleast <= ? ";
    //取得余额  合计
    private String SQL_BALANCE = " select nvl(nvl(lb.normalbalance,0)+ nvl(lb.currentbalance,0)+nvl(lb.defaultbalance,0)+nvl(lb.overduebalance,0),0) as LBsum,lb.businesstype,lb.finishdate,lb.businesssum from loan_balance lb where lb.contractserialno= ? ";
  //取得余额  合计
    private String SQL_BALANCESUM = " select sum(nvl(nvl(lb.normalbalance,0)+ nvl(lb.currentbalance,0)+nvl(lb.defaultbalance,0)+nvl(lb.overduebalance,0),0)) as LBsum ,sum(lb.businesssum) as BusinessSum from loan_balance lb where lb.contractserialno= ? ";
  //取得放款日期
    private String SQL_MONTHS = "select PutoutDate from LOAN_BALANCE where ContractSerialNo= ? ";    
    //看是否在规定的时间内逾期 
    //业务发生日计算(结清时间)  
    private String SQL_TIME = " select 1 from LOAN_BALANCE where LoanStatus not in('0', '1','4','5') and FinishDate < ?  and ContractSerialNo= ? ";
    private String SQL_EMPLOYEETYPE=" select ii.employeetype From business_contract bc ,ind_info ii where  bc.customerid=ii.customerid and bc.serialno= ? ";
    /**
     * Each method reassigns both the shared statement and the shared result set, so a method that
     * calls getLoanBalance, getPaidMonths or isOutclear must finish with its own statement before
     * that call.
     */
    PreparedStatement ps = null;
    ResultSet rs = null;

    public CustomerColunmCalculate(Connection conn)throws SQLException{
		connection = conn;
	}

    public CustomerColunmCalculate(Transaction tx) throws SQLException {
		// Delegates to the Connection held by the transaction.
		this(tx.conn);
	}
    /**
     * 计算房产类型的可用金额
     */
    public double calculateHouse(String serialNo)throws Exception{
    	double dAvalibaleSum = 0.0;  //可用金额dAvalibaleSum
    	
    	// Only the first guaranty row linked to the contract application is read; with none, house
    	// type and confirmed value keep their earlier values, initially empty and zero.
    	ps= connection.prepareStatement(SQL_HOUSEORGUARANTY);  //房子或者担保物的类型
		ps.setString(1,serialNo);   
		rs = ps.executeQuery(); 
		if(rs.next()){  
			sHouseType =DataConvert.toString(rs.getString("HouseType")); //房子类型  
			dConfirmValueBank = DataConvert.toDouble(rs.getString("ConfirmValueBank"));   //确认价值（银行认可）
		}
		rs.close();
		ps.close();
		//如果为循环绑定的业务品种 （贷款余额+冻结余额称为balance）
		String sArrayhArr[] = getLoanBalance(serialNo).split("@"); //取得余额:0的位置为空字符串，1的位置为余额合计 ，2的位置为业务品种 
		dBalance = DataConvert.toDouble(sArrayhArr[1]);
		sBusinessType = sArrayhArr[2];
		if(sBusinessType.equals("1110080")){  //1110080：循环绑定
		    ps= connection.prepareStatement(SQL_CIRCLEFORELOCK);  //循环绑定
		    ps.setString(1,serialNo);   
		    rs = ps.executeQuery();
		    if(rs.next()){
		    	// The related serial number and this contract go to CalcBalance.calcSYDBalance,
		    	// and its 'BanlanceSum' attribute is added to the balance; only the first
		    	// qualifying putout row counts.
		    	ASValuePool av = CalcBalance.calcSYDBalance(DataConvert.toString(rs.getString("relativeserialno")), serialNo, connection);
		    	dBalance = dBalance + DataConvert.toDouble(av.getAttribute("BanlanceSum").toString());
		    }
		    rs.close();
			ps.close();
		}
		sOverTerm = getPaidMonths(serialNo);//业务发生日到系统日期的月份之差
		//判断该合同是否出账且未清
		if(isOutclear(serialNo)) {
			if(sHouseType == "") {  //房产标识为空
				dAvalibaleSum = 0.0;
			}else {				
				// When the term is zero or negative (no putout row, or putout not before the
				// business date), the result stays 0.
				if(sOverTerm > 0) { //业务发生日到系统日期的月份之差 >0
					ps= connection.prepareStatement(SQL_NOGUARANTY);  //个贷不是公积金按揭，且列为标准时：可用金额
					ps.setString(1,"10");
					ps.setString(2,"%@"+sHouseType+"@%");
					ps.setDouble(3,sOverTerm);
					ps.setDouble(4,sOverTerm);
					rs = ps.executeQuery(); 
					if(rs.next()){
						sGuarantyee =DataConvert.toDouble(rs.getString("Guarantyee")); //客户可贷金额系数
						dBusinessmost =DataConvert.toDouble(rs.getString("Businessmost")); //业务信息-业务最高金额
					}
					rs.close();
					ps.close();
					//dConfirmValueBank:银行认可价值（房产,担保物） ， dBalance：余额，sGuarantyee：客户可贷金额系数（客户的房产系数）
					dAvalibaleSum = dConfirmValueBank*sGuarantyee/100 - dBalance;
					
					ps= connection.prepareStatement(SQL_EMPLOYEETYPE);
					ps.setString(1,serialNo);
					rs = ps.executeQuery(); 
					if(rs.next()){
						sEmployeeType = DataConvert.toString(rs.getString("employeetype"));
					}
					rs.close();
					ps.close();
					// The amount is floored at zero, then capped, so 400,000 with a Businessmost
					// of 350,000 becomes 350,000; if no medal row matched, Businessmost keeps its
					// prior value, initially 0, which caps any positive amount to 0.
					if(dAvalibaleSum <=0 ) {
						dAvalibaleSum = 0;
					}
					if(dAvalibaleSum > dBusinessmost) {  //可用金额不超过业务最高金额
						dAvalibaleSum = dBusinessmost;
					}
				}
			}
		} else {   //未出账或已结清
			// For contracts that are not disbursed or already settled, the amount starts from the
			// Businessmost of the customer type '10', status '20' row for the term band.
			// checkHouseSum then limits it to the Month_house percent of the summed business
			// amount.
			ps= connection.prepareStatement(SQL_YESGUARANTY);  //公积金按揭个贷额度计算
			ps.setString(1,"10");
			ps.setDouble(2,sOverTerm); //业务发生日到系统日期的月份之差
			ps.setDouble(3,sOverTerm);
			rs = ps.executeQuery(); 
			if(rs.next()){
				dAvalibaleSum =DataConvert.toDouble(rs.getString("businessmost")); //业务信息-业务最高金额
			}
			rs.close();
			ps.close();
			dAvalibaleSum = checkHouseSum(dAvalibaleSum,serialNo);
		}
		return dAvalibaleSum;
	}
    
    /**
     * 计算汽车类型的可用金额
     */
    public double calculateCar(String serialNo)throws Exception{
    	double dAvalibaleSum = 0.0;  //可用金额
        double dplussum=0.0;
        double dMulTerm=0.0;
		// Splitting on '@' puts the balance at index 1, the finish date at 3 and the business sum
		// at 4; Java's split drops only trailing empties, so an empty finish date still occupies
		// index 3.
		String sArrayhArr[] = getLoanBalance(serialNo).split("@"); //取得余额
		dBalance = DataConvert.toDouble(sArrayhArr[1]);
		sFinishDate = sArrayhArr[3];  //业务结束日期
		dBusinessSum = DataConvert.toDouble(sArrayhArr[4]);    //业务金额
		
		sOverTerm = getPaidMonths(serialNo);//业务发生日到系统日期的月份之差
		
		// Uses the customer type '30' row; busstatus is '20' when the loan record has a finish
		// date and '10' when it does not.
		ps= connection.prepareStatement(SQL_MULTERM);  //多倍系数、增加金额
		ps.setString(1,"30");
		if (!"".equals(sFinishDate)) {
			ps.setString(2,"20");   //FinishDate is not empty
		} else {
			ps.setString(2,"10");
		}
		ps.setDouble(3,sOverTerm); //业务发生日到系统日期的月份之差
		ps.setDouble(4,sOverTerm);
		rs = ps.executeQuery(); 
		if(rs.next()){
			dMulTerm =DataConvert.toDouble(rs.getString("MulTerm"));   //多倍系数
			dplussum =DataConvert.toDouble(rs.getString("plussum"));   //增加金额
			dBusinessmost = DataConvert.toDouble(rs.getString("Businessmost"));  //业务最高金额
		}
		rs.close();
		ps.close();
		// Example: a sum of 100,000 with MulTerm 150 and a balance of 20,000 gives 130,000, and a
		// plussum of 10,000 lowers it to 110,000 through checkPlusSum.
		dAvalibaleSum = checkPlusSum( dBusinessSum*dMulTerm/100 - dBalance,dBusinessSum,dplussum);
		 //控制可用金额>0
		if(dAvalibaleSum < 0) {
			dAvalibaleSum = 0;
		}
		//如果可用金额 >业务最高金额，dAvalibaleSum=业务最高金额
		if(dAvalibaleSum > dBusinessmost) {
			dAvalibaleSum = dBusinessmost;
		}
    	return dAvalibaleSum;
	}
	/**
	 *   计算信用方式额度  
	 */
	public double calculateCredit(String serialNo) throws Exception{ 
		double dAvalibaleSum = 0.0;  //可用金额
		double dplussum=0.0;
        double dMulTerm=0.0;
		
		String sArrayhArr[] = getLoanBalance(serialNo).split("@"); //取得余额
		dBalance = DataConvert.toDouble(sArrayhArr[1]);
		sFinishDate = sArrayhArr[3];  //业务结束日期
		dBusinessSum = DataConvert.toDouble(sArrayhArr[4]);    //业务金额
		
		sOverTerm = getPaidMonths(serialNo);//业务发生日到系统日期的月份之差
		
		ps= connection.prepareStatement(SQL_MULTERM);  //多倍系数、增加金额
		// The same lookup as calculateCar, but with customer type '40'.
		ps.setString(1,"40");
		if (!"".equals(sFinishDate)) {
			ps.setString(2,"20");   //FinishDate is not empty
		} else {
			ps.setString(2,"10");
		}
		ps.setDouble(3,sOverTerm); //业务发生日到系统日期的月份之差
		ps.setDouble(4,sOverTerm);
		rs = ps.executeQuery(); 
		if(rs.next()){
			dMulTerm =DataConvert.toDouble(rs.getString("MulTerm"));   //多倍系数
			dplussum =DataConvert.toDouble(rs.getString("Plussum"));   //增加金额
			dBusinessmost = DataConvert.toDouble(rs.getString("Businessmost"));  //业务最高金额
		}
		rs.close();
		ps.close();
		// Unlike calculateCar, the balance is not subtracted before the plus-sum cap is applied.
		dAvalibaleSum = checkPlusSum(dBusinessSum*dMulTerm/100 ,dBusinessSum,dplussum);
		
		//控制可用金额>0
		if(dAvalibaleSum < 0) {
			dAvalibaleSum = 0;
		}
		//如果可用金额 >业务最高金额，dAvalibaleSum=业务最高金额
		if(dAvalibaleSum > dBusinessmost) {
			dAvalibaleSum = dBusinessmost;
		}
    	return dAvalibaleSum;
	}
	/**
	 * 计算信用卡额度  
	 */
	public double XYKcalculateCredit(String serialNo) throws Exception{ 
		// Uses the same house-value formula as the disbursed branch of calculateHouse, but without
		// the disbursement check, the revolving adjustment or the Businessmost cap.
		double dAvalibaleSum = 0.0;
		
	ps= connection.prepareStatement(SQL_HOUSEORGUARANTY);  //房子或者担保物的类型
	ps.setString(1,serialNo);
    rs = ps.executeQuery(); 
	if(rs.next()){  
		sHouseType =DataConvert.toString(rs.getString("HouseType"));
		dConfirmValueBank = rs.getDouble("ConfirmValueBank");
	}
	rs.close();
	ps.close();
	
	String sArray[] = getLoanBalance(serialNo).split("@"); //取得余额
	dBalance = DataConvert.toDouble(sArray[1]);   //余额合计
	sOverTerm = getPaidMonths(serialNo);//业务发生日到系统日期的月份之差
	// An empty house type or a term that is not positive leaves the result at 0.
	if(sHouseType != "") {  //房产标识
		if(sOverTerm > 0) { //业务发生日到系统日期的月份之差
			ps= connection.prepareStatement(SQL_NOGUARANTY);  //个贷不是公积金按揭，且列为标准时：可用金额
			ps.setString(1,"10");
			ps.setString(2,"%@"+sHouseType+"@%");
			ps.setDouble(3,sOverTerm);
			ps.setDouble(4,sOverTerm);
			rs = ps.executeQuery(); 
			if(rs.next()){
				sGuarantyee =DataConvert.toDouble(rs.getString("Guarantyee")); //客户可贷金额系数
			}
			rs.close();
			ps.close();
			dAvalibaleSum = dConfirmValueBank*sGuarantyee/100 - dBalance;
			if(dAvalibaleSum <0 ) {
				dAvalibaleSum = 0;
			}
		}
	}
		return dAvalibaleSum;
	}
	
	/* 得到合同余额（正常+当前+拖欠+逾期）的合计，同时取得业务品种、业务结束日期、业务金额
	 * 返回格式：@余额@业务品种@业务结束日期@业务金额@   */
	public String getLoanBalance(String serialNo)throws SQLException{	
		// This first query takes only type, finish date and business sum from one loan_balance
		// row; the balance comes from the second query, which sums every row of the contract.
		ps= connection.prepareStatement(SQL_BALANCE);
		ps.setString(1,serialNo);
		rs = ps.executeQuery();
		if(rs.next()){    
		    	sBusinessType = DataConvert.toString(rs.getString("businesstype")); //获得业务品种
		    	sFinishDate = DataConvert.toString(rs.getString("FinishDate"));             //业务止日期
		    	dBusinessSum = DataConvert.toDouble(rs.getString("BusinessSum"));    //业务金额
		 }
		else {//无余额情况
		 	dBalance=0.0;
		}
		rs.close();
		ps.close();
		ps= connection.prepareStatement(SQL_BALANCESUM);
		ps.setString(1,serialNo);
		rs = ps.executeQuery();
		if(rs.next()){
			dBalance = DataConvert.toDouble(rs.getString("LBsum"));
		}
		rs.close();
		ps.close();
		// Returns '@balance@type@finishDate@sum@'; type, finish date and sum keep values from
		// earlier calls when no row was found.
		return "@"+dBalance+"@"+sBusinessType+"@"+sFinishDate+"@"+dBusinessSum+"@";
	}
	
	/**
	 * 得到放款日期到系统业务日期的月份之差
	 */

	public  double getPaidMonths(String sSerialNo) throws Exception{
		double dOverTerm=0.0;  //月份之差
	    String strputoutdate = null;
		
		// Reads the first PutoutDate for the contract; with no row, or a null date, the term is 0.
		ps= connection.prepareStatement(SQL_MONTHS);
		ps.setString(1,sSerialNo);
		rs = ps.executeQuery(); 
		if(rs.next()){
			strputoutdate =rs.getString("PutoutDate");
		}
		rs.close();
		ps.close();		
		if(strputoutdate != null) {
			dOverTerm = getMonths(strputoutdate,SystemConfig.getBusinessDate(connection));
		}				
		return dOverTerm;
	}
	/**
	 * 得到两个日期差  
	 * @param String  	strputoutdate 业务发生日
	 * @param String systemdate 系统日期 
	 * 
	 */
	public double getMonths(String strputoutdate,String systemdate) throws ParseException{
		/**
		 * 获得业务发生日期 、系统日期
		 */
		Date putoutDay_B = DateTools.getDate(strputoutdate);
		Date businessday_E = DateTools.getDate(systemdate);
		
		Calendar calB = Calendar.getInstance();           //获得一个日历
		Calendar calE = Calendar.getInstance();          //获得一个日历
		calB.clear();                                                      //日历清零
		calE.clear();                                                    //日历清零
		int flag = 1;
		
		// The dates are swapped so the loop always walks forward, and flag 0 then makes the result
		// negative.
		if(putoutDay_B.after(businessday_E)){                  // 日期比较
			calB.setTime(businessday_E);                //对日历赋值 （对象引用）业务开始日期
			calE.setTime(putoutDay_B);                   //对日历赋值 （对象引用）业务结算日期
			flag = 0;
		}
		else{
			calB.setTime(putoutDay_B);               //业务开始日期
			calE.setTime(businessday_E);              ///业务结算日期
		}
		double dmonths=0;
		int amonths=0;
		
		//精确到日
		while(true){
			// Whole months are added to the earlier date until its year and month match the later
			// one. The day difference is then added as a fraction of the later month's length: day
			// 15 to day 10 two months later, in a 31-day month, gives 2 + (10-15)/31 ≈ 1.84.
			if((calB.get(Calendar.YEAR)== calE.get(Calendar.YEAR))
				&&(calB.get(Calendar.MONTH)== calE.get(Calendar.MONTH)))
			break;
			// Calendar.add clamps a day past the month end, so a start on day 31 can move to a
			// smaller day during the walk.
			calB.add(Calendar.MONTH,1);      //Calendar类的add方法：添加一个月
			amonths++;
		}
		dmonths= (double)amonths+(double)(calE.get(Calendar.DATE)-calB.get(Calendar.DATE))/(double)(calE.getActualMaximum(Calendar.DATE));         //Calendar.getActualMaximum(int field)：返回指定日期字段可能拥有的最大值
		if(flag==1)                            //flag==1表示strputoutdate<=systemdate         
			return dmonths;
		else                                           //strputoutdate>systemdate
			return -dmonths;
	}
	/**
	 * 查看业务是否在逾期时间内  
	 * 
	 */
	public boolean isOutclearTime(String selialNo,String ItemNo)throws Exception{		
		boolean b = false;
		// The cutoff is the business date moved back by the month count from getCodeTimeLimit; the
		// result is true only if a loan record outside statuses 0, 1, 4 and 5 has a FinishDate
		// before that cutoff.
		String strDate = DateTools.getRelativeDate(SystemConfig.getBusinessDate(connection), "M", -getCodeTimeLimit(ItemNo));
		ps= connection.prepareStatement(SQL_TIME);
		// 业务发生日计算(结清时间)
		ps.setString(1,strDate); 
		ps.setString(2,selialNo);   
		rs = ps.executeQuery(); 
		if(rs.next()){
			b = true;
		}
		rs.close();
		ps.close();
		return b;
	}
	/**
	 * 查看业务是否出账且未结清  
	 * 
	 */
	public boolean isOutclear(String selialNo)throws Exception{		
		boolean b = false;
		// True when any loan_balance row for the contract has status 0, 1, 4 or 5.
		ps= connection.prepareStatement(SQL_IS_OUT_CLEAR);  //业务是否出账
		ps.setString(1,selialNo); 
		rs = ps.executeQuery(); 
		if(rs.next()){
			b = true;
		}
		rs.close();
		ps.close();
		return b;
	}	
	/**
	 *判断购车价格是否<7万  
	 */
	public boolean carPriceSum(String selialNo)throws Exception{		
		boolean b = false;
		double dCarPrice = 0.0;
		String sql = " select gi.carprice From Business_Contract bc, Guaranty_Info gi, Guaranty_Relative gr "
					+" where bc.relativeserialno = gr.objectno"
					+" and gi.guarantyid = gr.guarantyid"
					+" and gr.objecttype = 'CBCreditApply'"
					+" and bc.serialno = ?";
		ps= connection.prepareStatement(sql);
		ps.setString(1,selialNo);
		rs = ps.executeQuery(); 
		if(rs.next()){
			dCarPrice =DataConvert.toDouble(rs.getString("carprice"));
		}
		// Also true when no car price is found, because the price then stays 0.
		if(dCarPrice<70000) {
			b = true;
		}
		ps.close();
		rs.close();
		return b;
	}	
	/**
	 * 判断增加金额后的可用金额
	 */
	public double checkPlusSum(double dAvalible, double dBusinesssum,double dPlussum)throws Exception{		
		double AvalibleSum = 0.0;
		// Returns the smaller of dAvalible and dBusinesssum + dPlussum; on a tie both candidates
		// are equal.
		if(dBusinesssum + dPlussum  <= dAvalible) {
			AvalibleSum = dBusinesssum + dPlussum;
		} else {
			AvalibleSum = dAvalible;
		}
		
		return AvalibleSum ;
	}	
	
	/**
	 * 查询反馈信息
	 * 返回：位置@余额@manageuserid@资产状态@end
	 * 10:正常 20:不良
	 */
	public String searchCustomer(String aSerialno) throws Exception{
		//取得合同 对应的批复号
		String locationType = "";
		String relativeSerialno = "";
		String manageUserId = "";
		String sBalanceSum = "";  //余额
		String sLoanStatus = ""; 
		// The related serial number found here is what the collateral location query joins through
		// business_apply.
		String sql = " select bc.relativeserialno ,bc.manageuserid From business_contract bc where bc.serialno=? ";
		ps= connection.prepareStatement(sql);   
		ps.setString(1,aSerialno);
		rs = ps.executeQuery();
		if(rs.next()){
			relativeSerialno =DataConvert.toString(rs.getString("relativeserialno"));
			manageUserId = DataConvert.toString(rs.getString("manageuserid"));
		}
		ps.close();
		rs.close();
		//地段：根据批复号查押品位置
		sql = " select gi.location from guaranty_info gi,guaranty_relative gr ,business_apply ba   "
			+" where gi.guarantyid=gr.guarantyid"
			+" and gr.objectno=ba.serialno"
			+" and gr.objecttype='CBCreditApply'"
			+" and ba.serialno=? ";
		ps= connection.prepareStatement(sql);   
		ps.setString(1,relativeSerialno);
		rs = ps.executeQuery();
		if(rs.next()){
			locationType = DataConvert.toString(rs.getString("location"));			
		}
		ps.close();
		rs.close();
		
		//资产状态：根据合同获取借款状态 
		sql = " select  (lb.normalbalance + lb.currentbalance + lb.defaultbalance + lb.overduebalance) as Balance,loanstatus from loan_balance lb  where lb.contractserialno=? ";
		ps= connection.prepareStatement(sql);   
		ps.setString(1,aSerialno);
		rs = ps.executeQuery();
		if(rs.next()){
			String loanStatus =DataConvert.toString(rs.getString("loanstatus"));
			// The status code is '10' for loan statuses 0, 1, 4 and 5 and '20' for any other; it
			// stays empty when there is no loan record.
			if("0".equals(loanStatus) || "1".equals(loanStatus) || "4".equals(loanStatus) || "5".equals(loanStatus)){
				sLoanStatus = "10";
			}else{
				sLoanStatus = "20";
			}
		}
		ps.close();
		rs.close();		
		ps = connection.prepareStatement(SQL_BALANCESUM);
		ps.setString(1,aSerialno);
		rs = ps.executeQuery();
		if(rs.next()){
			sBalanceSum = DataConvert.toString(rs.getString("LBsum"));
		}
		rs.close();
		ps.close();
		// Empty strings stand in for any part that was not found, so the reply always has four
		// '@'-separated fields before 'end'.
		return locationType+"@"+sBalanceSum+"@"+manageUserId+"@"+sLoanStatus + "@end";
	}	


	/**
	 *获取代码项方法
	 */
	public int getCodeTimeLimit(String itemNo)throws Exception{		
		int limit = 0; 
		// Only in-use items of CodeNo CustomerColumnParam are read; ItemAttribute is read as an
		// int, and 0 is returned when no row matches.
		ps= connection.prepareStatement("select ItemNo,ItemAttribute from CODE_LIBRARY where CodeNo='CustomerColumnParam' and IsInUse='1' and ItemNo=?");
		ps.setString(1,itemNo);   
		rs = ps.executeQuery();
		if(rs.next()){
			String sItemNo = rs.getString("ItemNo");
			int sItemAttribute = rs.getInt("ItemAttribute");
			if(itemNo.equals(sItemNo)){
				limit = sItemAttribute;
			}
		}
		rs.close();
		ps.close();
		
		
		return limit;
	}	
	
	/**
	 * 按揭房可用系数计算的可用金额上限
	 */
	public double checkHouseSum(double dAvalible, String serialNo)throws SQLException{		
	
		double monthHouseRate = 0.0;  //按揭房可用系数
		double AvalibleSum = 0.0;
		double businessSum = 0.0;
		//按揭房可用系数
		ps= connection.prepareStatement(" select cl.itemattribute from CODE_LIBRARY  cl where CodeNo='CustomerColumnParam' and itemno='Month_house' ");
		rs = ps.executeQuery();
		if(rs.next()){
			monthHouseRate =DataConvert.toDouble(rs.getString("itemattribute"));
		}
		ps.close();
		rs.close();		
		//业务金额
		String sql = 	" select sum(lb.businesssum) as businesssum From loan_balance lb where lb.contractserialno=? ";
		ps= connection.prepareStatement(sql);
		ps.setString(1,serialNo);
		rs = ps.executeQuery();
		if(rs.next()){
			businessSum = DataConvert.toDouble(rs.getString("businesssum"));
		}
		ps.close();
		rs.close();
		// Example: a businessSum of 500,000 at rate 60 gives 300,000, so an input of 350,000 drops
		// to 300,000, while an input of 250,000 is kept.
		if(businessSum*monthHouseRate/100 > dAvalible) {
			AvalibleSum = dAvalible;
		} else {
			AvalibleSum = businessSum*monthHouseRate/100;
		}		
		
		return AvalibleSum ;
	}	

			
}
