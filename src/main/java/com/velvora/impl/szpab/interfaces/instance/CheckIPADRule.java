/*
 * Decides whether a borrower passes a set of eligibility rules, returning false at the first rule
 * failed. Age is the year in ploan_setup.curdeductdate minus the birthday's year and must be 25 to
 * 55, and staff found in User_Relationship are rejected. Only when
 * CalculateRateQueryRecord.scoreZDG returns "Z" are the credit-report rules run, all keyed to the
 * newest report for the certificate: 24-month repayment states, compensation or debt-for-asset
 * records, bad debts over 1000, guarantee classes and special transactions. Any other score
 * passes.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

public class CheckIPADRule {
	public boolean checkRule(Transaction tran, String birthday,double totalDebts,String useCertno,String useCertType, String scoreType) throws Exception{

		int nowYear = DataConvert.toInt(tran.getString("select substr(curdeductdate,0,4) from ploan_setup"));
		// Only years are compared: a current year of 2024 with birth year 1969 gives 55 and
		// passes, while 1968 gives 56 and returns false.
		int userYear = DataConvert.toInt(birthday.substring(0,4));

		String custType = "";
		//证件号码和证件类型中的单引号转义
		String safeCertno = useCertno == null ? null : useCertno.replace("'", "''");
		String safeCertType = useCertType == null ? null : useCertType.replace("'", "''");
		// refID is the highest numeric refid among credit reports for this certificate type and
		// number; every later credit-report query filters on it.
		String refID = tran.getString("select max(to_number(refid))  from ccf_ccfreport t where  queryedidtype = '"+safeCertType+"' and queryedidno ='"+safeCertno+"'");

		if("010".equals(scoreType)){
			custType = "010";
		}else{
			custType = "other";
		}
		//借款人年龄在25周岁以上55周岁以下
		if((nowYear - userYear) >= 25 && (nowYear - userYear) <= 55){
			//行内员工不通过
			String sSql2 = "select 1 from User_Relationship where 1=1 and Flag = '1' and certid='"+safeCertno+"'";
			String isInbank = DataConvert.toString(tran.getString(sSql2));
			if("1".equals(isInbank))
				return false;
			
			//得到评级结果
			String scoZDG = "";
			scoZDG = new CalculateRateQueryRecord().scoreZDG(tran,"",scoreType,String.valueOf(totalDebts));

			// custType is always "other" or "010", so this holds exactly when the score is "Z";
			// any other score skips the credit checks and returns true.
			if((("other".equals(custType))&&"Z".equals(scoZDG)) || (("010".equals(custType))&&"Z".equals(scoZDG)))
			{
				//获取月份
				String[] arr = new String[25];
				arr[1] = "ONE";
				arr[2] = "TWO";
				arr[3] = "THREE";
				arr[4] = "FOUR";
				arr[5] = "FIVE";
				arr[6] = "SIX";
				arr[7] = "SEVEN";
				arr[8] = "EIGHT";
				arr[9] = "NINE";
				arr[10] = "TEN";
				arr[11] = "ELEVEN";
				arr[12] = "TWELVE";
				arr[13] = "THIRTEEN";
				arr[14] = "FOURTEEN";
				arr[15] = "FIFTEEN";
				arr[16] = "SIXTEEN";
				arr[17] = "SEVENTEEN";
				arr[18] = "EIGHTEEN";
				arr[19] = "NINETEEN";
				arr[20] = "TWENTY";
				arr[21] = "TWENTY_ONE";
				arr[22] = "TWENTY_TWO";
				arr[23] = "TWENTY_THREE";
				arr[24] = "TWENTY_FOUR";

				String ONE              = arr[1];
				String TWO              = arr[2];
				String THREE            = arr[3];
				String FOUR             = arr[4];
				String FIVE             = arr[5];
				String SIX              = arr[6];
				String SEVEN            = arr[7];
				String EIGHT            = arr[8];
				String NINE             = arr[9];
				String TEN              = arr[10];
				String ELEVEN           = arr[11];
				String TWELVE           = arr[12];
				String THIRTEEN         = arr[13];
				String FOURTEEN         = arr[14];
				String FIFTEEN          = arr[15];
				String SIXTEEN          = arr[16];
				String SEVENTEEN        = arr[17];
				String EIGHTEEN         = arr[18];
				String NINETEEN         = arr[19];
				String TWENTY           = arr[20];
				String TWENTY_ONE       =arr[21];
				String TWENTY_TWO       =arr[22];
				String TWENTY_THREE     =arr[23];
				String TWENTY_FOUR      =arr[24];

				// Selects the 24 monthly state columns at indices 0 to 23, then SETTLEMENTDATE at
				// index 24 as yyyy/mm/dd; sql3 adds Used_Highest_Amount at index 25 for card
				// records.
				String validate = ONE+","+TWO+","+THREE+","+FOUR+","+FIVE+","+SIX+","+SEVEN+","+EIGHT+","+NINE+","+TEN+","+ELEVEN+","+TWELVE+","+THIRTEEN+","
						+FOURTEEN+","+FIFTEEN+","+SIXTEEN+","+SEVENTEEN+","+EIGHTEEN+","+NINETEEN+","+TWENTY+","+TWENTY_ONE+","+TWENTY_TWO+","+TWENTY_THREE+","+TWENTY_FOUR+
						",to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE";
				String sql3 = "select "+validate+",b.Used_Highest_Amount from ccf_payingstateoflatest24mon a,ccf_pbc_bank_repay_info b where a.refid=b.refid and a.snumber=b.ref_id and a.refid='"+refID+"' and a.objecttype='ccPaying'";
				String sql4 = "select "+validate+" from ccf_payingstateoflatest24mon  where objecttype='loanPaying' and refid = '"+refID+"'";
				String[][] Result3 = tran.getStringMatrix(sql3);
				for(int i=0 ; i<Result3.length; i++){
					// Card records are checked only when the settlement date has 10 characters and
					// the highest used amount exceeds 1000.
					if(Result3[i][24] != null && !"".equals(Result3[i][24]) && Result3[i][24].length() == 10 && DataConvert.toInt(Result3[i][25]) > 1000){
						//24个月
						int num1 = 24 - DateTools.getMonths(Result3[i][24],SystemConfig.getBusinessDate(tran.conn));
						for(int n=0; n<Result3[i].length-1;n++){
							if(num1 >= n && ",4,5,6,7".indexOf(Result3[i][n])>0){
								return false;
							}
						}
						//12个月
						int num2 = 12 - DateTools.getMonths(Result3[i][24],SystemConfig.getBusinessDate(tran.conn));
						for(int n=0; n<Result3[i].length-1;n++){
							if(num2 >= n && ",3,4,5,6,7".indexOf(Result3[i][n])>0){
								return false;
							}
						}
						//6个月
						int num3 = 6 - DateTools.getMonths(Result3[i][24],SystemConfig.getBusinessDate(tran.conn));
						for(int n=0; n<Result3[i].length-1;n++){
							if(num3 >= n && ",2,3,4,5,6,7".indexOf(Result3[i][n])>0){
								return false;
							}
						}
					}
				}
				// Loan records use the same three windows without the amount condition.
				String[][] Result4 = tran.getStringMatrix(sql4);
				for(int i=0 ; i<Result4.length; i++){
					if(Result4[i][24] != null && !"".equals(Result4[i][24]) && Result4[i][24].length() == 10){
						//24个月
						int num1 = 24 - DateTools.getMonths(Result4[i][24],SystemConfig.getBusinessDate(tran.conn));
						for(int n=0; n<Result4[i].length-1;n++){
							if(num1 >= n && ",4,5,6,7".indexOf(Result4[i][n])>0){
								return false;
							}
						}
						//12个月
						int num2 = 12 - DateTools.getMonths(Result4[i][24],SystemConfig.getBusinessDate(tran.conn));
						for(int n=0; n<Result4[i].length-1;n++){
							if(num2 >= n && ",3,4,5,6,7".indexOf(Result4[i][n])>0){
								return false;
							}
						}
						//6个月
						int num3 = 6 - DateTools.getMonths(Result4[i][24],SystemConfig.getBusinessDate(tran.conn));
						for(int n=0; n<Result4[i].length-1;n++){
							if(num3 >= n && ",2,3,4,5,6,7".indexOf(Result4[i][n])>0){
								return false;
							}
						}
					}
				}
				//不能存在代偿记录
				String sSql = "select 1 from  CCF_ESPECIALBUSINESSINFO where refid='"+refID+"' and (BUSINESSTYPE like '%担保人代还%' or BUSINESSTYPE like '%以资抵债%')";
				String dpdz = DataConvert.toString(tran.getString(sSql));
				if("1".equals(dpdz))
					return false;
				
				//不能存在已用额度1000以上的呆帐记录
				String sSql1 = "select 1 from ccf_pbc_bank_repay_info cri,ccf_pbc_Credit_Detail ccd where cri.refid=ccd.refid and cri.ref_id = ccd.seq_no and cri.used_credit_limit_amount>1000 and (ccd.state like '%呆帐%') and cri.refid='"+refID+"'";
				String dataString2 = DataConvert.toString(tran.getString(sSql1));
				if("1".equals(dataString2))
					return false;
				
				//对外担保五级分类为关注及以下的不能办理
				String salfc = "select max(case when class5_state_cd in ('1|正常', '9|未知') then '0' when class5_state_cd = '2|关注' then '1' when class5_state_cd in ('3|次级', '4|可疑', '5|损失') then '2' end) as DBWJFL"
						+" from ccf_pbc_guarantee where refid = '"+refID+"'";
				// The CASE maps normal or unknown to 0, 关注 to 1 and 次级, 可疑 or 损失 to 2, and MAX
				// keeps the worst, so any guarantee at 关注 or below gives a value above 0.
				double var = tran.getDouble(salfc);
				
				if(var > 0.0){
					return false;
				}
				//特殊交易中存在担保人代还、以资抵债或呆帐的不通过
				double total = 0.00;
				String sql = "SELECT sum(case when trim(BUSINESSTYPE) like '%担保人代还%'  then 1 else 0 end) as BUSINESSTYPE"
						+",sum(case when trim(BUSINESSTYPE) like '%以资抵债%'  then 1 else 0 end) as YZDZ"
						+",sum(case when trim(BUSINESSTYPE) like '%呆帐%'  then 1 else 0 end) as DZ "
						+" FROM CCF_ESPECIALBUSINESSINFO WHERE refid ='"+refID+"'";

				// Adds the counts of the three special-transaction types; any total above zero
				// rejects, and the statement is closed before that check.
				ASResultSet rs=tran.getASResultSet(sql);
				if(rs.next())
				{
					total =rs.getDouble("BUSINESSTYPE")+rs.getDouble("YZDZ")+rs.getDouble("DZ");
				}
				rs.getStatement().close();

				if(total > 0.0)
				{
					return false;
				}

				return true;

			}

			return true;
		}else{
			return false;
	}

	}

}
