/*
 * Computes a customer's score tier and interest rates and records the result in xyd_rate_query.
 * calculateCustomerScoreManager reads its inputs from bizlet attributes, finds the rate table with
 * getRelativeSerialno and requires a credit report through getRefID. It then either reuses the
 * score already stored for the certificate ID or recomputes it from the variable map built by
 * CalculateCustomerVar. Either way the floored score is mapped to a tier by getExcuteRate, turned
 * into an annual rate by getFinallyRate and a monthly rate by getMonthRate, and written through
 * CalculateCustomerScoreUnit. The outcome comes back as one '#@'-separated string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.bean.Xyd_score_config;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 非信用卡变量计算文件
 *
 */
public class CalculateCustomerScore extends Bizlet
{
	public String calculateCustomerScoreManager(Transaction Sqlca,Transaction SqlcaRpt) throws Exception
	{	
		CalculateCustomerVar unit = new CalculateCustomerVar();
		// The report-database connection goes to the variable calculator; run passes null here.
		unit.SqlcaRpt = SqlcaRpt;
		
		CalculateCustomerScoreUnit unit1 = new CalculateCustomerScoreUnit();
		
		String sFULLNAME = DataConvert.toString((String)this.getAttribute("sFULLNAME"));
		String sCERTTYPE = DataConvert.toString((String)this.getAttribute("sCERTTYPE"));
		String sCERTID = DataConvert.toString((String)this.getAttribute("sCERTID"));
		String sNEWCUSTOMERTYPE = DataConvert.toString((String)this.getAttribute("sNEWCUSTOMERTYPE"));
		String sSCHEMENO = DataConvert.toString((String)this.getAttribute("sSCHEMENO"));
		String sCUSTOMERCOLUMNTYPE = DataConvert.toString((String)this.getAttribute("sCUSTOMERCOLUMNTYPE"));
		String sChild = DataConvert.toString((String)this.getAttribute("sChild"));
		String sEmployeeType = DataConvert.toString((String)this.getAttribute("sEmployeeType"));//工作单位
		String sOrgId = DataConvert.toString((String)this.getAttribute("sOrgId"));//客户事业部
		
		String Marriage = DataConvert.toString((String)this.getAttribute("marriage"));//婚否
		String eduexperience = DataConvert.toString((String)this.getAttribute("eduexperience"));//学历
		String localhouseflag = DataConvert.toString((String)this.getAttribute("localhouseflag"));//是否有本地房产
		String sex = DataConvert.toString((String)this.getAttribute("sex"));//性别
		String Edu_level_cd = DataConvert.toString((String)this.getAttribute("EDU_LEVEL_CD"));//学历层次
		
		String ls_sql = "";
		ASResultSet rs = null;
		String sRelativeSerialno = "";
		String xyd_customerlevel = "";	//客户基准利率等级
		String xyd_sorce = "";
		String xyd_rate = "";
		String xyd_rate_value = "";	//客户实际基准利率
		String monthRate = "";	//月化利率
		String var_x_str = "";
		String version = "";	//评分版本
		//获取业务对应的客户基准利率查询表
		sRelativeSerialno = getRelativeSerialno(Sqlca,sNEWCUSTOMERTYPE,sSCHEMENO,sCUSTOMERCOLUMNTYPE);
		// Employee type '010' selects scorecard V32, and every other value, including empty,
		// selects V31. The version chooses the scorecard config row and must match the stored
		// record for a score to be reused.
		if("010".equals(sEmployeeType)){
			version="V32"; //评分版本V32
		}else{
			version="V31";   //评分版本V31
		}
		try{
			String[] sRef = getRefID(Sqlca,sFULLNAME,sCERTTYPE,sCERTID); //获取引用报告号
			String sRefID = sRef[0];
			String sReportNo = sRef[1];
			String[] getXyd = getXydRateInfo(Sqlca,sCERTID);
			xyd_customerlevel = DataConvert.toString(getXyd[0]);
			xyd_sorce = DataConvert.toString(getXyd[1]);
			xyd_rate = DataConvert.toString(getXyd[2]);
			xyd_rate_value = DataConvert.toString(getXyd[3]);
			var_x_str = DataConvert.toString(getXyd[4]);
			
			// Counts stored rows for this certificate ID with the current version. A result of '0'
			// forces a full recompute even when a stored score exists, so a change between V31 and
			// V32 always recomputes.
			String versionSql = "select count(1) from xyd_rate_query where certid='"+escapeSql(sCERTID)+"' and version='"+version+"'";
			String versionCount = Sqlca.getString(versionSql);
			//已有评分记录完整、日期校验通过且版本一致时，沿用已有分数
			if(!"".equals(xyd_sorce) && !"".equals(xyd_rate) && !"".equals(xyd_rate_value) && !"".equals(xyd_customerlevel) && dateDiff(Sqlca,sCERTID,sRefID) && !"0".equals(versionCount)){//按已有分数直接获取客户的利率
				// A stored 612.8 becomes 612.0 before the tier lookup.
				xyd_sorce = DataConvert.toString(getFloor(DataConvert.toDouble(xyd_sorce)));	//分数向下取整
				String[] getxydrate = getExcuteRate(sRelativeSerialno,xyd_sorce,Sqlca);
				xyd_customerlevel = getxydrate[0];
				xyd_rate = getxydrate[1];
				double ExcuteRate = getFinallyRate(Sqlca, sRelativeSerialno, xyd_rate);//客户基准利率  ==客户调整利率+基础利率，然后月化
				xyd_rate_value = DataConvert.toString(ExcuteRate);
				monthRate = getMonthRate(xyd_rate_value);//月化
				//将本次获取到的客户信息插入记录表
					unit1.update_xyd_rate_query(Sqlca,sFULLNAME,sCERTTYPE,sCERTID,sNEWCUSTOMERTYPE,sSCHEMENO,sCUSTOMERCOLUMNTYPE,sChild,
						xyd_customerlevel,xyd_sorce,var_x_str,sReportNo,monthRate,xyd_rate,false,version);
			}else{	//进行综合评分计算
				//变量赋值
				Map m = unit.getValues(Sqlca, 1,sFULLNAME,sCERTTYPE,sCERTID,sNEWCUSTOMERTYPE,sSCHEMENO,sCUSTOMERCOLUMNTYPE,sChild,sRefID,sEmployeeType,sOrgId,Marriage,eduexperience,localhouseflag,sex,Edu_level_cd);
				// var_x of the newest config row for the version is the map key whose
				// getsVAR_TEAM_VALUE holds the total score. If the map has no entry for that key,
				// get returns null and the next call throws NullPointerException, which the catch
				// turns into blank results.
				ls_sql = "select var_x from xyd_score_config where serialno=(select max(serialno) from xyd_score_config where version='"+version+"') ";
				Xyd_score_config xyd_var = (Xyd_score_config) m.get(Sqlca.getString(ls_sql));
				double sScore = xyd_var.getsVAR_TEAM_VALUE();
				
				xyd_sorce = DataConvert.toString(getFloor(sScore));	//分数向下取整
				String getxydrate[] = getExcuteRate(sRelativeSerialno,xyd_sorce,Sqlca);	//分数对应的基准利率
				xyd_customerlevel = getxydrate[0];
				xyd_rate = getxydrate[1];
				double ExcuteRate = getFinallyRate(Sqlca, sRelativeSerialno, getxydrate[1]);//客户基准利率 ==客户调整利率+基础利率，然后月化
				xyd_rate_value = DataConvert.toString(ExcuteRate);	//利率
				monthRate = getMonthRate(xyd_rate_value);//月化
				
				// Serialises the whole variable map for VAR_X; the reuse branch instead writes
				// back the var_x string read from the stored row.
				var_x_str = getVar_x_str(Sqlca,m);
				
				// dbflag true makes the update also refresh REF_ID and INPUTDATE, which restarts
				// the window that dateDiff checks.
				unit1.update_xyd_rate_query(Sqlca,sFULLNAME,sCERTTYPE,sCERTID,sNEWCUSTOMERTYPE,sSCHEMENO,sCUSTOMERCOLUMNTYPE,sChild,
						getxydrate[0],xyd_sorce,var_x_str,sReportNo,monthRate,xyd_rate,true,version);
			}
		}catch(Exception e){
			// var_x_str is not cleared because it is not part of the returned string.
			xyd_customerlevel = "";
			xyd_sorce = "";
			xyd_rate = "";
			xyd_rate_value = "";
			monthRate = "";
			System.out.println("变量计算错误(x10：报表库连接错误、未获取征信报告)  ："+e.toString());
			e.printStackTrace();
		}
		
		return xyd_customerlevel+"#@"+xyd_rate_value+"#@"+xyd_rate+"#@"+xyd_sorce+"#@"+monthRate+"#@";
	}
	public Object run(Transaction Sqlca) throws Exception
	{
		// Bizlet entry point; without a report connection, CalculateCustomerVar receives a null
		// SqlcaRpt.
		return calculateCustomerScoreManager(Sqlca,null);
	}
	
