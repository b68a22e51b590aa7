package javax.microedition.khronos.egl;

/**
 * Test stand-in for the platform's EGL10, whose constants are made by native code Robolectric doesn't have (see
 * {@link EGLContext}). Only the members BitmapUtil's texture-size query uses.
 */
public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = null;
    EGLContext EGL_NO_CONTEXT = null;
    EGLSurface EGL_NO_SURFACE = null;
    /**
     * These values go only to the EGL proxy, which ignores its arguments, so none changes any
     * answer here.
     */
    int EGL_LEVEL = 12329;
    int EGL_SURFACE_TYPE = 12339;
    int EGL_NONE = 12344;
    int EGL_COLOR_BUFFER_TYPE = 12351;
    int EGL_RGB_BUFFER = 12430;
    int EGL_HEIGHT = 12374;
    int EGL_WIDTH = 12375;
    int EGL_PBUFFER_BIT = 1;

    /**
     * Every method below is answered by the proxy in EGLContext: false, 0 or null.
     */
    EGLDisplay eglGetDisplay(Object nativeDisplay);

    boolean eglInitialize(EGLDisplay display, int[] version);

    boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count);

    EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes);

    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes);

    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

    boolean eglDestroyContext(EGLDisplay display, EGLContext context);

    boolean eglTerminate(EGLDisplay display);
}
