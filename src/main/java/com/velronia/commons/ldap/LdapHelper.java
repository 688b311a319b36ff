package com.velronia.commons.ldap;

/**
 * <p>Description: Helper class for LDAP</p>
 */
public final class LdapHelper {
}
