/*
 * Generates the next item number for a code list. A top-level number has three digits; a child
 * number has six digits and starts with its parent's number. Each new number adds 10 to the
 * current maximum at that level.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;

/**
 * 生成代码项编号：一级代码为三位，子代码紧接在父代码的后面为六位，每次递增10。
 */
public class SetItemNoBySelf extends Bizlet 
{
    /**
     * Returns the first column of the first row, or null when there is none; max() over no
     * matching rows also yields null, which selects the starting value.
     */
    private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception
    {
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        try
        {
            for(int i=0;i<params.length;i++)
            {
                ps.setString(i+1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * CodeNo：传入的 CodeNo
     * ItemNo: 传入的 ItemNo
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception 
    {
        //获得组件参数
    	
        String sCodeNo = DataConvert.toString((String) this.getAttribute("CodeNo"));
        String sParentItemNo = DataConvert.toString((String) this.getAttribute("ItemNo"));
        String sItemNo = "";
        if(sCodeNo == null) sCodeNo = "";
        if(sParentItemNo == null) sParentItemNo = "";


        //获取ItemNo
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(0);//去掉小数点部分
        if(sParentItemNo.equals(""))
        {
			// Because every compared number has length 3, the string maximum equals the numeric
			// one; '999' is left out, so a maximum of "030" gives 40, formatted as "040".
			sItemNo = queryString(Sqlca, "select max(ItemNo) as ItemNo from code_library where CodeNo = ? and length(ItemNo)=3" + " and ItemNo <> '999'", sCodeNo);
            if(sItemNo == null){
                sItemNo = "010";
            }else{
				formatter.setMinimumIntegerDigits(3);
 				int iItemNo = Integer.parseInt(sItemNo);
 				iItemNo = iItemNo + 10;;
 				sItemNo = formatter.format(iItemNo).replaceAll(",", "");
            }
        }else{
			// Children are the six-character numbers starting with the parent: for parent "020"
			// with maximum "020030", 20030 becomes 20040, which a comma-grouping default locale
			// formats as "020,040", and removing the comma gives "020040".
			sItemNo = queryString(Sqlca, "select max(ItemNo) as ItemNo from code_library where CodeNo = ? and length(ItemNo)=6 and ItemNo like ?", sCodeNo, sParentItemNo + "%");
            if(sItemNo == null){
                sItemNo = sParentItemNo+"010";
            }else{
				formatter.setMinimumIntegerDigits(6);
 				int iItemNo = Integer.parseInt(sItemNo);
 				iItemNo = iItemNo + 10 ;
 				sItemNo = formatter.format(iItemNo).replaceAll(",", "");
            }        	
        }
       
        
        //返回对象值
        return sItemNo.trim();
    }
}
