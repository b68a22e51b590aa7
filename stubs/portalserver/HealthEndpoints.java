package portalserver;

import com.sun.net.httpserver.HttpExchange;

/** Portal stand-in: endpoints of the health area (none yet). */
final class HealthEndpoints implements PortalServer.Endpoints {
    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        return null;
    }
}
