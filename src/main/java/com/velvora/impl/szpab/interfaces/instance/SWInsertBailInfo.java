/*
 * Takes an ESB request carrying an object type, an object number and an array of bail rows, and
 * replaces that object's bail records in one of two tables. execute delegates to getDataClause.
 * That method validates the header and looks up the object's business type and sub type. It then
 * deletes the object's existing rows and validates and inserts each array row through one reused
 * prepared statement. The outcome is written into the ESB transaction's return fields by
 * esbTransactionPut, and execute then builds the response from that transaction.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The fields below hold the values of the array row being processed and are reassigned for every
 * row before they are bound to the insert statement.
 */
public class SWInsertBailInfo implements IExecuteUnit{
	
	private String sObjectType="";
	private String sObjectNo="";
	private String sRelativeType="";
	private String sRelativeSerialNo="";
	private String sRelativeName="";
	private String sRelativeSubType="";
	private String sRelativeSubSerialNo="";
	private String sRelativeSubName="";
	private String sBailAccount="";
	private String sBailMFCustomer="";
	private String sMFCustomerName="";
	private String sBailFreezeAccount="";
	private String sMFFreezeCustomerName="";
	private String sBailReleaseAccount="";
	private String sMFReleaseCustomerName="";
	private String sBailBaseRate="";
	private String sBailCurrency="";
	/**
	 * Despite the s prefix, this field and sBailSum and sChangeSum are doubles bound with
	 * setDouble, and a missing request value becomes 0.0.
	 */
	private double sBailRatio=0.0;
	private String sDepositNo="";
	private String sStatus="";
	private String sIsAnotherBailFlag="";
	
	/**
	 * sSubSerialNo, sBankFlag and the two sums fill columns 22 to 25 of either insert, and
	 * sSerialNo fills the last column.
	 */
	private String sSubSerialNo="";
	private String sBankFlag="";
	private String sSerialNo="";
	private double sBailSum=0.0;
	private double sChangeSum=0.0;
	/**
	 * Failures inside getDataClause's try block are caught there and recorded in the return
	 * fields, so the response built here reports success or failure through RET_STATUS and
	 * RET_CODE rather than by throwing.
	 */
	@Override
	public CompositeData execute(CompositeData cd, ESBTransaction esbtran,
			Transaction tran) throws Exception {
		getDataClause(cd,esbtran,tran);
		return esbtran.getResponseCompositeData(null, tran.conn);
	}
	
