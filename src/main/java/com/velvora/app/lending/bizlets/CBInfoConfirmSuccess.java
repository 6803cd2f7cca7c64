/*
 * Confirms a customer's product choice on a loan application. run reads the application together
 * with its checked product result and stops unless product re-selection was done. It may then
 * submit sign-after-review data, queue a notice JSON with the product terms and reward amounts,
 * set the application status to 28 and commit. getReward works out sign and lending rewards from
 * the commission_parameter rules, and updateApplyCommisionLevel reprices through buildParam's HTTP
 * call. All SQL runs on the one Transaction connection, and run's single commit covers every write
 * made by these methods.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.service.SignInfoSubmit;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Bizlet whose input is the SerialNo attribute. Its result string is empty on success and starts
 * with "F@" on the failure path that returns instead of throwing.
 */
public class CBInfoConfirmSuccess extends Bizlet{
	
	/**
	 * Two failures are raised as exceptions: re-selection not done, and a failed sign-after-review
	 * submission. An empty SerialNo returns "F@SerialNo为空" without touching the database.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = "";
		
		//通过参数对象获取参数值
		String serialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		
			if(!"".equals(serialNo)){
				String userId = "";
				String customerName = "";
				String certId = "";
				String businessTypeName = "";
				String HighLoanableFund = "";
				String loanPeriod = "";
				String monthlyAmount = "";
				String monthCosting = "";
				String applyserialNo = "";
				String businesstype = "";
				String orgid = "";
				String isreproduct = "";
				String isverify = "";//业务选择是否先审后签
				
				String scoreLevel = "";
				// The (+) outer join keeps the application row even when no business_result row is
				// checked, active and scored H, S, M or X. Only channelcode '0' applications
				// match.
				ps=Sqlca.conn.prepareStatement("select al.ISREPRODUCT,al.ISVERIFY, al.serialno, al.userid, ii.fullname,ii.certid, bs.businesstype, bs.businesstypename,bs.highloanablefund, bs.loanperiod,bs.monthlyamount,bs.monthcosting,al.orgid,bs.scorelevel from apply_loan_info al, ind_info ii, (select * from business_result br  where br.checked = 1  and br.status = 1 and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X')) bs where al.customerid = ii.customerid and al.serialno = bs.applyserialno(+) and al.channelcode =\'0\' and al.serialno = ? ");
				ps.setString(1, serialNo);
				rs = ps.executeQuery();
				// Only the first row is read. When no row matches, every field stays "", so the
				// isreproduct check below throws.
				if(rs.next()){
					userId = DataConvert.toString(rs.getString("userid"));
					customerName = DataConvert.toString(rs.getString("fullname"));
					certId = DataConvert.toString(rs.getString("certid"));
					businessTypeName = DataConvert.toString(rs.getString("businesstypename"));
					HighLoanableFund = DataConvert.toString(rs.getString("highloanablefund"));
					loanPeriod = DataConvert.toString(rs.getString("loanperiod"));
					monthlyAmount = DataConvert.toString(rs.getString("monthlyamount"));
					monthCosting = DataConvert.toString(rs.getString("monthcosting"));
					businesstype = DataConvert.toString(rs.getString("businesstype"));
					orgid = DataConvert.toString(rs.getString("orgid"));
					applyserialNo = DataConvert.toString(rs.getString("serialno"));
					isreproduct = DataConvert.toString(rs.getString("ISREPRODUCT"));
					isverify = DataConvert.toString(rs.getString("ISVERIFY"));
					scoreLevel = DataConvert.toString(rs.getString("scorelevel"));
				}
				// The statement is closed before the helpers below open their own statements on
				// the same connection.
				if(rs!=null){rs.close();}
				if(ps!=null){ps.close();}
				
				// Anything other than "1", including the "" left when no row was found, aborts
				// before any write.
				if(!"1".equals(isreproduct)){
					result = "F@必须进行重新产品优选";
					throw new Exception("必须进行重新产品优选");
				}
				
				// flag starts true so that skipping the sign-after-review branch counts as
				// success. x becomes 1 only when that branch runs, and later adds the REMARK line
				// to the notice.
				boolean flag = true;
				int x = 0;
				
				
				/*系统配置中的开关：先审后签业务城市，在这个系统开关中存在
				  是否先审后签的：1.为1是      2.不进行签约*/
			 	String city_flag = DspcConstants.signAfterSwitch(orgid);	
			 	
