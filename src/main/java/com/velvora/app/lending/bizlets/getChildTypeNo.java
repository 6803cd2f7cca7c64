package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class getChildTypeNo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sParentTypeNO = (String)this.getAttribute("ParentTypeNo");//业务品种父类型代码
		String sChildTypeNo = "";//子业务品种类型
		int ParentLength = sParentTypeNO.length();//父类型的长度
		// Sorted by length and then TypeNo descending, so the first row is the greatest child code.
		// Grandchild codes carry two suffixes of at least three digits each and are excluded.
		ASResultSet rs = Sqlca.getASResultSet("select TypeNo as MaxTypeNo from core_business_type where  TypeNo like'"+sParentTypeNO.replace("'", "''")+"%' and " +
				"length(TypeNo)>"+ParentLength+" and length(TypeNo)<"+(ParentLength+6)+" order by length(TypeNo) desc, TypeNo desc");
		if(rs.next()){
			String sMaxTypeNo = rs.getString("MaxTypeNo");
			// Example: parent "A1", greatest "A1020", suffix 20 + 10 = 30, result "A1030". A
			// non-numeric suffix throws NumberFormatException.
			String sChildNo = String.valueOf(Integer.parseInt(sMaxTypeNo.substring(ParentLength, sMaxTypeNo.length()))+10);
			// Pads to three digits, so 30 becomes "030". Suffixes above 999 keep their length.
			while(sChildNo.length()<3){
				sChildNo = "0"+sChildNo;
			}
			sChildTypeNo = sParentTypeNO + sChildNo;
		}else{
			// The first child of a parent always gets suffix "010".
			sChildTypeNo = sParentTypeNO+"010";
		}		
		rs.getStatement().close();
		return sChildTypeNo;
	}

}
