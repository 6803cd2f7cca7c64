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
	 * The suffix is added exactly once, so copying "NAME" always targets "NAME_copy", even when
	 * that key already exists.
	 */
	public void quickCopyLib(JBOTransaction tx,String DONO,String colIndex) throws JBOException {
		BizObject lib = bos().getDOLibrary(tx, DONO, colIndex);
		BizObject newLib = bos().newObject();
		newLib.setAttributesValue(lib);
		newLib.setAttributeValue("ColIndex",colIndex+"_copy");
		bos().saveObject(tx, newLib);
	}
}
