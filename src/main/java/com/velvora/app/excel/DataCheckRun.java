/*
 * Validates one imported spreadsheet row, held as an ASValuePool keyed by column ID, and collects
 * readable error messages prefixed with the row number. runLogicCheck walks the column table in
 * OffExcelTools.COLUMN_ARR and picks per-column checks by flag characters and by column ID, then
 * runs row-wide format, repayment, student-loan and purpose checks. The private checks read the
 * row number and the Transaction that runLogicCheck stores in fields, so they must run after it
 * sets them. Account, organisation, code-table, credit-line and watch-list checks go to the ESB
 * client, the organisation config, the system config and the database.
 */
package com.velvora.app.excel;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCodeDefinition;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

public class DataCheckRun {
	/**
	 * Every check appends here and nothing clears it, so messages pile up across calls to
	 * runLogicCheck on one instance, and the caller receives this same list.
	 */
	private ArrayList<String> resultArrayList = new ArrayList<String>();
	private Transaction Sqlca = null;
	/**
	 * Row number used as the prefix of most messages; empty until runLogicCheck reads it.
	 */
	private String serialNo = "";
	/**
	 * 校验执行
	 * @param dataElement 数据项
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public ArrayList<String> runLogicCheck(ASValuePool dataElement,Transaction Sqlca) throws Exception{
		this.Sqlca = Sqlca;
		// Each entry is one column: index 0 is the row key, 3 a string of check flags, 4 the input
		// name shown in messages, 5 a code-table number.
		String columnArray[][] = OffExcelTools.COLUMN_ARR;
		String sBusinessType = dataElement.getString("BUSINESSTYPE");//获取业务品种
		// The row number is the value of the column whose ID sits in entry 1 of the table.
		serialNo = dataElement.getString(columnArray[1][0]);//当前行
		int rowCount = columnArray.length;
		String columnID = "";
		String inputName = "";
		String logicID = "";
		String codeNo = "";
		for(int i = 0; i < rowCount; i++){
			columnID = columnArray[i][0];
			String columnValue = dataElement.getString(columnID);//列值
			inputName = columnArray[i][4];//输入源
			codeNo = columnArray[i][5];
			logicID = columnArray[i][3];
			// Flags are matched with indexOf, so one flag string such as "1AC" runs the required,
			// e-mail and date checks together; the match is case-sensitive, so lowercase "k"
			// selects the code check.
			if(logicID.indexOf("1") > -1)
				dataRequiredCheck(columnValue,inputName);			
			if(logicID.indexOf("A") > -1)
				eMailCheck(columnValue);			
			if(logicID.indexOf("B") > -1)
				phoneNumberCheck(columnValue);			
			if(logicID.indexOf("C") > -1)
				dateCheck(columnValue);
			// This runs once for each column flagged G, so two G columns would add the credit-line
			// message twice.
			if(logicID.indexOf("G") > -1)
				checkLineID(dataElement);
			if(columnID.equals("OPERATEORGID"))
				checkTransAccNo(dataElement);
			if(columnID.equals("DEDUCTACCNO"))
				checkDeductAccNo(dataElement);
			if(columnID.equals("GRARETURNTYPE"))
				checkGraReturnType(dataElement);
			if(logicID.indexOf("k") > -1)
				checkCode(columnArray[i][4],columnValue,codeNo);
			if(columnID.equals("SCHOOLACCNO"))
				checkSchoolAccNo(dataElement);
		}
		// Once the column loop ends, the row-wide checks run for every row whatever its flags.
		checkPattern(dataElement);//规则判断
		checkReturnType(dataElement);
		if(sBusinessType.equals("1150020"))
			checkStudentLoan(dataElement);
		if(sBusinessType.equals("1150020"))
			checkPurpose(dataElement);//检查贷款用途
		return resultArrayList;
	}
	/**
	 * 校验规则
	 * @param dataElement
	 * @throws Exception
	 */
	private void checkPattern(ASValuePool dataElement) throws Exception{
		String sCertType = dataElement.getString("CertType");
		// A match does nothing and a mismatch adds a message; matches() must cover the whole
		// value, so "Ind01" passes while "Ind1" or "Ind012" fail.
		if(sCertType.matches("^Ind[0-9]{2,2}"));
		else
			resultArrayList.add("第" + serialNo + "行证件类型不符合校验规则，请检查！");
		String sCertID = dataElement.getString("CertID");
		// Accepts 0 to 15 letters or digits, or exactly 18; a 16- or 17-character ID fails, while
		// an empty value passes.
		if(sCertID.matches("^[0-9A-Za-z]{0,15}$|^[0-9A-Za-z]{18,18}"));
		else
			resultArrayList.add("第" + serialNo + "行证件号码不符合校验规则，请检查！");
		String sSex = dataElement.getString("Sex");
		if(sSex.matches("^[0-9]{1,1}"));
		else
			resultArrayList.add("第" + serialNo + "行性别不符合校验规则，请检查！");
		String sBirthday = dataElement.getString("BIRTHDAY");
		// Only the shape yyyy/MM/dd is checked here, so 2020/13/45 passes; real calendar validity
		// comes from dateCheck when a column carries flag C.
		if(sBirthday.matches("^[0-9]{4,4}/[0-9]{2,2}/[0-9]{2,2}"));
		else
			resultArrayList.add("第" + serialNo + "行出生日期不符合校验规则，请检查！");
		String LoanTerm = dataElement.getString("LOANTERM");
		if(LoanTerm.matches("^[0-9]{1,4}"));
		else
			resultArrayList.add("第" + serialNo + "行贷款期限不符合校验规则，请检查！");
	}
	/**
	 * 还款方式校验
	 * @param dataElement
	 * @throws Exception
	 */
	private void checkReturnType(ASValuePool dataElement) throws Exception{
		String MainReturnType = dataElement.getString("MainReturnType");//主用还款方式
		String ReturnType = dataElement.getString("ReturnType");//期供方式
		String ReturnPeriod = dataElement.getString("ReturnPeriod");//还款周期
		//校验主用还款方式为按季结息一次还清的:期供方式:10  还款周期:2
		if("10".equals(MainReturnType)){
			if(!"10".equals(ReturnType))
				resultArrayList.add("第" + serialNo + "行还款方式为按季结息一次还清，期供方式必须为按季结息一次还清，请检查！");
			if(!"2".equals(ReturnPeriod))//还款周期
				resultArrayList.add("第" + serialNo + "行还款方式为按季结息一次还清，还款周期必须为按季，请检查！");
		}
		//校验主用还款方式为净息还款的:期供方式:4
		if("4".equals(MainReturnType)){
			if(!"4".equals(ReturnType))
				resultArrayList.add("第" + serialNo + "行还款方式为净息还款，期供方式必须为净息还款，请检查！");
		}
	}
	/**
	 * 校验毕业还款方式
	 * @param dataElement
	 * @throws Exception
	 */
	private void checkGraReturnType(ASValuePool dataElement) throws Exception{
		String sGraReturnType = dataElement.getString("GRARETURNTYPE");//毕业后还款方式
		String sBusinessType = dataElement.getString("BUSINESSTYPE");//业务品种
		if("1150020".equals(sBusinessType)){
			if("".equals(sGraReturnType))
				resultArrayList.add("第" + serialNo + "行业务品种为助学贷款，毕业后还款方式不能为空，请检查！");
		}
	}
	
