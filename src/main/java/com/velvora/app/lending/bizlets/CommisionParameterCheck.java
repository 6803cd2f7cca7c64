/*
 * Checks a commission parameter record against other active records (status '1') of the same
 * reward type and organisation whose validity period overlaps the given start and end. Attributes
 * are read and every value placed in SQL is escaped. The code then branches on the reward type.
 * RegistReward and commissionProvision fail on any overlapping record. recommenduser,
 * recommendcustomer, commissionLoan (split by job) and commissionChannel (split by channel type)
 * fail only when an overlapping record's min/max range also collides with the new one. Every path
 * ends in the single "retn@message" return.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/*
                提成规则插入参数时的校验
	
	Describe: --提成规则插入参数时的校验
	
	Input Param:
		RewardsType : 奖励类型(现金奖励、回款奖励、考核放款提成奖励、考核管护绩效奖励)
		OrgID：所属分公司
		ValidityStart：生效时间开始
		ValidityEnd：生效时间结束
		SerialNo：流水号
		MinRewardsUserCounts：最少用户数
		MaxRewardsUserCounts：最多用户数
		MinRewardsCustomerCounts：最少客户数
		MaxRewardsCustomerCounts：最多客户数
		minTotalLending：最低放款
		maxTotalLending：最高放款
		
	Output Param:
	        retn@SQLValue：retn为1表示校验通过，0表示校验不通过；SQLValue为提示信息
	
 */

public class CommisionParameterCheck extends Bizlet{

