package portalserver;

import com.sun.net.httpserver.HttpExchange;

/** Portal stand-in: endpoints of the alert area (none yet). */
final class AlertEndpoints implements PortalServer.Endpoints {
    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        return null;
    }
}
