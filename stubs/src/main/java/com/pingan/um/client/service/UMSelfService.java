/* Stand-in for the user directory SDK's self-service service (com.pingan.um.client.service.UMSelfService): the callers only hold one. */
package com.pingan.um.client.service;

public class UMSelfService {
}
