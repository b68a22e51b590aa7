package com.brivitra.patientengagement.core.component;

import java.util.EnumMap;
import java.util.Map;

/**
 * Registry of the component APIs loaded by the application, each under its {@link ComponentAPIKey}.
 */
public final class ComponentAPIProvider {

    private static final ComponentAPIProvider instance = new ComponentAPIProvider();

    private final Map<ComponentAPIKey, IComponentAPI> componentAPIs = new EnumMap<>(ComponentAPIKey.class);

    private ComponentAPIProvider() {
    }

    public static ComponentAPIProvider getInstance() {
        return instance;
    }

    /**
     * Registers (or replaces, or with null removes) the component API for a key.
     */
    public synchronized void registerComponentAPI(ComponentAPIKey key, IComponentAPI componentAPI) {
        if (componentAPI == null) {
            componentAPIs.remove(key);
        } else {
            componentAPIs.put(key, componentAPI);
        }
    }

    /**
     * @return the component API registered under the key if it is of the requested type, null otherwise.
     */
    public synchronized <T extends IComponentAPI> T getComponentAPI(ComponentAPIKey key, Class<T> type) {
        IComponentAPI componentAPI = key == null ? null : componentAPIs.get(key);
        return type.isInstance(componentAPI) ? type.cast(componentAPI) : null;
    }
}
