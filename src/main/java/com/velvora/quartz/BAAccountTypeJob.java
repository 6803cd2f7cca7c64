/*
 * Quartz job that marks pending applications as new ('010') or existing ('020') customers by
 * setting Business_Apply.AccountType. It reads up to DealCount rows whose AccountType is null and
 * whose Prejudicationstate is '1000', and caches BusinessType and Is_Apply_Again by SerialNo. For
 * '1000200' types it matches other applications by shared cert ID and checks Acct_Loan. For
 * '1000100' types, Y means existing; N also requires a shared mortgaged house and checks
 * Rec_Putoutres_Syn. Rows set here get a non-null AccountType and drop out of later runs.
 */
package com.velvora.quartz;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 * 功能：新客户判定
 */

public class BAAccountTypeJob extends RuleJob  implements Job {
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		logger.info("BAAccountTypeJob:execute()=== 帐户类型判定 START TIME"+df.format(new Date()));
	
		// DealCount must be stored in the job data map as a numeric String. It is parsed outside
		// the try, so a missing or bad value fails the job before any connection is taken, with
		// the raw exception rather than a JobExecutionException.
		int sDealCount = Integer.parseInt((String) context.getJobDetail().getJobDataMap().get("DealCount"));
		
		Transaction Sqlca = null;

