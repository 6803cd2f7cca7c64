/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.GuaranteeSumDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class GuaranteeSumDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double amount;
	private Double balance;
	private Integer count;

	public Double getAmount() { return amount; }
	public void setAmount(Double amount) { this.amount = amount; }

	public Double getBalance() { return balance; }
	public void setBalance(Double balance) { this.balance = balance; }

	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
}
