/* Stand-in for the platform's field attributes (com.velvora.message.FieldAttr): the callers only create it empty
 * and hand it to a field. */
package com.velvora.message;

public class FieldAttr {
}