		try {
			Sqlca = getSqlca();
		
			String sSql = "";
			ASResultSet rs = null;
			ArrayList<String> sArrayList = new ArrayList<String>();
			HashMap<String,String> hMap = new HashMap<String,String>();
			HashMap<String,String> hMap2 = new HashMap<String,String>();

			// Oracle assigns rownum before Order By, so this takes any DealCount qualifying rows
			// and only then sorts them.
			sSql = "Select SerialNo,BusinessType,Is_Apply_Again From Business_Apply Where AccountType Is Null And Prejudicationstate ='1000'"
					+" And (BusinessType Like '1000200%' Or (BusinessType Like '1000100%' And Is_Apply_Again In ('Y','N')))"
					+" And rownum <= "+sDealCount+" Order By SerialNo";
			rs = Sqlca.getASResultSet(sSql);
			// The list keeps SerialNo in query order, while the two maps give each SerialNo its
			// BusinessType and Is_Apply_Again.
			while (rs.next()) {
				sArrayList.add(DataConvert.toString(rs.getString("SerialNo")));
				hMap.put(DataConvert.toString(rs.getString("SerialNo")),DataConvert.toString(rs.getString("BusinessType")));
				hMap2.put(DataConvert.toString(rs.getString("SerialNo")),DataConvert.toString(rs.getString("Is_Apply_Again")));
			}
			rs.getStatement().close();
			
			for(int i = 0; i < sArrayList.size(); i++){
				
				if(sArrayList.get(i) == null){
					continue;	
				}
				
				//业务品种以1000200开头：按身份证号匹配的申请是否有贷款判定
				if(DataConvert.toString(hMap.get(sArrayList.get(i))).startsWith("1000200")){
					ArrayList<String> sArrayList2 = new ArrayList<String>();
					
					// Finds applications of other customer records that share a CertID with this
					// application's customer. The I1.CustomerID <> I2.CustomerID test leaves out
					// applications under the same CustomerID, including this one.
					sSql = "Select SerialNo From Business_Apply BA Where Exists(Select 1 From Ind_Info I1 Where I1.CustomerID = BA.CustomerID And"
							+" Exists(Select 1 From Ind_Info I2 Where I1.CustomerID <> I2.CustomerID And I2.CertID = I1.CertID And"
							+" Exists(Select 1 From Business_Apply Where SerialNo = '"+sArrayList.get(i)+"' And CustomerID = I2.CustomerID ))) Order By BA.SerialNo";
					rs = Sqlca.getASResultSet(sSql);
					while (rs.next()) {
						sArrayList2.add(DataConvert.toString(rs.getString("SerialNo")));
					}
					rs.getStatement().close();
					
					if(sArrayList2 == null || sArrayList2.size() <= 0){
						sSql = "Update Business_Apply Set AccountType = '010' Where SerialNo ='"+sArrayList.get(i)+"'";
						Sqlca.executeSQL(sSql);
						logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：客户身份证号码在数据库中匹配无结果，更新为新客户   TIME"+df.format(new Date()));
						
						continue;
					}
					
					// The flag ends true only if every match has no Acct_Loan row. Example:
					// matches A and B, A with 0 loans and B with 2. A sets the flag, B writes
					// '020' and breaks with the flag false, so the '010' update below is skipped.
					boolean sAcctLoan = false;
					for(int j = 0; j < sArrayList2.size(); j++){
						sSql = "Select Count(1) as Counts From Acct_Loan Where BASerialNo = '"+sArrayList2.get(j)+"'";
						int sCounts = DataConvert.toInt(Sqlca.getString(sSql));
						if(sCounts <= 0){
							sAcctLoan = true;
						}else{
							sSql = "Update Business_Apply Set AccountType = '020' Where SerialNo ='"+sArrayList.get(i)+"'";
							Sqlca.executeSQL(sSql);
							sAcctLoan = false;
							logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：客户当前在我行贷的款还在还款中或客户有过我行贷款但已经还清，更新为老客户   TIME"+df.format(new Date()));
							
							break;
						}
					}
					
					if(sAcctLoan){
						sSql = "Update Business_Apply Set AccountType = '010' Where SerialNo ='"+sArrayList.get(i)+"'";
						Sqlca.executeSQL(sSql);
						logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：无结清贷款，无正在还款中的贷款，更新为新客户   TIME"+df.format(new Date()));
						continue;
					}
			    // 业务品种以1000100开头：先看是否再次申请，再按抵押房产和身份证号匹配判定
				}else if(DataConvert.toString(hMap.get(sArrayList.get(i))).startsWith("1000100")){
					String sIs_Apply_Again = hMap2.get(sArrayList.get(i));
					
					// 'Y' decides old customer at once. 'N' goes on to matching. Any other value
					// skips the row and leaves AccountType null; the query only selects it once the value is Y or N.
					if("Y".equals(sIs_Apply_Again)){
						sSql = "Update Business_Apply Set AccountType = '020' Where SerialNo ='"+sArrayList.get(i)+"'";
						Sqlca.executeSQL(sSql);
						logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：为再次申请客户，更新为老客户   TIME"+df.format(new Date()));
						
						continue;
						
					}else if("N".equals(sIs_Apply_Again)){
						logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：为非再次申请客户，按照默认判断逻辑继续   TIME"+df.format(new Date()));
					}else{
						continue;
					}
						
					ArrayList<String> sArrayList2 = new ArrayList<String>();
                    
					// Same cert-ID match as above, further limited to applications that have a
					// state '1' Rec_Putoutres_Syn row and a Guaranty_Info row with the same
					// GuarantyHouseno as one of this application's. The join with Guaranty_Info
					// can return an application once per matching guaranty row, which only repeats
					// the count check below.
					sSql = " Select BA.SerialNo as SerialNo From Business_Apply BA,Guaranty_Info GI Where BA.SerialNo = GI.ObjectNo And Exists(Select 1 From Rec_Putoutres_Syn Where State = '1' And Anshuo_Loan_Accept_Id = Ba.Serialno)"
							 +" And Exists(Select 1 From Guaranty_Info Where ObjectNo = '"+sArrayList.get(i)+"' And GuarantyHouseno = GI.GuarantyHouseno) And"
					         +" Exists(Select 1 From Ind_Info I1 Where I1.CustomerID = BA.CustomerID And Exists(Select 1 From Ind_Info I2 Where I1.CustomerID <> I2.CustomerID And I2.CertID = I1.CertID And"
							 +" Exists(Select 1 From Business_Apply Where SerialNo = '"+sArrayList.get(i)+"' And CustomerID = I2.CustomerID ))) Order By BA.SerialNo";
					rs = Sqlca.getASResultSet(sSql);
					while (rs.next()) {
						sArrayList2.add(DataConvert.toString(rs.getString("SerialNo")));
					}
					rs.getStatement().close();
					
					if(sArrayList2 == null || sArrayList2.size() <= 0){
						sSql = "Update Business_Apply Set AccountType = '010' Where SerialNo ='"+sArrayList.get(i)+"'";
						Sqlca.executeSQL(sSql);
						logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：客户身份证号码在数据库中匹配无结果，更新为新客户   TIME"+df.format(new Date()));
						
						continue;
					}
					
					boolean sAcctLoan = false;
					// Same rule as the Acct_Loan loop: the first match with a state '1'
					// Rec_Putoutres_Syn row gives '020', and no such match gives '010'.
					for(int j = 0; j < sArrayList2.size(); j++){
						
						sSql = "Select Count(1) From Rec_Putoutres_Syn Where State = '1' And AnShuo_Loan_Accept_ID = '"+sArrayList2.get(j)+"'";
		                int sCounts = DataConvert.toInt(Sqlca.getString(sSql));
						
		                if(sCounts <= 0){
							sAcctLoan = true;
						}else{
							sSql = "Update Business_Apply Set AccountType = '020' Where SerialNo ='"+sArrayList.get(i)+"'";
							Sqlca.executeSQL(sSql);
							sAcctLoan = false;
							logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：客户当前在我行贷的款还在还款中或客户有过我行贷款但已经还清，更新为老客户   TIME"+df.format(new Date()));
							
							break;
						}
					}
					
					if(sAcctLoan){
						sSql = "Update Business_Apply Set AccountType = '010' Where SerialNo ='"+sArrayList.get(i)+"'";
						Sqlca.executeSQL(sSql);
						logger.info("BAAccountTypeJob:execute()=== 申请号："+sArrayList.get(i)+"：无结清贷款，无正在还款中的贷款，更新为新客户   TIME"+df.format(new Date()));
						continue;
					}
										
				}
			}
			
			// One commit for the whole batch. An exception before it goes to the catch, which logs
			// and rethrows without committing.
			Sqlca.commit();
			
		} catch (Exception e) {
			logger.error("BAAccountTypeJob:execute()=== 帐户类型判定 error TIME"+df.format(new Date()), e);
			e.printStackTrace();
			throw new JobExecutionException(e);
		}finally{
			try{
				if(Sqlca!=null){
					// Runs on success and failure alike to release the connection; errors here are
					// only logged.
					Sqlca.disConnect();
					Sqlca=null;
				}
			}catch (Exception e) {
				logger.error("BAAccountTypeJob:execute()=== 帐户类型判定 error TIME"+df.format(new Date()), e);
			}
		}
		logger.info("BAAccountTypeJob:execute()=== 帐户类型判定 END TIME"+df.format(new Date()));
	}	
}
