/*
 * Builds and runs a series of SQL UPDATE statements from three '~'-separated attribute strings,
 * one statement per group. Group k of ColName becomes the SET list, group k of TableName becomes
 * the target table list, and group k of WhereClause becomes the condition. Each column or
 * condition group is a run of '@'-separated type@name@value triples, rendered as literals by
 * escapeLiteral or numberLiteral. The statements are executed in order on the passed Transaction,
 * and the method returns "TRUE" once all have run, or "" when ColName holds no groups.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.util.StringTokenizer;

/**
 * 批量更新多表多行（公用类）
 */
public class UpdateValuesM extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sColName = (String) this.getAttribute("ColName");
		if (sColName == null) sColName = "";
		String sTableName = (String) this.getAttribute("TableName");
		if (sTableName == null) sTableName = "";
		String sWhereClause = (String) this.getAttribute("WhereClause");
		if (sWhereClause == null) sWhereClause = "";
		
		String sColStr = "", sTableStr = "", sWhereStr = "";
		String sSql = "";
		String sReturnValue="";//更新状态：成功为TRUE，失败时置为FALSE并抛出异常
		int i = 0,j = 0,m = 0; 
		//ColName参数为要拼写的SQL语句，格式为 "参数类型@字段名称@字段值~参数类型@字段名称@字段值"
		StringTokenizer stColArgs1 = new StringTokenizer(sColName,"~");
		// One SET list is kept per '~' group, and its length fixes how many updates run, so
		// TableName and WhereClause must hold at least as many groups.
		String[] stColArgsCount = new String[stColArgs1.countTokens()];
		while(stColArgs1.hasMoreTokens())
		{
			sColStr = "";
			StringTokenizer stColArgs2 = new StringTokenizer(stColArgs1.nextToken().trim(),"@");
			// Each pass consumes three tokens, so a group whose '@' token count is not a multiple
			// of three makes nextToken throw NoSuchElementException.
			while(stColArgs2.hasMoreTokens())
			{
				String sColArgType = stColArgs2.nextToken().trim();
				String sColArgName = stColArgs2.nextToken().trim();
				String sColArgValue = stColArgs2.nextToken().trim();
				
				if(sColArgType.equals("String"))
				{
					if (sColArgValue.equals("None"))//参数值为空时、这里要设置成让数据库的值是Null
						sColStr += sColArgName + " = " + "null"; 
					else
						sColStr += sColArgName + " = " + "'" + escapeLiteral(sColArgValue) + "'";
				}
				else if(sColArgType.equals("Number"))
				{
					if (sColArgValue.equals("None"))//参数值为空时、这里要设置成让数据库的值是0
						sColStr += sColArgName + " = " + "0"; 
					else
						sColStr += sColArgName + " = " + numberLiteral(sColArgValue);
				}
				else if(sColArgType.equals("Date"))
				{
					if (sColArgValue.equals("None"))
						sColStr += sColArgName + " = " + "null";
					else
					{
						String sDateFormat = (String) this.getAttribute("DateFormat");
						// This pattern is passed to to_date when the caller gives no DateFormat,
						// and one pattern applies to every Date value in all groups.
						if (sDateFormat == null) sDateFormat = "yyyy/MM/dd";
						sColStr += sColArgName + " = " + "to_date('" + escapeLiteral(sColArgValue) + "','" + escapeLiteral(sDateFormat) + "')";
					}
				}
				sColStr += ", ";
			}
			// Drops the ", " added after the last pair, e.g. "a = 1, b = 'x', " becomes "a = 1, b
			// = 'x'".
			if(sColStr.length() >0)
			  sColStr = sColStr.substring(0,sColStr.length()-2);
			stColArgsCount[i] = sColStr;
			i++;
		}
	
		//*************定义表名数组begin********************/
		StringTokenizer stTableArgs1 = new StringTokenizer(sTableName,"~");
		String[] stTableArgsCount = new String[stTableArgs1.countTokens()];
		while(stTableArgs1.hasMoreTokens())
		{
			sTableStr = "";
			sTableStr += stTableArgs1.nextToken().trim();
			// A '|' inside a group lists several tables, e.g. "t1|t2" becomes "t1,t2" in the
			// update clause.
			sTableStr = StringFunction.replace(sTableStr,"|",",");
			stTableArgsCount[j] = sTableStr;
			j++;
		}
		//*************定义表名数组end*******************/
		
		//*************定义Where条件数组begin********************/
		//WhereClause参数为要拼写的SQL语句，格式为 "参数类型@字段名称@字段值~参数类型@字段名称@字段值"
		StringTokenizer stWhereArgs1 = new StringTokenizer(sWhereClause,"~");
		String[] stWhereArgsCount = new String[stWhereArgs1.countTokens()];
		while(stWhereArgs1.hasMoreTokens())
		{
			sWhereStr = "";
			StringTokenizer stWhereArgs2 = new StringTokenizer(stWhereArgs1.nextToken().trim(),"@");
			while(stWhereArgs2.hasMoreTokens())
			{
				String sArgType = stWhereArgs2.nextToken().trim();
				String sArgName = stWhereArgs2.nextToken().trim();
				String sArgValue = stWhereArgs2.nextToken().trim();
				
				if(sArgType.equals("String"))
				{
					sWhereStr += sArgName + " = " + "'" + escapeLiteral(sArgValue) + "'";
				}
				else if(sArgType.equals("Number"))
				{
					sWhereStr += sArgName + " = " + numberLiteral(sArgValue);
				}
				else if(sArgType.equals("None"))
				{
					// Here None is a condition type treated exactly like Number, unlike in ColName
					// where None is a value marker.
					sWhereStr += sArgName + " = " + numberLiteral(sArgValue);
				}
				else if(sArgType.equals("Like")) //两边模糊
				{
					sWhereStr += sArgName + " Like " + "'%" + escapeLiteral(sArgValue)+"%'";
				}
				else if(sArgType.equals("LikeLeft")) //模糊左边
				{
					sWhereStr += sArgName + " Like " + "'%" + escapeLiteral(sArgValue)+"'";
				}
				else if(sArgType.equals("LikeRight")) //模糊右边
				{
					sWhereStr += sArgName + " Like " + "'" + escapeLiteral(sArgValue)+"%'";
				}else if(sArgType.equals("NotIn")) //不等于
				{
					sWhereStr += sArgName + " <> " + "'" + escapeLiteral(sArgValue)+"'";
				}else if(sArgType.equals("LengthMaxQ")) //和字符串比较长度，左大于右
				{
					sWhereStr += "Length("+sArgName+")" + " > " + "Length(" + "'" + escapeLiteral(sArgValue)+"'"+")";
				}else if(sArgType.equals("LengthMinQ")) //和字符串比较长度，左小于右
				{
					sWhereStr += "Length("+sArgName+")" + " < " + "Length(" + "'" + escapeLiteral(sArgValue)+"'"+")";
				}else if(sArgType.equals("LengthMaxLeft")) //左边长度大于右边，右为基准值。 
				{
					sWhereStr += "Length("+sArgName+")" + " > " + numberLiteral(sArgValue);
				}else if(sArgType.equals("LengthMinLeft")) //左边长度小于右边，右为基准值。
				{
					sWhereStr += "Length("+sArgName+")" + " < " + numberLiteral(sArgValue);
				}else if(sArgType.equals("LengthMaxRight")) //左边大于右边字符串的长度。
				{
					sWhereStr += sArgName + " > " + "Length("+"'"+escapeLiteral(sArgValue)+"'"+")";
				}else if(sArgType.equals("LengthMinRight")) //左边小于右边字符串的长度。
				{
					sWhereStr += sArgName + " < " + "Length("+"'"+escapeLiteral(sArgValue)+"'"+")";
				}
				sWhereStr += " and ";
			}
			if(sWhereStr.length() >0)
			  sWhereStr = sWhereStr.substring(0,sWhereStr.length()-4);
			stWhereArgsCount[m] = sWhereStr;
			m++;
		}
		//*************定义Where条件数组end*******************/
		int n = 0;
		// All three strings are fully parsed before this loop, so a malformed triple or a bad
		// number stops the call before any update is executed.
		while(n < stColArgsCount.length)
		{
			sSql = "";
			try
			{
				// Groups are paired by position: update n uses table group n, SET group n and
				// WHERE group n.
				sSql += " update " + stTableArgsCount[n] + " set " + stColArgsCount[n]+ " where "+stWhereArgsCount[n];
				Sqlca.executeSQL(sSql);
				sReturnValue = "TRUE";
				n++;
			}
			catch(Exception e)
			{
				sReturnValue = "FALSE";
				// The exception is rethrown, so later groups are not executed, while earlier ones
				// have already been sent through Sqlca.
				throw e;
			}
		}
		return sReturnValue;
	}

	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value stays one SQL string literal, e.g. it's becomes
		// it''s.
		return value == null ? null : value.replace("'", "''");
	}

	private static String numberLiteral(String value) {
		// Non-numeric text throws NumberFormatException; toPlainString writes 1E+3 as 1000.
		return new BigDecimal(value).toPlainString();
	}

}
