package portalserver;

import com.sun.net.httpserver.HttpExchange;

/** Portal stand-in: endpoints of the web area (none yet). */
final class WebEndpoints implements PortalServer.Endpoints {
    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        return null;
    }
}
