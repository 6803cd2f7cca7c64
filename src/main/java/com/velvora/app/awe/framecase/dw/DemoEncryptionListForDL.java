/*
 * List page generator whose rows come from test.zip in the working directory, read through
 * DemoImpExpEncryption for the table named by the manager property. run fills the current page,
 * the row count and the page count itself, and calPageCount is overridden to do nothing.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.are.jbo.BizObject;
import com.velvora.awe.dw.handler.BusinessProcessData;
import com.velvora.awe.dw.ui.htmlfactory.ListHtmlWithASDataObjectGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

public class DemoEncryptionListForDL extends ListHtmlWithASDataObjectGenerator {

	@Override
	public void run(BusinessProcessData bpData) throws Exception {
		String sManager = this.asObj.getCustomProperties().getProperty("manager");
		FileInputStream inStream = new FileInputStream(new File("test.zip"));
		try {
			DemoImpExpEncryption simpexp = new DemoImpExpEncryption();

			HashMap<String, int[]> overTable = new HashMap<String, int[]>();
			// Asks for one page as {offset, length}; curPage 2 with pageSize 10 asks for {20, 10}.
			overTable.put(sManager, new int[] { this.curPage * this.pageSize, this.pageSize });
			HashMap<String, List<BizObject>> tables = simpexp.importData(inStream, overTable);

			this.searchedDataList = tables.get(sManager);

			this.rowCount = simpexp.getRowCount(sManager);

			// page size must stay positive, it is the divisor below
			if (this.rowCount > 0 && this.pageSize > this.rowCount) {
				// For example, 4 rows with pageSize 10 shrink pageSize to 4, which gives 1 page.
				this.pageSize = this.rowCount;
			}

			// Ceiling division: 25 rows at pageSize 10 give (25 + 9) / 10 = 3 pages.
			this.pageCount = (this.rowCount + this.pageSize - 1) / this.pageSize;
		} finally {
			// The stream is closed in finally, even when the import throws.
			if (inStream != null)
				inStream.close();
		}
	}

	@Override
	public void calPageCount(BusinessProcessData bpData) throws Exception {

	}

}
