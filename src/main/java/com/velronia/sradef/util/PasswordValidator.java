/*
 * Checks a candidate password against bit flags in the PasswordRule setting and returns the
 * message for the first rule it breaks, or null when all enabled rules pass.
 */
package com.velronia.sradef.util;

import com.velronia.sradef.config.AppConfig;

public final class PasswordValidator {

    public static String validatePassword( String newPassword ) {

        int passwordRule = AppConfig.getInstance().getIntValue( "PasswordRule", 0 );

        // Bit 0x20 (12 characters) takes precedence over 0x10 (8 characters). For example, rule
        // 0x31 requires 12 characters and an upper-case letter, while 0x10 alone requires only 8
        // characters.
        if(( passwordRule & 0x20 ) == 0x20 ) {
            if( newPassword == null || newPassword.length() < 12 ) {
                return "Password must be at least 12 digits";
            }
        }
        else if(( passwordRule & 0x10 ) == 0x10 ) {

            if( newPassword == null || newPassword.length() < 8 ) {
                return "Password must be at least 8 digits";
            }
        }

        // Bits 1, 2, 4 and 8 require an upper-case letter, a lower-case letter, a digit and a
        // non-word character, checked in that order, so only the first miss is reported.
        if(( passwordRule & 1 ) == 1 ) {
            if( !com.velronia.commons.ant.CommonFunctions.containsMatch( newPassword, "[A-Z]", true ) ) {
                return "Password must have at least one upper-case letter";
            }
        }

        if(( passwordRule & 2 ) == 2 ) {
            if( !com.velronia.commons.ant.CommonFunctions.containsMatch( newPassword, "[a-z]", true ) ) {
                return "Password must have at least one lower-case letter";
            }
        }

        if(( passwordRule & 4 ) == 4 ) {
            if( !com.velronia.commons.ant.CommonFunctions.containsMatch( newPassword, "[0-9]", false ) ) {
                return "Password must have at least one numeric character";
            }
        }

        if(( passwordRule & 8 ) == 8 ) {
            if( !com.velronia.commons.ant.CommonFunctions.containsMatch( newPassword, "\\W", false ) ) {
                return "Password must have at least one special character, such as @ ! # $ % ^ &";
            }
        }

        // A rule value of 0 enables no checks and reaches this line for any input.
        return null;
    }

}
