/*
 * Serves code-item lookups and deletions, mostly by handing the caller's transaction to a
 * CodeLibraryBos created in the constructor. getCodeListByCodeNo reads items through CodeManager
 * instead of the bos and merges several code numbers into one list. getCodeItemList wraps each
 * returned row with an extender that adds a language-dependent display name before it reaches the
 * caller.
 */
package com.velvora.app.awe.code.comp;

import com.velvora.app.awe.code.bos.CodeLibraryBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.jbo.util.BizObjectHelper;
import com.velvora.are.lang.DataElement;
import com.velvora.awe.res.LanguageManager;
import com.velvora.dict.als.manage.CodeManager;
import com.velvora.dict.als.object.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 代码库操作
 */
public class CodeLibraryComp extends BizObjectComp<CodeLibraryBos> {
	
	public CodeLibraryComp() {
		super(new CodeLibraryBos());
	}
	
	/**
	 * 根据代码编号获取当前代码编号所对应的代码项目列表
	 * @param tx 交易
	 * @param codeNos 多个代码库代码，以逗号分隔
	 * @return List<Item> 代码项目列表
	 */
	public List<Item> getCodeListByCodeNo(JBOTransaction tx, String codeNos) {

		List<Item> itemList = new ArrayList<Item>();
		// Splits on commas without trimming, so "A, B" looks up "A" and " B"; the result holds A's
		// items followed by B's, and repeated numbers add their items again.
		String[] codeNoArray = codeNos.split(",");
		for(int i = 0 ; i < codeNoArray.length ; i++){
			itemList.addAll(Arrays.asList(CodeManager.getItems(codeNoArray[i])));
		}
		return itemList;
	}

	/**
	 * 根据代码编号获取当前代码编号所对应的代码从表列表
	 * @param tx 交易
	 * @param codeNo 代码编号
	 * @return List<BizObject> 代码库从表列表
	 * @throws JBOException 
	 */
	public List<BizObject> getCodeItemList(JBOTransaction tx, final String codeNo)
			throws JBOException
	{
		List<BizObject> codelist = this.bos().getCodeItemList(tx, codeNo);
		
		// 定义扩展属性，按语言显示代码项名称
		BizObjectExtender ex = new BizObjectExtender() 
		{
			public  DataElement[] getExtendedAttributes() 
			{
				return new DataElement[]
				{
					DataElement.valueOf("extItemName", "显示名称") 
				};
			}

			public void setExtendedAttributesValue(BizObject extendedObject) throws JBOException
			{
				// The anonymous extender captures the final codeNo parameter, so every row's
				// extItemName is translated against the same code number using that row's
				// ItemName.
				extendedObject.setAttributeValue("extItemName", LanguageManager.getCodeLanguage(codeNo, extendedObject.getAttribute("ItemName").getString(), new Object[0]));
			}
		};
		
		// 应用扩展
		return BizObjectHelper.extendBizObjectList(codelist, new BizObjectExtender[] { ex });
	}

	public String getCodeItemName(JBOTransaction tx, String codeNo, String itemNo)
			throws JBOException {
		BizObject item = this.bos().getCodeItem(tx, codeNo, itemNo);
		// Returns null when the bos finds no item for this code and item number, rather than
		// throwing.
		return item == null ? null : item.getAttribute("itemName").getString();
	}
	
	public BizObject getCodeItem(JBOTransaction tx, String codeNo, String itemNo)
			throws JBOException {
		return this.bos().getCodeItem(tx, codeNo, itemNo);
	}

	public QueryResult getCodeListBySortNo(JBOTransaction tx, String codeNo,
			String sortNoLength) throws JBOException {
		return this.bos().getCodeListBySortNo(tx, codeNo, sortNoLength);
	}

	public void deleteByCodeNo(JBOTransaction tx, String codeNo)
			throws JBOException {
		this.bos().deleteByCodeNo(tx, codeNo);
	}
	
	public void delete(JBOTransaction tx, String codeNo, String ItemNo)
			throws JBOException {
		this.bos().delete(tx, codeNo, ItemNo);
	}
}
