/*
 * Computes a credit score from weighted variables in xyd_var_beita and matches raw input values to
 * score bands in xyd_score_config. queryScoreArrays loads every band, grouped by VAR_X and keyed
 * by VAR_X plus '_' plus VAR_TEAM. calculateByCondition picks one variable's group, and
 * getObjectByMap tests each band's expression through calculateReturnResult, stamping the input
 * onto the first bean that matches. calculateSwithcValues reads VAR_NEWVALUE from the beans it is
 * given and writes a running result back into each one. run does no work and returns an empty
 * string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.amarscript.Expression;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.bean.Xyd_score_config;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用户授信申请信用评分计算程序
 
 * 		1、根据相应的beita与beita_value值，计算出与Beita值所对应的Xj值 ——>beita_value*new_value
           2、根据评分规则查找出输入值所对应的评分范围
 
 *
 */
public class CalculateCustomerVarUnit extends Bizlet{

public Object run(Transaction Sqlca) throws Exception {
		return "";
	}
	/**
	 * 按序号依次累加各beita项的 beita_value * VAR_NEWVALUE,
	 * 计算 fz = a - b * (x0 + 累加值) 并记录到对应的评分项中
	 * @param Sqlca
	 * @param varsMap  以beita为键的所有评分项
	 * @return 最后一个beita项的fz值
	 * @throws Exception
	 */
	public double calculateSwithcValues(Transaction Sqlca,HashMap<String,Xyd_score_config> varsMap) throws Exception{
		Xyd_score_config score = null;
		double fz = 0;
		double d4 = 0;
		double d3,d1,d2; 
		//x0常量
		d3 = DataConvert.toDouble(Sqlca.getString("select beita_value from xyd_var_beita where beita='x0'"));
		
		//a
		d1 = DataConvert.toDouble(Sqlca.getString("select attribute1 from code_library where codeno='BeiTa'"));
		//b
		d2 = DataConvert.toDouble(Sqlca.getString("select attribute2 from code_library where codeno='BeiTa'"));
		
		//x(1~n)系数
		String sSql = "select beita,beita_value,substr(beita,2,10) as lens from xyd_var_beita where beita<>'x0' order by serialno";
		// The outer loop visits each coefficient except x0 in serialno order; lens is the beita
		// name from its second character on, so 'x3' gives '3'.
		ASResultSet ARS = Sqlca.getASResultSet(sSql);
		while(ARS.next()){
			// d4 is reset for each outer row, so each row's fz is built from scratch and nothing
			// carries over between rows.
			d4 = 0;
			String lens = ARS.getString("lens");
			String beita = ARS.getString("beita");
			//从x1头遍历到beita个数量
			String sSql1 = "select beita,beita_value from xyd_var_beita where beita<>'x0' and substr(beita,2,10)<="+lens +" order by serialno";
			// The inner query picks every coefficient whose suffix is not above lens, so for lens
			// '3' it sums the x1, x2 and x3 terms. Example: x1 = 0.5 with new value 4 and x2 = 0.2
			// with new value 10 give d4 = 0.5*4 + 0.2*10 = 4.0.
			ASResultSet ARS2 = Sqlca.getASResultSet(sSql1);
			while(ARS2.next()){
				double value = ARS2.getDouble("beita_value");
				String beita1 = ARS2.getString("beita");
				score = varsMap.get(beita1);
				// A coefficient with no bean in varsMap adds nothing to the sum.
				if(score != null){
					d4 += (value * DataConvert.toDouble(score.getsVAR_NEWVALUE()));
				}
			}
			if(ARS2 != null){
				ARS2.close();
			}
			// Example: a = 600, b = 20, x0 = 1 and d4 = 4 give fz = 600 - 20*(1+4) = 500.
			fz = d1 - (d2*(d3+d4));
			//记录fz,在beita-->变量中
			score = varsMap.get(beita);
			if(score != null){
				score.setsVAR_TEAM_VALUE(fz);
			}
		}//while
		
		if(ARS != null){
			ARS.close();
		}
		// Returns the fz of the last row by serialno, or 0 when there are no coefficients besides
		// x0.
		return fz;
	}
	
