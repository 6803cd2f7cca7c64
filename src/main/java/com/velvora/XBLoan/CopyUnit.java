/*
 * Builds SQL text from column-pair arrays. formatInsert and formatUpdate join the first elements
 * into a target column list and the second elements into a select list. pretreatConstant then
 * substitutes constants into such text using quoteLiteral and ReplaceAll.
 */
package com.velvora.XBLoan;

/**1.按配比表生成格式化update和insert语句***/
/**2.对模板文件进行预处理，即常量替换***/
public class CopyUnit {

	/** 格式化update语句 */
	public static String formatUpdate(String[][] column_ARR, 
			String fromTable,String toTable, String sFromWhereSql, String sToWhereSql) {
		String sReturnSql = "";
		String From  = "";
		String To    = "";

		// 根据从字段、到字段拼成update语句
		for (int i = 0; i < column_ARR.length; i++) {
			From += "," + column_ARR[i][0];
			To   += "," + column_ARR[i][1];
		}

		if (From.length() > 1) {
			From = From.substring(1);
		}
		if (To.length() > 1) {
			To =  To.substring(1);
		}

		// For {{a,x},{b,'1'}}, target T, source F and where clauses W and W2, this yields: update
		// T set (a,b)=( select x,'1' from F W) W2.
		sReturnSql = "update "+ toTable + " set" + " (" + From + ")=(" + " select "+ To + " from " + fromTable + " "
				+ sFromWhereSql + ") " + sToWhereSql;

		return sReturnSql;
	}

	/** 格式化insert语句 */
	public static String formatInsert(String[][] column_ARR, 
			String fromTable,String toTable, String sWhereSql) {
		String sReturnSql = "";
		String From  = "";
		String To    = "";

		// 根据从字段、到字段拼成insert语句
		for (int i = 0; i < column_ARR.length; i++) {
			From += "," + column_ARR[i][0];
			To   += "," + column_ARR[i][1];
		}

		if (From.length() > 1) {
			From = From.substring(1);
		}
		if (To.length() > 1) {
			To =  To.substring(1);
		}

		sReturnSql = "INSERT INTO " + toTable + "(" + From + ") select " + To + " from " + fromTable + " "
				+ sWhereSql;

		return sReturnSql;
	}
	
	/** 预处理常量 */
	public static String pretreatConstant(String sExpression , String[][] sConstant) throws Exception	{	
		sExpression = sExpression.trim(); //除去头尾空格	
		// A key inside single quotes is replaced first with an escaped literal; for example, the
		// value O'Neil turns '#K#' into 'O''Neil'. The plain ReplaceAll then covers unquoted uses.
		// Constants apply in array order, so later keys also see earlier substituted text.
		for(int i=0;i<sConstant.length;i++)
		{
			//如果值类型为null时，则替换成""
			String sValue = sConstant[i][1]!=null ? sConstant[i][1] : "";
			//处于单引号字符串中的常量按SQL字符串转义
			if(sConstant[i][0]!=null && sConstant[i][0].length()>0)
				sExpression=sExpression.replace("'"+sConstant[i][0]+"'",quoteLiteral(sValue));
			sExpression=ReplaceAll(sExpression,sConstant[i][0],sValue); // 调用ReplaceAll函数
		}
		return sExpression;	
	}

	/** 生成SQL字符串常量，单引号双写 */
	private static String quoteLiteral(String sValue) {
		return "'" + sValue.replace("'", "''") + "'";
	}
	
	/** 把sSource中所有sFrom换成sTo */
	public static String ReplaceAll(String sSource, String sFrom, String sTo)	{
		// 任一参数为null时原样返回sSource
		if (sSource == null || sFrom == null || sTo == null || sFrom.length() == 0)
			return sSource;

		int pos = sSource.indexOf(sFrom);
		while (pos > -1) {
			sSource = sSource.substring(0, pos) + 
					sTo+ sSource.substring(pos + sFrom.length());
			// Searching resumes after the inserted sTo, so a replacement that contains sFrom is
			// not rescanned and the loop ends.
			pos = sSource.indexOf(sFrom, pos + sTo.length());
		}
		return sSource;
	}

}
