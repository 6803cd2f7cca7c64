/* Stand-in for the user directory SDK's administration service (com.pingan.um.client.service.UMAdminService): the callers only hold one. */
package com.pingan.um.client.service;

public class UMAdminService {
}
