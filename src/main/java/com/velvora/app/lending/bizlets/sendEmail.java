/*
 * Runs a once-a-minute timer task that reads a configured send minute from code_library and
 * compares it with the current minute of the day. At that minute it builds an HTML table of three
 * groups and mails it to every user holding role SE001: applications waiting for supplementary
 * documents, approved contracts not yet signed, and loans disbursed or returned within 45 days.
 * The static fields carry state between ticks: startTime holds the send minute, startTimeT holds
 * that minute plus ten, and startBool blocks a second send until startTimeT is reached. Each tick
 * opens its own transaction through Sqlca_DS and disconnects it afterwards.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 分部审核通知发邮件
 * */
public class sendEmail {
	/**
	 * Minute of the day as a plain integer string, re-read on every tick from the code_library row
	 * with codeno sendEMail; for example "510" means 08:30.
	 */
	static String startTime = "";
	/**
	 * startTime plus ten, for example "520"; at this minute sending is allowed again.
	 */
	static String startTimeT = "";
	/**
	 * True while a send is allowed; it is cleared after the send branch and set again at
	 * startTimeT.
	 */
	static boolean startBool = true;
	/**
	 * Shared by the config read and the mail build; it is reassigned on each use and disconnected
	 * after each use.
	 */
	static Transaction Sqlca_DS = null;

	public void sendeMailSetTime(){
		Timer timerSendMail = new Timer();
		// First run after 10 seconds, then runs about 60 000 ms apart, so the minute comparison in
		// run sees roughly one tick per minute; each call to this method starts another Timer.
		timerSendMail.schedule(new sendMailMain(), 10000, 1000 * 60);
	}

	private static class sendMailMain extends TimerTask{

		@Override
		public void run() {
			String CurrentTime = "";
			try {
				// 通过 DataSource 对象建立与数据源的链接 （指定配置文件中数据源名称）
				Sqlca_DS = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getDataSourceName())));
				ResultSet rs = null;
				
				Statement st = Sqlca_DS.conn.createStatement();
				String sql = "select itemno from code_library where codeno = 'sendEMail'";
				rs = st.executeQuery(sql);
				// If no row exists, startTime keeps its value from the previous tick; while it is
				// still empty, parseInt below throws and the catch only logs.
				if(rs.next()){
					startTime = rs.getString("itemno");
				}

