/*
 * A master account that also keeps a list of legal accounts, which is empty at construction.
 */
package com.velvora.app.account.jbo.masterAccount;

import com.velvora.app.account.jbo.LegalAccount;

import java.util.ArrayList;

/**
 * 回款账户，下挂法律账户清单
 */
public class ReceivableAccount extends MasterAccount{

    private ArrayList<LegalAccount> legalAccountList;

    /**
     * super() runs implicitly, so the inherited collections are created before this list.
     */
    public ReceivableAccount(){
        this.legalAccountList = new ArrayList<LegalAccount>();
    }

	public ArrayList<LegalAccount> getLegalAccountList() {
		return legalAccountList;
	}

	public void setLegalAccountList(ArrayList<LegalAccount> legalAccountList) {
		this.legalAccountList = legalAccountList;
	}

}