			 	System.out.println("申请编号["+applyserialNo+"]业务城市["+orgid+
						"]业务品种["+businesstype+"]先审后签业务城市开关["+city_flag+"]业务选择是否先审后签["+isverify+"]");
			 	// Both conditions must hold. For example, a city switch of "TRUE" with isverify
			 	// "0" skips the branch, and x stays 0.
			 	if("TRUE".equals(city_flag) && "1".equals(isverify)){//配置1，选先审后签的情况下，可以调用DSPM信息提交
			 		//推送进先审信息表，准备好信息提交DSPM
			 		x = 1;
			 		// The ISVERIFY write happens before the submission. Any exception from
			 		// sendSignInfo2DSPM is caught and turned into flag = false, so control reaches
			 		// the check below.
			 		executeUpdate(Sqlca, " update apply_loan_info al set al.ISVERIFY = '1' where al.serialno = ? ", serialNo);
			 		try {
						flag = new SignInfoSubmit().sendSignInfo2DSPM(Sqlca, applyserialNo);
					} catch (Exception e) {
						flag = false;
						e.printStackTrace();
					}
			 	}
			 	
			 	// Throwing here skips the commit at the end of run.
			 	if(!flag){
			 		result = "F@先审后签提交失败";
			 		throw new Exception("先审后签提交失败");
			 	}
			 	
			 	
				// The notice is built only when a certificate id was loaded. The status change to
				// 28 further down happens either way.
				if(!"".equals(certId)){
					//APPLYSERILANO申请流水号  TITLE主题   RESULTTYPE业务类型
					JSONObject jsons = new JSONObject();
					jsons.put("APPLYSERILANO", serialNo);
					jsons.put("TITLE", "[客户:"+customerName+"]客户确认产品结果");
					jsons.put("RESULTTYPE", "40");
					// Score level X gets a longer DETAIL text that names the customer and the ID
					// number. Every other level gets the short text.
					if(scoreLevel.equals("X")){//虚拟点的线上批复意思改变一下,比较长,采用jsonobject放到详细信息中去
						jsons.put("DETAIL", "您好，我们已与您推荐的客户联系（"+customerName+"，身份证号码："+certId+
								")，客户同意并确认向示例金融申请贷款。客户确认产品结果详情如下:");
					}else{
						jsons.put("DETAIL", "经与客户确认，客户选择申请产品详情如下:");
					}
					jsons.put("PRODUCTID", businesstype);
					jsons.put("PRODUCTNAME", businessTypeName);
					jsons.put("MAXAMT", HighLoanableFund);
					jsons.put("LoanTerm", loanPeriod);
					jsons.put("MonthPay", monthlyAmount);
					jsons.put("MonthCostRate", monthCosting);
					
					if(x != 0){
						jsons.put("REMARK", "以上申请如果审批通过，我们将通知客户前往面签中心面签。如果未审批通过，将不再通知客户面签");
					}
					
					// Repricing runs only when ficoSwitch returns false. It has to come before
					// getReward, because getReward reads apply_loan_info.commissionlevel, which
					// the repricing writes.
					if(!CallDSDEUtils.ficoSwitch()){
						updateApplyCommisionLevel(Sqlca, serialNo);
					}
					
					//获取签约奖励、放款奖励金额
					Map<String,String> momo=getReward(Sqlca, serialNo);
					// The formatted path in getReward already yields "0" for zero. "0.0" is the
					// untouched default that getReward returns when no row matched or an early
					// exception occurred, so both cases reach the notice as "0".
					jsons.put("SIGNAWARD", 
							momo.get("signReward").equals("0.0") ? "0" : momo.get("signReward"));
					jsons.put("PUTOUTAWARD", 
							momo.get("lendingReward").equals("0.0") ? "0" : momo.get("lendingReward"));
					
					// The target URL is the DISP_URL property with "loanResultBack" appended.
					String url = EnvTools.getProperty("DISP_URL")+"loanResultBack";
					NoticeMessageService noticessv = new NoticeMessageService();
					NoticeMessages nts = new NoticeMessages("DISP", url, jsons.toString(), "0", 
							DateTools.getCurrentTime(), "0", "", "", serialNo, "6");
					// The notice row is inserted through the same Transaction, so it is committed
					// or lost together with the status change.
					noticessv.insertNoticeMessage(Sqlca, nts);
					
					System.out.println("CBInfoConfirmSuccess.run()----"+jsons.toString());
				}
					
