/*
 * Allows a folder-manager command only when the session holds an AdminWorker under the "Worker"
 * attribute with access level exactly 2. The command name is not examined.
 */
package com.velronia.wefmanager;

import com.velronia.ajaxofd.contract.PermissionManager;
import com.velronia.sradef.servlet.helper.AdminWorker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

final class AdminPermissionManager implements PermissionManager{

    @Override
    public final boolean isHalaal( final HttpServletRequest httpRequest, final String command) {
        // getSession() creates a session when none exists, so a new visitor has no worker and is
        // refused.
        final HttpSession httpSession = httpRequest.getSession();

        final AdminWorker worker = ( AdminWorker ) httpSession.getAttribute( "Worker" );

        if( worker == null ) {
            return false;
        }
        else if( worker.getAccessLevel() == 2 ){
            return true;
        }
        return false;
    }
}
