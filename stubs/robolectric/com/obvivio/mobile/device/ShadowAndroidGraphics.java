package com.obvivio.mobile.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.Display;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureArray;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL and OpenGL ES where libGDX's Android backend reaches them, in
 * AndroidGraphics (gdx-backend-android 1.12.1). On a device AndroidGraphics asks EGL
 * (javax.microedition.khronos.egl) whether OpenGL ES 2.0 is there, reads the chosen config and
 * the current context, wraps the GPU's OpenGL ES in AndroidGL20, and, in destroy(), waits for its
 * GL thread to draw the frame that disposes the app. Robolectric has no EGL: EGLContext.getEGL()
 * fails (its EGLImpl is native, and javax.* classes cannot be shadowed). So, and only so:
 * <ul>
 *   <li>checkGL20: the device offers OpenGL ES 2.0;</li>
 *   <li>logConfig: the chosen config is the one the app asked for (AndroidApplicationConfiguration
 *       r, g, b, a, depth, stencil, numSamples);</li>
 *   <li>onSurfaceCreated: libGDX's own steps, minus reading the current EGL context (which libGDX
 *       only keeps in a field);</li>
 *   <li>setupGL: as libGDX's, with NoOpGL20 in place of AndroidGL20 (no GL30);</li>
 *   <li>destroy: the main looper is the GL thread here (see ShadowGLSurfaceView), so the disposing
 *       frame runs at once instead of being waited for, which would never end.</li>
 * </ul>
 * Everything else in AndroidGraphics runs as it is. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    private static final String LOG_TAG = "AndroidGraphics";

    @RealObject
    private AndroidGraphics realGraphics;

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void logConfig(EGLConfig config) {
        AndroidApplicationConfiguration asked = fields().getConfig();
        int samples = Math.max(0, asked.numSamples);
        Gdx.app.log(LOG_TAG, "framebuffer: (" + asked.r + ", " + asked.g + ", " + asked.b + ", " + asked.a + ")");
        Gdx.app.log(LOG_TAG, "depthbuffer: (" + asked.depth + ")");
        Gdx.app.log(LOG_TAG, "stencilbuffer: (" + asked.stencil + ")");
        Gdx.app.log(LOG_TAG, "samples: (" + samples + ")");
        // Always false here, where a device reads it from the chosen EGL config.
        Gdx.app.log(LOG_TAG, "coverage sampling: (false)");
        fields().setBufferFormat(new Graphics.BufferFormat(asked.r, asked.g, asked.b, asked.a, asked.depth,
                asked.stencil, samples, false));
    }

    @Implementation
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AndroidGraphicsFields graphics = fields();
        graphics.setupGL(gl);
        graphics.logConfig(config);
        graphics.updatePpi();
        graphics.updateSafeAreaInsets();

        AndroidApplicationBase app = graphics.getApp();
        Mesh.invalidateAllMeshes(app);
        Texture.invalidateAllTextures(app);
        Cubemap.invalidateAllCubemaps(app);
        TextureArray.invalidateAllTextureArrays(app);
        ShaderProgram.invalidateAllShaderPrograms(app);
        FrameBuffer.invalidateAllFrameBuffers(app);
        graphics.logManagedCachesStatus();

        Display display = app.getWindowManager().getDefaultDisplay();
        graphics.setWidth(display.getWidth());
        graphics.setHeight(display.getHeight());
        graphics.setLastFrameTime(System.nanoTime());
        // The GL10 that ShadowGLSurfaceView hands over ignores this call, so NoOpGL20's
        // GL_VIEWPORT reads 0, 0, 0, 0 until something calls Gdx.gl.glViewport.
        gl.glViewport(0, 0, display.getWidth(), display.getHeight());
    }

    @Implementation
    protected void setupGL(GL10 gl) {
        AndroidGraphicsFields graphics = fields();
        // With the GL10 from ShadowGLSurfaceView, this parses to OpenGL ES 2.0 and carries
        // NoOpGL20's fixed vendor and renderer strings rather than a driver's.
        graphics.setGlVersion(new GLVersion(Application.ApplicationType.Android, gl.glGetString(GL10.GL_VERSION),
                gl.glGetString(GL10.GL_VENDOR), gl.glGetString(GL10.GL_RENDERER)));
        // config.useGL30 is never read here, so an app that asks for GL30 still gets only
        // NoOpGL20.
        if (graphics.getGl20() != null) {
            return;
        }
        GL20 gl20 = new NoOpGL20();
        graphics.setGl20(gl20);
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
        Gdx.app.log(LOG_TAG, "OGL renderer: " + gl.glGetString(GL10.GL_RENDERER));
        Gdx.app.log(LOG_TAG, "OGL vendor: " + gl.glGetString(GL10.GL_VENDOR));
        Gdx.app.log(LOG_TAG, "OGL version: " + gl.glGetString(GL10.GL_VERSION));
        Gdx.app.log(LOG_TAG, "OGL extensions: " + gl.glGetString(GL10.GL_EXTENSIONS));
    }

    @Implementation
    protected void destroy() {
        AndroidGraphicsFields graphics = fields();
        synchronized (graphics.getSynch()) {
            graphics.setRunning(false);
            graphics.setDestroy(true);
        }
        // A listener that was never created has nothing to dispose (and its GL thread would never
        // have drawn).
        if (graphics.getCreated()) {
            realGraphics.onDrawFrame(null);
        }
    }

    private AndroidGraphicsFields fields() {
        return reflector(AndroidGraphicsFields.class, realGraphics);
    }

    /** AndroidGraphics' own fields and protected steps. */
    @ForType(AndroidGraphics.class)
    interface AndroidGraphicsFields {
        @Accessor("app")
        AndroidApplicationBase getApp();

        @Accessor("config")
        AndroidApplicationConfiguration getConfig();

        @Accessor("synch")
        Object getSynch();

        @Accessor("created")
        boolean getCreated();

        @Accessor("running")
        void setRunning(boolean running);

        @Accessor("destroy")
        void setDestroy(boolean destroy);

        @Accessor("gl20")
        GL20 getGl20();

        @Accessor("gl20")
        void setGl20(GL20 gl20);

        @Accessor("glVersion")
        void setGlVersion(GLVersion glVersion);

        @Accessor("bufferFormat")
        void setBufferFormat(Graphics.BufferFormat bufferFormat);

        @Accessor("width")
        void setWidth(int width);

        @Accessor("height")
        void setHeight(int height);

        @Accessor("lastFrameTime")
        void setLastFrameTime(long lastFrameTime);

        void setupGL(GL10 gl);

        void logConfig(EGLConfig config);

        void updatePpi();

        void updateSafeAreaInsets();

        void logManagedCachesStatus();
    }
}
