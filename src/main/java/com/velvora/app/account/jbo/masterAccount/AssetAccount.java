/*
 * Adds no members and behaves exactly as the MasterAccount it extends.
 */
package com.velvora.app.account.jbo.masterAccount;

public class AssetAccount extends MasterAccount {
}
