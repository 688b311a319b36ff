package com.velronia.commons.ldap;

import java.util.HashSet;
import java.util.Vector;

/**
 * <p>Title: LDAP User Information</p>
 *
 * <p>Description: This object holds information about a user;  user ID, groups and mail</p>
 */
public final class LdapUser{
  String uid;
  String mail;
  String displayName; // Display name
  /**
   * Filled directly by the clients in this package. getGroups hands out this same Vector.
   */
  Vector groups = new Vector(); // Groups
  /**
   * A set, so the same proxy address added twice is kept once.
   */
  private HashSet proxyAddresses = new HashSet();

  public LdapUser() {
  }

  public final String getDisplayName(){
    return displayName;
  }

  public final String getMail(){
    return mail;
  }

  public final Vector getGroups(){
    return groups;
  }

  public final void addProxyAddress(String proxyAddress){
    proxyAddresses.add( proxyAddress);
  }

  @Override
  public final String toString(){
    // Null until a client sets uid.
    return uid;
  }
}