	//月化利率
	public String getMonthRate(String sRate){
		DecimalFormat df = new DecimalFormat("0.000");
		// Divides the annual rate by 12 and keeps three decimals with DecimalFormat's default
		// half-even rounding: '7.2' gives '0.600'.
		return df.format(DataConvert.toDouble(sRate)/12);
	}

	//获取变量
	public String getVar_x_str(Transaction sqlca,Map<String, Xyd_score_config> m){
		String str = "";
		
		// Each non-null entry becomes five '|'-separated fields ended by '@', in the map's
		// iteration order; null values are skipped.
		for(String jj : m.keySet()){
		  Xyd_score_config xyd_var = m.get(jj);
		   if(xyd_var != null)
		   {
			   str = str+xyd_var.getsVAR_X()+"|"+xyd_var.getsVAR_OLD_VALUE()+"|"+xyd_var.getsVAR_TEAM()+"|"+xyd_var.getsVAR_NEWVALUE()+"|"+xyd_var.getsVAR_TEAM_VALUE()+"@";
		   }
		}
		
		return str;
	}
	
	//获取变量
	public String getVar_x_str(Transaction sqlca,Map<String, Xyd_score_config> m,String sVar){
		String str = "";
		// The lookup uses sVar, not the loop key, so the sVar entry is appended once per key. A
		// map with three keys yields three copies, and an absent sVar yields an empty string.
		for(String jj : m.keySet()){
		  Xyd_score_config xyd_var = m.get(sVar);
		   if(xyd_var != null)
		   {
			   str = str+xyd_var.getsVAR_X()+"|"+xyd_var.getsVAR_OLD_VALUE()+"|"+xyd_var.getsVAR_TEAM()+"|"+xyd_var.getsVAR_NEWVALUE()+"|"+xyd_var.getsVAR_TEAM_VALUE()+"@";
		   }
		}
		return str;
	}
	
