/*
 * Builds the deduction records for one bank code and stores them in FILE_SZS_TRANS. runOP first
 * stores the task ID as the bank code, because the query in saveOfferData binds that field.
 * saveOfferData then reads unpaid instalments, turns each one into a map keyed by the dataSource
 * names, and passes the list to saveDataSource. saveDataSource inserts one row per map, binding
 * values in that same array order. If a BusinessException escapes, runOP mails the message, rolls
 * back the connection and ends the task.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.sql.DBFunction;
import com.seldetia.dspc.util.BusinessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 生成回盘文件源数据的类
 */
public class CreateOfferShiZSBank extends TimerBankFile{
	//银行代码
	private String sBankCodeNo="";
	
	public String runOP(Connection sqlConn, String sDataDate,String sMailUser,String sTaskID,String TaskNo,String TaskType,String sTime,String sKey, String ImportFileNo) throws Exception {
		// Must run before saveOfferData, since the query binds sBankCodeNo as its only parameter.
		initPara(sTaskID);
		try {
			saveOfferData(sqlConn, sDataDate);
		} catch (BusinessException e) {
			System.out.println("保存全局回盘数据失败消息,"+e.getMessage());	
			sendMail(sDataDate, sMailUser, e.getMessage(), sqlConn, ImportFileNo);
			// The rollback comes before endTimeTask, so the task-status update is not rolled back
			// together with the partial inserts. Any other exception type propagates out of runOP
			// without reaching this block.
			sqlConn.rollback();
			//更新任务状态
			endTimeTask(sqlConn, TaskNo, TaskType,sTime, sKey);		
		}
		System.out.println("STOP ******************结束***************************");
		return null;
	}
	
	/** 
	 * 保存回盘信息
	 * @param sqlConn 数据库连接
	 * @param sDate 日期
	 * @throws BusinessException
	 * @throws SQLException
	 */
	private void saveOfferData(Connection sqlConn,String sDate) throws BusinessException,SQLException{
		//查询应划扣的银行数据，并插入表中
		String[] dataSource=new String[]{"serial","system_code","batch_no","business_type","trans_date","bill_no","contract_no","apply_no",
					"customer_name","customer_cert_id","loan_term","need_pay_date","pay_date","need_pay_amount","pay_amount_total",
					"repay_account_bank","repay_account","pay_overdue_corp","due_Loan_Inte",
					"poundage_amt","due_fee","trans_channel","user_id","remark",
					"deductstatus"
		};
		
		// needPayAmount is every outstanding part added together: principal, overdue, interest and
		// inner interest, each due minus paid. For example, 1000-400 + 50-0 + 30-10 + 5-0 = 675.
		// Only unpaid terms due on or before ploan_setup.curdeductdate are returned. Bill and term
		// pairs already stored with status 'A' are left out, so a second run does not offer them
		// again.
		String sql="select lb.lineid,ls.putoutno as billNo,bp.uplserialno,bp.applyserialno, "				
			        +" ii.certid,lb.customername,ls.sterm,"
			        +" ls.paydate,"
			        +" (ls.payamount1 - ls.actualpayamount1 + ls.payoverduecorp -ls.actualoverduecorp + ls.payinte - ls.actualinte + ls.payinnerinte -ls.actualinnerinte) as needPayAmount,'0' as payAmountTotal,"
			        + " bp.accountrepaybankid,lb.deductaccno,"
			        + " (ls.payoverduecorp - ls.actualoverduecorp) as overcorp,"
			        + " (ls.payinte - ls.actualinte + ls.payinnerinte - ls.actualinnerinte) as inte,"
			        + " 0 as poundageamt,"
			        +" (ls.payamount1 - ls.actualpayamount1) as payamount,"
			        +" '' as channel,"
			        +" '' as userid,"
					+" 'A' as deductstatus"
					+" from loanback_status ls, business_putout bp, loan_balance lb, ind_info ii"
					+" where ls.putoutno = bp.serialno and ls.putoutno = lb.putoutno"
					+" and lb.customerid = ii.customerid"
					+" and ls.payoffflag = '0'"
					+" and ls.paydate <= (select curdeductdate from ploan_setup) "
					+" and lb.lineid = ?" //过滤出相应的代码编号
					+" and lb.commonflag is null and ls.dcstatus is null"
					+" and not exists (select 1 from FILE_SZS_TRANS ft where ls.putoutno = ft.bill_no and ls.sterm = ft.loan_term and ft.deduct_status in ('A'))" 
					+" order by ls.putoutno, ls.sterm";
		PreparedStatement pst=null;
		ResultSet rs=null;
		List<Map<String,String>> arrayList = new ArrayList<Map<String,String>>(); 
		try {
			pst=sqlConn.prepareStatement(sql);
			pst.setString(1, sBankCodeNo);
			rs = pst.executeQuery();
			while(rs.next()) 
			{
				//遍历元素集合往里面添值 
				Map<String, String> map = new HashMap<String, String>(); 
				//获取序列号
				String serial =  DBFunction.getSerialNo("FILE_SZS_TRANS", "serial", "", null);
				String needPayAmount = rs.getString("needPayAmount");
				// The test compares the text only, so the row is dropped only when the value is
				// empty or exactly "0".
				if(StringUtils.isEmpty(needPayAmount) || "0".equals(needPayAmount)){
					continue;
				}
				map.put(dataSource[0], serial);
				map.put(dataSource[1],"");
				map.put(dataSource[2], "");
				map.put(dataSource[3], "BankPay");
				// trans_date and pay_date (see below) both take the run date passed in, not a
				// value from the query.
				map.put(dataSource[4], sDate);
				map.put(dataSource[5], rs.getString("billNo"));
				map.put(dataSource[6], rs.getString("uplserialno"));
				map.put(dataSource[7], rs.getString("applyserialno"));
				map.put(dataSource[8], rs.getString("customername"));
				map.put(dataSource[9], rs.getString("certid"));
				map.put(dataSource[10], rs.getString("sterm"));
				map.put(dataSource[11], rs.getString("paydate"));
				map.put(dataSource[12], sDate);
				map.put(dataSource[13], rs.getString("needPayAmount"));
				map.put(dataSource[14], rs.getString("payAmountTotal"));
				map.put(dataSource[15], rs.getString("accountrepaybankid"));
				map.put(dataSource[16], rs.getString("deductaccno"));
				map.put(dataSource[17], rs.getString("overcorp"));
				// This value ends up in the payinte column. saveDataSource binds by array
				// position, so the key text does not have to match the column name.
				map.put(dataSource[18], rs.getString("inte"));
				map.put(dataSource[19], rs.getString("poundageamt"));
				map.put(dataSource[20], rs.getString("payamount"));
				map.put(dataSource[21], StringUtils.isBlank(rs.getString("channel")) ? "" : rs.getString("channel"));
				map.put(dataSource[22], StringUtils.isBlank(rs.getString("userid")) ? "" : rs.getString("userid"));
				map.put(dataSource[23], "");
				map.put(dataSource[24], rs.getString("deductstatus"));
				arrayList.add(map);
			} 
		} catch (Exception e) {
			System.out.println("113 初始化查询sql语句错误"+e.getMessage());
			// Every failure here, including a failure to get a serial number, is turned into a
			// BusinessException, which runOP handles.
			throw new BusinessException("9999","初始化查询语句出错"+e.getMessage());
		}finally {
			//关闭RS,PST 
			if(rs!=null)
			  rs.close();
			if(pst!=null)
			  pst.close();
		}
		
		// Nothing is inserted when no row qualified.
		if(arrayList.size() > 0)
		{
			 //执行sql
			saveDataSource(arrayList,dataSource, sqlConn);
		}
	}
	
