/*
 * Collects the name, registered address, representative and office phone of every enterprise
 * guarantor attached to an approved guarantor change, and returns one of those four fields chosen
 * by the Flag attribute. A single query joins guaranty contracts to enterprise records. Each row
 * adds its values to four "/"-joined lists. The lists are then trimmed, and Flag picks which one
 * comes back.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeCompanyAssure  extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		
		String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo"); 
		String sFlag = (String) this.getAttribute("Flag");

		// A missing ChangeSerialNo becomes "" so the quote-doubling call below does not throw; the
		// query then just looks for change rows with that empty serial.
		if(sChangeSerialNo == null) sChangeSerialNo = "";
		ASResultSet rs = null;
		if(sFlag == null) sFlag = "";
		String sReturnAssurerName = "";          //连带责任保证人名称
		String sTempAssurerName = "";            //临时连带责任保证人名称
		
		String sReturnAssurerAdd = "";           //连带责任保证人地址
		String sTempAssurerAdd = "";             //临时连带责任保证人地址
		
		String sReturnCommissary = "";           //连带责任保证人代理人
		String sTempCommissary = "";             //临时连带责任保证人代理人
		
		String sReturnAssureTel = "";            //连带责任保证人联系电话
		String sTempAssureTel = "";              //临时连带责任保证人联系电话
		
		//查询保证人名称，保证人地址，保证人代理人，保证人联系电话
		String sSql = " select EI.EnterpriseName,EI.RegisterAdd,EI.FictitiousPerson,EI.OfficeTel"
					+" from Guaranty_Contract GC ,ENT_INFO EI"
					+" where  GC.GuarantorType in ('01','04')" //企业 
					+" and GC.GuarantorID = EI.CustomerID"
					+" and GC.VouchType = '010' " //保证
					+" and exists (select 1"
					+" from Loan_Change LC"
					+" where LC.ObjectType = 'BusinessContract'"
					+" and LC.Status = '2'"
					+" and LC.ChangeType ='300'" //保证人的变更
					+" and LC.RelativeSerialNo = '"+sChangeSerialNo.replace("'", "''")+"'"//合同变更流水号
					+" and GC.SerialNo = LC.ObjectNo)";
		// The serial number went into the SQL with each single quote doubled, so it reads as one
		// string literal; each returned row is one enterprise guarantor.
		rs = Sqlca.getResultSet(sSql);
		while (rs.next()) {
			sTempAssurerName = rs.getString("EnterpriseName");
			
			sTempAssurerAdd = rs.getString("RegisterAdd");
			
			sTempCommissary = rs.getString("FictitiousPerson");
			
			sTempAssureTel = rs.getString("OfficeTel");
			
			
			
			// getString yields null for SQL NULL columns; turning them into "" lets the emptiness
			// checks below skip them.
			if(sTempAssurerName == null) sTempAssurerName="";
			
			if(sTempAssurerAdd == null) sTempAssurerAdd="";
			
			if(sTempCommissary == null) sTempCommissary="";
			
			if(sTempAssureTel == null) sTempAssureTel="";
			
			// Each non-empty value is appended with a trailing "/", so rows "A Co" and "B Co" give
			// "A Co/B Co/". Empty values add nothing, so the Nth entry of one list need not belong
			// to the same row as the Nth entry of another.
			if(!"".equals(sTempAssurerName)) sReturnAssurerName +=sTempAssurerName+"/";
			
			if(!"".equals(sTempAssurerAdd)) sReturnAssurerAdd +=sTempAssurerAdd+"/";
			
			if(!"".equals(sTempCommissary)) sReturnCommissary +=sTempCommissary+"/";
			
			if(!"".equals(sTempAssureTel)) sReturnAssureTel +=sTempAssureTel+"/";
		}
		rs.getStatement().close();

				
		//删除字符串最后的"/"字符
		sReturnAssurerName= FileList.removeOvers(sReturnAssurerName,"/");
		// The loop always leaves a trailing "/" after the last value, which is why every list is
		// passed through removeOvers before its length is tested.
		sReturnAssurerAdd = FileList.removeOvers(sReturnAssurerAdd,"/");
		sReturnCommissary = FileList.removeOvers(sReturnCommissary,"/");
		sReturnAssureTel  = FileList.removeOvers(sReturnAssureTel,"/");

    	// An empty list for the chosen Flag, or any Flag that matches none of the four, returns
    	// the same run of spaces rather than an empty string.
    	if("AssurerName".equals(sFlag) && sReturnAssurerName.length()>0  )
        {
            return sReturnAssurerName;
        }else if("AssurerName".equals(sFlag) && sReturnAssurerName.length()==0){
        	
             return "                 " ;
                     
        }else if("AssurerAdd".equals(sFlag) && sReturnAssurerAdd.length() > 0)
        {
            return sReturnAssurerAdd;
        }else if("AssurerAdd".equals(sFlag) && sReturnAssurerAdd.length()==0){
        	
            return "                 " ;
                    
		}else if("AssurerPeople".equals(sFlag) && sReturnCommissary.length() > 0)
		{
		    return sReturnCommissary;
		}else if("AssurerPeople".equals(sFlag) && sReturnCommissary.length()==0){
			
			return "                 " ;
					
		}else if("AssurerTel".equals(sFlag) && sReturnAssureTel.length() > 0)
		{
		    return sReturnAssureTel;
		}else if("AssurerTel".equals(sFlag) && sReturnAssureTel.length()==0){
			
			return "                 " ;
					
		}else{
			
			return "                 " ;
					
		}
		
	}
}
