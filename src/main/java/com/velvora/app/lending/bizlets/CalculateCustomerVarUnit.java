/*
 * Scores a customer against a scorecard held in the database. queryScoreArrays loads every
 * xyd_score_config row of one version into a map of maps: the outer key is var_x and the inner key
 * is VAR_X + "_" + VAR_TEAM. calculateByCondition picks one inner map, and getObjectByMap tests
 * each entry's condition with calculateReturnResult to find the matching entry.
 * calculateSwithcValues builds a linear score from the beta coefficients and the standardized
 * values of the entries in its map, which is keyed by beita code. The selected entries are shared
 * mutable objects: getObjectByMap writes VAR_OLD_VALUE into them and calculateSwithcValues writes
 * VAR_TEAM_VALUE.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.bean.Xyd_score_config;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 评分卡计算
 *
 */
public class CalculateCustomerVarUnit extends Bizlet {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velvora.biz.bizlet.Bizlet#run(com.velvora.are.sql.Transaction)
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// Returns an empty string without touching the database; all the calculation is in the
		// other public methods.
		return "";
	}

	/**
	 * 计算准入值
	 * 
	 * @param Sqlca
	 *            数据库连接
	 * @param hMap
	 *            评分卡变量map
	 * @param version
	 *            员工类型
	 * @return
	 * @throws Exception
	 */
	public double calculateSwithcValues(Transaction Sqlca,
			Map<String, Xyd_score_config> hMap, String version)
			throws Exception {
		// Holds each beta's matching entry from hMap; it is reused both inside the inner loop and
		// for the write-back.
		Xyd_score_config svg = null;
		String version1 = "";
		// Only "010" selects the V32 coefficient set; any other value, including null, selects
		// V31.
		if ("010".equals(version)) {
			version1 = "V32";
		} else {
			version1 = "V31";
		}
		// 计算准入值
		double result = 0.0;
		// Running sum of beta times standardized value for the current outer row; it is reset at
		// the top of every outer pass.
		double lens = 0.0;
		// 首先从数据库中获取的公式中
		// y=a+β1x1+β2x2.....+βmxm
		// 【a】Y的常数项
		double a = DataConvert.toDouble(Sqlca
				.getString("select beita_value from xyd_var_beita where beita='x0' and Version='"
						+ version1 + "'"));
		// 【b】公式系数
		double b = DataConvert
				.toDouble(Sqlca
						.getString("select attribute1 from code_library where codeno='BeiTa'"));
		// 【c】公式系数
		double c = DataConvert
				.toDouble(Sqlca
						.getString("select attribute2 from code_library where codeno='BeiTa'"));
		//按系数顺序逐个累加计算准入值
		ASResultSet rs = Sqlca
				.getASResultSet("select beita,beita_value,substr(beita,2,10) as lens from xyd_var_beita where beita<>'x0' and Version='"
						+ version1 + "' order by serialno");
		// Each outer row re-sums every coefficient whose suffix is at or below its own, so each
		// row gets a cumulative score. With rows x1, x2 and x3, the pass for x2 sums β1·x1 +
		// β2·x2.
		while (rs.next()) {
			lens = 0.0;
			// Suffix of the coefficient code after its first character (for example "3" for "x3");
			// it is spliced unquoted into the inner query's comparison.
			String leng = rs.getString("lens");
			String myBt = rs.getString("beita");
			// 【βi】i为参数编号，只计算不是常数项的从数据库中读取
			ASResultSet obj = Sqlca
					.getASResultSet("select beita,beita_value from xyd_var_beita where beita<>'x0' and substr(beita,2,10)<="
							+ leng + " and Version='" + version1 + "' order by serialno");
			while (obj.next()) {
				double beita = obj.getDouble("beita_value");
				svg = hMap.get(obj.getString("beita"));
				// Coefficients with no entry of the same code in hMap add nothing to the sum.
				if (svg != null) {
					// 【xi】标准化值
					double xi = DataConvert.toDouble(svg.getsVAR_NEWVALUE());
					lens = lens + beita * xi;
				}
			}
			//关闭
			if(obj!=null){
				// The inner result set is opened anew on every outer pass, so it must be closed
				// each time.
				obj.close();
			}
			// Example: with a=1, lens=2, b=600 and c=50, the result is 600 - 50 × (1 + 2) = 450.
			result = b - c * (a + lens);
			svg = hMap.get(myBt);
            // The cumulative score is stored on the entry named by the current coefficient; if
            // there is no such entry, the score is discarded.
            if(svg!=null){
            	svg.setsVAR_TEAM_VALUE(result);
            }
		}
		//关闭
		if(rs!=null){
			rs.close();
		}
		// Returns the score of the last coefficient row in serialno order, or 0.0 when the version
		// has no non-constant coefficients.
		return result;
	}



	/**
	 * 根据版本号,查询所有的评分卡
	 * 
	 * @param Sqlca
	 *            数据库链接
	 * @param cz
	 *            版本号
	 * @return 所有评分卡的map
	 * @throws Exception
	 */
	public Map<String, Map<String, Object>> queryScoreArrays(Transaction Sqlca,
			String cz) throws Exception {
		// 定义返回map
		Map<String, Map<String, Object>> allArray = new HashMap<String, Map<String, Object>>();

		// A fresh inner map is made for each distinct var_x, so entries never leak between
		// variables.
		Map<String, Object> oneArray = null;

		Xyd_score_config svg = null;
		// sql语句获取数据
		ASResultSet rs = Sqlca
				.getASResultSet("select distinct var_x from xyd_score_config WHERE Version='"+cz+"'");
		// 循环变量
		while (rs.next()) {
			// 初始一条语句的评分卡
			oneArray = new HashMap<String, Object>();
			// 转换成string
			String VarX = rs.getString("VAR_X");
			// sql语句获取数据
			ASResultSet rs2 = Sqlca
					.getASResultSet("select * from xyd_score_config where VAR_X='"
							+ VarX + "' and Version='"+cz+"'");
			// 循环遍历进行赋值
			while (rs2.next()) {
				// 初始化一条
				svg = new Xyd_score_config();
				// 转换成string
				String VAR_X = rs2.getString("VAR_X");
				// 转换成string
				String VAR_VALUE = rs2.getString("VAR_VALUE");
				// 转换成string
				String VAR_TEAM = DataConvert.toString(rs2
						.getString("VAR_TEAM"));
				// 转换成string
				String VAR_NEWVALUE = rs2.getString("VAR_NEWVALUE");

				// 设置具体数据
				svg.setsVAR_X(VAR_X);
				// 设置区间
				svg.setsVAR_TEAM(VAR_TEAM);
				// 设置真假值
				svg.setsVAR_VALUE(VAR_VALUE);
				// 设置标准化值
				svg.setsVAR_NEWVALUE(VAR_NEWVALUE);

				// 放入map
				oneArray.put(VAR_X + "_" + VAR_TEAM, svg);

			}
			//关闭
			if(rs2!=null){
				// Each variable's result set is closed before the next distinct var_x is read.
				rs2.close();
			}
			// Within one inner map, rows that share VAR_X and VAR_TEAM collapse to the last one
			// read, because they produce the same key.
			allArray.put(VarX, oneArray);
		}
		//关闭
		if(rs!=null){
			rs.close();
		}
		// Empty when the version has no rows.
		return allArray;
	}

	/**
	 * 从map中获取相应的对象
	 * 
	 * @param mapX
	 *            map对象
	 * @param x
	 *            对象
	 * @return
	 * @throws Exception
	 */
	public Xyd_score_config getObjectByMap(Transaction Sqlca, Map mapX,
			String x) throws Exception {
		// Default entry: the only case in which calculateReturnResult is true for an empty value
		// is an entry with an empty condition.
		Xyd_score_config getInt = null;
		// First entry whose condition holds when x is substituted.
		Xyd_score_config getCha = null;
		// 获取key
		Set set = mapX.keySet();
		// 进行遍历
		Iterator it = set.iterator();
		// 循环遍历
		while (it.hasNext()) {
			// 获取key
			String key = (String) it.next();
			// 进行赋值
			Xyd_score_config svg = (Xyd_score_config) mapX.get(key);
			// 判断关系

			if (getInt == null && calculateReturnResult(Sqlca, svg, "")) {
				// 记录原始值
				svg.setsVAR_OLD_VALUE(x);
				// 赋值
				getInt = svg;
			}

			// 判断关系
			if (getCha == null && calculateReturnResult(Sqlca, svg, x)) {
				// 记录原始值
				svg.setsVAR_OLD_VALUE(x);
				// 赋值
				getCha = svg;
			}
			// 判断没有为null时，跳出循环
			if (getCha != null && getInt != null) {
				// "First" follows the map's own iteration order, so if two entries match, which
				// one wins depends on that order.
				break;
			}
		}
		// 返回数值
		if (getCha == null) {
			// A matching condition takes priority over the default entry. The result is null when
			// neither is found, and a null mapX throws NullPointerException at keySet.
			return getInt;
		} else {
			return getCha;
		}
	}

	/**
	 * 计算评分卡的条件表达式是否成立
	 * 
	 * @param Sqlca
	 *            数据库连接
	 * @param one
	 *            评分卡
	 * @param x
	 *            值
	 * @return
	 * @throws Exception
	 */
	public boolean calculateReturnResult(Transaction Sqlca, Xyd_score_config one,
			String x) throws Exception {
		// Stays false when exactly one of the value and the condition is empty.
		boolean reult = false;
		// 获取具体的值
		String sVarValue = DataConvert.toString(one.getsVAR_VALUE());

		// 转换xx
		x = DataConvert.toString(x);

		// 值和条件表达式都为空的情况【真】
		if ("".equals(x) && "".equals(sVarValue)) {
			// 恒真的表达式
			String leg = "if(1=1,true,false)";
			// 计算表达式值
			reult = Expression.getExpressionValue(leg, Sqlca).booleanValue();
		}

		// 值和条件表达式都不为空时，代入值计算表达式
		if (!("".equals(x)) && !("".equals(sVarValue))) {
			// 临时变量
			String[][] str = new String[1][2];
			// 第一维为对应的参数
			str[0][0] = "#x";

			// 第一维数新数值
			str[0][1] = x;

			// 处理带常量的表达式
			String sSql = Expression.pretreatConstant(sVarValue, str);

			// 计算表达式值
			reult = Expression.getExpressionValue(sSql, Sqlca).booleanValue();
		}
		// When both are non-empty, the pair {"#x", x} and the condition go to
		// Expression.pretreatConstant, and the string it returns is evaluated.
		return reult;
	}

	/**
	 * 根据类型计算具体的对象
	 * 
	 * @param Sqlca
	 *            数据库链接
	 * @param allArray
	 *            所有评分卡
	 * @param type
	 *            类型名字
	 * @param x
	 *            值
	 * @return
	 * @throws Exception
	 */
	public Xyd_score_config calculateByCondition(Transaction Sqlca,
			Map<String, Map<String, Object>> allArray, String type, String x)
			throws Exception {
		// 返回对象
		Xyd_score_config retrm = null;
		// 从map中获取具体评分卡
		Map mapX = allArray.get(type);
		// 进行判断对象是否为null
		retrm = getObjectByMap(Sqlca, mapX, x);
		// 返回结果
		return retrm;
	}

}
