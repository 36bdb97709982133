/*
 * Groups an email string and a password string as public static constants.
 */
package com.selterex.association;

public class Config {



    public static final String EMAIL = "info@association.example";
    public  static final String PASSWORD = "YOUR_PASSWORD";


}
