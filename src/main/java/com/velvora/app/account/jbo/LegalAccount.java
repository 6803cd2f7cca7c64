/*
 * Declares another business object type with no members beyond BusinessObject's attributes and
 * change log.
 */
package com.velvora.app.account.jbo;

public class LegalAccount extends BusinessObject{
}
