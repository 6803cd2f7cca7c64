/*
 * Validates one imported spreadsheet row, held in an ASValuePool, and collects readable error
 * messages instead of throwing for bad data. Each public run method stores the transaction, calls
 * a fixed sequence of checks, and returns the shared resultArrayList that every check appends to.
 * Database checks bind row values through prepare and queryString on Sqlca's connection, so a run
 * method must set Sqlca before any check runs. Only runDataCheck sets rowNo and drives the generic
 * column checks from OFManangeExcelTools.COLUMN_ARR; the other run methods reuse whatever rowNo
 * was last set, starting from 0.
 */
package com.velvora.app.excel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCodeDefinition;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

public class OFExcelDataCheck {
	
/**
 * Nothing in this class clears the list, so reusing an instance for another row returns the
 * earlier rows' messages as well.
 */
private ArrayList<String> resultArrayList = new ArrayList<String>();//存储校验失败的信息

private Transaction Sqlca = null;

/**
 * Row number written into messages; only runDataCheck assigns it.
 */
private int rowNo = 0;

/**
 * Opened at the start of runDataCheck and closed after its column loop.
 */
private Statement psExecute = null;
	
	
	// 校验返回结果ArrayList<String> 
public ArrayList<String> runDataCheck(ASValuePool items,int rowNo,Transaction Sqlca) throws Exception{

	this.Sqlca = Sqlca;

	psExecute  = Sqlca.conn.createStatement();
	
	this.rowNo = rowNo;
	
	// Per entry, index 0 is the key into items, 3 a flag string, 4 the display name and 5 the code
	// set name.
	String[][] array = OFManangeExcelTools.COLUMN_ARR;
	
	// for循环逐列校验
	for(int i=0;i<array.length;i++){
			
		String strShowData = items.getString(array[i][0]);//当前行当前字段值
		String strName = array[i][4];//中文名称
		String strCodeName = array[i][5];//代码名称
		
		// Flags are matched with indexOf, so they combine: "1k" runs both the required check and
		// the code check for the same column.
		if(array[i][3].indexOf("1")>-1){
			dataRequiredCheck(strShowData,strName);//校验必填项
		}
		if(array[i][3].indexOf("C")>-1){
			// An empty value fails parsing, so a column flagged "C" but left blank still gets a
			// date error.
			dateCheck(strShowData);//校验日期格式是否正确
		}
		if(array[i][3].indexOf("k")>-1){
			// checkCode returns early on empty values, so a code column is only compulsory if it
			// also carries the "1" flag.
			checkCode(array[i][4],strShowData, strCodeName);
		}
}	
	psExecute.close();
	return resultArrayList;
}

public ArrayList<String> runPurParaDataCheck(ASValuePool items,Transaction Sqlca) throws Exception{
	this.Sqlca = Sqlca;
	

	
	// Expects the purchase number to be new (error when found), the opposite of PurSerialNoCheck1
	// used for movement rows.
	PurSerialNoCheck(items);//订购编号在数据库表中是否存在
	VehicleNoCheck1(items);//车辆编号在数据库表中是否存在
	
	DealerIDCheck(items);//经销商编号在经销商信息表中是否存在
	
	return resultArrayList;
}

public ArrayList<String> runMovementDataCheck(ASValuePool items,Transaction Sqlca) throws Exception{
	this.Sqlca = Sqlca;
	

	
	CodeNoCheck(items);//活动代码格式及订购参数对应期次的活动是否已存在
	PurSerialNoCheck1(items);//订购编号在数据库表中是否存在
	dateCheck(items);//生效日期小于失效日期
	
	return resultArrayList;
}

public ArrayList<String> runCRDataCheck(ASValuePool items,Transaction Sqlca) throws Exception{
	this.Sqlca = Sqlca;

	// Stops early when TERM is not an integer, so the later queries never run with a malformed
	// term.
	if(!termIsFormat(items)) return resultArrayList;//期次是否为整数
	canBeSaved(items);//判断活动是否存在
	termCheck(items);//期次是否重复
	commissionRateCheck(items);//回佣比率是否为数字类型
	
	return resultArrayList;
}

public ArrayList<String> runVehicleTypeDataCheck(ASValuePool items,Transaction Sqlca) throws Exception{
	this.Sqlca = Sqlca;
	
	
	VehicleTypeNoCheck(items);//车型编号是否存在
	VehicleBrandCheck(items);//品牌索引与存量车型品牌是否一致
	VTypeBrandCheck(items);//车型品牌是否数据库与当前表中重复
	
	
	return resultArrayList;
}

public ArrayList<String> runVehicleDataCheck(ASValuePool items,Transaction Sqlca) throws Exception{
	this.Sqlca = Sqlca;
	
	
	VehicleNoCheck(items);//车辆编号是否已存在
	VehicleTypeNoCheck1(items);//车型编号与车型信息表中是否存在
	VehicleStyleNameCheck(items);//车型编号与款式名称是否重复
	
	return resultArrayList;
	
}
	
