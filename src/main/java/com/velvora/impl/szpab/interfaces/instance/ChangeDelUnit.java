/*
 * Records loan change requests as rows in a change table, one row per changed column, with every
 * row of a request sharing one serial number from DBFunction.getSerialNo. Each public method
 * checks fields of a LoanChangeBean, moves an effective date that falls before the cached business
 * date up to that date, and builds insert statements. The main return type change also reads
 * code_library and loan_balance to work out the sub return type, the period, the amortised term
 * and the maturity date. The target table is an instance field that methods switch, so its value
 * carries over between calls on one object. The deduct account change also updates the contract
 * card for two business types, applies the change through UpdateLoanBalance, and asks the ESB
 * service to release the old account.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

/**
 * 贷款变更处理服务类
 */
public class ChangeDelUnit {
	/**
	 * Target table for the inserts. A timestamp of "2" or delDeductaccNoChange switches it to
	 * LOAN_CHANGE, and delAheadCorpChange sets it back, so its value depends on which call last
	 * ran on this instance.
	 */
	private String TableName = "LOAN_CHANGE_TEMP";
	private String ReturnType = "";// 还款方式
	private String ReturnPeriod = "";// 还款期限
	private String SJReturnType = "";// 气球贷支持的子还款方式序列
	private String SJReturnPeriod = "";// 气球贷支持的期限序列
	private ASResultSet rs = null;
	/**
	 * Only delMainReturnChange reads or writes this field. It becomes false when the requested
	 * main return type equals the current one, and nothing sets it back, so once false it also
	 * suppresses the inserts of later calls on the same instance.
	 */
	private boolean sTemp = true;
	private String sBusinessDate = "";

