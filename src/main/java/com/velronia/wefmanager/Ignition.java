/*
 * Runs the one-time startup sequence. It fixes the version, sets JVM system properties that other
 * components read, and hands handlers, permission and authentication delegates to their
 * singletons. It also registers operation mappings and starts background threads for services and
 * news, along with the task scheduler and ConfigReloader. run is a single ordered pass: the proxy
 * is configured before the delayed news fetch, and VersionManager's build number is set before
 * initializeNews reads it. Several failures along the way are logged or ignored, and startup
 * carries on.
 */
package com.velronia.wefmanager;

import com.velronia.ajaxfe.core.ExplorerSettings;
import com.velronia.ajaxfe.server.FileManager;
import com.velronia.ajaxofd.server.FolderManager;
import com.velronia.commons.ant.AntUtil;
import com.velronia.commons.ant.CommonFunctions;
import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.net.mail.MailAuthDelegator;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.PreferenceStore;
import com.velronia.commons.util.ProductRegistry;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.pool.WorkerPool;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.config.TwoFactorAuthManager;
import com.velronia.sradef.auth.ActiveDirectoryAuth;
import com.velronia.sradef.auth.MdhHandler;
import com.velronia.sradef.filter.UserAgentRegistry;
import com.velronia.sradef.metadata.OperationMapping;
import com.velronia.sradef.servlet.helper.WorkerFactory;
import com.velronia.sradef.util.HandlerRegistry;
import com.velronia.sradef.util.MdhManager;
import com.velronia.sradef.util.NewsManager;
import com.velronia.sradef.util.VersionManager;
import com.velronia.wefmanager.bean.Brander;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.handler.Configuration;
import com.velronia.wefmanager.operation.AdminOperationHandler;
import com.velronia.wefmanager.operation.FileOperationHandler;
import com.velronia.wefmanager.operation.OperationRegistrar;
import com.velronia.wefmanager.operation.ReportOperationHandler;
import com.velronia.wefmanager.operation.UserOperationHandler;
import com.velronia.wefmanager.server.UserFileManagerServer;
import com.velronia.wefmanager.twofactor.EmailValidator;
import com.velronia.wefmanager.auth.TotpValidator;
import com.velronia.wefmanager.users.SynaManUserIdentifier;
import com.velronia.wefmanager.users.UserManager;
import com.velronia.wefmanager.util.ConfigReloader;
import com.velronia.wefmanager.util.DefaultHandler;
import com.velronia.wefmanager.util.ExplorerCallback;
import com.velronia.wefmanager.util.FolderInitializer;
import com.velronia.wefmanager.util.LoggerManager;
import com.velronia.wefmanager.util.ResourceLoader;
import com.velronia.wefmanager.util.SerialValidator;
import com.velronia.wefmanager.util.ServiceInitializer;
import com.velronia.wefmanager.util.SystemDefaults;
import com.velronia.wefmanager.util.TaskDir;
import com.velronia.wefmanager.util.TaskScheduler;

import java.io.File;
import java.net.InetAddress;

public class Ignition implements Runnable{

    /**
     * Copies the app ID, build number and channel into NewsManager, so it must run after the
     * version is set. The first fetch happens on a separate thread a minute later, so startup does
     * not wait on the network.
     */
    public void initializeNews() {
        NewsManager.getInstance().setAppId( 2 );
        NewsManager.getInstance().setBuildNumber( VersionManager.getInstance().getBuildNumber() );
        NewsManager.getInstance().setChannel( AppConfig.getInstance().getStringValue( GeneralUtil.unscramble( "mr" ) ) );

        final DelayedNewsFetch dnf = new DelayedNewsFetch();
        new Thread( dnf ).start();

    }

    /**
     * Logs when the address the host name resolves to is not held by any local interface. It only
     * logs and never stops startup; any Throwable, including a failed lookup, becomes a warning.
     */
    private void checkLocalHostAddress() {

        try {
            final InetAddress inetAddress = InetAddress.getLocalHost();
            if( inetAddress == null ) {
                LoggingFW.log( LoggingFW.WARN, this, "Unable to fetch local host name. It is null" );
                return;
            }

            final String hostAddr = inetAddress.getHostAddress();

            final String ips[] = CommonFunctions.getIpAddresses( false, false, false, 0 );

            for( String ip : ips ) {
                if( ip.equalsIgnoreCase( hostAddr ) ) {
                    return;
                }
            }

            LoggingFW.log( LoggingFW.ERROR, this, "The hostname of this machine resolves to " + inetAddress.getHostName() + "/" + inetAddress.getHostAddress() + ". However, no interface on this machine has this IP address. This is a serious error that should be fixed. " );
            return;

        }catch( Throwable e ) {
            LoggingFW.log( LoggingFW.WARN, this, "Unable to fetch local host name. This is a serious error that must be fixed. Ensure the network is correctly configured on the machine. " + e.getMessage()  );
            return;
        }

    }

