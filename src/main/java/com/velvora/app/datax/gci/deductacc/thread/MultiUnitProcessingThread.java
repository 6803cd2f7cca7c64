package com.velvora.app.datax.gci.deductacc.thread;

/**
 * Thread of Multi_UnitProcessing: runs the stored call its ParallelProcess property names, as
 * BatchCopyTableDataForETLThread does.
 */
public class MultiUnitProcessingThread extends BatchCopyTableDataForETLThread {
}
