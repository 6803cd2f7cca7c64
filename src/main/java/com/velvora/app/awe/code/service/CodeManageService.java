/*
 * Backs the code-catalog screens by building the category tree and by deleting items or whole
 * catalogs with numbers read from the request body. getcodetree reads the first-level and
 * second-level category rows and copies them into string arrays. It then adds a folder for each
 * first-level type, nests the matching second-level types under it as pages, and adds a final "所有"
 * page at the root. The tree model is returned in the response body under CodeTreeModel. Deletions
 * run in the transaction passed in.
 */
package com.velvora.app.awe.code.service;

import com.velvora.app.awe.code.bos.CodeCatalogBos;
import com.velvora.app.awe.code.comp.CodeCatalogComp;
import com.velvora.app.awe.code.comp.CodeLibraryComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.JsonObject;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

/**
 * @Description 代码库配置（代码分类管理功能）后台功能实现类
 */
public class CodeManageService {

	public ExecuteResult getcodetree(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {

		//定义MenuTree,作为公共的MenuTree
    	OHTMLTreeView tviTemp = new OHTMLTreeView("系统菜单树");
    	CodeCatalogBos codeCatalogBos = new CodeCatalogBos();
    	
    	QueryResult one = codeCatalogBos.typeOne(tx);
    	QueryResult two = codeCatalogBos.typeTwo(tx);
    	String[][]  sCodeTypeOne = new String[one.size()][1];
    	for(int i = 0 ; i< sCodeTypeOne.length ; i++){
    		sCodeTypeOne[i][0] = one.get(i).getAttribute("CodeTypeOne").toString();
    	}
		String[][]  sCodeTypeTwo = new String[two.size()][2];
		for(int i = 0 ; i< sCodeTypeTwo.length ; i++){
			sCodeTypeTwo[i][0] = two.get(i).getAttribute("CodeTypeOne").toString();
			sCodeTypeTwo[i][1] = two.get(i).getAttribute("CodeTypeTwo").toString();
    	}
    	
        // Incremented after every insert, so each folder and page gets its own number in insertion
        // order, starting at 1.
        int iTreeNode = 1;
        String[][] sFolders = new String[sCodeTypeOne.length][2];
        for(int i = 0 ; i < sFolders.length ; i++){
        	// Blank first-level types get no folder, and their sFolders row stays null.
        	if(!StringX.isSpace(sCodeTypeOne[i][0])){
        		sFolders[i][0] = sCodeTypeOne[i][0];
                sFolders[i][1] = tviTemp.insertFolder("root",sCodeTypeOne[i][0],"","",iTreeNode++);
                for(int j = 0 ; j < sCodeTypeTwo.length ; j++){
                	// A second-level row becomes a page only when its first-level value matches
                	// this folder and its own value differs from the folder name; rows (A,A) and
                	// (A,B) under folder A yield just page B.
                	if(null != sCodeTypeTwo[j][0] && sCodeTypeTwo[j][0].equals(sCodeTypeOne[i][0]) && null!=sCodeTypeTwo[j][1] && !sCodeTypeTwo[j][1].equals(sCodeTypeOne[i][0])){
                		tviTemp.insertPage(sFolders[i][1],sCodeTypeTwo[j][1],sCodeTypeTwo[j][0],"",iTreeNode++);
                	}
                }
        	}
        }
        // Added after all folders, so the "所有" page always takes the highest node number.
        tviTemp.insertPage("root","所有","","",iTreeNode++);
		JsonObject body = new JsonObject();
		body.putElement("CodeTreeModel",tviTemp.getTreeModel());
		response.setFreeBody(body);
		
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 根据代码编号,代码项编号删除数据
	 * @param tx
	 * @param request
	 * @param response
	 * @throws A3Exception
	 */
	public void delete(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		String codeNo = request.getBody().getString("CodeNo");
		String ItemNo = request.getBody().getString("ItemNo");
		CodeLibraryComp codelibraryComp = new CodeLibraryComp();
		codelibraryComp.delete(tx,codeNo,ItemNo);
	}
	
	/**
	 * 根据代码编号删除代码目录及其全部代码项
	 * @param tx
	 * @param request
	 * @param response
	 * @throws A3Exception
	 */
	public void catalogdelete(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		String codeNo = request.getBody().getString("CodeNo");
		CodeCatalogComp codeCatalogComp = new CodeCatalogComp();
		// The catalog entry is removed first, then all library items with the same code number,
		// both on the same transaction.
		codeCatalogComp.deleteByCodeNo(tx,codeNo);
		CodeLibraryComp codelibraryComp = new CodeLibraryComp();
		codelibraryComp.deleteByCodeNo(tx,codeNo);
	}
}
