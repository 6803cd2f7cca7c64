/*
 * Plain mutable holder for own and managed loan balances, overdue days and a refused list, with
 * one getter and setter per field. Numeric fields default to 0 and RefusedList to null, so unset
 * and zero look alike.
 */
package com.velvora.app.lending.bizlets;

public class FicoApplicatHistory {
	private double OwnerLoanBalance;
	private int OwnerLoanOdDays;
	private double ManagedLoanBalance;
	private String RefusedList;
	
	public double getOwnerLoanBalance() {
		return OwnerLoanBalance;
	}
	public void setOwnerLoanBalance(double ownerLoanBalance) {
		OwnerLoanBalance = ownerLoanBalance;
	}
	public int getOwnerLoanOdDays() {
		return OwnerLoanOdDays;
	}
	public void setOwnerLoanOdDays(int ownerLoanOdDays) {
		OwnerLoanOdDays = ownerLoanOdDays;
	}
	public double getManagedLoanBalance() {
		return ManagedLoanBalance;
	}
	public void setManagedLoanBalance(double managedLoanBalance) {
		ManagedLoanBalance = managedLoanBalance;
	}	
	public String getRefusedList() {
		return RefusedList;
	}
	public void setRefusedList(String refusedList) {
		RefusedList = refusedList;
	}	
}
