package com.brivitra.patientengagement.core;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** Test fakes: interface proxies answering by method name, and a restricted-access login as the app records it. */
public final class Fakes {
    private Fakes() {
    }

    public static <T> T fake(Class<T> type, Object... nameValues) {
        return type.cast(fake(new Class<?>[]{type}, nameValues));
    }

    /** A proxy of the interfaces answering each named method with the value after it; other methods null/false/0. */
    public static Object fake(Class<?>[] types, Object... nameValues) {
        Map<String, Object> answers = new HashMap<>();
        for (int k = 0; k < nameValues.length; k += 2) {
            answers.put((String) nameValues[k], nameValues[k + 1]);
        }
        return Proxy.newProxyInstance(types[0].getClassLoader(), types, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "fake" + answers;
                default: break;
            }
            Class<?> r = method.getReturnType();
            return answers.containsKey(method.getName()) ? answers.get(method.getName())
                    : r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    /** User "alice" (ticket T123, patient WPR1 with the security points) logged in to ORG1/MYCHART at the url. */
    public static RestrictedAccessPatientContext restrictedLogin(String url, String... securityPoints) {
        String json = "{\"Status\":1,\"Ticket\":\"T123\",\"Method\":1,\"AccountID\":\"WPR1\",\"AuthUsername\":\"alice\","
                + "\"FeatureInformation\":{\"EnabledFeatures\":" + GsonUtil.getGson().toJson(securityPoints) + "}}";
        AuthenticateResponse response = GsonUtil.getGson().fromJson(json, AuthenticateResponse.class);
        IAuthenticationComponentAPI.IPhonebookEntry entry = fake(IAuthenticationComponentAPI.IPhonebookEntry.class,
                "getOrgId", "ORG1", "getWebsiteName", "MYCHART", "getUrl", url);
        return RestrictedAccessSessionManager.getInstance().createPatientContext(response, entry);
    }
}
