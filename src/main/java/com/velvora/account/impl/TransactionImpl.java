package com.velvora.account.impl;

import com.velvora.are.util.ASValuePool;

import java.sql.Connection;

/**
 * Implemented once per transaction code. All database work runs on the connection the caller
 * passes in.
 */
public interface TransactionImpl {

    /**
     * 执行交易
     *
     * @param transNo
     * @param putOutNo
     * @param accDate
     * @param serialNo
     * @param asvpool
     * @param conn
     * @throws Exception
     */
    public void execute(String transNo, String putOutNo, String accDate, String serialNo, ASValuePool asvpool, Connection conn) throws Exception;

}