	/**
	 * Header checks run in order and the first empty field throws. A request missing both the
	 * channel and the user id is therefore rejected with the channel message only.
	 */
	public void getDataClause(CompositeData cd,ESBTransaction esbtran,Transaction tran) throws Exception{
		String sChannelType = DataConvert.toString((String)ESBInstance.getValue(cd, "CHANNEL_TYPE"));
		String sAuthUmUserId=DataConvert.toString((String)ESBInstance.getValue(cd, "AUTH_UM_USER_ID"));
		sObjectType=DataConvert.toString((String)ESBInstance.getValue(cd, "OBJECT_TYPE"));
		sObjectNo=DataConvert.toString((String)ESBInstance.getValue(cd, "SEQ_NO"));
		// TRAN_ARRAY may be absent, and a null array skips the insert loop below.
		Array cdCreditArray=(Array)ESBInstance.getValue(cd, "TRAN_ARRAY");		
		try {
			if("".equals(sChannelType)){
				throw new InputDataException("\u6e20\u9053\u4ee3\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			}else if("".equals(sAuthUmUserId)){
				throw new InputDataException("\u5ba2\u6237\u7ecf\u7406UM\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			}else if("".equals(sObjectType)){
				throw new InputDataException("\u5bf9\u8c61\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
			}else if("".equals(sObjectNo)){
				throw new InputDataException("\u5bf9\u8c61\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			}
			// The user is loaded from the UM id, and its UserID and OrgID fill both the input and
			// the update audit columns of every inserted row.
			ASUser asUser = new ASUser(sAuthUmUserId,tran);
			// The business date from SystemConfig is used as both inputdate and updatedate.
			String sNowDate=SystemConfig.getBusinessDate();
			String sInsertSql="";
			String sDeleteSql="";
			String sBusinessType="";
			String sBusinessSubType="";
			// Put-outs read only the sub type, so sBusinessType stays empty for them. Credit and
			// contract applications read both values from their own tables and share the
			// bail_apply_info table. Unsupported types throw before any delete runs.
			if("SWPutOutApply".equals(sObjectType)){
				sBusinessSubType=DataConvert.toString(queryString(tran,"select BusinessSubType from business_putout where SerialNo=?",sObjectNo));
				sDeleteSql="delete from bail_info where objectno=? and objecttype=?";
				
			}else if("SWCreditApply".equals(sObjectType)){
				sBusinessSubType=DataConvert.toString(queryString(tran,"select BusinessSubType from business_apply where SerialNo=?",sObjectNo));
				sBusinessType=DataConvert.toString(queryString(tran,"select BusinessType from business_apply where SerialNo=?",sObjectNo));
				
				sDeleteSql="delete from bail_apply_info where objectno=? and objecttype=?";
			}else if("SWContractApply".equals(sObjectType)){
				sBusinessSubType=DataConvert.toString(queryString(tran,"select BusinessSubType from business_contract where SerialNo=?",sObjectNo));
				sBusinessType=DataConvert.toString(queryString(tran,"select BusinessType from business_contract where SerialNo=?",sObjectNo));
				
				sDeleteSql="delete from bail_apply_info where objectno=? and objecttype=?";
			}else{
				throw new InputDataException("\u4e0d\u652f\u6301\u7684\u5bf9\u8c61\u7c7b\u578b");
			}
			// remove the existing bail records of the object before inserting the new ones
			PreparedStatement psDelete=tran.conn.prepareStatement(sDeleteSql);
			// Both placeholders are bound from the header, so only rows whose objectno and
			// objecttype both match are removed.
			psDelete.setString(1,sObjectNo);
			psDelete.setString(2,sObjectType);
			psDelete.executeUpdate();
			psDelete.close();
			if("SWPutOutApply".equals(sObjectType)){
				sInsertSql="insert into bail_info(objecttype,objectno,bailaccount,bailmfcustomer,mfcustomername,bailfreezeaccount,mffreezecustomername,bailreleaseaccount,mfreleasecustomername,bailbaserate,bailcurrency,bailratio,depositno,status,isanotherbailflag,inputdate,inputuserid,inputorgid,updatedate,updateuserid,updateorgid,subserialno,bankflag,bailsum,changesum,serialno) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}else if("SWCreditApply".equals(sObjectType)||"SWContractApply".equals(sObjectType)){
				sInsertSql="insert into bail_apply_info(objecttype,objectno,bailaccount,bailmfcustomer,mfcustomername,bailfreezeaccount,mffreezecustomername,bailreleaseaccount,mfreleasecustomername,bailbaserate,bailcurrency,bailratio,depositno,status,isanotherbailflag,inputdate,inputuserid,inputorgid,updatedate,updateuserid,updateorgid,subserialno,bankflag,bailsum,changesum,relativetype,relativeserialno,relativename,relativesubtype,relativesubserialno,relativesubname,serialno) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			// The insert is prepared once and re-bound for each row. Put-outs use 26 placeholders
			// ending in serialno, and applications use 32, with the six relative columns placed
			// before serialno.
			PreparedStatement ps=tran.conn.prepareStatement(sInsertSql);
			
			// With a null or empty array nothing is inserted, yet the delete above is still
			// committed and success is reported, so such a request clears the object's bail rows.
			if(cdCreditArray!=null){
				for(int i=0;i<cdCreditArray.size();i++){
					CompositeData cdCriidt = cdCreditArray.getStruct(i);
					sRelativeType=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "RELATIVE_TYPE"));
					sRelativeSerialNo=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "RELATIVE_SERIAL_NO"));
					sRelativeName=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "RELATIVE_NAME"));
					sRelativeSubType=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "SUB_RELATIVE_TYPE"));
					sRelativeSubSerialNo=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "SUB_RELATIVE_SERIAL_NO"));
					sRelativeSubName=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "SUB_RELATIVE_NAME"));
					
					sBailAccount=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "GUARANTEE_ACCT_NO"));
					sBailMFCustomer=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "ACCT_NO"));
					sMFCustomerName=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "GUARANTEE_ACCT_NAME"));
					sBailFreezeAccount=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "GUARANTEE_DEDUCT_ACCT_NO"));
					sMFFreezeCustomerName=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "ACCT_NAME1"));
					sBailReleaseAccount=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "GUARANTEE_RELEASE_ACCT_NO"));
					sMFReleaseCustomerName=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "ACCT_NAME2"));
					sBailBaseRate=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "GUARANTEE_RATE_LEVEL1"));
					sBailCurrency=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "CCY"));
					// A present GUARANTEE_RATE or GUARANTEE_AMT must already be a Double. Any
					// other type throws ClassCastException, which the generic catch turns into an
					// F/1111 reply.
					sBailRatio=ESBInstance.getValue(cdCriidt, "GUARANTEE_RATE")==null?0.0:(Double)ESBInstance.getValue(cdCriidt, "GUARANTEE_RATE");
					
					sDepositNo=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "DEPOSIT_SERIAL_NO"));
					sIsAnotherBailFlag=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "IS_THIRD_GUARUNTEE"));
					sSubSerialNo=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "SERIAL_NO"));
					sBankFlag=DataConvert.toString((String)ESBInstance.getValue(cdCriidt, "GUARANTEE_TYPE"));
					sBailSum=ESBInstance.getValue(cdCriidt, "GUARANTEE_AMT")==null?0.0:(Double)ESBInstance.getValue(cdCriidt, "GUARANTEE_AMT");
					// The change sum always starts equal to the bail sum; for example,
					// GUARANTEE_AMT 5000.0 stores 5000.0 in both bailsum and changesum.
					sChangeSum=sBailSum;
					
					// Row checks stop at the first failure. Earlier rows were already inserted in
					// this transaction, so one bad row makes the whole request fail with that
					// row's message after the rollback.
					if("".equals(sBailMFCustomer)){
						throw new InputDataException("\u6838\u5fc3\u5f00\u6237\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
					}else if("".equals(sBailReleaseAccount)){
						throw new InputDataException("\u91ca\u653e\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
					}else if("".equals(sMFReleaseCustomerName)){
						throw new InputDataException("\u91ca\u653e\u8d26\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
					}else if("".equals(sBailBaseRate)){
						throw new InputDataException("\u4fdd\u8bc1\u91d1\u5229\u7387\u6863\u4e0d\u80fd\u4e3a\u7a7a");
					}else if("".equals(sBailCurrency)){
						throw new InputDataException("\u5e01\u79cd\u4e0d\u80fd\u4e3a\u7a7a");
					}else if("".equals(sIsAnotherBailFlag)){
						throw new InputDataException("\u662f\u5426\u7b2c\u4e09\u65b9\u4fdd\u8bc1\u91d1\u4e0d\u80fd\u4e3a\u7a7a");
					}else if("".equals(sBankFlag)){
						throw new InputDataException("\u4fdd\u8bc1\u91d1\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
					}else if(!sBailFreezeAccount.equals(sBailReleaseAccount)){
						throw new InputDataException("\u6263\u5212\u5e10\u6237\u548c\u91ca\u653e\u5e10\u6237\u5fc5\u987b\u76f8\u540c");
					}
					// business sub types 3140/3150 need the bail account details, the others the deduct account
					if(sBusinessSubType.startsWith("3140")||sBusinessSubType.startsWith("3150")){
						if("".equals(sBailAccount)){
							throw new InputDataException("\u7968\u636e\u3001\u8d34\u73b0\u4fdd\u8bc1\u91d1\u4fe1\u606f\u4e2d\u7684\u4fdd\u8bc1\u91d1\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
						}else if("".equals(sDepositNo)){
							throw new InputDataException("\u7968\u636e\u3001\u8d34\u73b0\u4fdd\u8bc1\u91d1\u4fe1\u606f\u4e2d\u7684\u5b58\u6b3e\u5e8f\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
						}else if("".equals(sSubSerialNo)){
							throw new InputDataException("\u7968\u636e\u3001\u8d34\u73b0\u4fdd\u8bc1\u91d1\u4fe1\u606f\u4e2d\u7684\u5206\u8d26\u53f7\u5e8f\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
						}else if("".equals(sMFCustomerName)){
							throw new InputDataException("\u7968\u636e\u3001\u8d34\u73b0\u4fdd\u8bc1\u91d1\u4fe1\u606f\u4e2d\u7684\u4fdd\u8bc1\u91d1\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
						}else if(!"SDB".equals(sBankFlag)){
							throw new InputDataException("\u7968\u636e\u3001\u8d34\u73b0\u4fdd\u8bc1\u91d1\u4fe1\u606f\u7684\u7c7b\u578b\u5fc5\u987b\u4e3a\u516c\u53f8");
						}
					}else{
						if("".equals(sBailFreezeAccount)){
							throw new InputDataException("\u6263\u5212\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
						}else if("".equals(sMFFreezeCustomerName)){
							throw new InputDataException("\u6263\u5212\u8d26\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
						}
					}
					// credit and contract applications need the relative object and a ratio, put-outs a positive sum
					if("SWCreditApply".equals(sObjectType)||"SWContractApply".equals(sObjectType)){
						if("".equals(sRelativeType)){
							throw new InputDataException("\u5173\u8054\u5bf9\u8c61\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
						}else if("".equals(sRelativeSerialNo)){
							throw new InputDataException("\u5173\u8054\u5bf9\u8c61\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
						}else if("".equals(sRelativeName)){
							throw new InputDataException("\u5173\u8054\u5bf9\u8c61\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
						}else if(sBailRatio<=0){
							throw new InputDataException("\u4fdd\u8bc1\u91d1\u6bd4\u7387\u5fc5\u987b\u5927\u4e8e\u96f6");
						}
					}else if(sBailSum<=0){
						throw new InputDataException("\u4fdd\u8bc1\u91d1\u91d1\u989d\u5fc5\u987b\u5927\u4e8e\u96f6");
					}
					// joint guarantee business: the relative object type must be 060
					if(sBusinessType.equals("2120200010")){
						if(!"060".equals(sRelativeType)){
							throw new InputDataException("\u8054\u4fdd\u4e1a\u52a1\u7684\u5173\u8054\u5bf9\u8c61\u7c7b\u578b\u5fc5\u987b\u4e3a060 \u8054\u4fdd\u6210\u5458");
						}else if("SWCreditApply".equals(sObjectType)){
							if("".equals(sRelativeSubType)){
								throw new InputDataException("\u8054\u4fdd\u4e1a\u52a1\u5728\u7533\u8bf7\u9636\u6bb5\u5b50\u5173\u8054\u5bf9\u8c61\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
							}else if("".equals(sRelativeSubName)){
								throw new InputDataException("\u8054\u4fdd\u4e1a\u52a1\u5728\u7533\u8bf7\u9636\u6bb5\u5b50\u5173\u8054\u5bf9\u8c61\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
							}else if("".equals(sRelativeSubSerialNo)){
								throw new InputDataException("\u8054\u4fdd\u4e1a\u52a1\u5728\u7533\u8bf7\u9636\u6bb5\u5b50\u5173\u8054\u5bf9\u8c61\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
							}
						}
					}
					// status 20 for business sub types 3140/3150, otherwise 10
					if(sBusinessSubType.startsWith("3140")||sBusinessSubType.startsWith("3150")){
						sStatus="20";
					}else{
						sStatus="10";
					}
					
					// Columns 1 to 25 are bound identically for both tables, and the branch below
					// fills the remaining ones.
					ps.setString(1,sObjectType);
					ps.setString(2,sObjectNo);
					ps.setString(3,sBailAccount);
					ps.setString(4,sBailMFCustomer);
					ps.setString(5, sMFCustomerName);
					ps.setString(6,sBailFreezeAccount);
					ps.setString(7,sMFFreezeCustomerName);
					ps.setString(8,sBailReleaseAccount);
					ps.setString(9,sMFReleaseCustomerName);
					ps.setString(10,sBailBaseRate);
					ps.setString(11,sBailCurrency);
					ps.setDouble(12,sBailRatio);
					ps.setString(13,sDepositNo);
					ps.setString(14,sStatus);
					ps.setString(15,sIsAnotherBailFlag);
					ps.setString(16,sNowDate);
					ps.setString(17,asUser.UserID);
					ps.setString(18,asUser.OrgID);
					ps.setString(19,sNowDate);
					ps.setString(20,asUser.UserID);
					ps.setString(21,asUser.OrgID);
					ps.setString(22,sSubSerialNo);
					ps.setString(23,sBankFlag);
					ps.setDouble(24,sBailSum);
					ps.setDouble(25,sChangeSum);
					if("SWCreditApply".equals(sObjectType)||"SWContractApply".equals(sObjectType)){
						// A new serial number is fetched for each row from the table that row is
						// inserted into.
						sSerialNo=DBFunction.getSerialNo("bail_apply_info", "SerialNo", tran);
						ps.setString(26,sRelativeType);					
						ps.setString(27,sRelativeSerialNo);
						ps.setString(28,sRelativeName);
						ps.setString(29,sRelativeSubType);
						ps.setString(30,sRelativeSubSerialNo);
						ps.setString(31,sRelativeSubName);
						ps.setString(32,sSerialNo);
					}else if("SWPutOutApply".equals(sObjectType)){
						sSerialNo=DBFunction.getSerialNo("bail_info", "SerialNo", tran);
						ps.setString(26,sSerialNo);
					}
					// Each row is inserted immediately, before the next row is validated.
					ps.execute();
					
				}
			}
			// On this success path, one commit makes the delete and every insert durable together.
			ps.close();
			tran.conn.commit();
			esbTransactionPut(esbtran,"\u4ea4\u6613\u6210\u529f","S","000000");
		}catch(InputDataException e){
			tran.conn.rollback();
			esbTransactionPut(esbtran,e.getMessage(),"F","1111");
		}catch(Exception e){
			e.printStackTrace();
			tran.conn.rollback();
			esbTransactionPut(esbtran,e.getMessage(),"F","1111");
		}
		
	}
	
	/**
	 * Runs a query with one string parameter and returns the first column of the first row, or null.
	 */
	private String queryString(Transaction tran,String sSql,String sParam) throws Exception{
		// Binds sParam to the query's single placeholder, and the finally block closes the
		// statement even when the query fails.
		PreparedStatement psQuery=tran.conn.prepareStatement(sSql);
		try{
			psQuery.setString(1,sParam);
			ResultSet rs=psQuery.executeQuery();
			// Only the first row is read, so any further matching rows are ignored, and a query
			// with no rows gives null.
			String sValue=rs.next()?rs.getString(1):null;
			rs.close();
			return sValue;
		}finally{
			psQuery.close();
		}
	}
	
	/**
	 * Puts the return values into the ESB response.
	 * @param esb ESBTransaction
	 * @param msg return message
	 * @param status S for success, F for failure
	 * @param code return code
	 */
	public void esbTransactionPut(ESBTransaction esb,String msg,String status,String code){
		// Writes the three return fields that execute later turns into the response. getDataClause
		// calls this once on success or once from one of its catch blocks.
		esb.constantsList.put("RET_MSG", msg);
		esb.constantsList.put("RET_STATUS", status);
		esb.constantsList.put("RET_CODE", code);
	}
}
