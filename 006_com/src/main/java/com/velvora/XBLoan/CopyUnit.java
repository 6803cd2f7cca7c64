/*
 * Builds INSERT and UPDATE text from CodeArray-style column/expression pairs, and fills constant
 * tokens in any text by plain string replacement.
 */
package com.velvora.XBLoan;

public class CopyUnit {
	
	//提取参数获取操作字符串
	public static String  formatUpdate(String[][] unit,String Tname,String TTname,String condition,String end){
		//将配置表中的参数读取到语句字符串中
		String  temp = "";
		String sql = "";
		// One loop fills both lists, so the nth column always lines up with the nth expression;
		// for example {{"A","B"},{"C","'1'"}} gives ",A,C" and ",B,'1'".
		for(int i = 0;i<unit.length;i++){
			
			temp +=","+unit[i][0];
			sql	+=","+unit[i][1];		
		}	
		// Drops the leading comma; an empty unit leaves both lists as empty strings.
		if(temp.length()>1){
			temp = temp.substring(1);
		}
		if(sql.length()>1){
			sql = sql.substring(1);
		}
		// condition and end are pasted in verbatim, so condition must carry its own where keyword;
		// with Tname src, TTname dst and condition "where id=1", the example gives update dst set
		// (A,C)=( select B,'1' from src where id=1) followed by end.
		return "update "+TTname+" set (" + temp +")=( select "+sql+" from "+Tname+" "+condition+") "+end;
		
	}
	
	//提取参数获取操作字符串
			public static String  formatInsert(String[][] unit,String Tname,String TTname,String condition){
				//将配置表中的参数读取到语句字符串中
				String  temp = "";
				String sql = "";
				for(int i = 0;i<unit.length;i++){
					
					temp +=","+unit[i][0];
					sql	+=","+unit[i][1];		
				}	
				if(temp.length()>1){
					temp = temp.substring(1);
				}
				if(sql.length()>1){
					sql = sql.substring(1);
				}
				// With the same inputs as the formatUpdate example, this gives INSERT INTO
				// dst(A,C) select B,'1' from src where id=1.
				return "INSERT INTO "+TTname+"(" + temp +") select "+sql+" from "+Tname+" "+condition;
				
			}
			
			//信息常量替换
			public static String pretreatConstant(String  info,String[][] constant) throws Exception{
				info = info.trim();
				for(int index=0;index<constant.length;index++){
					//将各常量值放入字符串
					if(constant[index][1] != null){
						// Doubling single quotes keeps a value like O'Brien inside a SQL string
						// literal as O''Brien; the pairs are applied in array order.
						info = ReplaceAll(info,constant[index][0],constant[index][1].replace("'", "''"));
					}else{
						// A null value removes the token from the text.
						info = ReplaceAll(info,constant[index][0],"");
					}
					
				}
				return info;
				
			}
			
			public static String ReplaceAll(String S1,String S2, String S3) {  
			    if (S1 != null && S2 != null && S3 != null) 
			    { 
			    	// Each pass searches again from the start, so every occurrence is replaced;
			    	// ("a#X#b#X#","#X#","1") gives "a1b1".
			    	while(S1.indexOf(S2)>-1){
			    		S1 = S1.substring(0,S1.indexOf(S2))+S3+S1.substring(S1.indexOf(S2)+S2.length());
			    	}
			    	return S1; 
			    } else 
			    { 
			     // If any argument is null, S1 is returned unchanged.
			     return S1; 
			    } 
			}

}
