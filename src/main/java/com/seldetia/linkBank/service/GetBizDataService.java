/*
 * Loads loan disbursement rows for one line and builds one LoanListDto per row, with that loan's
 * image page list attached. GetData builds a single large SELECT that joins the putout, customer,
 * contract and application tables and pulls in reference data through scalar subqueries and
 * database functions. passFlag then picks the FROM/WHERE tail: either every pending row of the
 * line, or only the serial numbers the caller passed. Each row is copied column by column into the
 * DTO, and numeric text goes through getParseDouble or getParseInt. getImageDate runs two more
 * queries per row on the same Transaction to collect image pages.
 */
package com.seldetia.linkBank.service;

import com.velvora.account.util.CalculationTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.linkBank.dto.LoanImageDto;
import com.seldetia.linkBank.dto.LoanListDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods, so callers use it without creating an instance and it keeps no state
 * between calls.
 */
public class GetBizDataService {
    /**
     * Returns a list of LoanListDto objects in ascending BP.Serialno order, typed as Object; an
     * empty list means no row matched. lineId is quoted through escapeSqlLiteral. serialNo is
     * spliced unquoted into an IN (...) list after CalculationTools.getSerialNo has processed it.
     * The caller owns sqlca; this method only reads through it and closes the result sets it
     * opens.
     */
    public static List<Object> GetData(Transaction sqlca,String serialNo,String lineId,String passFlag) throws Exception{
	    	List<Object> loanlistList = new ArrayList<Object>();
	    	
			System.out.println("------------------------------------------sSerialNo"+serialNo);
			// serialNo is replaced before it is used, so only the value returned by
			// CalculationTools.getSerialNo reaches the query. That value is inserted as the body
			// of an IN list and so must already be valid SQL list text.
			serialNo  = CalculationTools.getSerialNo(serialNo);
			// Both authorization slots start at 0.0 and empty strings, and nothing later in the
			// method changes them. Every DTO in the result therefore carries these same values.
			Double authorize1PaymentAmount=0.0;
			Double authorize2PaymentAmount=0.0;
			String authorize1ReceiveAccount="";
			String authorize1ReceiveBank="";
			String authorize1ReceiveName="";
			String authorize1UsePurpose="";
			
			String authorize2ReceiveAccount="";
			String authorize2ReceiveBank="";
			String authorize2ReceiveName="";
			String authorize2UsePurpose="";
			// When lineId is empty the slots are set again to the same zero and empty values, so
			// the DTOs come out the same whether or not this branch runs.
			if("".equals(lineId)){
			
				authorize1PaymentAmount=0.0;
				authorize1ReceiveAccount="";
				authorize1ReceiveBank="";
				authorize1ReceiveName="";
				authorize1UsePurpose="";
				
				authorize2PaymentAmount=0.0;
				authorize2ReceiveAccount="";
				authorize2ReceiveBank="";
				authorize2ReceiveName="";
				authorize2UsePurpose="";
			
			}
			// Read once before the loop, so all rows share one "today". Only its first four
			// characters, the year, are used below to compute WorkBeginYear.
			String todays = StringFunction.getToday();
			// Each column alias here must match the name passed to rs.getString in the loop;
			// renaming one side alone makes that read fail. The scalar subqueries on ind_relative
			// take the row with min(serialno) for a type_relative. This picks one type '01'
			// relative and one type '02' relative per application even when several exist. The
			// acct_fee_info subqueries split on feetype: '001' feeds Feeproportior and '002' feeds
			// ManageFeeRate. Each scalar subquery must return at most one row for the statement to
			// succeed.
			String sSql ="select  (SELECT begintime FROM FLOW_TASK WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000' and ObjectNo=BA.SerialNO) as dsApprovedDatetime,"
						+"BP.SerialNo as billNo,"
						+"IO.LOCALYEAR as localYear,"
						+"IO.INDUSTRYLONGTH as industryLongth,"
						+"IO.SHARESRATIO as shareSratio,"
						+"IO.STAFFNUMBER as staffNumber,"
						+"IO.ANNUALSALES as annualSales,"
						+"IO.CertID as customerCertID,"
						+"IO.CertType as customerCertType,"
						+"BP.CustomerName as customerName,"
						+"IO.sex as customerSex,"
						+"(select PERSONALINCOMEMONTHLY from  analyst_info  where ObjectNo=ba.serialno) as reckonMonthlyInCome,"
						+"IO.POSIONLEVEL as POSIONLEVEL,"
						//获取管理费率
						+"(select af.feeproportior from acct_fee_info af where af.objecttype='SWPutOutApply' and af.feetype='002' and af.objectno=bp.serialno) as ManageFeeRate,"
						+"IO.BirthDay as customerBirthDay,"
						+"IO.POSITION as CustomerTitle,"
						+"IO.POPULATION as FamilySize,"
						+"IO.Marriage as customerMarriage,"
						+"IO.ChildFlag as childFlag,"
						+"BP.businessrate as loanInterestRate,"
						+"BP.INPUTORGID as loanBelongBranchDs,"
						+"getorgname(BP.INPUTORGID) as loanBelongBranchName,"
						+"IO.HOUSEHOLDFROM as houseHoldFrom,"
						+"IO.PERSONALTYPE as personalType,"
						+"IO.EduExperience as eduExperience,"
						+"getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as familyAddress,"
						+"IO.INDUSTRYAGE as IndustryAge,"
						+"IO.WORKBEGINDATE as WorkBeginDate,"	
						+"IO.Familyprovinces as familyAddressCode,"
						+"IO.FamilyStatus as familyStatus,"
						+"IO.FamilyZIP as familyZip,"
						+"IO.Housearea||'-'||FamilyTel as FAMILYTEL, "
						+"(select af.feeproportior from acct_fee_info af where af.objecttype='SWPutOutApply' and af.feetype='001' and af.objectno=bp.serialno) as Feeproportior,"
						+"IO.MobileTelephone as mobilephone,"
						+"IO.EmailAdd as emailAddress,"
						+"IO.WorkCorp as workCorpName,"
						+"getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as workCorpAddress,"
						+"IO.WorkProvinces as workProvinces,"
						+"IO.WorkAdd as workAdd,"
						+"BA.ACOUNTREPAYNAME as acountRepayName,"
						+"IO.WorkZip as workCorpZip,"
						+"IO.Corparea||'-'||WorkTel as workCorpTelephone,"
						+"IO.WorkNature as workNature,"
						+"IO.UnitKind as workUnitKind,"

						+"IO.USEDNAME as usedName,"
						+"IO.CUSTOMERLOCATION as customerLocation,"
						+"getSchoolName(IO.SCHOOLNO) as schoolName,"
						
						+"IO.GRADUATETIME as graduateTime,"
						+"IO.HOUSEFLAG as houseFlag,"
						+"IO.HOUSEPROVINCES as houseProvinces,"
						+"IO.DETAILEDHOUSEADD as detailedHouseADD,"
						+"IO.HOUSEAREA as houseArea,"
						+"IO.DEPARTMENT as department,"
						+"IO.ENROLL as enroll,"
						+"IO.TAKENCASE as takenCase,"
						+"IO.CORPAREA as corpArea,"
						+"IO.HRCORP_AREA as HRCorp_Area,"
						+"IO.FIRSTTEL as firstTel,"
						+"BP.ACCOUNTREPAYBANKID as accountRepayBankId,"
						+"IO.FAMILYTEL as FAMILYTEL,"
						+"IO.Occupation as occupation,"
						+"IO.HeadShip as headShip,"
						+"IO.FirstEmail as firstEmail,"
						+"IO.MonthIncome as monthIncome,"
						+"IO.WECHATACCOUNTNO as wechatAccountNo,"
						+"IO.QQACCOUNTNO as qqAccountNo,"
						+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as familyName,"
						+"(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as familyRelationShip,"

						+" IO.NATIVEADD as customerCertBureau,"
						+"IO.Certificateduedate as customerCertDuedate,"
						+"getItemName('CountryCode',IO.COUNTRY) as nationality,"
						+"getItemName('Nationality',IO.NATIONALITY) as nation,"
						+" getItemName('PoliticalFace',IO.POLITICALFACE) as politicalStatus,"
						+"getItemAllAreaCodeName('AreaCode',IO.AddressID)||IO.Address as householdRegisterAddress,"

						+"IO.AddressID as addressID,"
						+"IO.Address as address,"
						+"IO.SPOUSENAME as spouseName,"
						+"IO.SPOUSEID as spouseCertID,"
						+"IO.SPOUSEPHONE as spouseMobilephone,"
						+" IO.HRCONTACTS as hrName,"
						+"IO.HRTELEPHONE as hrMobilephone,"
						+"IO.HRCORP_AREA||'-'||IO.HRZONE as hrTelephone,"
						+"getItemName('EduDegree',IO.EduDegree) as eduDegree,"
						+"getItemName('EducationEx',IO.EducationEx) as educationEx,"
						+"IO.familyMonthIncome as familyMonthIncome,"
						+"IO.customerCertStartingdate as customerCertStartingdate,"
						//获取签约中心地址（签约点信息）
						+"(select si.Address from SIGNCENTER_INFO si where si.CenterID=(select ai.signaddress from aheadwill_info ai where ai.serialno=BA.Serialno)) as signAddress,"
						+"(select si.AddressCode from SIGNCENTER_INFO si where si.CenterID=(select ai.signaddress from aheadwill_info ai where ai.serialno=BA.Serialno)) as addressTranscode, "

				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as familyTelephone, "
				+"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as familyMobilephone,"
				+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as noFamilyName,"
				+"(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as noFamilyRelationShip,"
				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as noFamilyTelephone,"
				+" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as noFamilyMobilephone,"
						+"BA.OPERATEUSERID as operateUserId,"
						+"BP.PaymentMode as paymentMode,"
						+"BA.AccountRepayBank as repaymentAccountBank,"
						+"BP.GatheringName as receiveAccountName,"
						+"BP.GatheringCardID as receiveAccount,"
						+"BP.AccountInBank as receiveAccountBank,"
						+"BA.AccountInsubBankId as receiveAccountBankNo,"
						+"BA.SerialNo as applyNo,"
						+"BP.businessType as businessType,"   
						+"BA.InputDate as applyDate,"
						+"BC.PurPose as usePurpose,"
						+"BP.BusinessSum as businessSum,"
						+"BP.LoanTerm as loanTerms,"
						+"BA.MainReturnType as repayMode,"
						+"BA.ReturnPeriod as repayCyc,"
						+"BP.Deductaccno as repaymentAccount,"
						//GET LOCALHOUSEFLAG_DESC
						+"getItemName('HaveNot',IO.LocalHouseFlag) as localHouseFlag,"
						+"IO.EmployeeType as employeeType,"
						+"BP.CountBase as loanCountBase,"
						+"BP.businesstype as loanCountMultiple "
						;

			// passFlag "loanbill" selects every row of the line whose PutoutStatus is '0' and
			// whose DcStatus is null. Single quotes in lineId are doubled, so a value such as A'1
			// is sent as 'A''1' and stays one literal.
			if ("loanbill".equals(passFlag)){
				sSql = sSql+" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='"+escapeSqlLiteral(lineId)+"' and BP.DcStatus  is null"+" order by BP.Serialno ASC";
			}else if("sendloan".equals(passFlag)){
				// passFlag "sendloan" applies the same filters and also restricts BP.SERIALNO to
				// the list from CalculationTools.getSerialNo. An empty list there yields "IN ()",
				// which the database rejects.
				sSql = sSql+" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='"+escapeSqlLiteral(lineId)+"' and BP.DcStatus  is null"+" and BP.SERIALNO  IN  ("+serialNo+")"+"   order by BP.Serialno ASC";
			}
			// Runs the assembled statement. It is not parameterized, so the quoting above is the
			// only thing that keeps lineId inside its literal.
			ASResultSet rs = sqlca.getASResultSet(sSql);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
			// One LoanListDto is filled per row. getImageDate is called inside this loop, so each
			// row costs two extra queries on the same Transaction while this result set is still
			// open.
			while (rs.next()) {
				LoanListDto loanlistDto = new LoanListDto();
				loanlistDto.setApplyDate(DataConvert.toString(rs.getString("applyDate")));
				loanlistDto.setApplyNo(DataConvert.toString(rs.getString("applyNo")));
				loanlistDto.setAuthorize1PaymentAmount(authorize1PaymentAmount);
				loanlistDto.setAuthorize1ReceiveAccount(authorize1ReceiveAccount);
				loanlistDto.setAuthorize1ReceiveBank(authorize1ReceiveBank);
				loanlistDto.setAuthorize1ReceiveName(authorize1ReceiveName);
				loanlistDto.setAuthorize1UsePurpose(authorize1UsePurpose);
				loanlistDto.setAuthorize2PaymentAmount(authorize2PaymentAmount);
				loanlistDto.setAuthorize2ReceiveAccount(authorize2ReceiveAccount);
				loanlistDto.setAuthorize2ReceiveBank(authorize2ReceiveBank);
				loanlistDto.setAuthorize2ReceiveName(authorize2ReceiveName);
				loanlistDto.setAuthorize2UsePurpose(authorize2UsePurpose);
				loanlistDto.setBillNo(DataConvert.toString(rs.getString("billNo")));
				// Numeric columns go through getParseDouble, which turns an empty string into 0.0.
				// Any other text that is not a number throws NumberFormatException out of GetData.
				loanlistDto.setBusinessSum(getParseDouble(DataConvert.toString(rs.getString("businessSum"))));
				loanlistDto.setBusinessType(DataConvert.toString(rs.getString("businessType")));
				loanlistDto.setChildFlag(DataConvert.toString(rs.getString("childFlag")));
				loanlistDto.setCustomerBirthDay(DataConvert.toString(rs.getString("customerBirthDay")));
				loanlistDto.setCustomerCertID(DataConvert.toString(rs.getString("customerCertID")));	
				loanlistDto.setCustomerCertType(DataConvert.toString(rs.getString("customerCertType")));
				loanlistDto.setCustomerMarriage(DataConvert.toString(rs.getString("customerMarriage")));
				loanlistDto.setCustomerName(DataConvert.toString(rs.getString("customerName")));
				loanlistDto.setCustomerSex(DataConvert.toString(rs.getString("customerSex")));
				loanlistDto.setDsApprovedDatetime(DataConvert.toString(rs.getString("dsApprovedDatetime")));
				loanlistDto.setEduExperience(DataConvert.toString(rs.getString("eduExperience")));
				loanlistDto.setEmailAddress(DataConvert.toString(rs.getString("emailAddress")));

				// Kept in a local because it is read again further down to choose how
				// WorkBeginYear is computed.
				String employeeType = DataConvert.toString(rs.getString("employeeType"));
				loanlistDto.setEmployeeType(employeeType);
				loanlistDto.setFamilyAddress(DataConvert.toString(rs.getString("familyAddress")));
				loanlistDto.setFamilyMobilephone(DataConvert.toString(rs.getString("familyMobilephone")));
				loanlistDto.setFamilyName(DataConvert.toString(rs.getString("familyName")));
				loanlistDto.setFamilyRelationShip(DataConvert.toString(rs.getString("familyRelationShip")));
				loanlistDto.setFamilyStatus(DataConvert.toString(rs.getString("familyStatus")));
				loanlistDto.setFamilyTelephone(DataConvert.toString(rs.getString("familyTelephone")));
				loanlistDto.setFamilyZip(DataConvert.toString(rs.getString("familyZip")));
				loanlistDto.setFirstEmail(DataConvert.toString(rs.getString("firstEmail")));
				loanlistDto.setHeadShip(DataConvert.toString(rs.getString("headShip")));
				loanlistDto.setHrMobilephone(DataConvert.toString(rs.getString("hrMobilephone")));
				loanlistDto.setHrName(DataConvert.toString(rs.getString("hrName")));
				loanlistDto.setHrTelephone(DataConvert.toString(rs.getString("hrTelephone")));
				loanlistDto.setLoanCountBase(getParseDouble(DataConvert.toString(rs.getString("loanCountBase"))));
				// LoanCountMultiple is always a fixed 0.0, whatever the loanCountMultiple column
				// holds.
				loanlistDto.setLoanCountMultiple(getParseDouble("0.0"));
				loanlistDto.setLoanTerms(getParseDouble(DataConvert.toString(rs.getString("loanTerms"))));
				loanlistDto.setLocalHouseFlag(DataConvert.toString(rs.getString("localHouseFlag")));
				loanlistDto.setMobilephone(DataConvert.toString(rs.getString("mobilephone")));
				loanlistDto.setMonthIncome(getParseDouble(DataConvert.toString(rs.getString("monthIncome"))));
				loanlistDto.setReckonMonthlyInCome(getParseDouble(DataConvert.toString(rs.getString("reckonMonthlyInCome"))));
				loanlistDto.setNoFamilyMobilephone(DataConvert.toString(rs.getString("noFamilyMobilephone")));
				loanlistDto.setNoFamilyName(DataConvert.toString(rs.getString("noFamilyName")));
				loanlistDto.setNoFamilyRelationShip(DataConvert.toString(rs.getString("noFamilyRelationShip")));
				loanlistDto.setNoFamilyTelephone(DataConvert.toString(rs.getString("noFamilyTelephone")));
				loanlistDto.setOccupation(DataConvert.toString(rs.getString("occupation")));
				loanlistDto.setOperateUserId(DataConvert.toString(rs.getString("operateUserId")));
				loanlistDto.setPaymentMode(DataConvert.toString(rs.getString("paymentMode")));
				loanlistDto.setQqAccountNo(DataConvert.toString(rs.getString("qqAccountNo")));
				loanlistDto.setReceiveAccount(DataConvert.toString(rs.getString("receiveAccount")));
				loanlistDto.setReceiveAccountBank(DataConvert.toString(rs.getString("receiveAccountBank")));
				loanlistDto.setReceiveAccountBankNo(DataConvert.toString(rs.getString("receiveAccountBankNo")));
				loanlistDto.setReceiveAccountName(DataConvert.toString(rs.getString("receiveAccountName")));
				loanlistDto.setRepayCyc(DataConvert.toString(rs.getString("repayCyc")));
				loanlistDto.setRepaymentAccount(DataConvert.toString(rs.getString("repaymentAccount")));
				loanlistDto.setRepaymentAccountBank(DataConvert.toString(rs.getString("repaymentAccountBank")));
				loanlistDto.setRepayMode(DataConvert.toString(rs.getString("repayMode")));
				loanlistDto.setUsePurpose(DataConvert.toString(rs.getString("usePurpose")));
				loanlistDto.setWechatAccountNo(DataConvert.toString(rs.getString("wechatAccountNo")));
				loanlistDto.setWorkCorpAddress(DataConvert.toString(rs.getString("workCorpAddress")));
				loanlistDto.setWorkCorpName(DataConvert.toString(rs.getString("workCorpName")));
				loanlistDto.setWorkCorpTelephone(DataConvert.toString(rs.getString("workCorpTelephone")));
				loanlistDto.setWorkCorpZip(DataConvert.toString(rs.getString("workCorpZip")));
				loanlistDto.setWorkNature(DataConvert.toString(rs.getString("workNature")));
				loanlistDto.setWorkUnitKind(DataConvert.toString(rs.getString("workUnitKind")));

					loanlistDto.setCustomerCertBureau(DataConvert.toString(rs.getString("customerCertBureau")));
					loanlistDto.setCustomerCertDuedate(DataConvert.toString(rs.getString("customerCertDuedate")));
					loanlistDto.setNationality(DataConvert.toString(rs.getString("nationality")));
					loanlistDto.setNation(DataConvert.toString(rs.getString("nation")));
					loanlistDto.setPoliticalStatus(DataConvert.toString(rs.getString("politicalStatus")));
					loanlistDto.setHouseholdRegisterAddress(DataConvert.toString(rs.getString("householdRegisterAddress")));
					loanlistDto.setSpouseName(DataConvert.toString(rs.getString("spouseName")));
					loanlistDto.setSpouseCertID(DataConvert.toString(rs.getString("spouseCertID")));
					loanlistDto.setSpouseMobilephone(DataConvert.toString(rs.getString("spouseMobilephone")));
					// The query defines the alias FAMILYTEL twice: once as area plus "-" plus
					// FamilyTel, once as the raw IO.FAMILYTEL. Which of the two this lookup
					// returns depends on the JDBC driver's duplicate-label handling.
					loanlistDto.setFamilyHousePhone(DataConvert.toString(rs.getString("FAMILYTEL")));
			
					// Feeproportior is the feetype '001' fee proportion for this putout serial.
					// ManageFeeRate below reads the feetype '002' value from the same table.
					loanlistDto.setLoanServiceFeeRate(getParseDouble(DataConvert.toString(rs.getString("Feeproportior"))));
					
					loanlistDto.setRecommendRemark(""); //推荐人备注，暂时为空字符串
					// CustomerTitle falls back to POSIONLEVEL when IO.POSITION comes back as an
					// empty string. For example, POSITION "" and POSIONLEVEL "03" give a title of
					// "03".
					if("".equals(DataConvert.toString(rs.getString("CustomerTitle")))){
						loanlistDto.setCustomerTitle(DataConvert.toString(rs.getString("POSIONLEVEL")));
					}else{
						loanlistDto.setCustomerTitle(DataConvert.toString(rs.getString("CustomerTitle")));
					}
					
					// getParseInt accepts only plain integer text. A value such as "3.0" throws
					// NumberFormatException, and outside the try below that aborts the whole call.
					loanlistDto.setFamilySize(getParseInt(DataConvert.toString(rs.getString("FamilySize"))));
					loanlistDto.setLocalYear(getParseInt(DataConvert.toString(rs.getString("localYear"))));
					loanlistDto.setIndustryLongth(getParseInt(DataConvert.toString(rs.getString("industryLongth"))));
					loanlistDto.setShareSratio( getParseDouble(DataConvert.toString(rs.getString("shareSratio"))));
					loanlistDto.setStaffNumber(getParseInt(DataConvert.toString(rs.getString("staffNumber"))));
					loanlistDto.setAnnualSales(getParseDouble(DataConvert.toString(rs.getString("annualSales"))));
					
					loanlistDto.setLoanBelongBranchDs(DataConvert.toString(rs.getString("loanBelongBranchDs")));
					loanlistDto.setLoanBelongBranchName(DataConvert.toString(rs.getString("loanBelongBranchName")));
					
					loanlistDto.setPersonalType(DataConvert.toString(rs.getString("personalType")));
					loanlistDto.setHouseHoldFrom(DataConvert.toString(rs.getString("houseHoldFrom")));
					
					loanlistDto.setLoanInterestRate(getParseDouble(DataConvert.toString(rs.getString("loanInterestRate"))));
					loanlistDto.setFamilyAddressCode(DataConvert.toString(rs.getString("familyAddressCode")));
					
					// Pass the putout serial (billNo). getImageDate resolves it back to the
					// application serial itself.
					loanlistDto.setLoanImageList(getImageDate(sqlca,DataConvert.toString(rs.getString("billNo"))));
					//将管理费率传入
					loanlistDto.setManageFeeRate(getParseDouble(DataConvert.toString(rs.getString("ManageFeeRate"))));
					// IndustryAge and WorkBeginDate are also used below to compute WorkBeginYear.
					// Here they are stored as raw text.
					loanlistDto.setEnterpriseAge(DataConvert.toString(rs.getString("IndustryAge")));
					loanlistDto.setWorkYears(DataConvert.toString(rs.getString("WorkBeginDate")));
					loanlistDto.setUsedName(DataConvert.toString(rs.getString("usedName")));
					loanlistDto.setCustomerLocation(DataConvert.toString(rs.getString("customerLocation")));
					loanlistDto.setSchoolName(DataConvert.toString(rs.getString("schoolName")));
					loanlistDto.setGraduateTime(DataConvert.toString(rs.getString("graduateTime")));
					loanlistDto.setHouseFlag(DataConvert.toString(rs.getString("houseFlag")));
					loanlistDto.setHouseProvinces(DataConvert.toString(rs.getString("houseProvinces")));
					loanlistDto.setDetailedHouseADD(DataConvert.toString(rs.getString("detailedHouseADD")));
					loanlistDto.setHouseArea(DataConvert.toString(rs.getString("houseArea")));
					loanlistDto.setDepartment(DataConvert.toString(rs.getString("department")));
					loanlistDto.setEnroll(DataConvert.toString(rs.getString("enroll")));
					loanlistDto.setTakenCase(DataConvert.toString(rs.getString("takenCase")));
					loanlistDto.setCorpArea(DataConvert.toString(rs.getString("corpArea")));
					loanlistDto.setHRCorp_Area(DataConvert.toString(rs.getString("HRCorp_Area")));
					loanlistDto.setFirstTel(DataConvert.toString(rs.getString("firstTel")));
					loanlistDto.setAccountRepayBankId(DataConvert.toString(rs.getString("accountRepayBankId")));

				loanlistDto.setAddressID(DataConvert.toString(rs.getString("addressID")));
				loanlistDto.setAddress(DataConvert.toString(rs.getString("address")));
				loanlistDto.setWorkProvinces(DataConvert.toString(rs.getString("workProvinces")));
				loanlistDto.setWorkAdd(DataConvert.toString(rs.getString("workAdd")));
					loanlistDto.setAcountRepayName(DataConvert.toString(rs.getString("acountRepayName")));

					// Wrapped so that bad year data only clears WorkBeginYear for this row instead
					// of failing the whole list.
					try{
						int indusyear 	  = getParseInt(DataConvert.toString(rs.getString("IndustryAge"))); //所属行业的年数
						int workBeginDate = getParseInt(DataConvert.toString(rs.getString("WorkBeginDate"))); // 业限开始的年份
						// Reads the year from today's string. It assumes the string starts with
						// four digits; anything else throws and falls to the catch.
						int todaysint	  = Integer.parseInt(todays.substring(0,4));
						String workbeginyear = "";
						//如果雇员类型是个体 则为开始经营年份
						if("060".equals(employeeType)){  //雇员类型为个体
							// Employee type "060" counts back from today's year by IndustryAge;
							// every other type uses WorkBeginDate instead. For example, a year of
							// YYYY and an IndustryAge of 7 gives YYYY minus 7.
							workbeginyear = String.valueOf(todaysint-indusyear);
							loanlistDto.setWorkBeginYear(workbeginyear);
						}else{
							workbeginyear = String.valueOf(todaysint-workBeginDate);
							loanlistDto.setWorkBeginYear(workbeginyear);
						}
					}catch (Exception e1) {
						// Any failure, such as non-numeric IndustryAge or WorkBeginDate text,
						// leaves WorkBeginYear as an empty string. The stack trace goes to
						// standard error.
						loanlistDto.setWorkBeginYear("");
						e1.printStackTrace();
					}

					loanlistDto.setFamilyMonthIncome(getParseDouble(DataConvert.toString(rs.getString("familyMonthIncome"))));
					loanlistDto.setCustomerCertStartingdate(DataConvert.toString(rs.getString("customerCertStartingdate")));
					loanlistDto.setAddressTranscode(DataConvert.toString(rs.getString("addressTranscode")));
					loanlistDto.setSignAddress(DataConvert.toString(rs.getString("signAddress")));

					// The DTO is added only after every field is set. An exception thrown earlier
					// in the row stops the whole method, so no partial DTO is added.
					loanlistList.add(loanlistDto);
			}
			// Closed only after the loop finishes normally. The per-row image queries need this
			// result set to stay open until then.
			rs.close();
			return loanlistList;
	}