	// 获取报告文件的利率映射关系
	public String[] getExcuteRate(String sRelativeSerialno,String sScore,Transaction sqlca) throws Exception {
		String[] getrate = new String[10];
		String rs = "";
		double rate = 0.0d;
		double sorce_min = 0.0d;
		double sorce_max = 0.0d;
		double score = DataConvert.toDouble(sScore);
		String customerlevel = "";
		// The query has no ORDER BY, so where ranges overlap, the first matching row the database
		// returns wins.
		String sql = "select * from xyd_rate_config where relativeserialno='" + escapeSql(sRelativeSerialno) + "'";
		ASResultSet set = sqlca.getASResultSet(sql);
		while (set.next()){
			rate = DataConvert.toDouble(set.getString("RATE"));
			sorce_min = DataConvert.toDouble(set.getString("SORCE_MIN"));
			sorce_max = DataConvert.toDouble(set.getString("SORCE_MAX"));
			customerlevel = set.getString("CUSTOMERLEVEL");
			// A bound of 0 is widened to ±9999999999, so 0 means open-ended on that side.
			if(sorce_min == 0)
			{
				sorce_min = -9999999999D;
			}
			if(sorce_max == 0)
			{
				sorce_max = 9999999999D;
			}
			// The interval is open below and closed above: a score of 650 matches (600,650], not
			// (650,700]. The string is evaluated by the amarscript Expression engine.
			String whther = "if("+score+">"+sorce_min+" and "+score+"<="+sorce_max+",true,false)";//判断分数是否落在该等级区间
			if(Expression.getExpressionValue(whther,sqlca).booleanValue()){
				getrate[0] = customerlevel;
				getrate[1] = DataConvert.toString(rate);
				break;
			}
		}
		// When no row matches, both slots stay null. Only indexes 0 and 1 of the ten are ever
		// filled.
		if (set != null)
			set.close();
		return getrate;
	}
	
