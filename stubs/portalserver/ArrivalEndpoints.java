package portalserver;

import com.sun.net.httpserver.HttpExchange;

/** Portal stand-in: endpoints of the arrival area (none yet). */
final class ArrivalEndpoints implements PortalServer.Endpoints {
    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        return null;
    }
}