    @Override
    public void run() {
        // 1488 is the default build. A ManualVersion.txt in the working directory overrides it and
        // is deleted after a successful parse, so the override applies to that start only.
        // Non-numeric content keeps 1488, and the file stays in place.
        int buildNumber = 1488;
        try {
            final File verFile = new File( "ManualVersion.txt" );
            if( verFile.exists() ) {
                buildNumber = Integer.parseInt( GeneralUtil.readFile(verFile).trim() ) ;
                verFile.delete();
            }
        }catch( Throwable e ) {}

        // The version becomes 4.0.<build> before anything later in run reads VersionManager.
        VersionManager.getInstance().setMajorVersion( "4" );
        VersionManager.getInstance().setMinorVersion( "0" );
        VersionManager.getInstance().setBuildNumber( buildNumber );


        LoggingFW.log( LoggingFW.INFO, this, "Starting up..."  );

        // Check the IP address of the local host
        checkLocalHostAddress();

        UserAgentRegistry.getInstance().addAgent("SynaManCli"); //$NON-NLS-1$
        UserAgentRegistry.getInstance().addAgent("velronia.http.user.agent"); //$NON-NLS-1$

        // Force XML parser to use UTF-8
        System.setProperty( "velronia.xml.encoding", "UTF-8" );

        // The charset is filled in only when the JVM was started without one, so a value given on
        // the command line wins.
        if( System.getProperty( "mail.mime.charset", "missing" ).equals("missing") ) {
            System.setProperty( "mail.mime.charset", "UTF-8");
        }

        TaskDir.initialize();  // Special case. Cause the task directory to be initialized
        FileManager.getInstance().setServer( new UserFileManagerServer() );
        ExplorerSettings.getInstance().setUserIdentifier( new SynaManUserIdentifier() );
        ExplorerSettings.getInstance().setCallback( ExplorerCallback.getInstance() );

        // The proxy is enabled only when both a host and a positive port are configured. The user
        // and password default to empty strings.
        if( AppConfig.getInstance().getStringValue( "httpProxyHost", "" ).length() > 0
                && AppConfig.getInstance().getIntValue( "httpProxyPort", 0 ) > 0 ) {
            GeneralUtil.setProxy( AppConfig.getInstance().getStringValue( "httpProxyHost" )
                    , AppConfig.getInstance().getIntValue( "httpProxyPort", 0 )
                    , -1, ""
                    , AppConfig.getInstance().getStringValue( "httpProxyUser", "" )
                    , AppConfig.getInstance().getStringValue( "httpProxyPassword", "" ) );
            LoggingFW.log( LoggingFW.INFO, this, "Http proxy server is enabled." );
        }

        WorkerPool.setPoolSize( 15 );

        SystemDefaults.apply();

        HandlerRegistry.getInstance().register( DefaultHandler.getInstance() );

        ResourceLoader.load();

        /**
         * Set up the SSL Key Store information
         */
        if( System.getProperty( "SSLCertificateFileName", "" ).equals("") ) {
            System.setProperty( "SSLCertificateFileName", "synaman.keystore" );
        }
        if( System.getProperty( "SSLCertificatePassword", "" ).equals("") ) {
            System.setProperty( "SSLCertificatePassword", "synaman" );
        }

        // Keystore handling runs only when an SSL port is configured. An existing .pfx in sslCert
        // takes precedence. Otherwise a missing .keystore is generated with the JDK's keytool,
        // using the host name as CN, 3650 days of validity and the store password set above.
        if( AppConfig.getInstance().getIntValue( "httpPortSSL", 0 ) > 0 ) {

            final File keyStoreFile = new File( StaticConfig.getInstance().getWebRootDir( true ) + "/sslCert/synaman.keystore" );

            final File pfxKeyStoreFile = new File( StaticConfig.getInstance().getWebRootDir( true ) + "/sslCert/synaman.pfx" );

            if( pfxKeyStoreFile.exists() ) {
                System.setProperty( "SSLCertificateFileName", "synaman.pfx" );
            }
            else {
            if( !keyStoreFile.exists() ) {
                // Creates the sslCert directory first so keytool can write the keystore into it.
                keyStoreFile.getParentFile().mkdirs();

                LoggingFW.log( LoggingFW.ERROR, this, "SSL certificate not found. Will create a self-signed certificate." );
                // A key pair of this installation's own, made by the JDK's keytool, not a shared one
                boolean createSuccess;
                // waitFor blocks startup until keytool exits. A nonzero exit code, or any
                // exception while starting the process, counts as failure, which is only logged,
                // and startup continues.
                try {
                    createSuccess = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                        "-alias", "synaman", "-dname", "CN=" + AntUtil.getHostName(), "-validity", "3650", "-keystore", keyStoreFile.getPath(),
                        "-storepass", System.getProperty( "SSLCertificatePassword" ) ).inheritIO().start().waitFor() == 0;
                } catch( Exception e ) {
                    createSuccess = false;
                }
                if( !createSuccess ) {
                    LoggingFW.log( LoggingFW.ERROR, this, "Unable to create SSL certificate. " );
                }
            }
            }

        }

