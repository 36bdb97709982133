package com.selterex.association;

/**
 * Gson model of the answer of ICloudFunction.getToken.
 */
public class CashFreeToken {
    public String status, message, cftoken;
}
