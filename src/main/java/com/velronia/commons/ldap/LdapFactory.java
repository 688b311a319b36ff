package com.velronia.commons.ldap;

/**
 * <p>Title: LdapFactory</p>
 *
 * <p>Description: LDAP Factory class to create an realm/LDAP provider</p>
 */
public final class LdapFactory {
  private static LdapFactory instance = null;

  private LdapFactory() {
  }

  public static LdapFactory getInstance(){
    if ( instance == null){
      instance = new LdapFactory();
    }

    return instance;
  }

  /**
   * Returns a new client on each call. Null and ltExchange give ActiveDirectoryClient, and so does
   * any type not listed, such as ltApacheDS.
   */
  public static LdapClient createProvider( LdapType ldapType){
    if( ldapType == null || ldapType == LdapType.ltExchange){
      return new ActiveDirectoryClient();
    }else if( ldapType == LdapType.ltZimbra){
      return new ZimbraLdapClient();
    }
    return new ActiveDirectoryClient();
  }

  /**
   * <p>Title: Realm Type</p>
   *
   * <p>Description: An enumeration type for supported realms</p>
   */
  public enum LdapType {
    ltExchange, ltZimbra, ltApacheDS
  }
}
