package com.velvora.app.creditline;

import java.util.ArrayList;

import com.velvora.are.util.ASValuePool;

/**
 * A credit line: the line record (CreditObject), the objects splitting it (splitObjects) and the contracts using it
 * (useObjects); calcBalance leaves the open amount in doSum, the amounts it uses in useSum and useBalance.
 */
public abstract class CreditLineObject extends CreditObject {
	//可用敞口
	public double doSum = 0.0d;
	//占用金额
	public double useSum = 0.0d;
	//占用余额
	public double useBalance = 0.0d;
	//占用额度的业务对象
	public ArrayList<ASValuePool> useObjects = new ArrayList<ASValuePool>();
	//拆分额度对象
	public ArrayList<ASValuePool> splitObjects = new ArrayList<ASValuePool>();

	/**
	 * 以已有的额度信息加载
	 */
	public void load(ASValuePool apObject) throws Exception {
		this.CreditObject = apObject;
	}
}