				// For example 510 + 10 gives "520".
				startTimeT = (Integer.parseInt(startTime) + 10)+"";

				
				if (Sqlca_DS != null)
					Sqlca_DS.disConnect(); // 断开数据库连接
				
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			} 

		    Calendar cal = Calendar.getInstance();
		    String hour = cal.get(Calendar.HOUR_OF_DAY)+"";
		    String minute = cal.get(Calendar.MINUTE)+"";
		    String year = cal.get(Calendar.YEAR)+"";
		    String tempMonth = (cal.get(Calendar.MONTH)+1)+"";
		    String tempDay = cal.get(Calendar.DATE)+"";
		    String today = year + "年"+tempMonth+"月"+tempDay+"日";
		    String todayNoZH = year + "/"+tempMonth+"/"+tempDay;
			// 当前时间换算为当天的分钟数
			CurrentTime = (Integer.parseInt(hour) *60) + Integer.parseInt(minute) +"";
		    
		    System.out.println("当前时间："+CurrentTime);
		    System.out.println("开始发邮件时间："+startTime);
		    System.out.println("发邮件延迟时间："+startTimeT);
		    System.out.println("可发邮件状态："+startBool);

		    // Both conditions are needed: the first picks the configured minute, the second stops
		    // a repeat send within the same minute window.
		    if (startTime.equals(CurrentTime) && startBool){//等于配置的发送时间的时候
			    // Milliseconds in one day, used to turn date differences into whole days.
			    long time = 1000 * 60 * 60 * 24;
				SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
	    		HashMap<String, String> map = new HashMap<String, String>();
				String toList = "";
				String tempString = "<tr><td>";
				String tempSerialNos = "('";
				float rs2_PoundageRate = 0;
				String Telephone = "";
				String guarantyFlag = "";
				String dealerName = "";
				String lastDay = "";
				try {
					Date putOutDate = null;
					// Today at midnight; the yyyy/MM/dd pattern also parses the unpadded month and
					// day built above.
					Date createDate = s.parse(todayNoZH);

					//建立数据库链接
					Sqlca_DS = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getDataSourceName())));
					ResultSet rs1 = null;
					
					Statement st = Sqlca_DS.conn.createStatement();
					String sql1 = "select distinct UI.UserID from USER_INFO UI, USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID ='SE001'";
					rs1 = st.executeQuery(sql1);	//获取分部人员所有邮箱
					while(rs1.next()){
						// Each user ID plus the fixed mail domain, followed by a comma; the last
						// comma is cut below. With no users, toList stays empty.
						toList += rs1.getString("UserID")+"@corp.example,";
					}
					if(toList.length() >=1)	{
						toList = toList.substring(0,toList.length()-1);
					}
					rs1.close();

					map.put("Subject", "分部审核通知");
					map.put("toList", toList);//收件人邮箱，多个收件人邮箱之间用英文状态的','隔开

					
					StringBuffer contentBuffer = new StringBuffer(500);
					contentBuffer.append("<HTML>");
					contentBuffer.append("<HEADE><TITLE>分部审核通知</TITLE></HEADE><BODY BGCOLOR=\"#EBEEF7\">");
					contentBuffer.append("附件为经后台审核，今日信用卡汽车分期业务的客户审核结果，请协助客户办理后续手续。<br>");
					contentBuffer.append("<table class=MsoNormalTable border=1 cellspacing=0 cellpadding=0>");
					contentBuffer.append("<tr><td>经销商名称</td><td>客户姓名</td><td>订单号</td><td>联系方式</td><td>审批金额(元)</td><td>期数</td><td>费率(%)</td><td>是否需抵押</td><td>订单状态</td></tr>");
					//获取需要补件审批的客户订单号
					ResultSet rs1_SerialNO = null;
					String sql1_SerialNO = "select BA.SerialNo from FLOW_OBJECT FO,BUSINESS_APPLY BA where FO.ObjectNo = BA.SerialNo and FO.ObjectType = 'CBCreditApply' and FO.FlowNo in ('CB0070', 'CBCarPutOutFlow') and ((FO.PhaseName = '补件处理'))";
					rs1_SerialNO = st.executeQuery(sql1_SerialNO);
					while(rs1_SerialNO.next()){
						String SerialNo = "";
						SerialNo = (rs1_SerialNO.getString("SerialNo") == null?"":rs1_SerialNO.getString("SerialNo"));
						// Builds the SQL IN list: it starts as "('", and each number adds "X','",
						// so A and B give "('A','B','".
						tempSerialNos +=SerialNo + "','";
					}
					rs1_SerialNO.close();
					// Cuts the trailing "'," and closes the list: "('A','B','" becomes
					// "('A','B')".
					if(tempSerialNos.length() >2){
						tempSerialNos = tempSerialNos.substring(0,tempSerialNos.length()-2);
						tempSerialNos = tempSerialNos +")";
					}
					// With no serial numbers the list is "('')", which keeps the query valid and
					// matches no application.
					if(tempSerialNos.length() ==2){
						tempSerialNos = tempSerialNos + "')";
					}
					ResultSet rs2 = null;					
					// Joins each listed application to its customer, guaranty, dealer and latest
					// flow_opinion (the highest serialno for that object), which supplies
					// businesssum.
					String sql2 = "select BA.SerialNo,ba.CustomerName,BA.LoanTerm,ba.poundagerate,ii.mobiletelephone,fo.businesssum,case when gi.guarantyflag = '1' then '需要抵押' else '无抵押' end as guarantyflag,di.dealername,fo.businesssum   from business_apply ba,ind_info ii,guaranty_info gi,guaranty_relative gr,dealer_info di,flow_opinion fo where ba.serialno in " + tempSerialNos + " and ba.serialno = gr.objectno  and gr.guarantyid = gi.guarantyid   and ba.customerid = ii.customerid and ba.dealerid = di.dealerid and fo.serialno = (select max(fo2.serialno) from flow_opinion fo2 where fo2.objectno = ba.serialno and fo2.objectType = 'CBCreditApply')";
					rs2 = st.executeQuery(sql2);	//获取所有需要补件审批状态的客户信息
					while(rs2.next()){
						Telephone = (rs2.getString("mobiletelephone") == null?"":rs2.getString("mobiletelephone"));
						rs2_PoundageRate = rs2.getFloat("poundagerate");
						guarantyFlag = (rs2.getString("guarantyflag") == null?"":rs2.getString("guarantyflag"));
						dealerName = (rs2.getString("dealername") == null?"":rs2.getString("dealername"));
						// tempString already starts with "<tr><td>". Each row appends its cells
						// and then "</tr><tr><td>" so that the next row is opened, and a null
						// phone, rate text or dealer shows as blank.
						tempString +="&nbsp"+ dealerName + "&nbsp" + "</td><td>"+rs2.getString("customername")+"&nbsp"+"</td><td>"+"&nbsp"+rs2.getString("serialno")+"&nbsp"+"</td><td>"+"&nbsp"+Telephone+"&nbsp"+"</td><td>"+"&nbsp"+rs2.getString("businesssum")+"&nbsp"+"</td><td>"+"&nbsp"+rs2.getString("loanterm")+"&nbsp"+"</td><td>"+"&nbsp"+rs2_PoundageRate+"&nbsp"+"</td><td>"+"&nbsp"+guarantyFlag+"&nbsp"+"</td><td>"+"&nbsp"+"需补件"+"&nbsp"+"</td></tr><tr><td>";
					}
					rs2.close();
					
					ResultSet rs_CBApply = null;
					// Approved contracts (approveresult 010) of business type 1120030 are listed
					// as 待签约; distinct removes duplicates produced by the flow_task join.
					String sql_cbapply = "select distinct bc.customername,bc.relativeserialno as serialno,ii.mobiletelephone,bc.businesssum,bc.loanterm,bc.poundagerate,case when gi.guarantyflag = '1' then '需要抵押' else  '无抵押' end as guarantyflag,di.dealername from business_contract bc, ind_info ii,flow_task ft,guaranty_info gi,guaranty_relative gr,dealer_info di where bc.approveresult = '010' and bc.customerid = ii.customerid and bc.relativeserialno = ft.objectno and bc.relativeserialno = gr.objectno and gr.guarantyid = gi.guarantyid and gr.objecttype = 'CBCreditApply' and bc.dealerid = di.dealerid and bc.businesstype = '1120030'";
					rs_CBApply = st.executeQuery(sql_cbapply);//获取未签约客户信息
					while(rs_CBApply.next()){
						Telephone = (rs_CBApply.getString("mobiletelephone") == null?"":rs_CBApply.getString("mobiletelephone"));
						rs2_PoundageRate = rs_CBApply.getFloat("poundagerate");
						guarantyFlag = (rs_CBApply.getString("guarantyflag") == null?"":rs_CBApply.getString("guarantyflag"));
						dealerName = (rs_CBApply.getString("dealername") == null?"":rs_CBApply.getString("dealername"));
						tempString +="&nbsp"+ dealerName + "&nbsp" + "</td><td>"+rs_CBApply.getString("customername")+"&nbsp"+"</td><td>"+"&nbsp"+rs_CBApply.getString("serialno")+"&nbsp"+"</td><td>"+"&nbsp"+Telephone+"&nbsp"+"</td><td>"+"&nbsp"+rs_CBApply.getString("businesssum")+"&nbsp"+"</td><td>"+"&nbsp"+rs_CBApply.getString("loanterm")+"&nbsp"+"</td><td>"+"&nbsp"+rs2_PoundageRate+"&nbsp"+"</td><td>"+"&nbsp"+guarantyFlag+"&nbsp"+"</td><td>"+"&nbsp"+"待签约"+"&nbsp"+"</td></tr><tr><td>";
					}
					rs_CBApply.close();
					
					ResultSet rs_LoanBalance = null;
					// Loan status 0, 1, 4 or 5 is labelled 放款成功 and status 50 is labelled 退货; rows
					// are sorted by that label in descending order.
					String sql_loanBalance = "select distinct bc.customername,lb.finishdate,lb.putoutdate,bc.relativeserialno as serialno,ii.mobiletelephone,bc.businesssum,bc.loanterm,bc.poundagerate, case when gi.guarantyflag = '1' then '需要抵押' else '无抵押' end as guarantyflag,case when (lb.loanstatus = '0' or lb.loanstatus = '1' or lb.loanstatus = '4' or lb.loanstatus = '5') then '放款成功' when lb.loanstatus = '50' then '退货' end as results, di.dealername from business_contract bc,ind_info ii,guaranty_info gi, guaranty_relative gr,loan_balance lb,dealer_info di where (lb.loanstatus = '0' or lb.loanstatus = '1' or lb.loanstatus = '4' or lb.loanstatus = '5' or  lb.loanstatus = '50') and bc.customerid = ii.customerid and bc.relativeserialno = gr.objectno and gr.guarantyid = gi.guarantyid and bc.serialno = lb.contractserialno and gr.objecttype = 'CBCreditApply' and bc.dealerid = di.dealerid and bc.businesstype = '1120030' order by results desc";
					rs_LoanBalance = st.executeQuery(sql_loanBalance);//获取放款成功或退货客户信息
					while(rs_LoanBalance.next()){
						Telephone = (rs_LoanBalance.getString("mobiletelephone") == null?"":rs_LoanBalance.getString("mobiletelephone"));
						rs2_PoundageRate = rs_LoanBalance.getFloat("poundagerate");
						guarantyFlag = (rs_LoanBalance.getString("guarantyflag") == null?"":rs_LoanBalance.getString("guarantyflag"));
						dealerName = (rs_LoanBalance.getString("dealername") == null?"":rs_LoanBalance.getString("dealername"));
						String results = rs_LoanBalance.getString("results") == null?"":rs_LoanBalance.getString("results");
						String finishdate = rs_LoanBalance.getString("finishdate") == null?"":rs_LoanBalance.getString("finishdate");
						String putOutDates = rs_LoanBalance.getString("putoutdate") == null?"":rs_LoanBalance.getString("putoutdate");
			
						if("退货".equals(results)){//状态为退货的只列出退货45天内的客户
							putOutDate = s.parse(finishdate);
							// Integer division in whole days from the finish date to today, for
							// example 45.9 days gives 45 and is kept while 46 is dropped; an empty
							// finishdate makes parse throw, which ends the whole build for this
							// tick.
							String diff = (createDate.getTime() - putOutDate.getTime())/time+"";
							long days = Integer.parseInt(diff);
							if(days <= 45){
								tempString +="&nbsp"+ dealerName + "&nbsp" + "</td><td>"+rs_LoanBalance.getString("customername")+"&nbsp"+"</td><td>"+"&nbsp"+rs_LoanBalance.getString("serialno")+"&nbsp"+"</td><td>"+"&nbsp"+Telephone+"&nbsp"+"</td><td>"+"&nbsp"+rs_LoanBalance.getString("businesssum")+"&nbsp"+"</td><td>"+"&nbsp"+rs_LoanBalance.getString("loanterm")+"&nbsp"+"</td><td>"+"&nbsp"+rs2_PoundageRate+"&nbsp"+"</td><td>"+"&nbsp"+guarantyFlag+"&nbsp"+"</td><td>"+"&nbsp"+results +"&nbsp"+"</td></tr><tr><td>";
							}
						}else if("放款成功".equals(results)){//状态为放款成功的只列出放款45天内的客户
							// Successful loans are measured from putoutdate instead of finishdate,
							// with the same 45-day limit.
							putOutDate = s.parse(putOutDates);
							String diff = ((createDate.getTime() - putOutDate.getTime())/time)+"";
							long days = Integer.parseInt(diff);
							if(days <= 45){
								tempString +="&nbsp"+ dealerName + "&nbsp" + "</td><td>"+rs_LoanBalance.getString("customername")+"&nbsp"+"</td><td>"+"&nbsp"+rs_LoanBalance.getString("serialno")+"&nbsp"+"</td><td>"+"&nbsp"+Telephone+"&nbsp"+"</td><td>"+"&nbsp"+rs_LoanBalance.getString("businesssum")+"&nbsp"+"</td><td>"+"&nbsp"+rs_LoanBalance.getString("loanterm")+"&nbsp"+"</td><td>"+"&nbsp"+rs2_PoundageRate+"&nbsp"+"</td><td>"+"&nbsp"+guarantyFlag+"&nbsp"+"</td><td>"+"&nbsp"+results +"&nbsp"+"</td></tr><tr><td>";
							}
						}
					}
					rs_LoanBalance.close();
					
					//拼接最终的html内容，去掉末尾多余的"<tr><td>"
					if(tempString.length() >=1){
						// Removes the 8-character "<tr><td>" opened after the last row; since
						// tempString always starts with that text, no rows at all leaves it empty.
						tempString = tempString.substring(0,tempString.length()-8);
					}
					contentBuffer.append(tempString + "</table>");

					ResultSet rs_LASTDAY = null;
					String sql_LastDay = "select itemno from code_library where codeno = 'lastDay'"; //获取审核结果有效天数
					rs_LASTDAY = st.executeQuery(sql_LastDay);
					// Without a lastDay row the notice shows an empty number of days.
					if(rs_LASTDAY.next()){
						lastDay = rs_LASTDAY.getString("itemno");
					}
					rs_LASTDAY.close();
					contentBuffer.append("提示：本通知相关客户审核结果有效期为自通知起"+lastDay+"日，仅限支持客户与我行签署相关分期购车协议，且仅限于分部指定人员查阅，未经授权不得转发；若未经授权转发，须承担由此引起的法律后果。");
					contentBuffer.append("</BODY></HTML><br>");
					contentBuffer.append("<p align = \"right\" >"+"示例公司"+"&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"+"</p><br><p align = \"right\" >"+today+"&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</p>");
					
					map.put("Description", contentBuffer.toString());
					// MailSend gets Subject, toList and Description from the map.
					MailSend mailSend = new MailSend(map);
					mailSend.mailSend();	//发送邮件
				}catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.getMessage());
				} finally {
					try {
						// Runs even when building or sending failed, so the transaction opened for
						// this send is always released.
						if (Sqlca_DS != null)
							Sqlca_DS.disConnect(); // 断开数据库连接
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Placed after the catch, so a send that failed is not retried in the same window;
				// the next attempt waits for re-enabling at startTimeT and the configured minute.
				startBool = false;//发送邮件后将状态设为false禁止重复发送
			}
			//到达延迟时间后恢复可发邮件状态
			if( !startBool && startTimeT.equals(CurrentTime)){
				startBool = true;
			}
		}
	}
}
