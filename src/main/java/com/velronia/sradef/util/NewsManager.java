/*
 * Keeps the news items fetched from a remote web service and reports which of them the user has
 * not read yet. getUnreadNews returns at once with the current list minus the IDs stored in the
 * ReadNewsId config value. As a side effect it starts a NewsFetchTask thread unless a fetch is
 * already flagged as running. That thread calls fetchNews, which skips the work within ten days of
 * the last recorded fetch; otherwise it downloads and parses XML and swaps in a new list under the
 * manager's lock. saveReadNewsIds marks every current item as read by appending its ID to
 * ReadNewsId and saving the config.
 */
package com.velronia.sradef.util;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.Tokenizer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Central repository for news items.
 */
public final class NewsManager extends com.velronia.commons.util.xml.XmlConfigReader {

    /**
     * Created lazily on the first call to getInstance, and reused by every later call.
     */
    private static NewsManager instance = null;

    /**
     * Time news was last fetched from the web site
     */
    long lastFetchTime = 0;
    /**
     * appId, channel and buildNumber are sent as the ai, c1 and c2 query parameters by fetchNews,
     * so the setters must run before the first fetch.
     */
    int appId;
    int buildNumber;
    String channel;
    /**
     * Holds NewsHolder objects whose IDs are positive. fetchNews builds a separate list and
     * assigns it here, so readers copy from it and never edit it.
     */
    List newsList = new ArrayList();

    /**
     * Volatile so that a value written by the fetch thread is seen by getUnreadNews on other
     * threads. It is true from the moment a task is scheduled until that task's fetch returns.
     */
    volatile boolean fetching = false;

    private NewsManager() {
    }
    
    public static NewsManager getInstance() {
        if( instance == null){
            instance = new NewsManager();
        }
        return instance;
    }
    
    /**
     * Returns the news items that have not been read yet.
     * @return
     */
    public synchronized List getUnreadNews() {
        /**
         * Fetch news items if necessary in another thread
         */
        if( !fetching) {
            // Set here, before the thread starts, so that a second call arriving before the thread
            // runs does not start another task. NewsFetchTask sets it again and clears it when the
            // fetch ends.
            fetching = true;
            final Runnable task = new NewsFetchTask( this );
            new Thread( task ).start();
        }

        /**
         * Read list of previously read new items.
         */
        final String csv = AppConfig.getInstance().getStringValue( "ReadNewsId", "" );
        // Results go into a new list so callers cannot change newsList. Until the first fetch has
        // finished, the result is empty.
        final List out = new ArrayList( newsList.size() );

        // With no stored IDs, every current item counts as unread.
        if( csv == null || csv.trim().length() == 0 ) {
            out.addAll( newsList );
            return out;
        }

        /**
         * Build an ArrayList of IDs.
         */
        final Tokenizer tokens = new Tokenizer (csv,  "," );
        final List readNewsIds = new ArrayList( tokens.countTokens() );

        // Tokens that are not integers are skipped without notice. For example, "3,x,7" yields
        // read IDs 3 and 7.
        for( int index = 0 ; index < tokens.countTokens() ; index++ ){
            try{
                readNewsIds.add( new Integer( tokens.getToken(index) ) );
            }
            catch ( NumberFormatException nfe  ) {}
        }

        /**
         * Return any news IDs that is not in the list of previously read articles.
         */
        for( int i = 0; i < this.newsList.size(); i++ ) {
            // contains compares Integer values with equals, so item 7 is filtered out whenever 7
            // appears in the stored list.
            if( !readNewsIds.contains(new Integer ( ( (NewsHolder) newsList.get(i)).getId() ) ) ) {
                out.add( newsList.get(i) );
            }
        }

        return out;

    }

