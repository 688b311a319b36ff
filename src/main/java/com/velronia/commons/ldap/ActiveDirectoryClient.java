package com.velronia.commons.ldap;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.Tokenizer;
import com.velronia.commons.util.logging.LoggingFW;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * <p>Description: ActiveDirectory LDAP interface</p>
 */

public final class ActiveDirectoryClient implements LdapClient {
  /**
   * Instance state, changed by parseHostPort in getNamingContexts and authenticate, 389 by
   * default.
   */
  private int port = 389;  // Assume that LDAP is running at 389 unless otherwise indicated with a ":" in the host

  public ActiveDirectoryClient() {
  }

  /**
   * Return attributes if user/password is authenticated, otherwise return null
   *
   * @param userid
   * @param password
   * @return a Attributes
   */
  private Attributes findUserAttributes( String userid, String password, String domain, String host, String baseDn) throws NamingException{

    // On by default. Setting the property to anything other than "true" makes an email-shaped
    // userid search by sAMAccountName.
    boolean allowMail = Mailer.isValidEmail( userid) &&
      System.getProperty( "allow.email.login.for.ldap", "true").equals( "true");  // Allow the use of email address when logging in

    // Create the search controls
    String[] searchAttributes = new String[]  { "sn", "givenName", "mail", "proxyaddresses", "memberOf",
      System.getProperty( "ad.name.attribute", "displayName")};
    String searchFilter;
    String searchBase;
    String searchKey = "sAMAccountName";
    String loginName = userid;

    if( allowMail){
      searchKey = "mail";
      loginName = Mailer.getUserName( userid);  // If email, strip the domain if present
    }

    // Search for objects using the filter
    searchFilter = "(&(objectClass=user)(" + searchKey +"=" + escapeFilterValue( userid) + "))";
    SearchControls searchControls = new SearchControls();
    searchControls.setReturningAttributes(searchAttributes);
    searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

    // Specify the Base for the search
    searchBase = baseDn;

    Hashtable environment = new Hashtable();
    environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    environment.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
    environment.put(Context.SECURITY_AUTHENTICATION, "simple");
    // UPN-style principal, loginName@domain, so domain must be the one the directory accepts in
    // user principal names.
    environment.put(Context.SECURITY_PRINCIPAL, loginName + "@" + domain);
    environment.put(Context.SECURITY_CREDENTIALS, password);
    LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "About to fetch initial context for user: " + userid);
    // Creating the context performs the simple bind with the given password.
    LdapContext ctx = new InitialLdapContext(environment, null);
    LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Initial context created: " + ctx.toString());