	/**
	 * 根据客户类型和准入方案判断关联的关联客户基准利率表
	 */
	public String getRelativeSerialno(Transaction sqlca,String NewCustomerType,String SchemeNo,String iscustomer) throws Exception {
		// Starting from 1=1 lets each optional filter be appended with ' and '.
		String ls_s = "select serialno from customer_column_rate where 1=1 ";
		String ls_serialno = "";
		if(!"".equals(NewCustomerType) && NewCustomerType!= null){
			ls_s += " and customertype='"+escapeSql(NewCustomerType)+"'";
		}
		// Any non-empty iscustomer value, not only '1', switches to iscustomer='1' and ignores the
		// scheme. Otherwise the scheme number is used, defaulting to '99'. Example: type 'A' with
		// iscustomer and scheme both empty gives customertype='A' and schemeno='99'.
		if(!"".equals(iscustomer) && iscustomer!= null){
			ls_s += " and iscustomer='1'";
		}else{
			if(!"".equals(SchemeNo) && SchemeNo!= null){
				ls_s += " and schemeno='"+escapeSql(SchemeNo)+"'";
			}else{
				ls_s += " and schemeno='99'";
			}
		}
		
		ls_serialno = sqlca.getString(ls_s);
		return ls_serialno;
	}
	
	//获取报告文件的实际利率
	/*
	*String sRelativeSerialno -- 基准利率表序列号
	*String executerate -- 调整过后的基准利率
	*Retrun double -- 实际基准利率 
	*/
	public double getFinallyRate(Transaction sqlca,String sRelativeSerialno,String executerate) throws Exception {
		DecimalFormat df = new DecimalFormat("0.000");
		//客户基础利率
		double basicExecuteRate = DataConvert.toDouble(sqlca.getString("select executerate from customer_column_rate where serialno='"+escapeSql(sRelativeSerialno)+"'"));
		// Algebraically this is base + 12 × tier rate, so the tier rate acts as a monthly
		// addition: base 6 and tier 0.1 give (0.5 + 0.1) × 12 = 7.2.
		double rate = ((basicExecuteRate/12 + DataConvert.toDouble(executerate))*12);	//基础利率 == 基准利率
		
		// Formatting to three decimals and reparsing removes floating-point noise: 0.6 × 12
		// evaluates to 7.199999999999999 and comes back as 7.2.
		BigDecimal bg1 = new BigDecimal(df.format(rate));
		rate = bg1.doubleValue();
		return rate;
	}
	
