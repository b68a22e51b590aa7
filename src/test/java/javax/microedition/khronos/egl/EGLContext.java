package javax.microedition.khronos.egl;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the platform's EGLContext, whose EGL (com.google.android.gles_jni.EGLImpl) needs native code
 * Robolectric doesn't have (javax.* classes come from the test classpath, not the sandbox). Its EGL finds no display
 * or config: every call answers false/0/null, as a device without GL would.
 */
public abstract class EGLContext {
    /**
     * Implements EGL10, so callers that cast getEGL() to EGL10 get a working object.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                // Primitive returns get that type's default from a fresh one-element array
                // (boolean false, int 0); objects and void get null.
                return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