    // Now search for the attributes
    NamingEnumeration enumeration = null;
    try{
    enumeration = ctx.search( searchBase, searchFilter, searchControls);
    LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication",
                   "Search String: " + searchFilter + ", DN: " + searchBase);
    SearchResult result;
    Attributes attributes;
    // Only the first entry with attributes is used. Later matches are ignored.
    while (enumeration.hasMoreElements())
    {
      result = (SearchResult) enumeration.next();
      attributes = result.getAttributes();
      if (attributes == null)
        continue;

      LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Search attr found. Returning a valid attribute");
      return attributes;
    }
    LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Unable to find search attributes. Returning null");
    return null;
    }finally{
      if( enumeration != null)
        enumeration.close();
      ctx.close();
    }
  }

  /**
   * Escape characters that have a special meaning in an LDAP search filter
   *
   * @param value
   * @return a String
   */
  private static String escapeFilterValue( String value){
    // Each filter metacharacter becomes a backslash plus two hex digits. For example, "a*(b)"
    // becomes "a\2a\28b\29".
    if( value == null)
      return null;

    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < value.length(); i++){
      char ch = value.charAt( i);
      switch( ch){
        case '\\': sb.append( "\\5c"); break;
        case '*': sb.append( "\\2a"); break;
        case '(': sb.append( "\\28"); break;
        case ')': sb.append( "\\29"); break;
        case '\0': sb.append( "\\00"); break;
        default: sb.append( ch);
      }
    }
    return sb.toString();
  }

  /**
   * Extract the actual value out of an attribute. For example, if the value is "Name : abc", a value of "abc" is
   * extracted.
   *
   * @param attrValue
   * @return a String
   */
  private static String extractValue( String attrValue){
    if( attrValue == null)
      return "";

    int pos = attrValue.indexOf( ':');
    if( pos > 0){
      return attrValue.substring( pos + 1).trim();
    }
    return attrValue;
  }

  /**
   * Example: "dc1:636" returns "dc1" and sets port to 636. A non-numeric port is ignored and the
   * previous port kept.
   */
  private String parseHostPort( String hostPort){
    if( hostPort.indexOf( ":") >= 0){
      Tokenizer tokens = new Tokenizer( hostPort, ':', true);
      String host = tokens.getToken( 0);
      try{
        this.port = Integer.parseInt( tokens.getToken( 1));
      }catch( Throwable t){
      }
      return host;
    }
    return hostPort;
  }

  /**
   * Binds anonymously, reads the root DSE, and takes defaultNamingContext, falling back to
   * rootDomainNamingContext. Values are trimmed and de-duplicated, and their order is not kept.
   * The list is empty when neither attribute is present.
   */
  @Override
  public final List getNamingContexts( String host) throws VelroniaException{
    // Assume that AD is running at 389 unless otherwise indicated with a ":" in the host

    Hashtable env = new Hashtable( 11);
    Object[] result = null;
    HashSet hset = new HashSet(); // Create a set to remove duplicates

    host = parseHostPort( host);

    env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put( Context.SECURITY_AUTHENTICATION, "none");
    env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
    env.put("java.naming.referral", "follow");

    try{
      DirContext ctx = new InitialDirContext(env);

      // The empty name addresses the root DSE. Keys come back lowercased, hence the lowercase
      // lookups.
      Hashtable attributes = getAttributesMap( "", ctx);
      if( attributes != null && attributes.get("defaultnamingcontext") != null)
        result = (Object[])attributes.get("defaultnamingcontext");
      else if( attributes != null && attributes.get("rootdomainnamingcontext") != null)
        result = (Object[])attributes.get("rootdomainnamingcontext");
      ctx.close();
    }catch( NamingException ne){
      // Connection or bind failures reach the caller as VelroniaException carrying only the
      // message.
      throw new VelroniaException( ne.getMessage());
    }

    if( result != null)
      for(int i = 0; i < result.length; i++){
        hset.add( ((String)result[i]).trim());
      }

    ArrayList list = new ArrayList();
    list.addAll( hset);

    return list;
  }

  /**
   * Returns null on a NamingException or a null result. Each key is the lowercased attribute ID
   * mapped to an array of all its values.
   */
  private static Hashtable getAttributesMap( String name, DirContext context){
    // Create a blank hash table
    Hashtable hash = new Hashtable();

    try {
      BasicAttributes result;

      // Fetch all attributes
      result = (BasicAttributes) context.getAttributes( name);

      if( result == null){
        return null;
      }

      // Get a list of all attributes
      NamingEnumeration attrEnum = result.getAll();
      while (attrEnum.hasMoreElements()) {
        BasicAttribute attr;
        String attributeName;
        Object[] values;
        int ii = 0;

        // Go through the attribute set
        attr = (BasicAttribute) attrEnum.next();
        attributeName = attr.getID().toLowerCase (); // keys are case sensitive

        values = new Object[attr.size()];
        // For each attribute, map all its values
        for( Enumeration elements = attr.getAll(); elements.hasMoreElements(); ){
          values[ii++] = elements.nextElement();
        }
        hash.put (attributeName, values);
      }
      return hash;
    } catch (NamingException e) {
      hash = null;
    }
    return hash;
  }

  /**
   * @param userId
   * @param password
   * @param domain
   * @param serverHost
   * @param baseDn
   * @return a user object if user/password is a valid user otherwise null
   */
  @Override
  public final LdapUser authenticate( String userId, String password, String domain, String serverHost, String baseDn){
    LdapUser user = null;
    LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication",
                   "---------------  About to perform LDAP Auth. User: " + userId + ", domain: " +
                   domain + ", host: " + serverHost + ", DN: "  + baseDn);
    // A simple bind without a password is an anonymous bind and does not prove the user's identity
    if( password == null || password.length() == 0){
      LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Password is empty. Unable to validate user: " + userId);
      return null;
    }
    try{
      String key;
      String fallbackKey;
      Attributes attributes = findUserAttributes( userId, password, domain, parseHostPort( serverHost), baseDn);
      if( attributes == null){
        LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication",
                       "User not found. UID: " + userId + ", DN: "  + baseDn +
                       ", Domain: " + domain + ", host: " + serverHost);
        return null;
      }

      user = new LdapUser();

      // The attribute can be chosen through the ad.name.attribute system property. givenName is
      // used only when that attribute is absent.
      key = System.getProperty( "ad.name.attribute", "displayName");
      fallbackKey = "givenName";
      if( attributes.get( key) != null){
        user.displayName = extractValue( attributes.get( key).toString());
      }else if( attributes.get( fallbackKey) != null){
        user.displayName = extractValue( attributes.get( fallbackKey).toString());
      }
      LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Display name of the user: " + user.displayName);

      // Add all proxy addresses
      key = "proxyAddresses";
      if( attributes.get( key) != null){
        String strValue = attributes.get( key).toString();
        LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Returned Proxy Addresses: " + strValue);
        strValue = extractValue( strValue);
        String[] tokens = strValue.split( ",");
        String value;
        for( int idx = 0; idx < tokens.length; idx++){
          value = extractValue( tokens[idx]);
          LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Adding " + value + " as a proxy address");
          user.addProxyAddress( value);
        }
      }

      key = "mail";
      if( attributes.get( key) != null){
        user.mail = extractValue( attributes.get( key).toString());
        LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Mail Attribute: " + user.mail);
      }else{
        LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Mail Attribute is null");
      }

      key = "memberOf";
      if( attributes.get( key) != null){
        LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Searching memberOf");
        NamingEnumeration enumeration = attributes.get( key).getAll();
        String tmpGroup;
        while( enumeration.hasMore()){
          Object val;
          String[] groups;
          val = enumeration.next();
          if( val == null)
            continue;
          try {
            // Every RDN starting with "cn=" in any case counts as a group.
            // "CN=Sales,OU=Groups,DC=x" adds "Sales".
            groups = val.toString().split( ",");
            for( int ii = 0; ii < groups.length; ii++){
              if( groups[ii].toLowerCase().startsWith( "cn=")){
                tmpGroup = groups[ii].substring( 3);
                LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Group found: " + tmpGroup);
                user.groups.add( tmpGroup.trim());
              }
            }
          }catch( Throwable t){
            LoggingFW.log( LoggingFW.ERROR, this, "Generic error in LdapWizard: " + t.getMessage());
          }
        }
      }
      // The uid is the ID as entered, not a value read from the directory.
      user.uid = userId;
      LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Returning a valid user. UID: " + userId);
      return user;
    }catch( NamingException e){
      // Bind failures, including a wrong password, end here and yield null.
      LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Unable to validate user: " + e.getMessage());
      LoggingFW.log( LoggingFW.ERROR, this, "Unable to connect to LDAP server. " + e.getMessage());
    }
    return null;
  }
}
