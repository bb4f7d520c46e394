package com.obvivio.mobile.device;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for what drives a GLSurfaceView's Renderer on a device (android.opengl.GLSurfaceView,
 * which libGDX's GLSurfaceView20 extends): its GL thread, with an EGL context and a window surface.
 * Robolectric has neither (its own shadow of this class still starts the real GL thread). Here
 * there is no GL thread: the main looper plays it, with runnables posted to it. It follows
 * GLSurfaceView's GLThread:
 * <ul>
 *   <li>Surface: the view has one while it is attached to a window and laid out with a non-zero
 *       size. It reaches the view as on a device, through SurfaceHolder.Callback surfaceCreated,
 *       surfaceChanged(format, width, height) and surfaceDestroyed; a test may call those too
 *       (e.g. through ShadowSurfaceView's FakeSurfaceHolder.emitSurfaceChanged).</li>
 *   <li>Frame (a runnable on the main looper): first the queued events; then, if the view is not
 *       paused, has a surface, and a render is due (requested, or RENDERMODE_CONTINUOUSLY):
 *       Renderer.onSurfaceCreated(gl, config) once per EGL context, onSurfaceChanged(gl, width,
 *       height) after a size change or a new EGL surface (after onResume, for one), and
 *       onDrawFrame(gl).</li>
 *   <li>RENDERMODE_WHEN_DIRTY: requestRender (from any thread) posts a frame at once; requests
 *       made before it runs share it. A render asked for while a frame is drawn (from create,
 *       resize or render, through libGDX's requestRendering or postRunnable, or by UI code that
 *       runOnUiThread runs inline there) waits for the next vsync, FRAME_MILLIS later; so does
 *       each next frame in RENDERMODE_CONTINUOUSLY. Those frames run only as the looper's clock
 *       advances (ShadowLooper.idleFor, SystemClock.sleep), which is also libGDX's frame clock
 *       (AndroidGraphics reads Robolectric's System.nanoTime): a renderer that asks for a frame
 *       from every frame, as GameRenderer does while tiles move, cannot keep idle() from
 *       returning.</li>
 *   <li>queueEvent: on the main thread the event runs at once (the main looper is the GL thread,
 *       and libGDX's AndroidGraphics.pause() waits on the calling thread for its event); from
 *       another thread it runs with the next frame.</li>
 *   <li>onPause stops frames and ends the EGL surface, and the EGL context too unless
 *       setPreserveEGLContextOnPause(true) (libGDX sets it); onResume asks for a frame. Detaching
 *       the view from its window ends the surface and the context.</li>
 * </ul>
 * The GL10 handed to the renderer answers glGetString as NoOpGL20 does and does nothing else; the
 * EGLConfig is an empty handle. Registered in src/test/resources/robolectric.properties, in place
 * of Robolectric's own ShadowGLSurfaceView.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    /** One vsync of a 60 Hz display: the wait for a frame asked for from a frame, and between continuous frames. */
    public static final long FRAME_MILLIS = 16;

    private static final EGLConfig EGL_CONFIG = new EGLConfig() {
    };

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(ShadowGLSurfaceView.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "glGetString":
                        return NoOpGL20.string((Integer) args[0]);
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "GL10 stand-in";
                    default:
                        Class<?> type = method.getReturnType();
                        // Void calls do nothing and queries answer false, 0 or null. So glGetError
                        // answers 0, and glGetIntegerv leaves its buffer as it was.
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                }
            });

    @RealObject
    private GLSurfaceView realGLSurfaceView;

    private Handler mainHandler;
    private final Runnable frame = this::frame;
    private final List<Runnable> events = new ArrayList<>();
    private boolean framePosted;
    private long frameTime;

    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested = true;
    private boolean paused;
    private boolean hasSurface;
    private int width;
    private int height;
    private boolean sizeChanged;
    private boolean hasEglContext;
    private boolean hasEglSurface;
    private boolean drawing;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        realGLSurfaceView.addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> laidOut());
        realGLSurfaceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                laidOut();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (hasSurface) {
                    realGLSurfaceView.surfaceDestroyed(realGLSurfaceView.getHolder());
                }
                hasEglContext = false;
            }
        });
        laidOut();
    }

    /** The window surface follows the view: created once it is attached and laid out, resized with it. */
    private void laidOut() {
        int w = realGLSurfaceView.getWidth();
        int h = realGLSurfaceView.getHeight();
        if (!realGLSurfaceView.isAttachedToWindow() || w <= 0 || h <= 0) {
            return;
        }
        SurfaceHolder holder = realGLSurfaceView.getHolder();
        if (!hasSurface) {
            realGLSurfaceView.surfaceCreated(holder);
            // The format is always RGBA_8888, whatever format the holder was set to.
            realGLSurfaceView.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        } else if (w != width || h != height) {
            realGLSurfaceView.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        }
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        postFrame(0);
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Returns at once, where a device's surfaceChanged blocks until a frame at the new size
        // has been drawn. Here that frame runs only when the main looper does.
        width = w;
        height = h;
        sizeChanged = true;
        requestRender();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        hasEglSurface = false;
    }

    @Implementation
    protected void surfaceRedrawNeeded(SurfaceHolder holder) {
        renderRequested = true;
        // Draws on the calling thread, running any queued events first, instead of waiting on a GL
        // thread. If no frame can be drawn (paused, no surface, zero size), it returns at once.
        frame();
    }

    @Implementation
    protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        surfaceRedrawNeeded(holder);
        // finishDrawing runs even when no frame was drawn.
        finishDrawing.run();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY && renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            throw new IllegalArgumentException("renderMode");
        }
        this.renderMode = renderMode;
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            postFrame(nextFrameDelay());
        }
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        synchronized (this) {
            renderRequested = true;
        }
        postFrame(nextFrameDelay());
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        if (event == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        if (Looper.getMainLooper().isCurrentThread()) {
            event.run();
            return;
        }
        synchronized (this) {
            events.add(event);
        }
        postFrame(0);
    }

    @Implementation
    protected void onPause() {
        // Takes effect at once, where a device's onPause waits for the GL thread to pause. Frames
        // already posted still run, but they draw nothing.
        paused = true;
        hasEglSurface = false;
        if (!realGLSurfaceView.getPreserveEGLContextOnPause()) {
            hasEglContext = false;
        }
    }

    @Implementation
    protected void onResume() {
        paused = false;
        requestRender();
    }

    /** At once, unless asked from the frame being drawn: then at the next vsync. */
    private long nextFrameDelay() {
        return drawing && Looper.getMainLooper().isCurrentThread() ? FRAME_MILLIS : 0;
    }

    private synchronized void postFrame(long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        long time = SystemClock.uptimeMillis() + delayMillis;
        if (framePosted) {
            if (frameTime <= time) {
                return;
            }
            mainHandler.removeCallbacks(frame);
        }
        framePosted = true;
        frameTime = time;
        mainHandler.postAtTime(frame, time);
    }

    /** One pass of the GL thread's loop. */
    private void frame() {
        List<Runnable> queued;
        boolean draw;
        synchronized (this) {
            framePosted = false;
            queued = new ArrayList<>(events);
            events.clear();
            draw = renderer != null && !paused && hasSurface && width > 0 && height > 0
                    && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            if (draw) {
                renderRequested = false;
            }
        }
        for (Runnable event : queued) {
            event.run();
        }
        if (!draw) {
            return;
        }
        drawing = true;
        try {
            if (!hasEglContext) {
                hasEglContext = true;
                hasEglSurface = false;
                renderer.onSurfaceCreated(GL, EGL_CONFIG);
            }
            if (!hasEglSurface) {
                hasEglSurface = true;
                sizeChanged = true;
            }
            if (sizeChanged) {
                sizeChanged = false;
                renderer.onSurfaceChanged(GL, width, height);
            }
            renderer.onDrawFrame(GL);
        } finally {
            drawing = false;
        }
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && !paused) {
            postFrame(FRAME_MILLIS);
        }
    }
}