        /**
         * Clean up temp dir
         */
        GeneralUtil.cleanDirectory( new File( UserFileManagerServer.zipTempDirName ) );


        FolderInitializer.initialize();

        if( AppConfig.getInstance().getBooleanValue( "UseForwardedIPForLogging" ) ) {
            System.setProperty( "UseForwardedIPForLogging", "true" );
        }

        // Copies modProxyDirectoryName from config into a system property, with a fixed default
        // when the setting is absent.
        System.setProperty( "modProxyDirectoryName", AppConfig.getInstance().getStringValue( "modProxyDirectoryName", "/synaman" ) );

        if( System.getProperty( "velronia.http.header.encoding" ) == null ) {
            System.setProperty( "velronia.http.header.encoding", "UTF-8" );
        }

        // Folder-manager commands are gated by AdminPermissionManager, which requires a session
        // worker with access level 2.
        FolderManager.getInstance().setPermissionManager( new AdminPermissionManager() );

            // Services start on their own thread after DelayedServiceStarter's sleep, so the rest
            // of run goes on without waiting for them.
            final DelayedServiceStarter dss = new DelayedServiceStarter();
            new Thread( dss ).start();

        // The registrar is built for its constructor's work, and the object is then discarded.
        new OperationRegistrar();

        // Each of the four mappings links an operation name, obtained from GeneralUtil.unscramble,
        // to a handler class name with security level "0". A handler instance is created only to
        // read its class name.
        final OperationMapping adminMapping = new OperationMapping();
        adminMapping.setOperation( GeneralUtil.unscramble( "xst`dAfmhoddkr" ) );
        adminMapping.setSecLevel( "0" );
        adminMapping.setClassName( new AdminOperationHandler().getClass().getName() );
        WorkerFactory.getInstance().addMapping( adminMapping );

        final OperationMapping userMapping = new OperationMapping();
        userMapping.setOperation( GeneralUtil.unscramble( "ds`coTcdbqne" )  );
        userMapping.setSecLevel( "0" );
        userMapping.setClassName( new UserOperationHandler().getClass().getName() );
        WorkerFactory.getInstance().addMapping( userMapping );

        final OperationMapping fileMapping = new OperationMapping();
        fileMapping.setOperation( GeneralUtil.unscramble( "dr`dkObhKsdrdq" )  );
        fileMapping.setSecLevel( "0" );
        fileMapping.setClassName( new FileOperationHandler().getClass().getName() );
        WorkerFactory.getInstance().addMapping( fileMapping );

        final OperationMapping reportMapping = new OperationMapping();
        reportMapping.setOperation( GeneralUtil.unscramble( "dgb`BorImc" ) );
        reportMapping.setSecLevel( "0" );
        reportMapping.setClassName( new ReportOperationHandler().getClass().getName() );
        WorkerFactory.getInstance().addMapping( reportMapping );

        Brander.getInstance().initializeImage();

        initializeNews();

