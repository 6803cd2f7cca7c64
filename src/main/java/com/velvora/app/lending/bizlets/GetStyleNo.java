/*
 * Gets a serial for a vehicle type from SerialNoTools.getSerialNo, keyed by
 * "Vehicle_Info-VehicleTypeNo", with the vehicle type number in the column position, a length
 * argument of 3 and no prefix.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.SerialNoTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据车辆类型编号获取流水号
 */
public class GetStyleNo extends Bizlet 
{

	public Object run(Transaction Sqlca) throws Exception 
	{
		String sVehicleTypeNo = (String)this.getAttribute("VehicleTypeNo");//车辆类型编号
		if(sVehicleTypeNo == null) sVehicleTypeNo = "";
	
		String sNo = "";
		//获取流水号
		sNo = SerialNoTools.getSerialNo("Vehicle_Info-VehicleTypeNo", sVehicleTypeNo, 3, "", Sqlca.conn);
		return sNo;
	}

}