    /**
     * When this method is called, the list of read news Ids are updated
     */
    public synchronized void saveReadNewsIds() {

        /**
         * Read list of previously read new items.
         */
        final String csv = AppConfig.getInstance().getStringValue( "ReadNewsId", "" );

        // Collects the IDs of current items that are not yet in csv, separated by commas.
        final StringBuffer buffer = new StringBuffer();
        for( int i = 0; i < this.newsList.size(); i++ ) {
            final int id = ( (NewsHolder) this.newsList.get(i) ).getId();
            // Wrapping both sides in commas matches whole IDs only. With csv "12,5" and id 2, the
            // check looks for ",2," in ",12,5," and finds nothing, so 2 is appended, where a plain
            // contains on "12" would have matched.
            if( ( "," + csv + "," ).contains( "," + id + "," ) ) {
                continue;
            }
            if( buffer.length() > 0 ) {
                buffer.append( "," );
            }
            buffer.append( id );
        }


        String newValue = null;
        if( csv == null || csv.trim().length() == 0 ) {
            newValue = buffer.toString();
        }
        else {
            // New IDs are appended to the old value, so it only grows. For example, csv "3,7" with
            // items 7 and 9 becomes "3,7,9".
            newValue = buffer.length() == 0 ? csv : csv +  "," + buffer.toString();
        }

        try {
            // A false return from setConfigValue is treated as a missing key, and the value is
            // then added as a string entry before the config is saved.
            if( !AppConfig.getInstance().setConfigValue( "ReadNewsId", newValue ) ) {
                AppConfig.getInstance().addConfigValue( "ReadNewsId"
                        , newValue
                        , AppConfig.TYPE_STRING );
            }
            AppConfig.getInstance().saveConfig();
        }
        catch( InvalidInputException iie ) {
            LoggingFW.log( LoggingFW.ERROR, this, iie.getMessage(), iie );
        }

    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Static and given the manager explicitly so that NewsFetchTask can call it. force bypasses
     * the ten-day window.
     */
    static void fetchNews( NewsManager mgr, boolean force ) {

        final long tenDays = 1000L * 60 * 60 * 24 * 10;

        // A lastFetchTime of 0 means no fetch has been recorded, so the request proceeds. For
        // example, a fetch recorded three days ago returns here unless force is set.
        if( mgr.lastFetchTime != 0 && mgr.lastFetchTime > System.currentTimeMillis() - tenDays && !force) {
            /** Fetch news from the server only once every ten days **/
            return;
        }


        final String urlStr = "http://news.example/WebApp/News.do";

        // c3 carries the hashCode of the machine ID, so a number is sent rather than the ID
        // itself.
        final String url = urlStr
                + "?ai="
                + mgr.appId
                + "&c1="
                + mgr.channel
                + "&c2="
                + mgr.buildNumber
                + "&c3="
                + com.velronia.commons.ant.CommonFunctions.getMachineId( false ).hashCode(); // get the unique id for this server
        String data = null;
        try {
            data = com.velronia.commons.util.GeneralUtil.fetchUrl( url, 5000 );

            /** fetch data as XML document **/
            final boolean status = mgr.readConfig( com.velronia.commons.util.GeneralUtil.parseXml(data) );

            // This early return leaves lastFetchTime unchanged, so the next getUnreadNews tries
            // again.
            if( !status ) {
                /** The returned XML document could not be interpreted. **/
                LoggingFW.log( LoggingFW.ERROR, mgr ,"Unable to interpret news" );
                return;
            }

            // A missing status node yields "oops", which ends up in the unexpected-data branch.
            // The error, clp and unexpected branches all record lastFetchTime, so the next attempt
            // waits ten days.
            String launchStatus = mgr.getEmbeddedNodeValue( "status" , "oops");
            if( launchStatus.equalsIgnoreCase( "error" ) ) {
                LoggingFW.log( LoggingFW.ERROR, mgr, "Unable to fetch news. " + data );
                mgr.lastFetchTime = System.currentTimeMillis();
                return;
            }
            if( launchStatus.equalsIgnoreCase( "clp" ) ) {

                LoggingFW.log( LoggingFW.INFO, mgr, "CLP invoked successfully" );

                // The clp status hands control to the CLPWebHandler processor, and the news list
                // is left as it was.
                CLPWebHandler.getInstance().getProcessor().process();

                mgr.lastFetchTime = System.currentTimeMillis();


                return;
            }
            if( launchStatus.equalsIgnoreCase( "ok" ) ||  launchStatus.equalsIgnoreCase( "success" ) ) {
                // We are good to go.
            }
            else {
                LoggingFW.log( LoggingFW.ERROR, mgr, "Unexpected data received from main web site. " + data );
                mgr.lastFetchTime = System.currentTimeMillis();
                return;

            }


            // Items are gathered in a separate list, so readers see either the old list or the
            // complete new one.
            final List fresh = new ArrayList();

            /** dataRecords node contains the entries **/
            final Node node = mgr.goDeepAndGetElementNode( "dataRecords", 2 );

            final NodeList list = node.getChildNodes();
            /** Iterate through dataRecord nodes **/
            for( int i = 0; i < list.getLength(); i++ ) {
                final Node newsNode = list.item(i);
                NewsHolder newsHolder;
                // Only element children are records; whitespace text nodes between them are
                // skipped.
                if( newsNode.getNodeType() == Node.ELEMENT_NODE ) {
                    final Element element = ( Element ) newsNode;
                    final String newsId = element.getAttribute("newsId");
                    final String view = element.getAttribute("view");

                    String body = mgr.getEmbeddedNodeValue( newsNode );
                    try {
                        // The body arrives URL-encoded and is decoded as UTF-8 before it is
                        // stored.
                        body = URLDecoder.decode( body, "UTF-8" );
                        newsHolder = new NewsHolder();


                        // The view value "E" sends the item to email; any other value keeps
                        // NewsHolder's default target.
                        if( view != null && view.equals("E")) {
                            newsHolder.setTarget( NewsHolder.NewsTarget.TP_EMAIL );
                        }
                        newsHolder.setId( Integer.parseInt(newsId) );
                        newsHolder.setBody( body );
                        // Records whose ID is zero or negative are dropped. A non-numeric newsId
                        // throws NumberFormatException, which is logged, and the record is
                        // skipped.
                        if( newsHolder.getId() > 0 ) {
                            fresh.add( newsHolder );
                        }

                    }
                    catch( UnsupportedEncodingException uee ) {
                        LoggingFW.log( LoggingFW.ERROR, mgr, uee.getMessage(), uee );
                    }
                    catch( NumberFormatException nfe ) {
                        LoggingFW.log( LoggingFW.ERROR, mgr, nfe.getMessage(), nfe );
                    }

                    if( LoggingFW.isDebugEnabled(mgr) ) {
                        LoggingFW.log( LoggingFW.DEBUG, mgr, "News id: " + newsId + ", body: " + body );
                    }
                }
            }
            if( LoggingFW.isDebugEnabled(mgr) ) {
                LoggingFW.log( LoggingFW.DEBUG, mgr, "Raw data: " + data );
            }

            // The assignment is made under the manager's lock, so the synchronized getUnreadNews
            // and saveReadNewsIds never run in the middle of the swap.
            synchronized( mgr ) { mgr.newsList = fresh; }
            mgr.lastFetchTime = System.currentTimeMillis();

        }
        catch( VelroniaException sce ) {
            // Download or parse failures leave lastFetchTime unchanged, so a later call retries.
            // The URL is logged only at debug level.
            LoggingFW.log( LoggingFW.ERROR, mgr, "Unable to fetch news from web server. " );
            LoggingFW.log( LoggingFW.DEBUG, mgr, "Unable to fetch news from " + url + ", Error: " + sce.getMessage() );
        }

    }

}
