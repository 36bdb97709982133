/*
 * Carries one public integer field, success, for other code.
 */
package com.selterex.association;

public class MyResponse {
    public int success;
}