	/**
	 * Binds every parameter as a string at positions 1, 2, ... in order; the caller must close the
	 * returned statement.
	 */
	private PreparedStatement prepare(String sql, String... params) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for(int i=0;i<params.length;i++){
			ps.setString(i+1, params[i]);
		}
		return ps;
	}
	
	/**
	 * Returns column 1 of the first row, or null when there are no rows; both result set and
	 * statement are closed in finally even if the query throws.
	 */
	private String queryString(String sql, String... params) throws Exception{
		PreparedStatement ps = prepare(sql, params);
		try{
			ResultSet rs = ps.executeQuery();
			try{
				return rs.next() ? rs.getString(1) : null;
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}
	
	//车型编号与款式名称是否重复
	public void VehicleStyleNameCheck(ASValuePool items) throws Exception{
		
		String VehicleTypeNo = items.getString("VehicleTypeNo");
		
		String StyleName = items.getString("StyleName");
		
		String VehicleNo = items.getString("VehicleNo");
		
		// VehicleNo<>? excludes the row's own vehicle, so only another vehicle with the same style
		// name and type number counts as a duplicate.
		PreparedStatement ps = prepare("select 'X' from VEHICLE_INFO where StyleName=? and VehicleTypeNo=? and VehicleNo<>?  and VehicleNo is not null", StyleName, VehicleTypeNo, VehicleNo);
		ResultSet rs = ps.executeQuery();

		if (rs.next()){
			
			resultArrayList.add("第【"+rowNo+"】行信息存在车型编号与款式名称重复的情况，请检查！");
			
		}
		rs.close();
		ps.close();
	}
	
	//订购编号在数据库表中是否存在
	public void PurSerialNoCheck(ASValuePool items) throws Exception{
		
		String dealerID = items.getString("DEALERID");
		
		String VEHICLENO = items.getString("VEHICLENO");
		
		// The purchase serial number is the dealer id followed by the vehicle number, e.g. "D01"
		// and "V9" give "D01V9".
		String serialNo = dealerID+VEHICLENO;
		
		
		PreparedStatement ps = prepare("select count(*) from purchase_parameter where serialNo=?", serialNo);
		ResultSet rs = ps.executeQuery();

		if(rs.next()){
			String i = rs.getString(1);
			// count(*) always returns one row; a count above zero means the number is already
			// taken.
			if(Integer.parseInt(i)>0) {
				resultArrayList.add("第【"+rowNo+"】行订购编号在数据库表中已经存在，请检查！");
				rs.close();
			}
		}
		ps.close();
		
	}
	
	//订购编号在数据库表中是否存在
	public void PurSerialNoCheck1(ASValuePool items) throws Exception{
		
		String PURCHASENO = items.getString("PURCHASENO");
		
		PreparedStatement ps = prepare("select count(*) from purchase_parameter where serialNo=?", PURCHASENO);
		ResultSet rs = ps.executeQuery();
		System.out.println();
		if(rs.next()){
			String i = rs.getString(1);
			// Here a count of zero is the error, because a movement must refer to an existing
			// purchase.
			if(Integer.parseInt(i)==0) {
				resultArrayList.add("第【"+rowNo+"】行订购编号在数据库表中不存在，请检查！");
				rs.close();
			}
		}
		ps.close();
		
	}
	//车型编号是否已存在
	public void VehicleTypeNoCheck(ASValuePool items) throws Exception{
		String VehicleTypeNo = items.getString("VEHICLETYPENO");
		String vehicleType_SQL = "select 1 from VehicleType_Info where VehicleTypeNo=?";
		//车型编号是否已存在
		PreparedStatement ps = prepare(vehicleType_SQL, VehicleTypeNo);
		ResultSet rs = ps.executeQuery();

		if (rs.next()){
			
			// Any row from the existence query means the type number is already used, which is an
			// error for new vehicle types.
			resultArrayList.add("第"+rowNo+"行的车型编号在车型信息表中已存在，请检查！");
			
		}
		rs.close();
		ps.close();
		
	}
	
	//车型编号是否存在
	public void VehicleTypeNoCheck1(ASValuePool items) throws Exception{
		String VehicleTypeNo = items.getString("VEHICLETYPENO");
		String vehicleType_SQL = "select count(*) as cnt from VehicleType_Info where VehicleTypeNo=?";
		System.out.println(vehicleType_SQL);
		//车型编号是否存在
		PreparedStatement ps = prepare(vehicleType_SQL, VehicleTypeNo);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			// count(*) yields exactly one row, so rs.next() is true and a zero count means the
			// type is missing.
			if(rs.getInt(1)==0){
				resultArrayList.add("第"+rowNo+"行的车型编号在车型信息表中不存在，请检查！");
			}
		}
		rs.close();
		ps.close();
		
	}
	
	//车辆编号是否已存在
	public void VehicleNoCheck(ASValuePool items) throws Exception{
		String VEHICLENO = items.getString("VEHICLENO");
		String vehicle_SQL = "select 1 from Vehicle_Info where VehicleNo=?";
		//车辆编号是否已存在
		PreparedStatement ps = prepare(vehicle_SQL, VEHICLENO);
		ResultSet rs = ps.executeQuery();

		if (rs.next()){
			
			// Reports an error when the vehicle number exists, since this check is used when
			// adding vehicles.
			resultArrayList.add("第"+rowNo+"行的车辆编号在车辆信息表中已存在，请检查！");
			
		}
		rs.close();
		ps.close();
		
	}
	
	//车辆编号是否存在
	public void VehicleNoCheck1(ASValuePool items) throws Exception{
		String VEHICLENO = items.getString("VEHICLENO");
		String vehicle_SQL = "select count(*) as cnt from Vehicle_Info where VehicleNo=?";
		//车辆编号是否存在
		PreparedStatement ps = prepare(vehicle_SQL, VEHICLENO);
		ResultSet rs = ps.executeQuery();

		if (rs.next()){
			// A zero count means the vehicle referenced by a purchase row is unknown.
			if(rs.getInt(1)==0){
				resultArrayList.add("第"+rowNo+"行的车辆编号在车辆信息表中不存在，请检查！");
			}
		}
		rs.close();
		ps.close();
		
	}
	
	//经销商编号在经销商信息表中是否存在
	public void DealerIDCheck(ASValuePool items) throws Exception{
		
		String DEALERID = items.getString("DEALERID");
		String TaxPayerID_SQL="select 1 from Dealer_Info where DealerID=?";
		// queryString gives the selected constant when the dealer exists and null otherwise; the
		// lookup is issued up to twice.
		if(DataConvert.toString(queryString(TaxPayerID_SQL, DEALERID))==null ||DataConvert.toString(queryString(TaxPayerID_SQL, DEALERID))==""){
			resultArrayList.add("第"+rowNo+"行的经销商编号在经销商信息表中不存在，请检查！");
			
		}
	}
	
	//活动代码格式是否正确，订购参数对应期次的活动是否已存在
	public void CodeNoCheck(ASValuePool items) throws Exception{
		
		String CodeNo = items.getString("CODENO");
		String purchaseSerialNo = items.getString("PURCHASENO");
		String term = items.getNumber("TERM");
		
		// The code must be exactly five ASCII letters or digits: "AB12C" passes, "AB12" and
		// "AB-12" fail; CODENO must not be null. Checking continues after a format failure.
		if(!(CodeNo.matches("[0-9a-zA-Z]{5}"))){
			resultArrayList.add("第"+rowNo+"行活动代码不符合校验规则，请检查！");
		}
		
		// Matches when some movement parameter for this purchase number already has a commission
		// rate linked at the same term.
		String CodeNo_SQL = " select 'X' from movement_parameter mp,commissionrate_raletive cr where mp.serialno = cr.relativeno and mp.purchaseno = ? and Term = ? ";
		
		PreparedStatement ps = prepare(CodeNo_SQL, purchaseSerialNo, term);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()){
			resultArrayList.add("第"+rowNo+"行订购参数和对应期次的活动信息已存在，请检查！");
		}
		rs.close();
		ps.close();
	}

	//订购编号在订购参数表中是否存在
	public void purchaseSerialNoCheck(ASValuePool items) throws Exception{
		
		String purchaseSerialNo = items.getString("PURCHASESERIALNO");
		
		// Any row for the serial number makes queryString return its first column, which counts as
		// found.
		String TaxPayerID_SQL="select * from purchase_parameter where SERIALNO=?";
		if(DataConvert.toString(queryString(TaxPayerID_SQL, purchaseSerialNo))==null ||DataConvert.toString(queryString(TaxPayerID_SQL, purchaseSerialNo))==""){
			resultArrayList.add("第"+rowNo+"行的订购编号在订购参数表中不存在，请检查！");
			
		}
	}
	
	//期次类型是否合法
	public boolean termIsFormat(ASValuePool items){
		
		try{
			String term = items.getString("TERM");
			// Only parseability matters: "12" passes, "12.0", " 12" and a null value are all
			// rejected by the catch.
			Integer.parseInt(term);
			return true;
		}catch(Exception e){
			resultArrayList.add("第"+rowNo+"行的期次类型不合，请用整数表示");
			return false;
		}
	}
	
	//期次是否重复
	public void termCheck(ASValuePool items) throws Exception{
		
		String relativeNo = items.getString("RELATIVENO");
		String term = items.getString("TERM");
		
		// Two independent checks follow, term present in FEE_RATE and no existing rate for the
		// same activity and term; both may add messages.
		String TaxPayerID_SQL="select * from FEE_RATE where TERM = ?";
		if(DataConvert.toString(queryString(TaxPayerID_SQL, term))==null ||DataConvert.toString(queryString(TaxPayerID_SQL, term))==""){
			resultArrayList.add("第"+rowNo+"行活动代码的期次在标准费率表中不存在，请检查！");
			
		}
		
		String TaxPayerID_SQL1="select * from  commissionrate_raletive where relativeno=? and term=?";
		PreparedStatement ps = prepare(TaxPayerID_SQL1, relativeNo, term);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			resultArrayList.add("第"+rowNo+"行，已经存在同一活动并且同一期次的数据，请检查");
		}
		rs.close();
		ps.close();
	}
	
	//回佣比率是否为数字类型
	public void commissionRateCheck(ASValuePool items){
		try{
			String commissionrate = items.getString("COMMISSIONRATE");
			// Double.parseDouble accepts forms such as "0.05" or "5e-2"; a null value throws and
			// is caught, giving the same message.
			Double.parseDouble(commissionrate);
		}catch(Exception e){
			resultArrayList.add("第"+rowNo+"行的回佣比率类型不合，请用数字表示");
		}
		
	}
	
	//判断活动是否存在
	public void canBeSaved(ASValuePool items) throws Exception{
		
		String sn = items.getString("RELATIVENO");
		
		String TaxPayerID_SQL="select 1  from movement_parameter where serialno=?";
		String SERIALNO = queryString(TaxPayerID_SQL, sn);
		// A missing activity only adds a message; runCRDataCheck still goes on to the term and
		// rate checks.
		if(SERIALNO==null || SERIALNO.equals("")){
			resultArrayList.add("第"+rowNo+"行没有对应的活动参数信息，请先保存该信息");
		}
	}

	public void dateCheck(ASValuePool items){
		try{
			String EFFICIENTDATE = items.getString("EFFICIENTDATE");//生效日期
			String DISABLEDATE = items.getString("DISABLEDATE");//失效日期
			// Strict parsing with setLenient(false) rejects out-of-range fields such as month 13
			// instead of rolling them over.
			SimpleDateFormat format = new SimpleDateFormat(	"yyyy/MM/dd");		
			format.setLenient(false);//日期校验
			format.parse(EFFICIENTDATE);
			format.parse(DISABLEDATE);
			// 失效日期小于生效日期时记录错误
			if (format.parse(EFFICIENTDATE).compareTo(format.parse(DISABLEDATE)) > 0) {
				resultArrayList.add("活动代码"+rowNo + "行的失效日期不能小于生效日期，请检查");
			}

		}catch(Exception e){
			resultArrayList.add("活动代码"+rowNo + "行的日期格式不对,yyyy/MM/dd，请检查");
		}
	}
	
	//是否重叠
	public void CheckOverlap(ASValuePool items) throws Exception{
		String term = items.getString("TERM");	
		String relativeNo = items.getString("RELATIVENO");	

		String purchaseSerialNo = "",efficientDate = "",disableDate = "";
		
		String TaxPayerID_SQL="select efficientDate,disableDate,purChaseSerialNo from movement_parameter where serialno=?";
		PreparedStatement ps2 = prepare(TaxPayerID_SQL, relativeNo);
		ResultSet rs2 = ps2.executeQuery();
		// If several rows match the last one wins; if none match, the empty-string defaults are
		// bound below.
		while(rs2.next()){
			purchaseSerialNo = rs2.getString("purChaseSerialNo");
			efficientDate = rs2.getString("efficientDate");
			disableDate = rs2.getString("disableDate");
		}
		rs2.close();
		ps2.close();
		
		// 其他活动的生效日期落在本活动区间内，或本活动生效日期落在其他活动区间内，即视为时间重叠
		String subSql = "select  mp.serialno from movement_parameter mp where (mp.efficientDate<=? and mp.disableDate>=?"
				+ " or(mp.efficientDate>=? and mp.efficientDate<=?))"
				+ " and mp.purchaseSerialno=? and cr.relativeno=mp.serialno and mp.serialno<> ?";
		String TaxPayerID_SQL1="select * from commissionrate_raletive cr where cr.term=?"
				+ "  and exists ("+subSql+")";
		
		// Binding order follows the placeholders: term, efficientDate twice for the containment
		// test, efficientDate and disableDate for the range test, then purchase number and the
		// activity excluded from matching.
		PreparedStatement ps = prepare(TaxPayerID_SQL1, term, efficientDate, efficientDate, efficientDate, disableDate, purchaseSerialNo, relativeNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
			resultArrayList.add("第"+rowNo+"行在同一期次、同一订购编号下时间有重叠");
		rs.close();
		ps.close();
	}
	
	//品牌索引长度是否正确，与存量车型品牌的品牌索引是否一致
	public void VehicleBrandCheck(ASValuePool items) throws Exception{
		
		String BRANDINDEX = items.getString("BRANDINDEX");
		String BRANDNAME = items.getString("BRANDNAME");
		String VEHICLETYPENO = items.getString("VehicleTypeNo");
		
		// Finds other vehicle types that share the brand name but carry a different brand index.
		String CarDealer_SQL = "select 'X' from VehicleType_Info where BrandName=?  and BrandIndex <> ? and VehicleTypeNo <> ? ";
		PreparedStatement ps = prepare(CarDealer_SQL, BRANDNAME, BRANDINDEX, VEHICLETYPENO);
		ResultSet rs = ps.executeQuery();
		
		// Only indexes of zero or one character pass the length check; "AB" is reported.
		if(BRANDINDEX.length()>1){
			resultArrayList.add("第【"+rowNo+"】行的品牌索引【"+BRANDINDEX+"】长度有误，请检查！");
		}
		
		if(rs.next()){
			if(BRANDINDEX!=rs.getString(1)){
				
				resultArrayList.add("第【"+rowNo+"】行的品牌【"+BRANDNAME+"】对应的品牌索引【"+BRANDINDEX+"】与存量车型品牌相同，但品牌索引不同，请检查！");
	
				rs.close();
			}
		}
		ps.close();
		
		
	}
	
	//车型品牌是否数据库与当前表中重复
	public void VTypeBrandCheck(ASValuePool items) throws Exception{
		
		String BRANDNAME = items.getString("BRANDNAME");
		String VEHICLETYPENAME = items.getString("VEHICLETYPENAME");
		
		// Exact match on both brand name and type name counts as a duplicate.
		String str_SQL = "select 'X' from VehicleType_Info where brandName=? and vehicleTypeName=?";
		PreparedStatement ps = prepare(str_SQL, BRANDNAME, VEHICLETYPENAME);
		ResultSet rs = ps.executeQuery();
		//车型名称与品牌是否重复
		if(rs.next()){
			resultArrayList.add("第【"+rowNo+"】行的车型、品牌在数据库中有重复，请检查！");
			
		}
		rs.close();
		ps.close();
	}
	
	/**
	 * 校验必填项数据
	 */
	private void dataRequiredCheck(String strShowData,String strName) {
		// strShowData must not be null; only the empty string is treated as missing.
		if(strShowData.equals("")){
			resultArrayList.add("第"+rowNo+"行【"+strName+":是必填项!】");
		}
	}
	/**
	 * 校验日期
	 */
	private void dateCheck(String strShowData) {
		try{
			SimpleDateFormat format = new SimpleDateFormat(	"yyyy/MM/dd");		
			format.setLenient(false);//日期校验
			format.parse(strShowData);
		}catch(Exception e){
			// This message carries the value but not the row number.
			resultArrayList.add("【"+strShowData+"不是正确的日期!】");
		}
	}
	/**
	 * 校验代码项数据
	 */
	private void checkCode(String strName,String strCode,String strCodeName){
		boolean flag = false;
		// Null or empty codes are skipped, so presence is left to the required flag.
		if (strCode==null||strCode.equals("")){
			return;
		}
		try {
			// Looks up the named code set in the system configuration through Sqlca; an unknown
			// set gives one message per affected column.
			ASCodeDefinition asCode = (ASCodeDefinition) ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute(strCodeName);
			if(asCode == null){
				resultArrayList.add("代码【"+strCodeName+"】定义不存在！");
				return;
			}
			// Linear scan comparing ItemNo exactly as a string, so matching is case-sensitive.
			for(ASValuePool item: (Vector<ASValuePool>) (Vector) asCode.items) {
				String strItemValue = item.getAttribute("ItemNo").toString();
				if(strItemValue.equals(strCode)){
					flag = true;
					break;
				}
			}
			if(flag == false){
				resultArrayList.add("第"+rowNo+"行【"+strName+"代码错误或不存在，请检查Excel模板！】");	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
}
