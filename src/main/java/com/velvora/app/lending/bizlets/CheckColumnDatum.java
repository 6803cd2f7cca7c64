/*
 * Returns "true" only when every "@"-separated value in the otherdatum attribute also appears
 * among the application's stored otherdatum values. It returns "false" at the first value that
 * does not.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，其他用途
 *
 */
public class CheckColumnDatum extends Bizlet {

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		//地址可以用的标志
		String sFlag = "false";
		
		String serialNo= ""; 
		serialNo = (String) this.getAttribute("serialno"); // 申请流水号
		String sOtherDatum = (String) this.getAttribute("otherdatum"); //其他用途字段的值
        //为空时置为空串
		if( (serialNo == null) ){
            serialNo = "";
        }
		if( (sOtherDatum == null) ){
			sOtherDatum = "";
        }
		
	    //页面传入的其他用途，以"@"分割
		String[] sOtherDatum_Str=sOtherDatum.split("@");
				
		//获取其他用途的值
		String sql = "select ba.otherdatum from business_apply ba where ba.serialno='"+escapeLiteral(serialNo)+"'";
		
		//申请中的其他用途字段的值
		String sOtherDatumTemp = Sqlca.getString(sql);
				
		if(sOtherDatumTemp==null) sOtherDatumTemp="";
		String[] sOtherDatumTemp_Str=sOtherDatumTemp.split("@");
		
		 // Each inner pass ends with "true" on a match, or with "false" after the last mismatch.
		 // For example, page A@B against stored B@A@C gives "true", while A@D stops at D with
		 // "false". Input of just "@" splits to no values, so the loop never runs and the result
		 // stays "false".
		 for(int i=0;i<sOtherDatum_Str.length;i++){
			 for(int j=0;j<sOtherDatumTemp_Str.length;j++){
				if(sOtherDatum_Str[i].equals(sOtherDatumTemp_Str[j])){//相等
					sFlag="true";
					break;
				}else{//不相等
					sFlag="false";
				}
			}
			//如果出现不等的跳出循环，不进行后续的无效循环
			if("false".equals(sFlag)){
				return sFlag;
			}
		}
		return sFlag;
		
	}

}
