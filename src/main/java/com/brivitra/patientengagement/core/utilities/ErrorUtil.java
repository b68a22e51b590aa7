package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import kotlin.NotImplementedError;

/**
 * Helper class for utilites involving errors
 */
public class ErrorUtil {
    /**
     * Throws an error if the application component API reports that it is unavailable
     */
    public static void throwIfApiUnavailable() {
        // A missing API counts as available, so this returns normally. NotImplementedError is an
        // Error, so catch (Exception) blocks do not catch it.
        IApplicationComponentAPI cAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(cAPI != null && cAPI.isApiUnavailable()){
            throw new NotImplementedError();
        }
    }
}
