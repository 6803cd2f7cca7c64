/*
 * Proposes the next ItemNo for a code in code_library, stepping by 10. It gives a three-digit
 * top-level item when ItemNo is empty, or a six-digit child of the given ItemNo otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

public class SetItemNoBySelf extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sCodeNo = DataConvert.toString((String) this.getAttribute("CodeNo"));
		String sItemNo = DataConvert.toString((String) this.getAttribute("ItemNo"));
		String sReturn = "";
			
		if(sCodeNo == null) sCodeNo = "";
		if(sItemNo == null) sItemNo = "";
		
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);

		// Top level ignores "999"; a maximum of "040" parses to 40, plus 10 gives 50, formatted
		// with three integer digits as "050"; with no rows "010" is returned.
		if("".equals(sItemNo)){
			String sItemNoReturn=Sqlca.getString("select max(ItemNo) as ItemNo from code_library where CodeNo = '"+sCodeNo.replace("'", "''")+"' and length(ItemNo)=3 and ItemNo <> '999'");
			if(sItemNoReturn == null){
				sReturn = "010";
			}else{
				nf.setMinimumIntegerDigits(3);
				int sTemp=Integer.parseInt(sItemNoReturn);
				sTemp += 10 ;
				sReturn = nf.format(sTemp);
				// Commas are removed because NumberFormat may insert locale grouping separators.
				sReturn = sReturn.replaceAll(",", "");
			}
		}else{
			// For parent 012 with maximum child 012030, 12030 + 10 = 12040, which formats to
			// 012040; with no children the result is 012010.
			String sItemNoReturn=Sqlca.getString("select max(ItemNo) as ItemNo from code_library where CodeNo = '"+sCodeNo.replace("'", "''")+"' and length(ItemNo)=6 and ItemNo like '"+sItemNo.replace("'", "''")+"%'");
			if(sItemNoReturn == null){
				sReturn = sItemNo+"010";
			}else{
				nf.setMinimumIntegerDigits(6);
				int sTemp=Integer.parseInt(sItemNoReturn);
				sTemp += 10 ;
				sReturn = nf.format(sTemp);
				sReturn = sReturn.replaceAll(",", "");
			}
		}
		return sReturn.trim();
	}

}
