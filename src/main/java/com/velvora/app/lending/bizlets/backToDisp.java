/*
 * Sends a pre-registration record in aheadwill_info back, given its SerialNo. If
 * banke_appointment_info holds the record's dspcrelativeserialno, the record is reset in place and
 * its sendmail_status rows are removed. Otherwise DelHeadInfo deletes the record and its dispScan
 * images, runs AutoReturnCredit and records either a flow opinion or a loanstatus_changenotice
 * row, then commits or rolls back those steps together. run returns a success or failure message,
 * or an empty string when SerialNo is empty.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class backToDisp extends Bizlet{

	public Object run(Transaction sqlca) throws Exception {
//		退回预约申请到客户信息录入岗位
		String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//流水号
		String phaseOpinion = DataConvert.toString((String)this.getAttribute("PhaseOpinion"));     //退回意见
		
		String strreturn = "";		
		String message = "";
		boolean a = false;
		if(!"".equals(serialNo)){
			String dspcRelativeSerialNo = DataConvert.toString(queryString("select dspcrelativeserialno from aheadwill_info where serialno=?", serialNo, sqlca));
			// An unknown SerialNo gives an empty dspcRelativeSerialNo, which is still used as the
			// query parameter.
			String jugeString = DataConvert.toString(queryString("select b.dspcrelativeserialno from banke_appointment_info b where b.dspcrelativeserialno = ?", dspcRelativeSerialNo, sqlca));
			if(!"".equals(jugeString)){
				executeUpdate("update AheadWill_Info set Attribute1='01',QueryUserID='',QueryOrgID='',QueryDate='',QueryFlag='03',ReturnToImageTime=? where Serialno=?", sqlca, StringFunction.getTodayNow(), serialNo);
				executeUpdate(" delete from sendmail_status s where s.objectno = ?", sqlca, serialNo);
				a = true;
			}else{
				//退回分派机构
				a = DelHeadInfo(serialNo,phaseOpinion,dspcRelativeSerialNo,sqlca);
			}
			if(a){
				strreturn = "退回成功！";
			}else{
				strreturn = "退回失败！";
			}
		}
		return strreturn;
	}	
	
	/**
	 * Returns the first column of the first row, or null when nothing matches; callers pass the
	 * result through DataConvert.toString.
	 */
	private String queryString(String sql, String param, Transaction sqlca) throws SQLException{
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		ResultSet rs = null;
		try{
			ps.setString(1, param);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}finally{
			if(rs!=null) rs.close();
			ps.close();
		}
	}
	
	/**
	 * Binds each vararg in order to placeholders 1..n, runs the update and returns the affected
	 * row count, closing the statement even on failure.
	 */
	private int executeUpdate(String sql, Transaction sqlca, String... params) throws SQLException{
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try{
			for(int i = 0; i < params.length; i++){
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
	
	
	
	/**
	* 删除意向登记登记信息
	* @param serialNo
	* @param phaseOpinion
	* @param dspcApplyNo
	* @param sqlca
	* @return true/false
	*/
	public boolean DelHeadInfo(String serialNo,String phaseOpinion,String dspcApplyNo,Transaction sqlca){	
		boolean s = true;
		String sql = "delete from aheadwill_info where serialno=?";
		PreparedStatement ps = null;
		try{
			// With auto-commit off, the deletes and inserts below stay pending until the commit or
			// rollback chosen by s.
			sqlca.conn.setAutoCommit(false); //关闭事物自动提交
			ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, serialNo);
			ps.execute();
			//删除意向登记影像信息
			try{
				executeUpdate(" delete ecm_page where objectno = ? and imageInfo = 'dispScan' ", sqlca, serialNo);
				//退回批量预约派单信息
				AutoReturnCredit ar = new AutoReturnCredit();//退回至分派机构
				ar.setAttribute("SerialNo", dspcApplyNo);
				// A non-empty result from AutoReturnCredit is used as the flow_opinion serial
				// number.
				String tokenno = DataConvert.toString((String)ar.run(sqlca));
				if(!"".equals(tokenno)){
					//流程意见
					insertOpinion(tokenno,phaseOpinion,dspcApplyNo,sqlca);
				}else if(dspcApplyNo != null){
					//往无代理回退预约代码表添加记录
					String firstWord = dspcApplyNo.substring(0,1);
					if(firstWord!=null&&"A".equals(firstWord)){
						s=true;
						insertLoanstatusChangenotice(serialNo,phaseOpinion,dspcApplyNo,sqlca);
					}else{
						s = false;
					}
				}else{
					s = false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				s = false;
			}
			if(s){
				sqlca.conn.commit();
			}else{
				sqlca.conn.rollback();
			}
		}catch (Exception e) {
			e.printStackTrace();
			s = false;
		}finally{
			
			try{
			if(ps!=null) ps.close();	
			}catch(Exception e){
			e.printStackTrace();
			}
		
		}		
		return s;
	}
	
	/**
	 * 自动退回功能，往流程意见表添加记录
	 * @param tokenno
	 * @param phaseOpinion
	 * @param objectno
	 * @param sqlca
	*/
	public void insertOpinion(String tokenno,String phaseOpinion,String objectno,Transaction sqlca){
		String opinionno = null;
		String sql = "insert into  flow_opinion(serialno,opinionno,phaseopinion,objecttype,objectno)values(?,?,?,?,?)";
		try{
			// opinionno is a new serial from DBFunction, serialno holds the token, and the object
			// type is fixed as CBCreditVerifyType.
			opinionno = DBFunction.getSerialNo("flow_opinion", "opinionno", sqlca);
		
			PreparedStatement ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, tokenno);
			ps.setString(2,opinionno);
			ps.setString(3, phaseOpinion);
			ps.setString(4, "CBCreditVerifyType");
			ps.setString(5, objectno);
			ps.execute();
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}	
	}
	
	
	/**
	 * 往预约代码表添加数据，状态为23—预约被拒绝
	 * @param tiSerialNo
	 * @param bankRemark
	 * @param dspcApplyNo
	 * @param sqlca
	 */
	public void insertLoanstatusChangenotice(String tiSerialNo,String bankRemark,String dspcApplyNo,Transaction sqlca){
		String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO,bankeRemark)values(?,?,?,?,?,?,?)";
		try{
			// The send time comes from the JVM's local clock in the yyyy/MM/dd HH:mm:ss pattern,
			// and the send status is fixed as SUC001.
			String sendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
			String serialno = DBFunction.getSerialNo("LOANSTATUS_CHANGENOTICE", "SerialNo", sqlca);
			PreparedStatement ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, serialno);
			ps.setString(2,dspcApplyNo);
			ps.setString(3, "23"); //预约被拒绝
			ps.setString(4, "SUC001");
			ps.setString(5, sendTime);
			ps.setString(6, tiSerialNo);
			ps.setString(7, bankRemark);
			ps.execute();
		}catch (Exception e) {
			System.out.println("insertLoanstatusChangenotice异常：");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * 删除单独表预约申请表（废弃，不再使用）
	 */
	public void DekAheadInfo(){
		
	}
	
}