	public ChangeDelUnit(Transaction tran) throws Exception {
		// The business date is read once here, and every date check below compares against this
		// cached value.
		sBusinessDate = SystemConfig.getBusinessDate(tran.conn);
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal. A null input
		// returns null, which string concatenation then writes as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 主还款方式变更
	 * 
	 * @return 成功为 "S",其他为提示的错误信息
	 */
	public String delMainReturnChange(Transaction tran, LoanChangeBean bean,
			String sTimeStamp) throws Exception {
		String tip = "S";
		int months = 0;
		String calcMaturityDate = "";
		// A timestamp of "2" writes directly to LOAN_CHANGE and also turns on the comparison
		// against loan_balance further down.
		if ("2".equals(sTimeStamp)) {
			TableName = "LOAN_CHANGE";
		}
		if (bean.getNew_Para_Values() == null
				|| "".equals(bean.getNew_Para_Values())) {
			return "变更值为空";
		}
		// Wrapping the value in '@' makes the search match whole codes only. For example, "1"
		// becomes "@1@" and is found, while "5" becomes "@5@" and is rejected even though "5"
		// appears inside "15".
		String checkStr = "@"+bean.getNew_Para_Values()+"@";
		if ("@1@2@3@4@7@8@15@".indexOf(checkStr) == -1) {
			return "暂不支持该种还款方式变更";
		}
		if ("15".equals(bean.getNew_Para_Values())) {
			if ("".equals(bean.getSubReturn_type())) {
				return "气球贷变更子还款方式不能为空";
			}
		}
		// 判断生效日期_
		if (DateTools.getDays(sBusinessDate, bean.getEffect_date()) < 0) {
			bean.setEffect_date(sBusinessDate);// 生效日期为空或早于营业日期时,默认为营业日期
		}

		// 查寻变更新值，获取气球贷相关信息
		rs = tran
				.getASResultSet("select ItemDescribe,ItemAttribute,RelativeCode,Attribute1 from code_library where CodeNo = 'ChangeArray' and IsInuse = '1' and ItemNo = '"
						+ bean.getNew_Para_Values() + "'");
		// If no active code_library row matches, the four fields keep the values from an earlier
		// call on this instance, or "" on a new instance.
		if (rs.next()) {
			ReturnType = rs.getString("ItemDescribe");
			ReturnPeriod = rs.getString("ItemAttribute");
			SJReturnType = rs.getString("RelativeCode");
			SJReturnPeriod = rs.getString("Attribute1");
		}
		// The statement is closed before rs is reassigned to the next query, which frees the
		// cursor.
		rs.getStatement().close();

		if ("15".equals(bean.getOld_Para_Values())) {// 如果之前是气球贷
			if (!"15".equals(bean.getNew_Para_Values())) {// 新值不支持气球贷
				return "该贷款为气球贷,只支持子还款方式变更";
			}
			// DataConvert.toString is applied to a possibly null RelativeCode before the '@'
			// membership test.
			if (DataConvert.toString(SJReturnType).indexOf(
					"@" + bean.getSubReturn_type() + "@") == -1) {// 是否支持此种还款方式
				return "气球贷不支持此种子还款方式";
			}
			String putoutDate = "";
			String lastDate = "";
			rs = tran
					.getASResultSet("select PutOutDate,LastinteDate,CalcMaturityDate from loan_balance where putoutno = '"
							+ escapeSql(bean.getPutoutNo()) + "'");
			if (rs.next()) {
				calcMaturityDate = DataConvert.toString(rs
						.getString("CalcMaturityDate"));
				putoutDate = DataConvert
						.toString(rs.getString("PutOutDate"));
				lastDate = DataConvert.toString(rs
						.getString("LastinteDate"));
			}
			rs.getStatement().close();
			
			// months counts whole months from the last interest date to the amortisation maturity
			// date. It stays 0 when the put-out date or the last interest date is missing, and it
			// later becomes the CalcTerm value.
			if (!"".equals(putoutDate) && !"".equals(lastDate)) {
				months = DateTools.getMonths(lastDate, calcMaturityDate);
			}
			if ("".equals(calcMaturityDate)) {
				return "气球贷摊还到期日为空";
			}
		}
		
		if ("2".equals(sTimeStamp)) {//需判断原值新值是否相等或跟新的支持的还款方式和期限一样。
			rs = tran.getASResultSet("select MAINRETURNTYPE,RETURNTYPE,RETURNPERIOD from loan_balance where PutOutNo = '"
					+ escapeSql(bean.getPutoutNo()) + "'");
			if (rs.next()) {
				String main_return_type = rs.getString("MAINRETURNTYPE");
				String lb_return_type = rs.getString("RETURNTYPE");
				String lb_return_period = rs.getString("RETURNPERIOD");
				
				if (main_return_type == null)
					main_return_type = "";
				if (lb_return_type == null)
					lb_return_type = "";
				if (lb_return_period == null)
					lb_return_period = "";
				
				// A balloon target (15) is exempt from this check because its change lies in the
				// sub return type. Otherwise an unchanged main type blocks all inserts, and the
				// method returns this message.
				if (!"15".equals(bean.getNew_Para_Values())&&main_return_type.equals(bean.getNew_Para_Values())) {
					sTemp = false;
					tip = "变更还款方式无变动";
				}
				
				// When the loan's current return type is in the supported list, it replaces the
				// code_library default. For example, with list "@1@2@" and a current type of "2",
				// ReturnType becomes "2"; a current type of "3" leaves the default in place.
				if ((SJReturnType.indexOf("@" + lb_return_type + "@")) != -1) {
					ReturnType = lb_return_type;
				}
				if ((SJReturnPeriod.indexOf("@" + lb_return_period + "@")) != -1) {
					ReturnPeriod = lb_return_period;
				}
			}
			rs.getStatement().close();
		}
		
		// For a balloon target, the sub type from the request overrides the value chosen above.
		// Sub types 1 or 2 force period "1", 7 or 8 force "7", and any other sub type keeps the
		// period already chosen.
		if (sTemp && "15".equals(bean.getNew_Para_Values())) {
			ReturnType = bean.getSubReturn_type();
			if ("1".equals(ReturnType) || "2".equals(ReturnType)) {
				ReturnPeriod = "1";
			}
			if ("7".equals(ReturnType) || "8".equals(ReturnType)) {
				ReturnPeriod = "7";
			}
		}

		if (sTemp) {
			// One serial number ties together all the rows of this change, which is why it is
			// taken before any insert.
			String serialNo = DBFunction.getSerialNo("LOAN_CHANGE",
					"ChangeSerialNo", tran);
			// With autocommit off, the inserts up to the commit form one unit. An exception before
			// the commit leaves them uncommitted and propagates to the caller.
			tran.conn.setAutoCommit(false);
			//主还款方式变更插值
			tran.executeSQL("insert into "
							+ TableName
							+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
							+ "values('"
							+ escapeSql(bean.getPutoutNo())
							+ "','"
							+ bean.getEffect_date()
							+ "','1','"
							+ bean.getChangeType()
							+ "','','"
							+ bean.getNew_Para_Values()
							+ "','MainReturnType','"
							+ serialNo + "','LoanBalance') ");
			//主还款方式对应子还款方式变更插值
			tran.executeSQL("insert into "
							+ TableName
							+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
							+ "values('"
							+ escapeSql(bean.getPutoutNo())
							+ "','"
							+ bean.getEffect_date()
							+ "','1','"
							+ bean.getChangeType()
							+ "','','"
							+ ReturnType
							+ "','ReturnType','"
							+ serialNo
							+ "','LoanBalance') ");
			//主还款方式对应期限变更插值
			tran.executeSQL("insert into "
							+ TableName
							+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
							+ "values('"
							+ escapeSql(bean.getPutoutNo())
							+ "','"
							+ bean.getEffect_date()
							+ "','1','"
							+ bean.getChangeType()
							+ "','','"
							+ ReturnPeriod
							+ "','ReturnPeriod','"
							+ serialNo
							+ "','LoanBalance') ");
			//气球贷的情况下需要变更已摊期限及到期日
			if ("15".equals(bean.getNew_Para_Values())) {
				// months is concatenated without quotes, so NEWVALUE receives a numeric literal.
				// months and calcMaturityDate are filled only when the old value was also 15;
				// otherwise these rows carry 0 and "".
				tran.executeSQL("insert into "
						+ TableName
						+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
						+ "values('"
						+ escapeSql(bean.getPutoutNo())
						+ "','"
						+ bean.getEffect_date()
						+ "','1','"
						+ bean.getChangeType()
						+ "','',"
						+ months
						+ ",'CalcTerm','"
						+ serialNo
						+ "','LoanBalance') ");

				tran.executeSQL("insert into "
						+ TableName
						+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
						+ "values('" + escapeSql(bean.getPutoutNo()) + "','"
						+ bean.getEffect_date() + "','1','"
						+ bean.getChangeType() + "','','" + calcMaturityDate
						+ "','CalcMaturityDate','"
						+ serialNo + "','LoanBalance') ");
			}
			tran.conn.commit();
		}

		// Returns "S" after the inserts, or the no-change message when the inserts were skipped.
		return tip;
	}

	/**
	 * 全部期数压缩
	 * 
	 * @return 成功为 "S",其他为提示的错误信息
	 */
	public String delAllMonthChange(Transaction tran, LoanChangeBean bean,
			String sTimeStamp) throws Exception {
		if ("2".equals(sTimeStamp)) {
			TableName = "LOAN_CHANGE";
		}
		// Exceptions from validation, serial number generation or the insert are caught and turned
		// into a returned message instead of propagating.
		try {
			// 判断生效日期_
			if (DateTools.getDays(sBusinessDate, bean.getEffect_date()) < 0) {
				bean.setEffect_date(sBusinessDate);// 生效日期为空或早于营业日期时,默认为营业日期
			}

			if (bean.getNew_Para_Values() == null
					|| "".equals(bean.getNew_Para_Values())) {
				return "变更压缩期限为空";
			}

			// The compressed maturity date is the put-out date plus the new term in months. For
			// example, a term of 12 gives a date 12 months after put-out, and that date must fall
			// between the business date and the loan maturity date.
			String p_maturity = DateTools.getMaturityDate(
					bean.getPutOutDate(), "M",
					DataConvert.toInt(bean.getNew_Para_Values()));
			// 压缩日期不得早于营业日期，且不得晚于贷款到期日
			if ((DateTools.getDays(sBusinessDate, p_maturity) < 0)
					|| (DateTools.getDays(p_maturity, bean.getMaturityDate()) < 0)) {
				return "压缩输入的期限错误";
			}
			// This method does not touch autocommit, so the insert follows whatever mode the
			// connection is already in.
			String serialNo = DBFunction.getSerialNo("LOAN_CHANGE",
					"ChangeSerialNo", tran);
			tran.executeSQL("insert into "
					+ TableName
					+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
					+ "values('" + escapeSql(bean.getPutoutNo()) + "','"
					+ bean.getEffect_date() + "','1','" + bean.getChangeType()
					+ "','','" + bean.getNew_Para_Values() + "','AllMonth','"
					+ serialNo + "','LoanBalance') ");
			return "S";
		} catch (Exception e) {
			e.printStackTrace();
			return "期限压缩失败";
		}
	}

	/**
	 * 
	 * 借据编号金额类型变更
	 * 
	 * @return 成功为 "S",其他为提示的错误信息
	 */
	public String delAheadCorpChange(Transaction tran, LoanChangeBean bean,String putoutDate,String period) throws Exception {

		String corpType = bean.getCorp_type();
		String aheadCorp = bean.getAhead_corp();
		// The table is always reset to LOAN_CHANGE_TEMP, whatever earlier calls on this instance
		// set.
		TableName = "LOAN_CHANGE_TEMP";
		String aheadTerm = "0";
		try {
			if (aheadCorp == null || "".equals(aheadCorp)) {
				return "还款金额为空";
			}
			// 判断生效日期_
			if (DateTools.getDays(sBusinessDate, bean.getEffect_date()) < 0) {
				bean.setEffect_date(sBusinessDate);// 生效日期为空或早于营业日期时,默认为营业日期
			}
			// 提前还款期限：从营业日期所在月到还款日期所在月的月数
			String returnDate =  DateTools.getMaturityDate(putoutDate, "M",  DataConvert.toInt(period));
			// Both dates keep their first eight characters and get day "01", so the month count
			// ignores the day of the month. Each date string must be at least eight characters
			// long, or substring throws, which the catch reports as a format error.
			String termYear = sBusinessDate.substring(0, 8)+"01";
			String termToday = returnDate.substring(0, 8)+"01";
			aheadTerm = String.valueOf(DateTools.getMonths(termYear,termToday));
			// 判断生效日期_
			if (DateTools.getDays(sBusinessDate, bean.getEffect_date())
					< 0) {
				bean.setEffect_date(sBusinessDate);// 生效日期为空或早于营业日期时,默认为营业日期
			}

			// 还款金额
			if (Double.parseDouble(aheadCorp) <= 0) {
				return "还款金额不能小于或等于0";
			}
			// 还款类型
			if (!"0".equals(corpType) && !"1".equals(corpType)) {
				return "还款金额类型错误";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "传入参数格式错误";
		}

		// Only the validation sits inside the try block. Failures from here on, including the
		// inserts, propagate to the caller as exceptions.
		String serialNo = DBFunction.getSerialNo("LOAN_CHANGE",
				"ChangeSerialNo", tran);
		tran.conn.setAutoCommit(false);
		//还款方式
		tran.executeSQL("insert into "
						+ TableName
						+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
						+ "values('" + escapeSql(bean.getPutoutNo()) + "','"
						+ bean.getEffect_date() + "','1','"
						+ bean.getChangeType() + "','','"
						+ bean.getBillKind() + "','BillKind','"
						+ serialNo + "','LoanBalance') ");
		//金额类型
		tran.executeSQL("insert into "
						+ TableName
						+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
						+ "values('"  + escapeSql(bean.getPutoutNo()) + "','"
						+ bean.getEffect_date() + "','1','"
						+ bean.getChangeType() + "','','"
						+ corpType + "','CorpType','"
						+ serialNo + "','LoanBalance') ");
		//提前还款金额
		tran.executeSQL("insert into "
						+ TableName
						+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
						+ "values('"  + escapeSql(bean.getPutoutNo()) + "','"
						+ bean.getEffect_date() + "','1','"
						+ bean.getChangeType() + "','','"
						+ aheadCorp + "','AheadCorp','"
						+ serialNo + "','LoanBalance') ");
		//提前还款期限
		tran.executeSQL("insert into "
						+ TableName
						+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
						+ "values('"  + escapeSql(bean.getPutoutNo()) + "','"
						+ bean.getEffect_date() + "','1','"
						+ bean.getChangeType() + "','','"
						+ aheadTerm + "','AheadTerm','"
						+ serialNo + "','LoanBalance') ");
		
		// The Poundage row stores the bean's AheadCountAtm value unchanged.
		tran.executeSQL("insert into "
						+ TableName
						+ "(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
						+ "values('" + escapeSql(bean.getPutoutNo()) + "','"
						+ bean.getEffect_date() + "','1','"
						+ bean.getChangeType() + "','','"
						+ bean.getAheadCountAtm() + "','Poundage','"
						+ serialNo + "','LoanBalance') ");
		
		// The single commit makes all five rows visible together.
		tran.conn.commit();
		return "S";
	}

	/**
	 * 还款账号变更
	 * @param tran
	 * @param bean
	 * @return 成功为 "S",其他为提示的错误信息
	 */
	public String delDeductaccNoChange(Transaction tran, LoanChangeBean bean) {
		String tip = "S";
		try {
			TableName = "LOAN_CHANGE";
			// The old deduct account is read before the change so it can be released afterwards. A
			// null result becomes "", which skips that release.
			String deductAccNo = tran.getString("SELECT LB.DEDUCTACCNO FROM LOAN_BALANCE LB WHERE LB.PUTOUTNO='"+escapeSql(bean.getPutoutNo())+"'");
			if(deductAccNo == null)
				deductAccNo = "";
			//更改贷款还款卡卡号，如果是贷贷平业务，同时更新对应的借款协议的还款卡号
			
			String paralel_loan_type = DataConvert.toString(bean.getContractSerialNo());
			String contractSerialNo = DataConvert.toString(tran.getString(" SELECT businesstype FROM business_contract WHERE serialno ='"+escapeSql(paralel_loan_type)+"' "));
			//找到贷贷平的合同编号，更新合同中的还款卡号
			if(contractSerialNo.equals("1140130")){
				try {
					ChangeDDPAContractCardNo(tran,bean);
				}catch (Exception e) {
					throw e;
				}
			}else if(contractSerialNo.equals("1140140")){
				changeGoldLoanContractCarNo(tran,bean,deductAccNo);
			}
			
			String serialNo = DBFunction.getSerialNo("LOAN_CHANGE",
					"ChangeSerialNo", tran);
			// Unlike the other methods, this one replaces any effective date other than the
			// business date, earlier or later. The apply step below filters on ChangeDate equal to
			// the business date.
			if(DateTools.getDays(sBusinessDate ,bean.getEffect_date())!= 0){
				bean.setEffect_date(sBusinessDate);
			}
			// The row is keyed by the contract serial number with ObjectType 'CustomerInfo', not
			// by the put-out number.
			tran.executeSQL("insert into LOAN_CHANGE(OBJECTNO,CHANGEDATE,STATUS,CHANGETYPE,OLDVALUE,NEWVALUE,COLNAME,CHANGESERIALNO,OBJECTTYPE)"
										+ "values('" + escapeSql(bean.getContractSerialNo()) + "','"
										+ bean.getEffect_date() + "','1','"
										+ bean.getChangeType() + "','','"
										+ escapeSql(bean.getNew_Para_Values()) + "','DeductAccNo','"
										+ serialNo + "','CustomerInfo') ");
			
			UpdateLoanBalance.init(tran.conn, 1);
			// The filter matches the row just inserted by its serial number, object type and
			// business date, so executeLoanChange applies only this change.
			UpdateLoanBalance.executeLoanChange(" and ChangeSerialNo = '"+ serialNo +"' and ObjectType = 'CustomerInfo' and ChangeDate = '"+sBusinessDate+"' ", tran.conn);
			
			//解除原还款卡号的冻结
			try {
				if(!"".equals(deductAccNo)){
					// Asks the ESB service to unfreeze the old account. When the service returns
					// status "S", the SET_CREDIT_FLAG row for that account is marked with flag
					// '1'.
					CompositeData  unlockRet = new  FCRESBInstance().freezeAndUnfreeze("52", "D", deductAccNo, "", "RMB", "", "", "");
					String status = (String)ESBInstance.getValue(unlockRet, "RET_STATUS");
					String msg = (String)ESBInstance.getValue(unlockRet, "RET_MSG");
					if("S".equals(status)){
						String str_update = "update SET_CREDIT_FLAG set Flag = '1',REMARK='网银变更卡号解除' where ACC_NO = '"+ deductAccNo + "'" ;
						try {
							tran.executeSQL(str_update);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Commits the change and the flag update before the outer commit. Failures
					// inside this block are only printed and do not change tip.
					tran.conn.commit();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			tran.conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			tip = "帐号变更失败";
		}
		return tip;
	}
	
	/**
	 * 贷贷平业务更新合同中的还款卡号
	 * @param tran
	 * @param bean
	 */
	private void ChangeDDPAContractCardNo(Transaction tran, LoanChangeBean bean) throws Exception {
		String newCardNo = DataConvert.toString(bean.getNew_Para_Values());
		String paralel_loan_type = DataConvert.toString(bean.getContractSerialNo());
		// The business type is looked up again, so even a direct call changes nothing unless the
		// contract's type is 1140130.
		String contractSerialNo = DataConvert.toString(tran.getString(" SELECT businesstype FROM business_contract WHERE serialno ='"+escapeSql(paralel_loan_type)+"' "));
		if(contractSerialNo.equals("1140130")){
			//更新借贷合同银行卡号之前需要查询银行卡类型，校验卡类型是否是贷贷平的类型
			CompositeData 	cd = new	FCRESBInstance().	queryCardType(newCardNo); 
            String RET_STATUS = (String) FCRESBInstance.getValue(cd, "RET_STATUS");
    		String RET_MSG = (String) FCRESBInstance.getValue(cd,"RET_MSG");
    		String CARD_TYPE_FLAG = "";
    		boolean isLoan = false;
    		Array CARD_MSG_ARRAY = (Array) FCRESBInstance.getValue(cd,"CARD_MSG_ARRAY");
    		if (!"S".equals(RET_STATUS)) {
    			throw new Exception(RET_MSG);
            }else{
            	// For each returned card entry, its CARD_TYPE is compared with the comma-separated
            	// list in code_library JDLDCardTypeParam, and the first match ends both loops. For
            	// example, with list "A,B" a card type of "B" sets isLoan. A null or empty array
            	// leaves isLoan false.
            	if(CARD_MSG_ARRAY !=null ){
            		for(int j=0;j<CARD_MSG_ARRAY.size();j++){
            			String CARD_TYPE = (String) FCRESBInstance.getValue(CARD_MSG_ARRAY.getStruct(j),"CARD_TYPE");
            			CARD_TYPE = DataConvert.toString(CARD_TYPE);
            			// The list is read again for each card entry. If the lookup returns null,
            			// split throws and the card change fails.
            			String items = tran.getString("select itemdescribe from code_library where codeno='JDLDCardTypeParam' AND isinuse='1'");
            			String [] item = items.split(",");
            			for(String typ:item){
            				if(CARD_TYPE.equals(typ)){
            					isLoan = true;
            					break;
            				}
            			}
            			if(isLoan){
                			break;
                		}
            		}
            	}
            }
    		if(!isLoan){
    			throw new Exception("新卡号不是贷贷平安卡");
    		}
			// The contract's payment card is updated only after the card type has been accepted.
			tran.executeSQL("update business_contract set paymentcardid='"+escapeSql(newCardNo)+"' where serialno='"+ escapeSql(paralel_loan_type) +"'");
		}
	}

	/**
	 * 黄金贷业务更新合同中的还款卡号
	 * @param tran
	 * @param bean
	 * @param deductAccNo
	 */
	private void changeGoldLoanContractCarNo(Transaction tran, LoanChangeBean bean,String deductAccNo) throws Exception {
		String newCardNo = DataConvert.toString(bean.getNew_Para_Values());
		String paralel_loan_type = DataConvert.toString(bean.getContractSerialNo());
		
		// Like the other helper, this one acts only when the contract's business type is 1140140,
		// and then overwrites paymentcardid with the new card number.
		String contractSerialNo = DataConvert.toString(tran.getString(" SELECT businesstype FROM business_contract WHERE serialno ='"+escapeSql(paralel_loan_type)+"' "));
		if(contractSerialNo.equals("1140140")){
			String flag = DataConvert.toString(tran.getString("select Itemno from code_library where codeno = 'Flag' and isInuse = '1'"));
			String tip = "S";
			//改卡号
			if("S".equals(tip))
			tran.executeSQL("UPDATE business_contract bc " +
							"SET bc.paymentcardid='"+escapeSql(newCardNo)+"' " +
							"WHERE bc.serialno='"+ escapeSql(paralel_loan_type) +"'");
			
		}
	}
}