	/**
	 * 校验还款账号
	 * @param dataElement 数据项
	 * @throws Exception
	 */
	private void checkDeductAccNo(ASValuePool dataElement) throws Exception{
		String OperateOrgId = dataElement.getString("OperateOrgID");//账务机构
		String OperateUserId = dataElement.getString("OPERATEUSERID");//操作人
		String DeductAccNo = dataElement.getString("DeductAccNo");
		String Currency = dataElement.getString("Currency");
		String CustomerName = dataElement.getString("CustomerName");//客户名称
		CustomerName = CustomerName.trim();
		String CertType = dataElement.getString("CertType");//证件类型
		String CertID = dataElement.getString("CertID");//证件号码
		String BankFlag = DataConvert.toString(dataElement.getString("BankFlag"));//行内行外标识
		String accountReturn = null;
		CompositeData accountReturnDoc = null;
		// "SDB" accounts are looked up by balance and status, with the number placed in the card
		// slot or the account slot depending on what CheckCardAccNo reports; all other accounts
		// use the status query with the operating org and user.
		if("SDB".equals(BankFlag)){
			FCRESBInstance instance = new FCRESBInstance();
			String type = OCIConfig.CheckCardAccNo(DeductAccNo);
			if("CardNo".equals(type)){
				accountReturnDoc = instance.queryAccountBalanceAndStatus(DeductAccNo, "", Currency, "", "");//查询账户信息
			}else{
				accountReturnDoc = instance.queryAccountBalanceAndStatus("", DeductAccNo, Currency, "", "");
			}
		}else{
			FCRESBInstance instance = new FCRESBInstance();		
			accountReturnDoc = instance.queryAccountStatus(DeductAccNo, Currency, "", "", OperateOrgId, OperateUserId);//查询账户信息
		}
		// A null reply adds no message, so the row passes this check.
		if(accountReturnDoc!=null){
			String RET_STATUS = (String)FCRESBInstance.getValue(accountReturnDoc, "RET_STATUS");
			String RET_MSG = (String)FCRESBInstance.getValue(accountReturnDoc, "RET_MSG");
			String ACCT_NAME = (String)FCRESBInstance.getValue(accountReturnDoc, "ACCT_NAME");
			// A non-"S" status reports the service's message; only on success is the returned
			// account name compared, after trimming both sides, with the customer name in the row.
			if(!RET_STATUS.equals("S")){
				resultArrayList.add("第"+serialNo+"行账号【"+DeductAccNo+"】校验失败："+RET_MSG);			
			}else{
				if(null!=ACCT_NAME){
					ACCT_NAME = ACCT_NAME.trim();
					if(!ACCT_NAME.equals(CustomerName))
						resultArrayList.add("第"+serialNo+"行账号【"+DeductAccNo+"】校验客户名称【"+ACCT_NAME+"】与录入不符！");
				}
			}			
		}
	}
	/**
	 * 校验对公还款账号
	 * @param dataElement 数据项
	 * @throws Exception
	 */
	private void checkSchoolAccNo(ASValuePool dataElement) throws Exception{
		String SchoolAccNo = dataElement.getString("SchoolAccNo");
		String Currency = dataElement.getString("Currency");
		String CustomerName = dataElement.getString("CustomerName");//客户名称
		CustomerName = CustomerName.trim();
		String accountReturn = null;
		CompositeData accountReturnDoc = null;
		// Uses the same card-or-account lookup as the SDB branch of checkDeductAccNo, but only the
		// status is checked and the account name is never compared.
		FCRESBInstance instance = new FCRESBInstance();
		String type = OCIConfig.CheckCardAccNo(SchoolAccNo);
		if("CardNo".equals(type)){
			accountReturnDoc = instance.queryAccountBalanceAndStatus(SchoolAccNo, "", Currency, "", "");//查询账户信息
		}else{
			accountReturnDoc = instance.queryAccountBalanceAndStatus("", SchoolAccNo, Currency, "", "");
		}
		if(accountReturnDoc!=null){
			String RET_STATUS = (String)FCRESBInstance.getValue(accountReturnDoc, "RET_STATUS");
			String RET_MSG = (String)FCRESBInstance.getValue(accountReturnDoc, "RET_MSG");
			String ACCT_NAME = (String)FCRESBInstance.getValue(accountReturnDoc, "ACCT_NAME");
			if(!RET_STATUS.equals("S")){
				resultArrayList.add("第"+serialNo+"行账号【"+SchoolAccNo+"】校验失败："+RET_MSG);			
			}
		}
		
	}
	/**
	 * 非空校验
	 * @param s
	 */
	public void dataRequiredCheck(String s,String inputName){
		// Only the exact empty string counts as missing; a value of spaces passes.
		if(s.equals("")){
			resultArrayList.add("第"+serialNo+"行【"+inputName+":是必填项!】");
		}
	}
	/**
	 * 电子邮件校验
	 * @param s
	 */
	public void eMailCheck(String s){
		// The value is lowercased before matching, so the error message shows the lowercased form.
		String email = s.toLowerCase();
		if(!Pattern.compile("(\\w+.)+@(\\w+.)+[a-z]{2,3}").matcher(email).matches())
			resultArrayList.add("第"+serialNo+"行【"+email+"不是合法的邮件地址!】");
	}
	/**
	 * 手机号码校验
	 * @param s
	 */
	public void phoneNumberCheck(String s){
		// An optional leading 0, then 1, then ten digits: an 11-digit 1xxxxxxxxxx passes, as does
		// the same number with a 0 in front.
		if(!s.matches("^0{0,1}1[0-9]{10}$")){
			resultArrayList.add("第"+serialNo+"行【"+s+"不是正确的手机号码!】");		
		}
	}
	/**
	 * 日期校验
	 * @param s
	 */
	public void dateCheck(String s){
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			// Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling
			// them into the next year.
			format.setLenient(false);
			format.parse(s);
		} catch (Exception e) {
			resultArrayList.add("第"+serialNo+"行【"+s+"不是正确的日期!】");
		}	
	}
	private void checkTransAccNo(ASValuePool dataElement) throws Exception{
		String OperateOrgId = dataElement.getString("OperateOrgID");
		String Currency = dataElement.getString("Currency");
		// An unknown org is reported, yet the account lookup below still runs, so one bad org can
		// add two messages.
		if(OrgInfoConfig.getOrgInfo(OperateOrgId)==null)
			resultArrayList.add("第"+serialNo+"行【"+OperateOrgId+"不是正确的机构代码!】");
		String transAccNo = OrgInfoConfig.getOrgAccountNo(OperateOrgId, "4040203", Currency, "10");
		if(transAccNo == null || "".equals(transAccNo))
			resultArrayList.add("第"+serialNo+"行【"+OperateOrgId+"未定义往来账户!】");
	}
	/**
	 * 检查额度
	 * @param dataElement
	 * @throws Exception
	 */
	private void checkLineID(ASValuePool dataElement) throws Exception{
		String CustomerName = dataElement.getString("CustomerName");//客户名称
		String LineID = dataElement.getString("LineID");//申请额度
		if(!"".equals(LineID)){
			// The amount and the line balance are both parsed as doubles; the message names the
			// customer rather than the row number.
			double PutOutSum = Double.parseDouble(dataElement.getString("PutOutSum"));//申请金额
			double LineBalance = Double.parseDouble(CalcBalance.calcGuarantyBalance(LineID, Sqlca.conn).getString("LineBalance"));
			if(PutOutSum > LineBalance)
				resultArrayList.add("客户("+CustomerName+")【可用额度小于申请额度!】");
		}
	}
	/**
	 * 检查助学贷款
	 * @param dataElement
	 * @throws Exception
	 */
	private void checkStudentLoan(ASValuePool dataElement) throws Exception{
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);//获取营业日期
		String sBirthDay = dataElement.getString("BirthDay");//出生日期
		String sCustomerName = dataElement.getString("CustomerName");//客户名称
		String sCertID = dataElement.getString("CertID");//证件号码
		double dBusinessSum = Double.parseDouble(dataElement.getString("BusinessSum"));
		double dPutOutSum = Double.parseDouble(dataElement.getString("PutOutSum"));
		int iLoanTerm = dataElement.getInt("LoanTerm");
		String sMainreturnType = dataElement.getString("MainReturnType");
		String sGraduateDate = dataElement.getString("GraduateDate");
		// Birthday plus 16 years is compared as a string with the business date, which assumes
		// both use the same fixed-width format; equal strings give compareTo 0, so a borrower
		// whose sixteenth birthday is the business date is still flagged.
		String sBirthday_16 = DateTools.getRelativeDate(sBirthDay, "Y", 16);
		if(sBirthday_16.compareTo(sBusinessDate) > -1)
			resultArrayList.add("客户("+sCustomerName+")【借款人年龄不能小于16岁，借款人年龄违例!】");
		//校验是否存在于关注名单中
		int iCount = 0;
		// Matches the watch list on either name or certificate ID; quotes are doubled first, so
		// a'b is sent as a''b.
		String sSql = " select count(*) as iCount from Customer_Special where (CustomerName = '"+escapeSql(sCustomerName)+"' or CertID = '"+escapeSql(sCertID)+"')  ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			iCount = rs.getInt("iCount");
			if(iCount > 0)
				resultArrayList.add("【该客户"+sCustomerName+"存在于关注名单中,关注名单违例!】");
		}
		// The result set is closed whether or not a row came back.
		rs.close();
		//单笔贷款金额不能大于30000元
		if(dBusinessSum > 30000)
			resultArrayList.add("第" + serialNo + "行【贷款金额>3万元/人,贷款金额违例!】");
		//单次出账金额不能大于6000元
		if(dPutOutSum > 6000)
			resultArrayList.add("第" + serialNo + "行【单次出账金额>6000元/笔,贷款金额违例!】");
		//校验贷款期限
		if(iLoanTerm > 144)
			resultArrayList.add("第" + serialNo + "行【贷款期限不能大于12年,贷款期限违例!】");
		//校验主用还款方式是否为净息法
		if(!sMainreturnType.equals("4"))
			resultArrayList.add("第" + serialNo + "行【还款方式必须为净息法，还款方式违例！】");
		//校验毕业日期
		if(sGraduateDate.equals(""))
			resultArrayList.add("第" + serialNo + "行【毕业日期未录入，请检查Excel模板！】");
	}
	
	/**
	 * SQL字符串常量转义（单引号加倍）
	 * @param s
	 * @return
	 */
	private String escapeSql(String s){
		// Null stays null; each single quote becomes two, which is how a SQL string literal
		// carries a quote.
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * 代码校验
	 * @param inputName 输入源
	 * @param columnValue 列值
	 * @param codeNo 代码号
	 */
	private void checkCode(String inputName,String columnValue,String codeNo){
		boolean isTrue = false;
		// Empty values are skipped, leaving required-field enforcement to flag 1.
		if(columnValue == null || columnValue.equals(""))
			return;
		try{
			// The code set is looked up by codeNo in the system config; a missing definition adds
			// a message with no row number.
			ASCodeDefinition code = (ASCodeDefinition) ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute(codeNo);
			if(code == null){
				resultArrayList.add("代码【"+codeNo+"】定义不存在！");
				return;
			}else{
				for(ASValuePool item:(Vector<ASValuePool>)(Vector)code.items){
					// The value must equal an item's ItemNo exactly, so case or padding
					// differences fail.
					String itemNo = item.getAttribute("ItemNo").toString();
					if(itemNo.equals(columnValue)){
						isTrue = true;
						break;
					}
				}
				if(isTrue == false)
					resultArrayList.add("第" + serialNo + "行【"+inputName+"代码错误或不存在，请检查Excel模板！】");
			}
		}catch(Exception e){
			// Any failure while loading the code set is only printed, and the row gets no message
			// for this check.
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查贷款用途
	 * @param dataElement
	 * @throws Exception
	 */
	private void checkPurpose(ASValuePool dataElement) throws Exception{
		String sPurpose = dataElement.getString("Purpose");
		if("".equals(sPurpose))
			resultArrayList.add("第" + serialNo + "行贷款用途未录入，请检查Excel模板！");
		else if(!sPurpose.equals("501") && !sPurpose.equals("502") && !sPurpose.equals("503") && !sPurpose.equals("504"))
			resultArrayList.add("第" + serialNo + "行贷款用途不正确，请检查Excel模板！");
	}
}
