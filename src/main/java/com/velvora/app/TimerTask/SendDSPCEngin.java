/*
 * Triggers two remote engine runs. When ficoSwitch() is false it first asks for default risk
 * scoring, and it always asks for product preference. Each step only checks whether a qualifying
 * application exists, then posts one empty request.
 */
package com.velvora.app.TimerTask;

import com.seldetia.util.CallDSDEUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SendDSPCEngin extends TimerDSPC
{

	@Override
	public String runOP(Connection conn) throws Exception {
		if (!CallDSDEUtils.ficoSwitch()) {
			System.out.println("批量缺省风险评分开始......");
			calcScoreData(conn);
			System.out.println("批量缺省风险评分完成！");
		}
		
		System.out.println("批量调用产品优选引擎开始......");
		productPre(conn);
		System.out.println("批量调用产品优选引擎结束！");
		
		return "";
		
	}
	
	public void calcScoreData(Connection conn) throws Exception{

		// Pairs each application flagged productpre '1' with the customer's newest credit upload
		// (highest serialno per certid), matched on name and certid. Only whether a first row
		// exists matters, and no row data is sent.
		String sql = "select al.serialno,ci.customertype,ci.certid,ci.customername,cu.reportno,cu.filepath from apply_loan_info al,"
				+ "(select * from credit_upload_info where serialno in (select max(c.serialno) from credit_upload_info c  group by c.certid)) cu,customer_info ci "
				+ "where cu.cusname = ci.customername and cu.certid = ci.certid and al.customerid = ci.customerid and al.productpre = '1' order by al.inputtime";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			String calcScore = DSPCTools.getProperty("DSPCPATH").trim() + "calcScore";
			HttpClientUtils httpClientUtils = new HttpClientUtils();
			String oriJSON = "";	//原始Json串
			//执行调用引擎-计算评分
			httpClientUtils.doPost(calcScore, oriJSON);
		}
		// Closing the result's statement also closes the result set. The second close on the same
		// statement has no further effect.
		rs.getStatement().close();
		ps.close();
		
	}
	
	public void productPre(Connection conn) throws Exception{
		
		String sql = "select al.serialno from apply_loan_info al where al.productpre = '4'   ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			String productPre = DSPCTools.getProperty("DSPCPATH").trim() + "productPre";
			HttpClientUtils httpClientUtils = new HttpClientUtils();
			String oriJSON = "";	//原始Json串
			//执行调用引擎-产品优选
			httpClientUtils.doPost(productPre, oriJSON);
		}
		rs.getStatement().close();
		ps.close();
	}

}