	/**
	 * Attributes are read with lower-case keys. Any non-numeric count or amount, whether passed in
	 * or read from the database, makes Integer.valueOf throw NumberFormatException, which leaves
	 * run.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		// Starts at "0"; the branches with range checks reset it to "1" before querying.
		String retn = "0";
		String SQLValue = "";
		//获得参数
		String SerialNo = (String)this.getAttribute("serialno");
		String RewardsType = (String)this.getAttribute("rewardstype");
		String OrgID = (String)this.getAttribute("orgid");
		String ValidityStart = (String)this.getAttribute("validitystart");
		String ValidityEnd = (String)this.getAttribute("validityend");
		String MinRewardsUserCounts = (String)this.getAttribute("minrewardsusercounts");
		String MaxRewardsUserCounts = (String)this.getAttribute("maxrewardsusercounts");
		String MinRewardsCustomerCounts = (String)this.getAttribute("minrewardscustomercounts");
		String MaxRewardsCustomerCounts = (String)this.getAttribute("maxrewardscustomercounts");
		String minTotalLending = (String)this.getAttribute("mintotallending");
		String maxTotalLending = (String)this.getAttribute("maxtotallending");
		String job = (String)this.getAttribute("job");
		String channelType = (String)this.getAttribute("channeltype");
		/*	必要参数未传递 		*/
		if("".equals(RewardsType) || "".equals(OrgID) || "".equals(ValidityStart) || "".equals(ValidityEnd)){
			// Only empty strings count as missing here. A null attribute is not caught by this
			// check.
			retn = "0";
			SQLValue = "必要性参数传送有误";
		}else{
			if("".equals(SerialNo)){
				// The serialno != clause in each query keeps the record under edit from being
				// compared with itself. With no serial number, the two-space placeholder takes its
				// place.
				SerialNo = "  ";
			}
			//拼入SQL的参数转义单引号
			SerialNo = escapeSql(SerialNo);
			OrgID = escapeSql(OrgID);
			ValidityStart = escapeSql(ValidityStart);
			ValidityEnd = escapeSql(ValidityEnd);
			job = escapeSql(job);
			channelType = escapeSql(channelType);
			/*		现金奖励的新增校验		*/
			if("RegistReward".equals(RewardsType)){
				// The three OR-ed groups find an existing period [start, end] that contains the
				// new start, contains the new end, or lies wholly inside the new period. Together
				// these catch every overlap. Dates are compared as strings, so this depends on the
				// stored format sorting lexically.
				String SQL = "select count(cp.status) from commision_info_parameter cp where "+
	        		" ( cp.validitystart <= '"+ValidityStart+"' "+
	        		" and cp.validityend >= '"+ValidityStart+"' "+
	        		"and cp.rewardstype = 'RegistReward' " +
	        		" and cp.orgid = '"+OrgID+"' " +
	        		" and cp.serialno !='"+SerialNo+"' and cp.status = '1')" +
	        			" "+
	        			" or ( cp.validitystart <= '"+ValidityEnd+"' "+
	        		"and cp.validityend >= '"+ValidityEnd+"' "+
	        		"and cp.rewardstype = 'RegistReward' " +
	        		" and cp.orgid = '"+OrgID+"' " +
	        		" and cp.serialno !='"+SerialNo+"' and cp.status = '1')" +
	        			" or ( cp.validitystart >= '"+ValidityStart+"' "+
	        		"and cp.validityend <= '"+ValidityEnd+"' "+
	        		"and cp.rewardstype = 'RegistReward' " +
	        		" and cp.orgid = '"+OrgID+"' " +
	        		" and cp.serialno !='"+SerialNo+"' and cp.status = '1')";
				// The query returns a count. Any value other than "0" means at least one active
				// overlapping record exists.
				String result = Sqlca.getString(SQL);
				if(!"0".equals(result)){
					retn = "0";
					SQLValue = "该分公司的注册现金奖励配置在生效时间内存在有效的参数配置，请核实";
				}else{
					retn = "1";
				}
			}/*		推荐用户回款奖励的校验 		 */
			else if("recommenduser".equals(RewardsType)){
				// Starts as a pass, so an empty result set (no overlapping record) is accepted.
				retn = "1";
				SQLValue = "";
				if(!"".equals(MinRewardsUserCounts) && !"".equals(MaxRewardsUserCounts)){
					// Equal min and max are allowed; only max < min is rejected.
					if(Integer.valueOf(MaxRewardsUserCounts).intValue()>=Integer.valueOf(MinRewardsUserCounts).intValue()){
						ASResultSet rs = null;
						String SQL = "select cp.minrewardsusercounts,cp.maxrewardsusercounts from commision_info_parameter cp " +
								"where  (cp.validitystart <= '"+ValidityStart+"' and cp.validityend >= '"+ValidityStart+"' "+
							"and cp.rewardstype ='recommenduser' and cp.orgid ='"+OrgID+"' "+
							"and cp.serialno !='"+SerialNo+"' "+
							"and cp.status ='1') or (cp.validitystart <= '"+ValidityEnd+"' "+
							 "and cp.validityend >= '"+ValidityEnd+"'"+
							"and cp.rewardstype ='recommenduser'  and cp.orgid ='"+OrgID+"' "+
							"and cp.serialno !='"+SerialNo+"' and cp.status ='1') or (cp.validitystart >= '"+ValidityStart+"' "+
							 "and cp.validityend <= '"+ValidityEnd+"' "+
							"and cp.rewardstype ='recommenduser'  and cp.orgid ='"+OrgID+"' "+
							"and cp.serialno !='"+SerialNo+"' and cp.status ='1') ";
						rs = Sqlca.getASResultSet(SQL);
						while(rs.next()){
							String Minuser 	= DataConvert.toString(rs.getString("minrewardsusercounts"));
							String Maxuser	= DataConvert.toString(rs.getString("maxrewardsusercounts"));
							// Prints each overlapping row's range to standard output.
							System.out.println("minuser == "+Minuser+"maxuser   === "+Maxuser);
							if("".equals(Maxuser) ||"".equals(Minuser)){
								retn = "0";
								SQLValue = "数据库中数值错误，请核实";
								break;
							}
							// A row is accepted only if the new min lies outside the existing
							// range, the new max lies outside it, and the new range does not cover
							// it. All bounds are inclusive. Example: existing 5–10 with new 11–20
							// passes. New 8–20 fails because 8 is inside, and new 10–20 fails
							// because 10 <= 10.
							if(!(Integer.valueOf(MinRewardsUserCounts).intValue()>=Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(MinRewardsUserCounts).intValue()<=Integer.valueOf(Maxuser).intValue()) 
								&&
							!(Integer.valueOf(MaxRewardsUserCounts).intValue()>=Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(MaxRewardsUserCounts).intValue()<=Integer.valueOf(Maxuser).intValue()) 
								&&
							!(Integer.valueOf(MinRewardsUserCounts).intValue()<=Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(MaxRewardsUserCounts).intValue()>=Integer.valueOf(Maxuser).intValue()) 
							){
								// Reset on each accepted row. The loop breaks at the first
								// rejection, so "1" survives only if every row is accepted.
								retn = "1";
								SQLValue = "";
							}else{
								retn = "0";
								SQLValue = "输入的数值区间里存在有效的数据,请核实";
								break;
							}
						}
					}else{
						retn = "0";
						SQLValue = "最小用户数值大于最大用户数值，请核实";
					}
				}else{
					retn = "0";
					SQLValue = "最小或最大用户数有误，请核实";
				}
			}else if("recommendcustomer".equals(RewardsType)){
				// Same pattern as recommenduser, applied to the customer-count columns.
				retn = "1";
				SQLValue = "";
				if(!"".equals(MinRewardsCustomerCounts) && !"".equals(MaxRewardsCustomerCounts)){
					if(Integer.valueOf(MaxRewardsCustomerCounts).intValue()>=Integer.valueOf(MinRewardsCustomerCounts).intValue()){
						ASResultSet rs = null;
						String SQL = "select cp.minrewardscustomercounts,cp.maxrewardscustomercounts from commision_info_parameter cp " +
								"where  (cp.validitystart <= '"+ValidityStart+"' and cp.validityend >= '"+ValidityStart+"' "+
							"and cp.rewardstype ='recommendcustomer'  and cp.orgid ='"+OrgID+"' "+
							"and cp.serialno !='"+SerialNo+"' "+
							"and cp.status ='1') or (cp.validitystart <= '"+ValidityEnd+"' "+
							 "and cp.validityend >= '"+ValidityEnd+"' "+
							"and cp.rewardstype ='recommendcustomer'  and cp.orgid ='"+OrgID+"' "+
							"and cp.serialno !='"+SerialNo+"' and cp.status ='1') or (cp.validitystart >= '"+ValidityStart+"' "+
							 "and cp.validityend <= '"+ValidityEnd+"' "+
							"and cp.rewardstype ='recommendcustomer'  and cp.orgid ='"+OrgID+"' "+
							"and cp.serialno !='"+SerialNo+"' and cp.status ='1')";
						rs = Sqlca.getASResultSet(SQL);
						while(rs.next()){
							String Minuser 	= DataConvert.toString(rs.getString("minrewardscustomercounts"));
							String Maxuser	= DataConvert.toString(rs.getString("maxrewardscustomercounts"));
							if("".equals(Maxuser) ||"".equals(Minuser)){
								retn = "0";
								SQLValue = "数据库中数值错误，请核实";
								break;
							}
							// Same inclusive test as the user counts. Example: existing 1–5 with
							// new 5–9 fails because 5 equals the existing max.
							if(!(Integer.valueOf(MinRewardsCustomerCounts).intValue()>=Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(MinRewardsCustomerCounts).intValue()<=Integer.valueOf(Maxuser).intValue()) 
								&&
							!(Integer.valueOf(MaxRewardsCustomerCounts).intValue()>=Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(MaxRewardsCustomerCounts).intValue()<=Integer.valueOf(Maxuser).intValue()) 
								&&
							!(Integer.valueOf(MinRewardsCustomerCounts).intValue()<=Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(MaxRewardsCustomerCounts).intValue()>=Integer.valueOf(Maxuser).intValue()) 
							){
								retn = "1";
								SQLValue = "";
							}else{
								retn = "0";
								SQLValue = "输入的数值区间里存在有效的数据,请核实";
								break;
							}
						}
					}else{
						retn = "0";
						SQLValue = "最小用户数值大于最大客户数值，请核实";
					}
				}else{
					retn = "0";
					SQLValue = "最小或最大客户数有误，请核实";
				}
			}/*		考核放款提成奖励		*/
			else if("commissionLoan".equals(RewardsType)){
				// Starts as a pass; any overlapping row with a colliding range turns it to "0".
				retn = "1";
				SQLValue = "";
				if(!"".equals(minTotalLending) && !"".equals(maxTotalLending)){
					if(Integer.valueOf(maxTotalLending).intValue()>=Integer.valueOf(minTotalLending).intValue()){
						ASResultSet rs = null;
						String SQL = "";
						// With no job, only existing records whose job is null are compared.
						// Otherwise only records with exactly that job are compared.
						if("".equals(job)){
					    	SQL = "select cp.mintotallending,cp.maxtotallending from commision_info_parameter cp where  (cp.validitystart <= '"+ValidityStart+"' "+
							"and cp.validityend >= '"+ValidityStart+"' "+
									"and cp.rewardstype ='commissionLoan' "+
									"and cp.orgid ='"+OrgID+"' "+
									"and cp.serialno !='"+SerialNo+"' "+
									"and  cp.status ='1'  and job is null  ) or (cp.validitystart <= '"+ValidityEnd+"' "+
									"and cp.validityend >= '"+ValidityEnd+"' "+
									"and cp.rewardstype ='commissionLoan' "+
									"and cp.orgid ='"+OrgID+"' "+
									"and cp.serialno !='"+SerialNo+"' "+
									"and cp.status ='1' and job is null) or (cp.validitystart >= '"+ValidityStart+"' "+
									"and cp.validityend <= '"+ValidityEnd+"' "+
									"and cp.rewardstype ='commissionLoan' "+
									"and cp.orgid ='"+OrgID+"' "+
									"and cp.serialno !='"+SerialNo+"' "+
									"and cp.status ='1' and job is null) ";
						}else{
							 SQL = "select cp.mintotallending,cp.maxtotallending from commision_info_parameter cp where  " +
							"(cp.validitystart <= '"+ValidityStart+"' and cp.validityend >= '"+ValidityStart+"' "+
									"and cp.rewardstype ='commissionLoan' "+
									"and cp.orgid ='"+OrgID+"' "+
									"and cp.serialno !='"+SerialNo+"' "+
									"and  cp.status ='1' and cp.job ='"+job+"'  ) " +
											"or (cp.validitystart <= '"+ValidityEnd+"' "+
									"and cp.validityend >= '"+ValidityEnd+"' "+
									"and cp.rewardstype ='commissionLoan' "+
									"and cp.orgid ='"+OrgID+"' "+
									"and cp.serialno !='"+SerialNo+"' "+
									"and cp.status ='1'  and cp.job ='"+job+"') or (cp.validitystart >= '"+ValidityStart+"' "+
									"and cp.validityend <= '"+ValidityEnd+"' "+
									"and cp.rewardstype ='commissionLoan' "+
									"and cp.orgid ='"+OrgID+"' "+
									"and cp.serialno !='"+SerialNo+"' "+
									"and cp.status ='1'  and cp.job ='"+job+"') ";
						}
						rs = Sqlca.getASResultSet(SQL);
						while(rs.next()){
							String Minuser 	= DataConvert.toString(rs.getString("mintotallending"));
							String Maxuser	= DataConvert.toString(rs.getString("maxtotallending"));
							if("".equals(Minuser) ||"".equals(Maxuser)){
								retn = "0";
								SQLValue = "放款佣金数据库中数值错误，请核查";
								break;
							}
							// The bounds differ from the count checks, so ranges may share an
							// endpoint. Example: existing 0–100 with new 100–200 passes: 100 is
							// not strictly inside (0,100), 200 is above 100, and 100 <= 0 is
							// false. New 50–200 fails because 50 is strictly inside.
							if(!(Integer.valueOf(minTotalLending).intValue()>Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(minTotalLending).intValue()<Integer.valueOf(Maxuser).intValue()) 
								&&
							!(Integer.valueOf(maxTotalLending).intValue()>Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(maxTotalLending).intValue() <= Integer.valueOf(Maxuser).intValue()) 
								&&
							!(Integer.valueOf(minTotalLending).intValue()<=Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(maxTotalLending).intValue() >= Integer.valueOf(Maxuser).intValue()) 
							){
								retn = "1";
								SQLValue = "";
							}else{
								retn = "0";
								SQLValue = "输入的数值区间里存在有效的数据,请核实";
								break;
							}
						}
					}else{
						retn = "0";
						SQLValue = "最高放款值的数值小于最低放款值的数值，请核实";
					}
				}else{
					retn = "0";
					SQLValue = "放款佣金参数错误，请核查";
				}
			}/*		考核管护绩效奖励		*/
			else if("commissionProvision".equals(RewardsType)){
				// Same overlap count as RegistReward, under the commissionProvision type. The
				// serialno condition appears twice in the second group, which gives the same
				// result as appearing once.
				String SQL = "select count(cp.status) from commision_info_parameter cp where "+
	        		" ( cp.validitystart <= '"+ValidityStart+"' "+
	        		" and cp.validityend >= '"+ValidityStart+"' "+
	        		"and cp.rewardstype = 'commissionProvision' " +
	        		" and cp.orgid = '"+OrgID+"' " +
	        		" and cp.serialno !='"+SerialNo+"' and cp.status = '1')" +
	        			" "+
	        			" or ( cp.validitystart <= '"+ValidityEnd+"' "+
	        		"and cp.validityend >= '"+ValidityEnd+"' "+
	        		"and cp.rewardstype = 'commissionProvision' " +
	        		" and cp.orgid = '"+OrgID+"' " +
	        		"and cp.serialno !='"+SerialNo+"' "+
	        		"and cp.serialno !='"+SerialNo+"' and cp.status = '1')" +
	        			" or ( cp.validitystart >= '"+ValidityStart+"' "+
	        		"and cp.validityend <= '"+ValidityEnd+"' "+
	        		"and cp.rewardstype = 'commissionProvision' " +
	        		" and cp.orgid = '"+OrgID+"' " +
	        		" and cp.serialno !='"+SerialNo+"' and cp.status = '1')";
				// Any count other than "0" rejects.
				String result = Sqlca.getString(SQL);
				if(!"0".equals(result)){
					retn = "0";
					SQLValue = "该分公司的团队佣金计提配置在生效时间内存在有效的参数配置，请核实";
				}else{
					retn = "1";
				}
			}else if("commissionChannel".equals(RewardsType)){
				// Starts as a pass. Overlapping records are matched by channel type instead of
				// job.
				retn = "1";
				SQLValue = "";
				if(!"".equals(minTotalLending) && !"".equals(maxTotalLending)){
					if(Integer.valueOf(maxTotalLending).intValue()>=Integer.valueOf(minTotalLending).intValue()){
						ASResultSet rs = null;
						String SQL = "select cip.mintotallending,cip.maxtotallending from commision_info_parameter cip"
							+ " where (cip.rewardstype='commissionChannel' and cip.channeltype='"+channelType+"'"
							+ "and cip.orgid='"+OrgID+"' and cip.status='1'"
							+ "\n and cip.serialno !='"+SerialNo+"'"
							+ "\n and cip.validitystart <= '"+ValidityStart+"' "
							+ "and cip.validityend >='"+ValidityStart+"')"
							+ "\n or(cip.rewardstype='commissionChannel' and cip.channeltype='"+channelType+"'"
							+ "and cip.orgid='"+OrgID+"' and cip.status='1'"
							+ "\n and cip.serialno !='"+SerialNo+"'"
							+ "\n and cip.validitystart <= '"+ValidityEnd+"' "
							+ "and cip.validityend >='"+ValidityEnd+"')"
							+ "\n or(cip.rewardstype='commissionChannel' and cip.channeltype='"+channelType+"'"
							+ "and cip.orgid='"+OrgID+"' and cip.status='1'"
							+ "\n and cip.serialno !='"+SerialNo+"'"
							+ "\n and cip.validitystart >= '"+ValidityStart+"' "
							+ "and cip.validityend <='"+ValidityEnd+"')";
						// Prints the full query to standard output.
						System.out.println("渠道佣金参数sql:"+SQL);
						rs = Sqlca.getASResultSet(SQL);
						while(rs.next()){
							String Minuser 	= DataConvert.toString(rs.getString("mintotallending"));
							String Maxuser	= DataConvert.toString(rs.getString("maxtotallending"));
							if("".equals(Minuser) ||"".equals(Maxuser)){
								retn = "0";
								SQLValue = "渠道放款佣金数据库中数值错误，请核查";
								break;
							}
							// Unlike commissionLoan, the covering test here is strict. Example:
							// existing 0–100 with new 0–200 passes, because 0 is not strictly
							// inside, 200 > 100, and 0 < 0 is false. commissionLoan would reject
							// the same case through its 0 <= 0 test. An identical range 0–100
							// still fails through the second test: 100 > 0 and 100 <= 100.
							if(!(Integer.valueOf(minTotalLending).intValue()>Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(minTotalLending).intValue()<Integer.valueOf(Maxuser).intValue()) 
								&&
							!(Integer.valueOf(maxTotalLending).intValue()>Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(maxTotalLending).intValue() <= Integer.valueOf(Maxuser).intValue()) 
								&&
								!(Integer.valueOf(minTotalLending).intValue()<Integer.valueOf(Minuser).intValue() 
								&& Integer.valueOf(maxTotalLending).intValue() > Integer.valueOf(Maxuser).intValue()) 
							){
								retn = "1";
								SQLValue = "";
							}else{
								retn = "0";
								SQLValue = "输入的数值区间里存在有效的数据,请核实";
								break;
							}
						}
					}else{
						retn = "0";
						SQLValue = "月累计放款高值的数值小于月累计放款低值的数值，请核实";
					}
				}else{
					retn = "0";
					SQLValue = "渠道放款佣金参数错误，请核查";
				}
			}
			else{
				// Any reward type not handled above fails.
				retn = "0";
				SQLValue = "奖励类型错误，请核实";
			}
		}
		// Example results: "1@" on a pass, or "0@" followed by the message. RegistReward and
		// commissionProvision leave the message empty when they pass.
		return retn+"@"+SQLValue;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value){
		// Doubles each single quote for use inside quoted SQL literals. Null is returned
		// unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
