/*
 * Callback contract for start, per-record and end stages; handleStart returns process handlers.
 */
package com.velvora.app.pbc.ecr.transfer;

import java.util.ArrayList;

public interface TransferHandler {
    ArrayList<TransferProcessHandler> handleStart();

    void handleRecord();

    void handleEnd();
}