	/**
	 * Returns the image pages for one putout serial, in database order; the list is empty when no
	 * page qualifies. The putout serial goes into the SQL text unquoted-escaped. The application
	 * serial found by the first query is then used as the ecm_page ObjectNo.
	 */
	public static List<LoanImageDto> getImageDate(Transaction sqlca, String sSerialNo) throws Exception{
			ASResultSet rsImage = null;
			List<LoanImageDto> loanimageList = new ArrayList<LoanImageDto>();
			System.out.println("------------------------------------------sSerialNo"+sSerialNo);
			// Walks from putout to contract (bc.serialno = bp.contractserialno) and from contract
			// to application (ba.serialno = bc.relativeserialno) to find the application that owns
			// this disbursement.
			String sSql = "select ba.serialno "
						 +" from  business_apply  ba,business_contract  bc,business_putout bp "
						 +" where  ba.serialno=bc.relativeserialno and bc.serialno=bp.contractserialno and  bp.serialno='"+sSerialNo+"'";
			// The application serial is fetched as a single value through sqlca.getString and
			// passed through DataConvert.toString. It becomes the ObjectNo filter of the page
			// query.
			String sSerial = DataConvert.toString(sqlca.getString(sSql));
			//取影像信息
		  	sSql = "select OBJECTTYPE as ObjectType,TYPENO as ObjectTypeNo,PAGEID as pageId,PAGENAME as pageName,"
					+"PAGENUM as pageNum,DOCUMENTID as documentId,"
					+"STATUS as status,REMARK as remark"
					+" from ecm_page where ObjectType='CBCreditApply' and ObjectNo='"+sSerial+"' "
					+" and (NOSENDBANKFLAG='1' or NOSENDBANKFLAG is null) "; //不传的项目不传，1为传项，为null也传
			// Only pages with objecttype CBCreditApply are read. NOSENDBANKFLAG '1' or null
			// includes a page; any other flag value leaves it out.
			rsImage=sqlca.getASResultSet(sSql);
			while(rsImage.next()){
				LoanImageDto loanimageDto = new LoanImageDto();
				// Each page is tagged with the putout serial it was requested for, not the
				// application serial it was found by. This links pages to the bill in the DTO.
				loanimageDto.setBillNo(sSerialNo);
				loanimageDto.setDocumentId(DataConvert.toString(rsImage.getString("documentId")));
				loanimageDto.setObjectType(DataConvert.toString(rsImage.getString("ObjectType")));
				loanimageDto.setObjectTypeNo(DataConvert.toString(rsImage.getString("ObjectTypeNo")));
				loanimageDto.setPageId(DataConvert.toString(rsImage.getString("pageId")));
				loanimageDto.setPageName(DataConvert.toString(rsImage.getString("pageName")));
				loanimageDto.setPageNum(DataConvert.toString(rsImage.getString("pageNum")));
				loanimageDto.setStatus(DataConvert.toString(rsImage.getString("status")));
				loanimageDto.setRemark(DataConvert.toString(rsImage.getString("remark")));
				loanimageList.add(loanimageDto);
			}
			// Closed after the loop, before returning. An exception inside the loop exits without
			// reaching this call.
			rsImage.close();
			return loanimageList;
	}
	
