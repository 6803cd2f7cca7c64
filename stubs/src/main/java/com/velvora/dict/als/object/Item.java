/* Stand-in for the platform's code item (com.velvora.dict.als.object.Item): one CODE_LIBRARY row. */
package com.velvora.dict.als.object;

public class Item implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String codeNo;
	private final String itemNo;
	private final String itemName;
	private final String sortNo;

	public Item(String codeNo, String itemNo, String itemName, String sortNo) {
		this.codeNo = codeNo;
		this.itemNo = itemNo;
		this.itemName = itemName;
		this.sortNo = sortNo;
	}

	public String getCodeNo() { return codeNo; }
	public String getItemNo() { return itemNo; }
	public String getItemName() { return itemName; }
	public String getSortNo() { return sortNo; }
}
