/*
 * Blocks user logins for batch work. Unless the base init returns "skip", it sets login to '1' and
 * etlDealFlag to '0' on every PLOAN_SETUP row. It returns 1 for skip or success and 2 for failure.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.Statement;

public class ForbidLogin extends CommonExecuteUnit {
    public int execute() {
        try {
            String sStatus = super.init();
            // Skipping returns 1 before any statement is created, so nothing is updated.
            if (sStatus.equalsIgnoreCase("skip")) {
                return 1;
            }
            logger.info("禁止用户登录......");
            Statement stmt = this.connection.createStatement();
            stmt.execute("update PLOAN_SETUP set  login='1',etlDealFlag = '0' ");
            stmt.close();
            logger.info("禁止用户登录成功......");
            this.unitStatus = 1;
            this.clearResource();
        } catch (Exception e) {
            this.logger.error(e);
            e.printStackTrace();
            this.unitStatus = 2;
            this.clearResource();
        }
        return this.unitStatus;
    }
}
