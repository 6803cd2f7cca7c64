package com.velvora.app.awe.ow.comp;

import com.velvora.app.awe.ow.bos.DWDoLibraryBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class DWDoLibraryComp extends BizObjectComp<DWDoLibraryBos>{
	public DWDoLibraryComp() {
		super(new DWDoLibraryBos());
	}
	
	/**
	 * Copies a row under the first free key made by repeating "_copy": with "NAME" and
	 * "NAME_copy" taken, the copy becomes "NAME_copy_copy".
	 */
	public void quickCopyLib(JBOTransaction tx,String DONO,String colIndex) throws JBOException {
		String tempColindex = colIndex;
		BizObject lib = bos().getDOLibrary(tx, DONO, colIndex);
		do{
			tempColindex+="_copy";
		}while(bos().getDOLibrary(tx, DONO, tempColindex)!=null);
		BizObject newLib = bos().newObject();
		newLib.setAttributesValue(lib);
		newLib.setAttributeValue("ColIndex",tempColindex);
		bos().saveObject(tx, newLib);
	}
}