	/**
	 * 查询单项评分所有分数段和区间和表达式,分数
	 * @param Sqlca
	 * @return{
	 * 			x1:{
	 * 				"x1_0~0":scorebean,
	 * 				"x1_1~5":scorebean,
	 * 				"x1_5~9":scorebean,
	 * 				"x1_9~*":scorebean,
	 * 				}
	 * 			}
	 * @throws Exception
	 */
	public Map<String,Map<String,Object>> queryScoreArrays(Transaction Sqlca)throws Exception{
		HashMap<String,Map<String,Object>> haspMapScore = new HashMap<String,Map<String,Object>>();
		String sSql = "select distinct var_x from xyd_score_config ";//所有评分大项
		ASResultSet ASR1 = Sqlca.getASResultSet(sSql);
		// One prepared statement serves every VAR_X. It is rebound on each pass and closed only
		// after the outer loop.
		PreparedStatement psTeam = Sqlca.getConnection().prepareStatement("select * from xyd_score_config where VAR_X=?");
		while(ASR1.next()) {
			HashMap<String,Object> haspMapTeam = new HashMap<String,Object>();					
			String var_x = ASR1.getString("VAR_X");
								
			psTeam.setString(1, var_x);
			ResultSet ASR = psTeam.executeQuery();
			while(ASR.next()) {
				Xyd_score_config bean = new Xyd_score_config();
				
				String sVAR_X = ASR.getString("VAR_X");
				String sVAR_VALUE = ASR.getString("VAR_VALUE");
				String sVAR_TEAM = DataConvert.toString(ASR.getString("VAR_TEAM"));
				String sVAR_NEWVALUE = ASR.getString("VAR_NEWVALUE");
				
				bean.setsVAR_X(sVAR_X);
				bean.setsVAR_TEAM(sVAR_TEAM);
				bean.setsVAR_VALUE(sVAR_VALUE);
				bean.setsVAR_NEWVALUE(sVAR_NEWVALUE);
				
				// The key joins VAR_X and VAR_TEAM with '_', so 'x1' and '1~5' give 'x1_1~5'. When
				// two rows in a group share a key, only the last row read is kept.
				haspMapTeam.put(sVAR_X+"_"+sVAR_TEAM, bean);
			}
			
			if(ASR != null){
				ASR.close();
			}
			
			haspMapScore.put(var_x,haspMapTeam);
		}
		
		if(ASR1 != null) {
			ASR1.close();
		}
		psTeam.close();
		return haspMapScore;
	}
	
	/**
	 *	map:
	 *		x1_0~0,scoreBean1
			x1_1~5,scoreBean2
			x1_5~9,scoreBean3
	 * @param map
	 * @param condition 输入的值
	 * @return
	 */
	public Xyd_score_config getObjectByMap(Transaction Sqlca,Map map,String condition) throws Exception{
		// Keys come in the map's own iteration order, which for a HashMap is not the band order.
		// If several band expressions accept the same input, which one is returned is not fixed.
		Iterator iterator = map.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			Xyd_score_config score = (Xyd_score_config)map.get(key);
			//#x对应的值和表达式
			boolean t = calculateReturnResult(Sqlca,score, condition);
			if(t){
				// The matched bean is the same object that is held in the map, so the recorded
				// input stays visible there after the call.
				score.setsVAR_OLD_VALUE(condition);
				return score;
			}
		}
		// null when no band matches or the map is empty.
		return null;
	}
	
	/**判断输入值是否满足评分项的表达式
	 * @param Sqlca
	 * @param score
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public boolean calculateReturnResult(Transaction Sqlca,Xyd_score_config score,String s)throws Exception{
		// Only two cases are evaluated. When both input and expression are empty, a constant
		// expression forces true. When both are non-empty, the input is substituted for '#x' and
		// the expression is evaluated. Any other case returns false.
		boolean flag = false;
		
		String sXyd_score_config_Script = DataConvert.toString(score.getsVAR_VALUE());
		s = DataConvert.toString(s);
		
		
		if("".equals(s) && "".equals(sXyd_score_config_Script)) {
			//输入值和表达式都为空时默认满足
			sXyd_score_config_Script = "if(1=1,true,false)";
			flag = Expression.getExpressionValue(sXyd_score_config_Script, Sqlca).booleanValue();
		}
		
		if(!"".equals(s) && !"".equals(sXyd_score_config_Script)) {
			// Every '#x' in the expression is replaced with the input text; for example, input '3'
			// is evaluated with 3 in its place.
			String[][] sConstant = {{"#x",s}};
			sXyd_score_config_Script = Expression.pretreatConstant(sXyd_score_config_Script, sConstant);
			flag = Expression.getExpressionValue(sXyd_score_config_Script, Sqlca).booleanValue();
		}
		
		return flag;
	
	}
	
	/**
	 x1:{x1_0~0:1,x1_1~5:6,x1_5~9:9}
	 根据输入x和condition值计算处评分
	 * @param scoreMap
	 * @param x
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public Xyd_score_config calculateByCondition(Transaction Sqlca,Map<String,Map<String,Object>> scoreMap,String x,String condition) throws Exception{
		// If x has no group, x1 is null and getObjectByMap throws a NullPointerException when it
		// calls keySet.
		Map<String,Object> x1 = scoreMap.get(x);
		Xyd_score_config xyd_score_config = getObjectByMap(Sqlca, x1, condition);
		return xyd_score_config;
	}
	
}
