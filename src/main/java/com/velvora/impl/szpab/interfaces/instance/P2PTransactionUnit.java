package com.velvora.impl.szpab.interfaces.instance;

import com.google.gson.Gson;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.velvora.web.service.imp.HandlerClass;
import com.velvora.web.service.imp.reqresheadobject.P2PRequstObject;

import org.json.JSONObject;

/**
 * Runs the P2P handler of com.velvora.web.service.imp.transclass named by the transaction's TRANS_ID on the
 * request read as a P2PRequstObject (its TransID is the handler's method), with the handler's JSON object of
 * transformtojson; the handler's result is answered as "result".
 */
public class P2PTransactionUnit implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject request, JSONTransaction transaction, Transaction sqlca) throws Exception {
		P2PRequstObject m = new Gson().fromJson(request.toString(), P2PRequstObject.class);
		String name = transaction.TRANS_ID;
		HandlerClass handler = (HandlerClass) Class.forName("com.velvora.web.service.imp.transclass." + name).newInstance();
		ObjectManager manager = ObjectManager.createObjectmanager(sqlca.conn);
		try {
			Object result = handler.run(m.getTransID(), m.getLoanSerialNo(), m.getOccurdate(), m.getContractSerialNo(),
					m.getUserID(), m.getAmt(), m.getP2PTransactionSerialNo(),
					"com.velvora.web.service.imp.transclass.transformtojson." + name.replace("Transaction", "JSONObject"),
					m, manager, sqlca.conn);
			transaction.constantsList.put("result", String.valueOf(result));
		} finally {
			manager.close();
		}
		return transaction.getResponseCompositeData(null, sqlca.conn);
	}
}
