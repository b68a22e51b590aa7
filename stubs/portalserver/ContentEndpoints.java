package portalserver;

import com.sun.net.httpserver.HttpExchange;

/** Portal stand-in: endpoints of the content area (none yet). */
final class ContentEndpoints implements PortalServer.Endpoints {
    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        return null;
    }
}