	public String getFloor(double score) {
		// Floors toward negative infinity: 612.8 becomes 612.0 and -3.2 becomes -4.0.
		return DataConvert.toString(Math.floor(score));
	}
	
	
	/**
	 * 根据客户获取征信报告，做引用处理
	 * 
	 * @param sqlca
	 * @param sfullName
	 * @param sCERTTYPE
	 * @param sCERTID
	 * @return 引用报告号与报告编号
	 * @throws Exception
	 */
	public String[] getRefID(Transaction sqlca,String sfullName,String sCERTTYPE,String sCERTID) throws Exception {
		String[] rs = new String[4];
		// The two maxima are taken independently, so the highest refid and the highest reportno
		// need not come from the same report. to_number makes the query fail on non-numeric
		// values.
		String sql = "select max(to_number(refid)) as refid,max(to_number(reportno)) as  reportno from ccf_ccfreport t where "+
					" queryedname='"+escapeSql(sfullName)+"' and queryedidtype = '"+escapeSql(sCERTTYPE)+"' and queryedidno ='"+escapeSql(sCERTID)+"'";
		ASResultSet set = sqlca.getASResultSet(sql);
		// An aggregate without GROUP BY always returns exactly one row.
		while (set.next()) {
				rs[0] = DataConvert.toString(set.getString("refid"));
				rs[1] = DataConvert.toString(set.getString("reportno"));
		}
		if (set != null)
			set.close();
		// With no matching reports, both aggregates are null, and this check turns that into an
		// exception. The manager's catch then blanks every result.
		if("".equals(rs[0]) || rs[0] == null){
			throw new Exception("没有该客户的征信报告请先获取客户的征信报告！！");
		}
		return rs;
	}
	
	//判断该客户的利率映射是否为当月利率
	public String[] getXydRateInfo(Transaction sqlca,String sCerid) throws Exception {
		String sql = "";
		String [] rs = new String[10];
		ASResultSet set = null;
		// This filters on certid only, while the writer keys on certtype and certid. With several
		// rows, the loop keeps the last one returned; with none, every slot stays null.
		sql = "select xyd.customerlevel,xyd.sorce,xyd.rate,xyd.rate_value,xyd.var_x from xyd_rate_query xyd where xyd.certid='"+escapeSql(sCerid)+"'";
		set = sqlca.getASResultSet(sql);
		while(set.next()){
			rs[0] = DataConvert.toString(set.getString("customerlevel"));
			rs[1] = DataConvert.toString(set.getString("sorce"));
			rs[2] = DataConvert.toString(set.getString("rate"));
			rs[3] = DataConvert.toString(set.getString("rate_value"));
			rs[4] = DataConvert.toString(set.getString("var_x"));
		}
		if(set!=null) set.close();
		return rs;
	}
	
	//根据代理基准利率的日期，判断是否为当月利率
	public boolean dateDiff(Transaction sqlca,String sCerid,String sReportNo) throws Exception {
		String sql = "";
		String rs = "";
		// Yields '1' only when the stored row's INPUTDATE date is on or after the ploan_setup
		// deduction date minus ITEMATTRIBUTE days (an Oracle date minus a number subtracts days).
		// It must also be later than the relativecode date of code item PFKInterval/1.
		sql =  "select  (select case when  to_date(substr(inputdate,0,10), 'YYYY/MM/DD') >= "+
			   "(select to_date(curdeductdate, 'YYYY/MM/DD') from ploan_setup where rownum = 1) - ITEMATTRIBUTE "+
			   " and to_date(substr(inputdate, 0, 10), 'YYYY/MM/DD') > to_date(relativecode,  'YYYY/MM/DD') "+
			   " then '1' else '0' end  from code_library where codeno = 'PFKInterval' and itemno = '1') "+
			   " from xyd_rate_query where certid='"+escapeSql(sCerid)+"'";
		rs = sqlca.getString(sql);
		boolean flag = false;
		// Any result other than '1' returns false and forces a full recompute.
		if("1".equals(DataConvert.toString(rs))){
			flag = true;
		}
		return flag;
	}
	
	//转义SQL字符串常量中的单引号
	static String escapeSql(String value) {
		// Doubles single quotes so that a'b becomes a''b inside a quoted SQL literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
