/*
 * Bulk operations on the library rows of one catalog: copying a row under a fresh ColIndex and
 * deleting several ColIndex values in one statement, both on the caller's transaction.
 */
package com.velvora.app.awe.ow.comp;

import com.velvora.app.awe.ow.bos.OWDoLibraryBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;

public class OWDoLibraryComp extends BizObjectComp<OWDoLibraryBos> {

	public OWDoLibraryComp() {
		super(new OWDoLibraryBos());
	}
	
	public void quickCopyLib(JBOTransaction tx,String DONO,String colIndex) throws JBOException{
		String tempColindex = colIndex;
		BizObject lib = bos().getDOLibrary(tx, DONO, colIndex);
		BizObject libx = null;
		// append "_copy" until the column index is not taken yet
		do{
			// At least one suffix is always added, so with C1 and C1_copy already present the copy
			// is stored as C1_copy_copy.
			tempColindex+="_copy";
			libx = bos().getDOLibrary(tx, DONO, tempColindex);
		}while(libx!=null);
		BizObject newLib = bos().newObject();
		newLib.setAttributesValue(lib);
		// The bulk attribute copy also brings over the source ColIndex, so this override is what
		// gives the new row its own key while it keeps the same DONO.
		newLib.setAttributeValue("ColIndex", tempColindex);
		bos().saveObject(tx, newLib);
	}
	
	public void quickDeleteLib(JBOTransaction tx,String DONO,String colIndexs) throws JBOException {
		if(!StringX.isEmpty(colIndexs)) {
			// comma separated indexes become a quoted IN list
			colIndexs = "('"+colIndexs.replace("'", "''").replace(",", "','")+"')";
			String queryString = "delete from O where DONO = :DONO and ColIndex in "+colIndexs;
			bos().deleteObjects(tx, queryString, DataElement.valueOf("DONO",DONO));
		}
	}
}