	/**
	 * Converts text to a double, treating only the exact empty string as 0.0. For example, ""
	 * gives 0.0 and "12.5" gives 12.5. Text with spaces or letters throws NumberFormatException,
	 * and null reaches Double.parseDouble, which throws NullPointerException.
	 */
	public static double getParseDouble(String str){
		//为空赋值0.0~ 防止报错~
		if("".equals(str)){
			str = "0.0";
		}
		// Accepts the formats Double.parseDouble supports, including a leading sign and exponent
		// forms such as "1e3", which gives 1000.0.
		return Double.parseDouble(str);
	}
	
	/**
	 * Doubles each single quote so the value stays inside one SQL string literal. For example,
	 * O'Neil becomes O''Neil. A null input returns null, and concatenating that into SQL writes
	 * the text null between the quotes.
	 */
	private static String escapeSqlLiteral(String str){
		return str == null ? null : str.replace("'", "''");
	}
	
	/**
	 * Integer counterpart of getParseDouble: the empty string gives 0 and "12" gives 12. Decimal
	 * text such as "1.5", surrounding spaces, or values beyond the int range throw
	 * NumberFormatException.
	 */
	public static int getParseInt(String str){
		//为空赋值0~ 防止报错~
		if("".equals(str)){
			str = "0";
		}
		// Integer.parseInt accepts an optional leading sign, so "-3" parses to -3. In GetData a
		// negative year value then produces a WorkBeginYear later than the current year.
		return Integer.parseInt(str);
	}
}
