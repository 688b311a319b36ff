package com.velronia.commons.ldap;

import com.velronia.commons.exception.VelroniaException;

import java.util.List;

/**
 * <p>Title: Realm Interface</p>
 *
 * <p>Description: Interface that all realm/LDAP implement</p>
 */
public interface LdapClient {
  public List getNamingContexts(String server) throws VelroniaException;
  /**
   * Returns null when the credentials cannot be verified or the user is not found.
   */
  public LdapUser authenticate( String userid, String password, String domain, String host, String baseDn);
}
