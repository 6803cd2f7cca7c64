/*
 * Works out the stamp tax for a loan put-out from the contract's business sum and a rate. The rate
 * comes from the active StampTax code-library entry that matches the put-out's business type,
 * operating org and channel. Tax is charged only when such an entry exists and the contract has no
 * positive actual stamp tax yet. A positive result is also written back onto the put-out.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

public class CalculateStampTax {

	public double CalcStampTax(BusinessPutOut businessPutOut,Transaction transaction) throws Exception{
        boolean bValidate = false;
        Double dStampTaxRate = null;
        double dStampTax = 0.0;
		String sContractNo = businessPutOut.getContractSerialNo();
		String sOrgID   = businessPutOut.getOperateOrgID() ;    
		String sBusinessType = businessPutOut.getBusinessType();                
		String sLoanType = businessPutOut.getPutOutChannel();
		// Null fields become empty strings so the replace calls cannot throw; the LIKE patterns
		// then search for '%@@%'.
		sContractNo=sContractNo==null?"":sContractNo;
		sOrgID=sOrgID==null?"":sOrgID;
		sBusinessType=sBusinessType==null?"":sBusinessType;
		sLoanType=sLoanType==null?"":sLoanType;
		// quote escaping for the values put into SQL literals
		sContractNo=sContractNo.replace("'","''");
		sOrgID=sOrgID.replace("'","''");
		sBusinessType=sBusinessType.replace("'","''");
		sLoanType=sLoanType.replace("'","''");
	  	double dBusinessSum = transaction.getDouble("select nvl(businesssum,0) from business_contract where serialno = '"+sContractNo+"'")	;
		Double dStampTaxT = transaction.getDouble("select bc.actualstamptax from business_contract bc where  bc.serialNo = '"+ sContractNo +"'");
		boolean isActualCharge = false;
		// A positive actualstamptax means the contract was already charged, which blocks a new
		// calculation below.
		isActualCharge = (dStampTaxT != null && dStampTaxT.doubleValue()>0.0 ) ? true : false;
		ASResultSet rs = transaction.getASResultSet("select * from code_library Cl where Cl.codeno = 'StampTax' "+
			   "and Cl.Attribute1 like '%@"+sBusinessType+"@%' "+
			   "and Cl.ItemAttribute like '%@"+sOrgID+"@%' "+
			   "and Cl.Attribute2 like '%@"+sLoanType+"@%' "+
			   "and Cl.Isinuse = '1'");
		// Only the first matching row is read, and its Attribute3 is taken as the rate.
		if (rs.next()) {
		    bValidate = true;
		    dStampTaxRate = rs.getDouble("Attribute3");
		}
		rs.close();	
		if (dStampTaxRate == null) dStampTaxRate = 0.0;
		// The rate is per ten thousand: a sum of 1,000,000 at rate 3 gives 300.00 after rounding
		// to two places. With no matching rule, a prior charge or a non-positive result, the
		// put-out is left unchanged and 0.0 is returned.
		if(bValidate&&!isActualCharge){
			dStampTax = NumberTools.round(dBusinessSum * dStampTaxRate / 10000,2);
			if(dStampTax>0){
				businessPutOut.setStampTax(dStampTax);	
			}else{
				dStampTax = 0.0;
			}
		}
		System.out.println("********************************dStampTax****"+dStampTax);
		return dStampTax;
	}
	
		
}
