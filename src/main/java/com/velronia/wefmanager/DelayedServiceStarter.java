/*
 * Calls GeneralUtil.sleep(20000) on this thread, then has ServerController start its services.
 */
package com.velronia.wefmanager;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.wefmanager.server2.ServerController;

final class DelayedServiceStarter implements Runnable{

    @Override
    public final void run() {
        GeneralUtil.sleep( 20000 );
        ServerController.getInstance().startServices();
    }
}
