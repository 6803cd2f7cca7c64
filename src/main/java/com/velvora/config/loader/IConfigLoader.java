package com.velvora.config.loader;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.sql.Transaction;

/**
 * Implementations read their configuration through the given transaction and return it as one
 * ASValuePool.
 */
public interface IConfigLoader {
    /**
     * 加载配置信息
     * @param Sqlca 数据库连接
     * @return ASValuePool对象
     * @throws Exception
     */
    public ASValuePool loadConfig(Transaction Sqlca)throws Exception;
}
