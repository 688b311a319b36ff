/*
 * Waits one minute, then calls getUnreadNews, which starts the first background news fetch. An
 * interrupt only ends the wait early.
 */
package com.velronia.wefmanager;

import com.velronia.sradef.util.NewsManager;

final class DelayedNewsFetch implements Runnable{

    @Override
    public void run() {
        try {
            Thread.sleep( 60000L );
        }catch( InterruptedException ie ) {}

        NewsManager.getInstance().getUnreadNews();

    }

}
