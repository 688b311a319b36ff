package com.velronia.commons.ldap;

import com.velronia.commons.util.logging.LoggingFW;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;

/**
 * <p>Description: Zimbra LDAP client</p>
 */
public final class ZimbraLdapClient implements LdapClient {
  public ZimbraLdapClient() {
  }

  @Override
  public final List getNamingContexts( String host){
    // Always empty, whatever host is given.
    return new ArrayList();
  }

  /**
   * @param userId String
   * @param password String
   * @param domain String
   * @param host String
   * @param baseDn String
   * @return LdapUser
   */
  @Override
  public final LdapUser authenticate( String userId, String password, String domain, String host, String baseDn){
    // Binds as uid=<escaped id>,ou=people,<baseDn> with the password, then searches below that DN.
    // A user is returned only when an entry's uid equals userId, ignoring case.
    LdapUser user = null;

    // A simple bind without a password is an anonymous bind and does not prove the user's identity
    if( userId == null || password == null || password.length() == 0){
      LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "User ID or password is empty. Unable to validate user with Zimbra LDAP.");
      return null;
    }

    // Escapes DN metacharacters so that the whole ID stays one RDN value. For example, "a,b"
    // becomes "a\,b".
    String uidValue = Rdn.escapeValue( userId);

    //Build the binding information with the entryDN
    String entryDN = " uid=" + uidValue + ",ou=people," + baseDn;

    DirContext ctx = null;
    NamingEnumeration results = null;
    try{
      // The host is used as given, so it carries a port if one is needed, for example
      // "mail.example.com:389".
      String providerURL = "ldap://" + host;//pass the ldap url
      String securityPrincipal = "uid=" + uidValue + ",ou=people," + baseDn;  // pass the username

      //Creating the InitialDirContext
      Properties props = new Properties();
      props.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      props.put( Context.PROVIDER_URL, providerURL);
      props.put( Context.SECURITY_AUTHENTICATION, "simple");
      props.put( Context.SECURITY_PRINCIPAL, securityPrincipal);
      props.put( Context.SECURITY_CREDENTIALS, password);
      ctx = new InitialLdapContext( props, null);

      //get all the attributes in the entry
      SearchControls constraints = new SearchControls();
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
      //And now we just search for all the objects with the base entry
      results = ctx.search( entryDN, "(objectClass=*)", constraints);

      while( results.hasMoreElements()){
        // A fresh user is built for each entry, and only the one whose uid matches is returned.
        user = new LdapUser();
        SearchResult r = (SearchResult)results.next();
        Attributes attrs = r.getAttributes();
        if( attrs != null){
          NamingEnumeration ne = attrs.getAll();
          boolean uidValid = false;
          while (ne.hasMoreElements()){
            Attribute attr = (Attribute) ne.next();
            String attrId = attr.getID();
            String value = (String) attr.get( 0);
            if( value == null)
              continue;
            if( attrId.equalsIgnoreCase( "mail")){
              NamingEnumeration mne = attr.getAll();
              while( mne.hasMoreElements()){
                String mailValue = mne.nextElement().toString(); // All mentioned emails are valid aliases for the
                                                                // user. However, the first one shall be rendered
                                                                // as the actual Zimbra email
                if( user.mail == null)
                  user.mail = mailValue;
                else
                  user.addProxyAddress( mailValue);
              }

            }else if( attrId.equalsIgnoreCase( "uid")){
              user.uid = value.toString(); // This returns the pure zimbra ID
              // Compared with the unescaped userId, ignoring case.
              if( user.uid.equalsIgnoreCase( userId))
                uidValid = true;
            }else if( attrId.equalsIgnoreCase( "displayName")){
              user.displayName = value.toString();
            }else if( attrId.equalsIgnoreCase( "givenName")){
              value = value.toString();
            }
          }
          if( uidValid){  // We either return a "valid" value or a null value
            ctx.close();
            return user;
          }
        }
      }
      // We shall discard the value if not authenticated
      ctx.close();
    }catch (NamingException e) {
      // Reached when the bind fails, for example on a wrong password, and null is then returned.
      LoggingFW.log( LoggingFW.DEBUG, "LdapCommunication", "Unable to validate user with Zimbra LDAP. " + e.getMessage());
      LoggingFW.log( LoggingFW.ERROR, this, "Unable to validate user with Zimbra. " + e.getMessage());
      try{
        if( results != null)
          results.close();
        if( ctx != null)
          ctx.close();
      }catch( NamingException ignored){
      }
    }
    return null;
  }
}
