/*
 * Runs one non-forced news fetch, setting the manager's fetching flag before it and clearing it
 * afterwards.
 */
package com.velronia.sradef.util;

/**
 * Fetches news in a background thread.
 */
final class NewsFetchTask implements Runnable{

    private NewsManager mgr;

    NewsFetchTask( NewsManager mgr ) {
        this.mgr = mgr;
    }

    @Override
    public void run() {
        mgr.fetching = true;
        NewsManager.fetchNews( mgr, false );
        mgr.fetching = false;
    }
}
