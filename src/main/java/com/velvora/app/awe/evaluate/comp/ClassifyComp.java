/*
 * Deletes classification data through the classify model and catalog services, always within the
 * transaction passed in.
 */
package com.velvora.app.awe.evaluate.comp;

import com.velvora.app.awe.evaluate.bos.ClassifyCatalogBos;
import com.velvora.app.awe.evaluate.bos.ClassifyModelBos;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class ClassifyComp {

	/**
	 * Removes all classify model rows of the model number first, then the catalog object keyed by
	 * the same number, so no model rows remain for the removed catalog.
	 */
	public void delClassifyCatalog(JBOTransaction tx,String modelNo) throws JBOException{
		new ClassifyModelBos().deleteObjects(tx, "delete from O where ModelNo =:modelNo",new DataElement[]{DataElement.valueOf("modelNo", modelNo)});
		new ClassifyCatalogBos().deleteObject(tx, modelNo);
	}
	
	/**
	 * Builds a condition from four named values and passes it to deleteObject.
	 */
	public void delClassifyModel(JBOTransaction tx,String modelNo,String groupNo,String conditionNo,String status) throws JBOException{
		DataElement cond[] = new DataElement[]{
			DataElement.valueOf("modelNo", modelNo),
			DataElement.valueOf("groupNo", groupNo),
			DataElement.valueOf("conditionNo", conditionNo),
			DataElement.valueOf("status", status)
		};
		new ClassifyModelBos().deleteObject(tx,cond);
		
	}
}
