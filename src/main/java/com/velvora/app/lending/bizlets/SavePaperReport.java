/*
 * Saves a paper credit report for a business application. The page sends parallel pipe-separated
 * key and value strings, which exchange pairs into a map. run deletes the application's earlier
 * report rows, updates Business_Apply, and inserts one icr_paper_data row and six icr_total_item
 * rows, committing them together. Any exception, including a missing or non-numeric value, rolls
 * back and returns FAILE instead of SUCCESS. The private helpers bind parameters by type and read
 * single strings.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 保存纸质征信报告自定义事件
 *
 */

public class SavePaperReport extends Bizlet
{
	/**
	 * sSerialNo from the page becomes the key of the new icr_paper_data row and the
	 * relativeserialno of its six summary rows, while sObjectNo links them to the application.
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{
        //获取页面传递过来的值
        String sObjectNo = (String) this.getAttribute("ObjectNo");		//业务流水号
        String sSaveFlag = (String) this.getAttribute("SaveFlag");		//保存标志
        String sSerialNo = (String) this.getAttribute("SerialNo");		//记录流水号
        String sValue = (String) this.getAttribute("Value");	//对应的value，包括 字段值:区域的gird值等
        String sKey = (String) this.getAttribute("ID");     		//中间描述字段，包括 字段名:gird的区域等
        String sReturnMess = "SUCCESS"; //返回消息

        //声明变量
        String sSql = "";
        String sUserID = "";
        String sOrgID = "";
        String sOverNinetyDay_up = "";
        String sOverNinetyDay_down = "";
        String sAcctInuse = "";
        String sQueryTimes = "";
        String sLoanCardUse = "";
        String sEarlyOpenMonth = "";        
        
        String sDataType = "";
        double dCreditCardAvg = 0.0;
        double dHouseLoan = 0.0;
        double dCreditCardMax = 0.0;
        
        double dNoGuarantyTotal_yfz = 0.0;
        double dNoGuarantyTotal_sxed = 0.0;
        double dNoGuarantyTotal_sqye = 0.0;
        double dGuarantyTotal_yfz = 0.0;
        double dGuarantyTotal_sxed = 0.0;
        double dGuarantyTotal_sqye = 0.0;
        double dTotal_yfz = 0.0;
        double dTotal_sxed = 0.0;
        double dTotal_sqye = 0.0;
        
        double dMonthOwes = 0.0;
        double dCreditSum = 0.0;
        double dBalance = 0.0;
        String sCreditRecord = ""; //征信简版
        String sCarLoanSum = "";

        //1、处理key,value
	    HashMap<String, String> hm = new HashMap<String, String>();
	    
	    try 
	    {
	    	//key,value 转换，获取页面对应的值
            hm = exchange(sKey, sValue);
            if (hm != null)//说明有数据传过来
            {
            	sOverNinetyDay_up = hm.get("input1");
            	sOverNinetyDay_down = hm.get("input2");
            	sAcctInuse = hm.get("input3");
            	sQueryTimes = hm.get("input4");
            	
            	// Amount fields are parsed at once, so a missing key (null) or non-numeric text
            	// jumps to the catch before anything is written.
            	dCreditCardAvg = Double.parseDouble(hm.get("input5"));
            	dHouseLoan = Double.parseDouble(hm.get("input6"));
            	dCreditCardMax = Double.parseDouble(hm.get("input7"));
            	
            	sLoanCardUse = hm.get("input8");
            	sEarlyOpenMonth = hm.get("input9");
            	sCarLoanSum = DataConvert.toString(hm.get("input24"));
            	
            	dNoGuarantyTotal_yfz = Double.parseDouble(hm.get("total11"));
            	dNoGuarantyTotal_sxed = Double.parseDouble(hm.get("total12"));
            	dNoGuarantyTotal_sqye = Double.parseDouble(hm.get("total13"));
            	dGuarantyTotal_yfz = Double.parseDouble(hm.get("total21"));
            	dGuarantyTotal_sxed = Double.parseDouble(hm.get("total22"));
            	dGuarantyTotal_sqye = Double.parseDouble(hm.get("total23"));
            	dTotal_yfz = Double.parseDouble(hm.get("total1"));
            	dTotal_sxed = Double.parseDouble(hm.get("total2"));
            	dTotal_sqye = Double.parseDouble(hm.get("total3"));
            	
            	sUserID = hm.get("userid");
                sOrgID = hm.get("orgid");
                sCreditRecord = DataConvert.toString(hm.get("CreditRecord"));
                System.out.println("*******************=====================++++++++++++++++++++++++简版："+sCreditRecord);
            	//获取当前SerialNo
            	String ssSerialNo = DataConvert.toString(queryString(Sqlca, "select serialno from CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo=?", sObjectNo));
            	String pSerialNo = DataConvert.toString(queryString(Sqlca, "select serialno from icr_paper_data where RelativeSerialNo=?", sObjectNo));
            	if("".equals(ssSerialNo)){
            		ssSerialNo = pSerialNo;
            	}
            	// Auto-commit is off from here, so the deletes, the update and the inserts succeed
            	// or roll back as one unit. Both exits turn it back on.
            	Sqlca.getConnection().setAutoCommit(false);
            	//删除所有关联的纸质征信报告数据
            	executeUpdate(Sqlca, "delete from CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo=?", sObjectNo);
            	executeUpdate(Sqlca, "delete from icr_paper_data where relativeserialno=?", sObjectNo);
            	executeUpdate(Sqlca, "delete from icr_total_item where relativeserialno=?", ssSerialNo);
            	
            	executeUpdate(Sqlca, "Update Business_Apply Set CreditRecord=?,CarLoanSum=? Where SerialNo=?", sCreditRecord, sCarLoanSum, sObjectNo);
            	
            	sSql = 	" insert into icr_paper_data (serialno,relativeserialno,overninetyday_up,overninetyday_down,acctinuse,querytimes,creditcardavg,"+
            			"houseloan,creditcardmax,loancarduse,earlyopenmonth,noguarantytotal_yfz,noguarantytotal_sxed,noguarantytotal_sqye,guarantytotal_yfz,"+
            			"guarantytotal_sxed,guarantytotal_sqye,total_yfz,total_sxed,total_sqye) values("+
            		"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                executeUpdate(Sqlca, sSql, sSerialNo, sObjectNo, sOverNinetyDay_up, sOverNinetyDay_down, sAcctInuse, sQueryTimes,
                		dCreditCardAvg, dHouseLoan, dCreditCardMax, sLoanCardUse, sEarlyOpenMonth,
                		dNoGuarantyTotal_yfz, dNoGuarantyTotal_sxed, dNoGuarantyTotal_sqye,
                		dGuarantyTotal_yfz, dGuarantyTotal_sxed, dGuarantyTotal_sqye,
                		dTotal_yfz, dTotal_sxed, dTotal_sqye);
                
                //保存征信简版数据
                for(int i=1;i<7;i++){
                	// i runs from 1 to 6, giving types 0010 to 0060. For example, i = 3 gives 0030
                	// and reads keys yfz3, sxed3 and sqye3.
                	sDataType = "00"+i+"0";
                	dMonthOwes = Double.parseDouble(hm.get("yfz"+i));
                	dCreditSum = Double.parseDouble(hm.get("sxed"+i));
                	dBalance = Double.parseDouble(hm.get("sqye"+i));
                	
                	// Each summary row gets its own generated ICR_TOTAL_ITEM serial.
                	executeUpdate(Sqlca, " insert into icr_total_item (serialno,relativeserialno,datatype,monthowes,creditsum,balance) "+
                			" values (?,?,?,?,?,?)",
                			DBKeyHelp.getSerialNo("ICR_TOTAL_ITEM","SERIALNO",Sqlca), sSerialNo, sDataType, dMonthOwes, dCreditSum, dBalance);
                }
            	
        		//提交事务，恢复自动提交
    			Sqlca.commit();
    			Sqlca.getConnection().setAutoCommit(true);
            }
        } catch (Exception e) {
        	//回滚事务，恢复自动提交
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(true);
			System.out.println("保存纸质征信报告出现异常："+e.getMessage());
			// The exception is printed, not rethrown, so the caller only sees FAILE.
			sReturnMess = "FAILE";
        } 
        
        
    	return sReturnMess;
	}
	
	/**
	 * 处理Key, Vlaue
	 * 将字段名:字段值 数据放入到hashmap中返回
	 * @param Key
	 * @param Value
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, String> exchange(String Key, String Value) throws Exception {
        HashMap<String, String> hm = new HashMap<String, String>();
        
        // Keys are split with the default limit, which drops trailing empties, while values use -1
        // to keep them, so Key a|b with Value 1| yields a=1 and b empty. Key i pairs with value i.
        // Fewer values than keys throws ArrayIndexOutOfBoundsException, and a repeated key keeps
        // its last value.
        String[] sTemp_Key = Key.split("\\|");
        String[] sTemp_Value = Value.split("\\|", -1);
        for (int i = 0; i < sTemp_Key.length; i++) {
            hm.put(sTemp_Key[i], sTemp_Value[i]);
        }
        
        return hm;
    }

	/**
	 * Double arguments bind with setDouble. Everything else is cast to String, so a null binds
	 * through setString and any other type throws ClassCastException. The statement is closed even
	 * on failure.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, Object... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Double)
					ps.setDouble(i + 1, (Double) params[i]);
				else
					ps.setString(i + 1, (String) params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns column 1 of the first matching row, or null when no row matches.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