				//将主表申请状态更新至：信息确认通过
				executeUpdate(Sqlca, " update apply_loan_info al set al.loanstatus = '28' where al.serialno = ? ", serialNo);
				
				// Records the move to status 28 in the status-change history, under the same code
				// and label as the apply_loan_info update above.
				LoanStatusChangeService lscsv = new LoanStatusChangeService();
				lscsv.insertLoanStatusChange(Sqlca, serialNo, "28", "信息确认通过", DateTools.getCurrentTime());
				
				// This single commit also covers the ISVERIFY update, the repricing writes and
				// getReward's Signamount/Commisionscale update.
				Sqlca.conn.commit();
			}else{
				// An empty SerialNo skips every query and update.
				result = "F@SerialNo为空";
			}
		return result;
	}
	

	/**
	 * Returns a map with the keys signReward and lendingReward. As a side effect, it writes the
	 * text of the formulas used to apply_loan_info. Exceptions are logged and swallowed, so the
	 * caller always gets a map.
	 */
	private Map<String, String> getReward(Transaction Sqlca,String applyserialNo) {
		Map<String,String> map=new HashMap<String,String>();
		double signReward=0;
		double lendingReward=0;
		// String.valueOf(0.0) gives "0.0". The map keeps this value when no row matches or an
		// exception occurs before the final put calls.
		map.put("signReward", String.valueOf(signReward));
		map.put("lendingReward", String.valueOf(lendingReward));
		String signAmount = "";
		String Commisionscale = "";
		// Two-decimal format. For example, 210 becomes "210.00" and 0 becomes "0.00", which the
		// final put calls replace with "0".
		DecimalFormat df = new DecimalFormat("0.00");
		try {
			System.out.println("getRewardStart:" + applyserialNo);
			StringBuffer getReward = new StringBuffer();
			getReward.append(" select c.serialno,c.userid,c.loanstatus,c.username,c.orgid,c.rn,c.identitynumber,c.customerid,c.commissionlevel,c.checkdate,c.popularizetype ");
			getReward.append(" from (select b.serialno,b.userid,b.loanstatus,b.username,b.orgid,b.rn,b.identitynumber,b.customerid,b.commissionlevel,b.checkdate,b.popularizetype ");
			getReward.append(" from (select al.*,ui.identitynumber,ui.popularizetype,row_number() over(partition by userid order by al.checkdate asc) rn ");
			getReward.append(" from apply_loan_info al, user_information ui where al.userid = ui.id  ");
			// rn numbers each user's applications by checkdate. It counts only applications
			// checked in the month given by the first seven characters of
			// ploan_setup.curdeductdate, plus the current application, which may still have a null
			// checkdate or a status below '28'. Under Oracle's default of nulls last, an unchecked
			// current application ranks after the user's checked ones. Status '80' is excluded,
			// and loanstatus is compared as a string.
			getReward.append(" and (al.checkdate like ((select substr(p.curdeductdate,0,7) from ploan_setup p) || '%') or (al.checkdate is null and al.serialno = ?)) and (al.loanstatus >= '28' OR al.serialno = ?) and al.channelcode = '0' and al.loanstatus != '80') b where rn < 1000) c ");
			getReward.append(" where c.serialno = ? ");
			
			// The serial number fills all three placeholders: the null-checkdate escape, the
			// status escape and the outer filter.
			PreparedStatement ps=Sqlca.conn.prepareStatement(getReward.toString());
			ps.setString(1, applyserialNo);
			ps.setString(2, applyserialNo);
			ps.setString(3, applyserialNo);
			System.out.println("getRewardSql:" + getReward.toString());
			ResultSet rs=ps.executeQuery();
			System.out.println("getRewardResult:" + rs);
			if(rs.next()){
				String popularizeType= DataConvert.toString(rs.getString("popularizetype"));
				String orgid= DataConvert.toString(rs.getString("orgid"));
				String userId= DataConvert.toString(rs.getString("userid"));
				String commissionLevel = DataConvert.toString(rs.getString("commissionlevel")); // 提成级别算开拓奖用
				// rn is this application's position among the user's applications in the month. It
				// drives both the reward-count cap and the step multiplier.
				int rn = DataConvert.toInt(rs.getString("rn"));
				
				// Counts active SignReward rules for this org and promote type inside the validity
				// window; the +1 keeps the end date inclusive. Only a count of exactly "1"
				// proceeds, so zero or several matching rules leave signReward at 0.
				String countputout = queryString(Sqlca, " SELECT COUNT(1) FROM commision_parameter cp WHERE cp.status ='1' and cp.rewardstype ='SignReward' and (cp.promotetype is null or cp.promotetype like '%@' || ? || '@%') and cp.orgid like '%@' || ? || '@%' and to_date(cp.validityend,'yyyy/mm/dd')+1 >= sysdate and to_date(cp.validitystart,'yyyy/mm/dd') <= sysdate", popularizeType, orgid);
				System.out.println("CBInfoConfirmSuccess.getReward.SignReward.ruleCount-----"+applyserialNo+":"+countputout);
				if("1".equals(countputout)){
				
					StringBuffer paramo = new StringBuffer();
					paramo.append("select cp.isfirstactiveuser nopushuser ,");//原用的isfirstactiveuser防止改动大因此这里别名为nopushuser复用
					paramo.append("cp.orgid,  ");
					paramo.append("cp.rewardcount,");
					paramo.append(" cp.basicrewardamount,");
					paramo.append(" cp.rewardsteplength,");
					paramo.append(" cp.acustomerawards,");
					paramo.append(" cp.bcustomerawards,");
					paramo.append(" cp.ccustomerawards,");
					paramo.append(" cp.promotetype,");
					paramo.append(" cp.nopushuser");
					paramo.append(" from commision_parameter cp ");
					paramo.append(" where cp.status ='1' ");
					paramo.append(" and cp.rewardstype ='SignReward' ");
					paramo.append(" and cp.orgid like '%@' || ? || '@%' ");
					paramo.append(" and (cp.promotetype is null or cp.promotetype like '%@' || ? || '@%') ");
					paramo.append(" and to_date(cp.validityend,'yyyy/mm/dd')+1 >= sysdate ");
					paramo.append("and to_date(cp.validitystart,'yyyy/mm/dd') <= sysdate");//查询奖励参数配置
	
					PreparedStatement psad = Sqlca.conn.prepareStatement(paramo.toString());
					// The bind order here is orgid, then popularizeType, which matches the
					// placeholder order in this SQL. The count query above uses the opposite
					// order.
					psad.setString(1, orgid);
					psad.setString(2, popularizeType);
					ResultSet rsad = psad.executeQuery();
					System.out.println("CBInfoConfirmSuccess.getReward.SignReward.rule:"+rsad);
					if(rsad.next()){
						String nopushuser = DataConvert.toString(rsad.getString("nopushuser"));
						
						boolean isfirstcus = false;
						// The value read as nopushuser selects eligible customers. "3" covers
						// everyone. "1" needs no other application by the user, and "2" needs at
						// least one. Any other value leaves the customer ineligible.
						if("3".equals(nopushuser)){//所有客户属于新客户
							isfirstcus = true;
						}else{
							String allnum = queryString(Sqlca, "select count(1) from apply_loan_info T WHERE T.Userid = ? and t.serialno != ? ", userId, applyserialNo);
							int acc = new Integer(allnum);
							if("1".equals(nopushuser) && acc < 1){//首次激活的新客户
								isfirstcus = true;
							}else if("2".equals(nopushuser) && acc > 0){//首次激活以外的老客户
								isfirstcus = true;
							}
						}
						
						System.out.println("CBInfoConfirmSuccess.getReward.SignReward.rule.nopushuser:"+isfirstcus);
						if(isfirstcus){//如果客户是此奖励参数适应的客户
							
							int acc = DataConvert.toInt(rsad.getString("rewardcount"));
							double amount = DataConvert.toDouble(rsad.getString("basicrewardamount"));
							double step = DataConvert.toDouble(rsad.getString("rewardsteplength"));
							double aamount = DataConvert.toDouble(rsad.getString("acustomerawards"));
							double bamount = DataConvert.toDouble(rsad.getString("bcustomerawards"));
							double camount = DataConvert.toDouble(rsad.getString("ccustomerawards"));

							// rewardcount caps which ranks earn a reward. For example, with
							// rewardcount 3, rn 4 earns nothing. A commissionLevel outside "1" to
							// "3" also leaves the reward at 0.
							if(acc >= rn){

								if("1".equals(commissionLevel)){
									// Worked example: amount 100, step 20, rn 3 and aamount 1.5
									// give (100+20*2)*1.5 = 210. signAmount stores the inputs as
									// the text "100.0+20.0*2+1.5".
									signReward = (amount+step*(rn-1))*aamount;
									signAmount = String.valueOf(amount)+"+"+String.valueOf(step)+"*"+String.valueOf(rn-1)+"+"+String.valueOf(aamount);//提成金额
								}else if("2".equals(commissionLevel)){
									signReward = (amount+step*(rn-1))*bamount;
									signAmount = String.valueOf(amount)+"+"+String.valueOf(step)+"*"+String.valueOf(rn-1)+"+"+String.valueOf(bamount);//提成金额
								}else if("3".equals(commissionLevel)){
									signReward = (amount+step*(rn-1))*camount;
									signAmount = String.valueOf(amount)+"+"+String.valueOf(step)+"*"+String.valueOf(rn-1)+"+"+String.valueOf(camount);//提成金额
								}
							}
						}
					}

				}
				
				
				// Same single-rule check as for SignReward, applied to LendingReward rules.
				String countPLoan=queryString(Sqlca, " SELECT COUNT(1) FROM commision_parameter cp WHERE cp.status ='1' and cp.rewardstype ='LendingReward' and (cp.promotetype is null or cp.promotetype like '%@' || ? || '@%') and cp.orgid like '%@' || ? || '@%' and to_date(cp.validityend,'yyyy/mm/dd')+1 >= sysdate and to_date(cp.validitystart,'yyyy/mm/dd') <= sysdate", popularizeType, orgid);
				System.out.println("CBInfoConfirmSuccess.getReward.LendingReward.ruleCount-----"+applyserialNo+":"+countPLoan);
				if("1".equals(countPLoan)){
					StringBuffer lendingParamsql = new StringBuffer();
					lendingParamsql.append("select  cp.isfirstactiveuser nopushuser ,");
					lendingParamsql.append("cp.orgid,  ");
					lendingParamsql.append(" cp.basicrewardcount,");
					lendingParamsql.append(" cp.basicrewardscale,");
					lendingParamsql.append(" cp.rewardsteplength,");
					lendingParamsql.append(" cp.acustomerawardsscale,");
					lendingParamsql.append(" cp.bcustomerawardsscale,");
					lendingParamsql.append(" cp.ccustomerawardsscale,");
					lendingParamsql.append(" cp.promotetype,");
					lendingParamsql.append(" cp.nopushuser");
					lendingParamsql.append(" from commision_parameter cp ");
					lendingParamsql.append(" where cp.status ='1' ");
					lendingParamsql.append(" and cp.rewardstype ='LendingReward' ");
					lendingParamsql.append(" and cp.orgid like '%@' || ? || '@%' ");
					lendingParamsql.append(" and (cp.promotetype is null or cp.promotetype like '%@' || ? || '@%') ");
					lendingParamsql.append(" and to_date(cp.validityend,'yyyy/mm/dd')+1 >= sysdate ");
					lendingParamsql.append("and to_date(cp.validitystart,'yyyy/mm/dd') <= sysdate");//查询奖励参数配置
					PreparedStatement putoutad = Sqlca.conn.prepareStatement(lendingParamsql.toString());
					putoutad.setString(1, orgid);
					putoutad.setString(2, popularizeType);
					ResultSet putOutlo = putoutad.executeQuery();
					if(putOutlo.next()){
						DataConvert.toString(putOutlo.getString("nopushuser"));
						//放款奖励适用于所有客户
						boolean isfirstcus = true;
							
						// isfirstcus is fixed to true, so every customer qualifies for the lending
						// reward.
						if(isfirstcus){//如果客户是此奖励参数适应的客户

							int acc = DataConvert.toInt(putOutlo.getString("basicrewardcount"));
							double step = DataConvert.toDouble(putOutlo.getString("rewardsteplength"));
							double amount = DataConvert.toDouble(putOutlo.getString("basicrewardscale"));
							double aamount = DataConvert.toDouble(putOutlo.getString("acustomerawardsscale"));
							double bamount = DataConvert.toDouble(putOutlo.getString("bcustomerawardsscale"));
							double camount = DataConvert.toDouble(putOutlo.getString("ccustomerawardsscale"));
							
							if(acc >= rn){
								//rn 注册顺序
								if("1".equals(commissionLevel)){
									// Here the level value is added, not multiplied. For example,
									// 0.5 + 0.1*(3-1) + 0.2 gives 0.9, formatted as "0.90".
									lendingReward = amount + step*(rn-1) + aamount;//提成比例
									Commisionscale = String.valueOf(amount)+"+"+String.valueOf(step)+"*"+String.valueOf(rn-1)+"+"+String.valueOf(aamount);//提成比例
								}else if("2".equals(commissionLevel)){
									lendingReward = amount + step*(rn-1) + bamount;//提成比例
									Commisionscale = String.valueOf(amount)+"+"+String.valueOf(step)+"*"+String.valueOf(rn-1)+"+"+String.valueOf(bamount);//提成比例
								}else if("3".equals(commissionLevel)){
									lendingReward = amount + step*(rn-1) + camount;//提成比例
									Commisionscale = String.valueOf(amount)+"+"+String.valueOf(step)+"*"+String.valueOf(rn-1)+"+"+String.valueOf(camount);//提成比例
								}
							}
						}
					}
				}
				
				// Each reward is formatted to two decimals, and a zero result becomes "0".
				map.put("signReward", df.format(signReward).equals("0.00") ?"0" :df.format(signReward));
				map.put("lendingReward", df.format(lendingReward).equals("0.00") ? "0" : df.format(lendingReward));
				
				// Runs whenever the rank row was found. When no rule applied, it writes empty
				// strings over any earlier Signamount and Commisionscale values.
				executeUpdate(Sqlca, " UPDATE apply_loan_info SET Signamount = ?, Commisionscale = ? WHERE Serialno = ? ", signAmount, Commisionscale, applyserialNo);
				System.out.println("CBInfoConfirmSuccess.getReward.update UPDATE apply_loan_info SET Signamount ='"+signAmount+"', Commisionscale='"+Commisionscale+"' WHERE Serialno = '"+applyserialNo+"' ");
				
				System.out.println("CBInfoConfirmSuccess.getReward-----"+applyserialNo+":"+map);		
			}
			 
			rs.close();
			ps.close();
		} catch (Exception e) {
			// On an exception, the map keeps whatever was stored last: "0.0" defaults if the
			// failure came before the final put calls, formatted values if it came after.
			System.out.println("CBInfoConfirmSuccess.Exception-----"+applyserialNo+e.getMessage());
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Binds every parameter as a string, in order. Returns the first column of the first row, or
	 * null when there is no row, and closes both the result set and the statement in any case.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Returns the affected row count and does not commit. Every caller in this class ignores the
	 * count and relies on run's commit.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	

	/*******
	重新定价，更新评分等级及提成级别
	*/
	public void updateApplyCommisionLevel(Transaction Sqlca,String serialNo){
		// cu keeps, for each certid, the credit_upload_info row with the highest serialno. That
		// row is then matched to customer_info by both name and certid.
		String sql = "select ii.mobiletelephone, channelcode, al.serialno as serialno,al.orgid,ci.dspccustomertype as customertype,ci.certid as certid, "+
						" ci.customername as customername,cu.reportno as reportno,ii.sex as sex,ii.marriage as marriage,cu.inputorgid   as inputorgid "+
						" from apply_loan_info al, (select * from credit_upload_info  where serialno in (select max(c.serialno) from credit_upload_info c "+
						" group by c.certid)) cu,     ind_info ii,  customer_info ci where cu.cusname = ci.customername   and cu.certid = ci.certid "+
						" and al.customerid = ii.customerid   and al.customerid = ci.customerid   and al.serialno=?";
		
		if(!"".equals(serialNo)){
			java.sql.Savepoint sp = null;
			try{
				// The savepoint marks the start of this method's own writes for the rollback in
				// the catch block.
				sp = Sqlca.conn.setSavepoint();
				PreparedStatement psAR = Sqlca.conn.prepareStatement(sql);
				psAR.setString(1, serialNo);
				ResultSet asARS = psAR.executeQuery();
				String bizType,bizSerialNo,bizTypeName;
				if(asARS.next()){
					String customerName = DataConvert.toString(asARS.getString("customername")); // 客户名称
					String certId = DataConvert.toString(asARS.getString("certid")); // 身份证号
					String customerType = DataConvert.toString(asARS.getString("CUSTOMERTYPE")); // 客户类型
					String reportNo = DataConvert.toString(asARS.getString("reportno")); // 报告编号
					String orgid = DataConvert.toString(asARS.getString("orgid"));
					
					String ndcustomerType ;
					// Customer types starting with "020" are sent as "060", and every other type,
					// including "", as "010".
					if((!customerType.startsWith("020"))){
						 ndcustomerType ="010";
					}else{
						 ndcustomerType ="060";
					}
					
					//查询业务信息
					PreparedStatement psBS = Sqlca.conn.prepareStatement(" select br.serialno,br.businesstype,br.businesstypename from business_result br where br.applyserialno = ? "
							+ "and businesstype   <> '9999999'  and br.checked = '1' ");
					// Only the first checked business_result row whose type is not '9999999' is
					// repriced.
					psBS.setString(1, serialNo);
					ResultSet asBSRS = psBS.executeQuery();
					if(asBSRS.next()){
						bizSerialNo = DataConvert.toString(asBSRS.getString("serialno"));
						bizType = DataConvert.toString(asBSRS.getString("businesstype"));
						bizTypeName = DataConvert.toString(asBSRS.getString("businesstypename"));
						
						org.json.JSONObject jsonResult = null;
						// dspsUrl is the DSPS_URL property. buildParam may return null, which the
						// check below treats as no update.
						jsonResult = buildParam(EnvTools.getProperty("DSPS_URL"), customerName, serialNo, certId,reportNo,ndcustomerType,bizType,orgid);
						
						//是否通过标识，为false的话则评分等级为L
						String isOk;         
						//定价后新的评分等级
						String scoreLevel;
						//定价后新的业务流水号
						String newSerialNo;
						//提成级别
						String commissionLevel;
						// Updates happen only when the reply has RETCODE SUC000. A null reply or
						// any other code leaves all three tables unchanged.
						if(jsonResult != null && jsonResult.getString("RETCODE").equals("SUC000")){
							
							isOk = jsonResult.getString("ISOK");
							scoreLevel = jsonResult.getString("SCORELEVEL");
							jsonResult.getString("REPORTNO");
							newSerialNo = jsonResult.getString("SERIALNO");
							commissionLevel = jsonResult.getString("PAYLEVEL");
							//如果isOk = false，则客户的评分等级为L，修改该条记录的scoreLevel为L
							if("false".equals(isOk)){
								// A reply with ISOK "false" overrides the returned score level
								// with L.
								scoreLevel = "L";
							}
							
							//修改业务信息表,更新借款申请表提成级别字段
								executeUpdate(Sqlca, " update business_result br set br.scorelevel = ?,br.relativeserialno= ?  where br.serialno = ?  ", scoreLevel, newSerialNo, bizSerialNo);
								// History rows linked by brserialno get the same new relative
								// serial number as the business_result row.
								executeUpdate(Sqlca, " update business_result_history br set br.relativeserialno= ? where br.brserialno = ?  ", newSerialNo, bizSerialNo);
								// This commissionlevel is the value that getReward reads later in
								// the same transaction.
								executeUpdate(Sqlca, " update apply_loan_info al set al.commissionlevel = ? where al.serialno = ? ", commissionLevel, serialNo);
								System.out.println("申请编号["+serialNo+"]修改产品["+bizTypeName+"]的评分级别为["+scoreLevel+
										"],是否通过标识为["+isOk+"]佣金级别["+commissionLevel+"]");
						}
						
					}
					if(asBSRS != null){
						asBSRS.close();
					}
					psBS.close();
					
				}
				if(asARS != null){
					asARS.close();
				}
				psAR.close();
				
			}catch (Exception e) {
				e.printStackTrace();
				try {
					// This rolls back only the repricing's own writes, so the ISVERIFY update made
					// earlier in run stays. The method then returns normally, as on a failed reply,
					// and run goes on to commit.
					if(sp != null) Sqlca.conn.rollback(sp);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Builds the request with net.sf.json but returns the org.json reply from
	 * HttpClientUtils.doPost. The request is posted to dspsUrl plus "DSPS_S_001".
	 */
	public org.json.JSONObject buildParam(String dspsUrl,String customerName, String serialNo, String certId,String reportNo,String ndcustomerType, String bizType,String orgid) {
		JSONObject applyJson = new JSONObject();
		applyJson.put("CHANNEL", "DISP");//渠道
		applyJson.put("CUSTOMERNAME", customerName);//客户名称
		applyJson.put("APPLYID", serialNo);//申请编号
		applyJson.put("CERTID", certId);//身份证号码
		applyJson.put("REPORTNO", reportNo);//征信报告
		applyJson.put("CUSTOMERTYPE", ndcustomerType);//客户类型
		applyJson.put("PRODUCTID", bizType);//产品编号
		applyJson.put("ORGID", orgid);//业务城市
		applyJson.put("TYPEID", "2");//产品编号分组
		//先审后签业务城市，申请阶段为1
		if("TRUE".equals(DspcConstants.signAfterSwitch(orgid))){
			applyJson.put("STAGE", "1");//申请阶段
		}else{
			applyJson.put("STAGE", "0");//申请阶段
		}
		
		HttpClientUtils httpClientUtils = new HttpClientUtils();
		//提交到DSPS
		org.json.JSONObject jsonResult = httpClientUtils.doPost(dspsUrl + "DSPS_S_001", applyJson.toString());
		
		//异常发邮件通知
		if(jsonResult!=null){
			String retCode = DataConvert.toString(jsonResult.getString("RETCODE"));
			// Any code starting with F sends a mail with RETMSG, except F00005. For example,
			// "F00001" sends a mail, while "F00005" and "SUC000" do not. A null reply skips this
			// check and is returned as null.
			if(retCode.startsWith("F") && !"F00005".equals(retCode)){ //	"F00005" 只是被拒绝类型
				String retMsg = DataConvert.toString(jsonResult.getString("RETMSG"));
				DspcConstants.sendMail(serialNo, retMsg);
			}
		}
		
		return jsonResult;
	}
	
}
