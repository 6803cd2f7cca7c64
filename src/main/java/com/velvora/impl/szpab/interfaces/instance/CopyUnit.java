package com.velvora.impl.szpab.interfaces.instance;

/**
 * Builds SQL text from caller-supplied fragments, inserted verbatim without escaping.
 */
public class CopyUnit {
	/**
	 * 描述: 初始数据规范方法–更新
	 * @param Fields 字段名称
	 * @param SRC 源表
	 * @param DEST 目标表
	 * @param AS 源表的别名
	 * @param where where条件
	 *
	 */	
	public final String formatUpdate(String[][] Fields, String SRC, String DEST, String AS, String where){
		String retValue = "";
		String assignValue = "";
		String selectValue = "";
		int i = 0;
		// Each row holds {target column, source expression}. For example,
		// {{"A","t.a"},{"B","t.b"}} gives "A,B" and "t.a,t.b".
		for(i = 0; i < Fields.length; i ++){
			assignValue = assignValue+","+Fields[i][0];
			selectValue = selectValue+","+Fields[i][1];
		}
		// Removes the leading comma. An empty Fields array leaves both lists empty.
		if(assignValue.length()>1) assignValue = assignValue.substring(1);
		if(selectValue.length()>1) selectValue = selectValue.substring(1);
		// The where text is appended as is, so it must carry its own WHERE keyword. AS is the
		// alias of SRC used in the source expressions.
		retValue = "update "+DEST+" set ("+assignValue+")=( select "+selectValue+" from "+SRC+" "+AS+") "+where;
		return retValue;
	}
	/**
	 * 描述: 初始数据规范方法–插入
	 * @param Fields 字段名称
	 * @param SRC 源表
	 * @param DEST 目标表
	 * @param AS 源表的别名
	 *
	 */
	public final String formatInsert(String[][] Fields, String SRC, String DEST, String AS){
		String allValue = "";
		String assignValue = "";
		String selectValue = "";
		int i = 0;
		for(i = 0; i < Fields.length; i ++){
			assignValue = assignValue+","+Fields[i][0];
			selectValue = selectValue+","+Fields[i][1];
		}
		if(assignValue.length()>1) assignValue = assignValue.substring(1);
		if(selectValue.length()>1) selectValue = selectValue.substring(1);
		allValue = "INSERT INTO "+DEST+"("+assignValue+") select "+selectValue+" from "+SRC+" "+AS;
		return allValue;
	}  
	/**
	 * 描述: 初始数据规范方法–插入
	 * @param Fields 字段名称
	 * @param TABLE 目标表
	 *
	 */ 
	public final String formatInsert(String[][] Fields, String TABLE){
		String allValue = "";
		String assignValue = "";
		String selectValue = "";
		int i = 0;
		for(i = 0; i < Fields.length; i ++){
			assignValue = assignValue+","+Fields[i][0];
			selectValue = selectValue+","+Fields[i][1];
		}
		if(assignValue.length()>1) assignValue = assignValue.substring(1);
		if(selectValue.length()>1) selectValue = selectValue.substring(1);
		// Here the second column of each row must already be a literal SQL value, for example
		// "'X'" with its quotes.
		allValue = "INSERT INTO "+TABLE+" ("+assignValue+") values ("+selectValue+" )";
		return allValue;
	}
	/**
	 * 描述: 初始数据规范方法–常量处理
	 * @param datastr 源字符串
	 * @param key 关键，关键字
	 *
	 */  
	public final String pretreatConstant(String datastr, String[][] key) throws Exception{
		int i = 0;
		// datastr must be non-null. A null replacement deletes every occurrence of its key.
		String s = datastr.trim();
		for(i = 0; i < key.length; i++){
			if(key[i][1]!=null){
				s = ReplaceAll(s, key[i][0], key[i][1]);
			}else{
				s = ReplaceAll(s, key[i][0], "");
			}
		}
		return s;
	}
	/**
	 * 描述: 初始数据规范方法–替换
	 * @param s 源字符串
	 * @param key 关键，关键字
	 * @param value 值，替换后字符串
	 *
	 */
	public final String ReplaceAll(String s, String key, String value){
		// Any null argument returns s unchanged.
		if(s != null && key != null && value != null && key.length() > 0){
			// Each occurrence is replaced once; the search goes on after the inserted value.
			int pos = s.indexOf(key);
			while(pos>-1){
				s = s.substring(0, pos)+value+s.substring(pos+key.length());
				pos = s.indexOf(key, pos+value.length());
			}
		}
		return s;
	}
}