        // When enabledLoggers is not configured, the value 255 is passed.
        LoggerManager.getInstance().setEnabledLoggers( AppConfig.getInstance().getIntValue( "enabledLoggers", 255 ) );


        com.velronia.sradef.config.SecurityManager.getInstance().setSecurityDelegate( new ActiveDirectoryAuth() );
        MdhManager.getInstance().setHandler( new MdhHandler() );

        // Lower license levels get a different application title
        if( new SerialValidator().getLicenseLevel() < 3 ) {
            final String title = GeneralUtil.unscramble("qdf`m`L dkhE rbhqsdl`mxR - m`L`mxR");
            StaticConfig.getInstance().setApplicationTitle( title );
        }

        TaskScheduler.start();

        ServiceInitializer.initialize();

        // On the first start, disableCsrfPrevention is added as "false" with type 4 so the setting
        // exists. A failure to add it is ignored.
        if( !AppConfig.getInstance().isConfigured("disableCsrfPrevention") ) {
            try {
                AppConfig.getInstance().addConfigValue( "disableCsrfPrevention", "false", ( short ) 4 );
            }catch( InvalidInputException iie ) {}
        }

        if( !AppConfig.getInstance().getBooleanValue( "disableCsrfPrevention" ) ) {
            System.setProperty( "enable.CSRF.prevention", "true" );
        }

        // An empty value leaves browsers free to save credentials; otherwise the property is
        // "off".
        System.setProperty( "set.login.autocomplete", AppConfig.getInstance().getBooleanValue("allowBrowsersToSaveCredentials") ? "" : "off" );

        // Writes "true" or "false" as the negation of disableCsrfPrevention, so the property reads
        // "false" when prevention is disabled in config.
        System.setProperty( "enable.CSRF.prevention",  ""+!(AppConfig.getInstance().getBooleanValue( "disableCsrfPrevention" )) );

        System.setProperty( "hackStreamHandlerProperty", "true" );

        // ConfigReloader starts only after the defaults above have been written to config.
        new ConfigReloader().start();

        // Make sure the failureOverHttpPort property is not -5555
        if(AppConfig.getInstance().getIntValue( "failureOverHttpPort", -5555 ) == -5555 ) {
            try {
                // -5555 works as the "absent" default here. In that case 55222 is written,
                // updating an existing key, or adding it as type 2 when setConfigValue reports the
                // key missing.
                if( !AppConfig.getInstance().setConfigValue( "failureOverHttpPort", "55222" ) ) {
                    AppConfig.getInstance().addConfigValue( "failureOverHttpPort", "55222", ( short ) 2 );
                }
            }catch( InvalidInputException iie ) {
                LoggingFW.log( LoggingFW.ERROR, this, "Unable to set default value for failureOverHttpPort. " + iie.getMessage() );
            }
        }


        final String delegateHost = AppConfig.getInstance().getStringValue( "authDelegateHost", "" );
        final int delegatePort = AppConfig.getInstance().getIntValue( "authDelegatePort", 0 );
        // Authentication delegation is configured only when the host is non-empty and the port is
        // positive. The encryption type defaults to 0.
        if( !delegateHost.isEmpty() && delegatePort > 0 ) {
            MailAuthDelegator.getInstance().configure( delegateHost, delegatePort, AppConfig.getInstance().getIntValue( "authDelegateEncType", 0 ) );
        }

        // Set up the two-factor authentication validators
        if( LicBean.getInstance().isEntOrHigher() ) {
            // TOTP and email validators are installed only for licenses that are enterprise or
            // higher. Otherwise enable.two.factor.auth is forced to "false".
            final TotpValidator totpValidator = new TotpValidator();
            TwoFactorAuthManager.getInstance().setTotpValidator( totpValidator );

            final EmailValidator emailValidator = new EmailValidator();
            TwoFactorAuthManager.getInstance().setEmailValidator( emailValidator );
        }
        else {
            System.setProperty( "enable.two.factor.auth", "false" );
        }

        Configuration.configureGlobalSender();

        // Registers the "Symn" product with the instance counter stored in PreferenceStore.
        ProductRegistry.getInstance().register( "Symn", PreferenceStore.getInstance().getValue( "SynaManInstanceCounter" ) );

        // Runs last and on this thread, so run returns only after disk usage has been calculated
        // for every user.
        UserManager.getInstance().calculateDiskUsageForEveryOne();

    }

}
