/*
 * Builds the context pool for a collateral scenario: loads the credit application named by
 * ApplyNo, then the customer from its CUSTOMERID, then both a House and a Car object for the same
 * CollateralNo. It stores them under Apply, Customer, House and Car.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.biz.bizobj.IBizObject;

public class InitMemoryOfCBCollateral extends Bizlet {
    @Override
    public Object run(Transaction Sqlca) throws Exception {
	    // 收集参数并校验
	    ASValuePool backMem = new ASValuePool();
	    
	    //授信申请编号
	    String sApplyNo = (String) this.getAttribute("ApplyNo");
	    
	    //押品编号
	    String sCollateralNo = (String) this.getAttribute("CollateralNo");
	     
	    // Only CollateralNo is checked; ApplyNo is used without a null check.
	    if(sCollateralNo==null) throw new Exception("初始化场景时出错：没有接收到参数CollateralNo");
	    
	    //根据授信申请号码获取该授信申请的属性
	    IBizObject apply = BizObjectFactory.getInstance().createBizObject(Sqlca, "CBCreditApply", sApplyNo);
	    backMem.setAttribute("Apply", apply);
		
		
        //获取授信申请的客户代码
        String sCorporationId = (String) apply.getAttribute("CUSTOMERID");
        // A null or empty customer ID aborts the run, so Customer is always present when the
        // method returns.
        if(sCorporationId!=null && !sCorporationId.equals("")){
        	IBizObject corporation = BizObjectFactory.getInstance().createBizObject(Sqlca, "Individual", sCorporationId);
            backMem.setAttribute("Customer", corporation);
        }else{
        	throw new Exception("没有在授信申请["+sApplyNo+"]的信息中找到客户ID!");
        }
        
        IBizObject collateral_1 = BizObjectFactory.getInstance().createBizObject(Sqlca, "House", sCollateralNo);
        backMem.setAttribute("House", collateral_1);
        
        // Both collateral kinds are built from the same number, whichever kind it actually refers
        // to.
        IBizObject collateral_2 = BizObjectFactory.getInstance().createBizObject(Sqlca, "Car", sCollateralNo);
        backMem.setAttribute("Car", collateral_2);
        return backMem;
    }
}