	/**
	 * 保存回盘记录
	 * 
	 * @param arrayList 回盘数据
	 * @param dataSource 字段名
	 * @param sqlConn 数据库连接
	 * @throws BusinessException
	 * @throws SQLException
	 */
	private void saveDataSource(List<Map<String,String>> arrayList,String[] dataSource,Connection sqlConn)
		throws BusinessException,SQLException {
		PreparedStatement pst = null;
		for(Map<String,String> map : arrayList){
			//跳过应还金额为空或为0的数据
			if(StringUtils.isBlank(map.get(dataSource[13])) || "0".equals(map.get(dataSource[13]))){
				continue;
			}
			String sqlInsert=" insert into FILE_SZS_TRANS(serial,system_code,batch_no,business_type,trans_date,bill_no,contract_no,apply_no,"
					+ "customer_name, customer_cert_id,loan_term,need_pay_date,pay_date,need_pay_amount,pay_amount_total,repay_account_bank,"
					+ "repay_account,payoverdue_corp,payinte,poundage_amt,due_fee,trans_channel,user_id,remark,deduct_status) values("
					       +"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			try {
				// A new statement is prepared for every row and closed in finally before the next
				// row.
				pst=sqlConn.prepareStatement(sqlInsert);
				//按字段顺序绑定值
				for(int i = 0; i < dataSource.length; i++){
					// JDBC parameters are numbered from 1, so i+1 is used. The 25 names line up
					// with the 25 placeholders and the column order of the insert. A null map
					// value is bound as the text "null", not as SQL NULL.
					pst.setString(i + 1, String.valueOf(map.get(dataSource[i])));
				}
				pst.execute();
			} catch (Exception e) {
				System.out.println("sql执行出错:"+e.getMessage());
				// The first failed insert stops the loop. Rows inserted before it are undone by
				// the rollback in runOP.
				throw new BusinessException("999","sql执行插入出错");
			}finally
			{
				if(pst!=null)
					pst.close();
			}
		}
		System.out.println("*************插入保存数据记录结束***************");
	}
	
	/**
	 * 初始化参数
	 */
	private void initPara(String sBankCode){
		//银行代码
		sBankCodeNo=sBankCode;
	}
}
