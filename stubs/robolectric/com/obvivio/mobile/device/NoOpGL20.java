package com.obvivio.mobile.device;

import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device GPU's OpenGL ES 2.0 as libGDX reaches it through its GL20 interface (on
 * a device: libGDX's AndroidGL20 over android.opengl.GLES20 and the GPU driver). Robolectric has
 * no GPU, so nothing is drawn and every call does nothing, except that it answers what libGDX
 * asks the way a driver would:
 * <ul>
 *   <li>glGen* and glCreate* hand out fresh object names (1, 2, 3, ...; never 0);</li>
 *   <li>shaders compile and programs link and validate (status GL_TRUE, empty logs); a program
 *       reports no active attributes or uniforms, and glGetAttribLocation / glGetUniformLocation
 *       give each name a location of its own in that program;</li>
 *   <li>glGetString names an "OpenGL ES 2.0" implementation with no extensions; glGetIntegerv
 *       and glGetFloatv answer the limits libGDX reads (texture units, sizes, vertex attributes)
 *       with common ES 2.0 values, GL_VIEWPORT with the last glViewport, and anything else with
 *       0 (the default objects are bound);</li>
 *   <li>glGetError is always GL_NO_ERROR, framebuffers are complete, and glEnable / glDisable
 *       / glIsEnabled keep the set of enabled capabilities.</li>
 * </ul>
 * Pixels are never written: glReadPixels leaves the caller's buffer as it was. There is no
 * OpenGL ES 3.0 (Gdx.gl30 stays null). ShadowAndroidGraphics hands this to libGDX in place of
 * AndroidGL20.
 */
public class NoOpGL20 implements GL20 {

    static final String VENDOR = "Robolectric stand-in";
    static final String RENDERER = "No-op OpenGL ES 2.0";
    static final String VERSION = "OpenGL ES 2.0";
    static final String SHADING_LANGUAGE_VERSION = "OpenGL ES GLSL ES 1.00";
    static final String EXTENSIONS = "";

    private static final int MAX_SIZE = 4096;

    private int lastName;
    private final Map<Integer, Map<String, Integer>> locations = new HashMap<>();
    /**
     * Starts empty, so glIsEnabled(GL_DITHER) answers false here, though OpenGL ES starts with
     * dithering enabled.
     */
    private final Set<Integer> enabled = new HashSet<>();
    private int[] viewport = {0, 0, 0, 0};

    /** The answer to glGetString(name), also given through the GL10 of the GLSurfaceView stand-in. */
    static String string(int name) {
        switch (name) {
            case GL_VENDOR:
                return VENDOR;
            case GL_RENDERER:
                return RENDERER;
            case GL_VERSION:
                return VERSION;
            case GL_SHADING_LANGUAGE_VERSION:
                return SHADING_LANGUAGE_VERSION;
            case GL_EXTENSIONS:
                return EXTENSIONS;
            default:
                return null;
        }
    }

    private synchronized int nextName() {
        return ++lastName;
    }

    private void putNames(int n, IntBuffer names) {
        for (int i = 0; i < n; i++) {
            names.put(names.position() + i, nextName());
        }
    }

    /** Writes from the buffer's position on and leaves the position where it was, as GLES does. */
    private static void putInts(IntBuffer params, int... values) {
        for (int i = 0; i < values.length; i++) {
            params.put(params.position() + i, values[i]);
        }
    }

    /**
     * Any name gets a location, even one the program does not have, where OpenGL ES gives -1.
     * Attributes and uniforms share one count per program, so asking for a_position, then u_proj,
     * then a_position again gives 0, 1, 0. glBindAttribLocation is not consulted.
     */
    private synchronized int location(int program, String name) {
        Map<String, Integer> programLocations = locations.computeIfAbsent(program, p -> new HashMap<>());
        return programLocations.computeIfAbsent(name, n -> programLocations.size());
    }

    private synchronized int[] integerState(int pname) {
        switch (pname) {
            case GL_VIEWPORT:
                return viewport.clone();
            case GL_MAX_VIEWPORT_DIMS:
                return new int[] {MAX_SIZE, MAX_SIZE};
            case GL_MAX_TEXTURE_SIZE:
            case GL_MAX_CUBE_MAP_TEXTURE_SIZE:
            case GL_MAX_RENDERBUFFER_SIZE:
                return new int[] {MAX_SIZE};
            case GL_MAX_TEXTURE_IMAGE_UNITS:
            case GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
            case GL_MAX_VERTEX_ATTRIBS:
                return new int[] {16};
            case GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
                return new int[] {32};
            case GL_MAX_VERTEX_UNIFORM_VECTORS:
                return new int[] {256};
            case GL_MAX_FRAGMENT_UNIFORM_VECTORS:
                return new int[] {224};
            case GL_MAX_VARYING_VECTORS:
                return new int[] {15};
            case GL_RED_BITS:
            case GL_GREEN_BITS:
            case GL_BLUE_BITS:
            case GL_ALPHA_BITS:
                return new int[] {8};
            case GL_DEPTH_BITS:
                return new int[] {16};
            case GL_SUBPIXEL_BITS:
                return new int[] {4};
            case GL_ALIASED_LINE_WIDTH_RANGE:
            case GL_ALIASED_POINT_SIZE_RANGE:
                return new int[] {1, 1};
            default:
                return new int[] {0};
        }
    }

    // ---- Calls that answer or keep state ----

    @Override
    public void glDisable(int cap) {
        // Any cap is accepted, even one that OpenGL ES would reject with GL_INVALID_ENUM.
        synchronized (this) {
            enabled.remove(cap);
        }
    }

    @Override
    public void glEnable(int cap) {
        synchronized (this) {
            enabled.add(cap);
        }
    }

    @Override
    public void glGenTextures(int n, IntBuffer textures) {
        putNames(n, textures);
    }

    @Override
    public int glGenTexture() {
        return nextName();
    }

    @Override
    public int glGetError() {
        return GL_NO_ERROR;
    }

    @Override
    public void glGetIntegerv(int pname, IntBuffer params) {
        putInts(params, integerState(pname));
    }

    @Override
    public String glGetString(int name) {
        return string(name);
    }

    @Override
    public void glViewport(int x, int y, int width, int height) {
        // Negative sizes are kept as given. OpenGL ES rejects them with GL_INVALID_VALUE and keeps
        // the old viewport.
        synchronized (this) {
            viewport = new int[] {x, y, width, height};
        }
    }

    @Override
    public int glCheckFramebufferStatus(int target) {
        return GL_FRAMEBUFFER_COMPLETE;
    }

    @Override
    public int glCreateProgram() {
        return nextName();
    }

    @Override
    public int glCreateShader(int type) {
        return nextName();
    }

    @Override
    public int glGenBuffer() {
        return nextName();
    }

    @Override
    public void glGenBuffers(int n, IntBuffer buffers) {
        putNames(n, buffers);
    }

    @Override
    public int glGenFramebuffer() {
        return nextName();
    }

    @Override
    public void glGenFramebuffers(int n, IntBuffer framebuffers) {
        putNames(n, framebuffers);
    }

    @Override
    public int glGenRenderbuffer() {
        return nextName();
    }

    @Override
    public void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        putNames(n, renderbuffers);
    }

    @Override
    public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) {
        return "";
    }

    @Override
    public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) {
        return "";
    }

    @Override
    public int glGetAttribLocation(int program, String name) {
        return location(program, name);
    }

    @Override
    public void glGetBooleanv(int pname, Buffer params) {
        // Only a ByteBuffer gets an answer, and every pname is read from the enabled set. So
        // GL_DEPTH_WRITEMASK, which OpenGL ES starts at GL_TRUE, reads GL_FALSE here.
        if (params instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) params;
            bytes.put(bytes.position(), (byte) (glIsEnabled(pname) ? GL_TRUE : GL_FALSE));
        }
    }

    @Override
    public void glGetFloatv(int pname, FloatBuffer params) {
        int[] values = integerState(pname);
        for (int i = 0; i < values.length; i++) {
            params.put(params.position() + i, values[i]);
        }
    }

    @Override
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        // Every other pname, GL_ATTACHED_SHADERS and GL_INFO_LOG_LENGTH among them, answers 0
        // whatever was attached or linked.
        putInts(params, pname == GL_LINK_STATUS || pname == GL_VALIDATE_STATUS ? GL_TRUE : 0);
    }

    @Override
    public String glGetProgramInfoLog(int program) {
        return "";
    }

    @Override
    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // GL_SHADER_TYPE, like every pname but GL_COMPILE_STATUS, answers 0.
        putInts(params, pname == GL_COMPILE_STATUS ? GL_TRUE : 0);
    }

    @Override
    public String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Override
    public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
        // Gives the same high-precision float answer for every shader and precision type, whereas
        // OpenGL ES gives the integer types a precision of 0.
        putInts(range, 127, 127);
        putInts(precision, 23);
    }

    @Override
    public int glGetUniformLocation(int program, String name) {
        return location(program, name);
    }

    @Override
    public boolean glIsBuffer(int buffer) {
        // Any positive name counts, whether or not glGen* handed it out and even after it was
        // deleted. OpenGL ES answers true only for live names, and for buffers, textures,
        // framebuffers and renderbuffers only once they have been bound.
        return buffer > 0;
    }

    @Override
    public boolean glIsEnabled(int cap) {
        synchronized (this) {
            return enabled.contains(cap);
        }
    }

    @Override
    public boolean glIsFramebuffer(int framebuffer) {
        return framebuffer > 0;
    }

    @Override
    public boolean glIsProgram(int program) {
        return program > 0;
    }

    @Override
    public boolean glIsRenderbuffer(int renderbuffer) {
        return renderbuffer > 0;
    }

    @Override
    public boolean glIsShader(int shader) {
        return shader > 0;
    }

    @Override
    public boolean glIsTexture(int texture) {
        return texture > 0;
    }

    // ---- Everything else does nothing (queries of state not kept here answer 0, false or null) ----

    @Override
    public void glActiveTexture(int texture) {
    }

    @Override
    public void glBindTexture(int target, int texture) {
    }

    @Override
    public void glBlendFunc(int sfactor, int dfactor) {
    }

    @Override
    public void glClear(int mask) {
    }

    @Override
    public void glClearColor(float red, float green, float blue, float alpha) {
    }

    @Override
    public void glClearDepthf(float depth) {
    }

    @Override
    public void glClearStencil(int s) {
    }

    @Override
    public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    @Override
    public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
    }

    @Override
    public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) {
    }

    @Override
    public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) {
    }

    @Override
    public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
    }

    @Override
    public void glCullFace(int mode) {
    }

    /**
     * Names are not freed: nextName never hands one out again, and glIs* still answers true for
     * it.
     */
    @Override
    public void glDeleteTextures(int n, IntBuffer textures) {
    }

    @Override
    public void glDeleteTexture(int texture) {
    }

    @Override
    public void glDepthFunc(int func) {
    }

    @Override
    public void glDepthMask(boolean flag) {
    }

    @Override
    public void glDepthRangef(float zNear, float zFar) {
    }

    @Override
    public void glDrawArrays(int mode, int first, int count) {
    }

    @Override
    public void glDrawElements(int mode, int count, int type, Buffer indices) {
    }

    @Override
    public void glFinish() {
    }

    @Override
    public void glFlush() {
    }

    @Override
    public void glFrontFace(int mode) {
    }

    @Override
    public void glHint(int target, int mode) {
    }

    @Override
    public void glLineWidth(float width) {
    }

    @Override
    public void glPixelStorei(int pname, int param) {
    }

    @Override
    public void glPolygonOffset(float factor, float units) {
    }

    @Override
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
    }

    @Override
    public void glScissor(int x, int y, int width, int height) {
    }

    @Override
    public void glStencilFunc(int func, int ref, int mask) {
    }

    @Override
    public void glStencilMask(int mask) {
    }

    @Override
    public void glStencilOp(int fail, int zfail, int zpass) {
    }

    @Override
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
    }

    @Override
    public void glTexParameterf(int target, int pname, float param) {
    }

    @Override
    public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) {
    }

    @Override
    public void glAttachShader(int program, int shader) {
    }

    /**
     * The index is not kept, so glGetAttribLocation still answers from its own count.
     */
    @Override
    public void glBindAttribLocation(int program, int index, String name) {
    }

    @Override
    public void glBindBuffer(int target, int buffer) {
    }

    @Override
    public void glBindFramebuffer(int target, int framebuffer) {
    }

    @Override
    public void glBindRenderbuffer(int target, int renderbuffer) {
    }

    @Override
    public void glBlendColor(float red, float green, float blue, float alpha) {
    }

    @Override
    public void glBlendEquation(int mode) {
    }

    @Override
    public void glBlendEquationSeparate(int modeRGB, int modeAlpha) {
    }

    @Override
    public void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
    }

    @Override
    public void glBufferData(int target, int size, Buffer data, int usage) {
    }

    @Override
    public void glBufferSubData(int target, int offset, int size, Buffer data) {
    }

    @Override
    public void glCompileShader(int shader) {
    }

    @Override
    public void glDeleteBuffer(int buffer) {
    }

    @Override
    public void glDeleteBuffers(int n, IntBuffer buffers) {
    }

    @Override
    public void glDeleteFramebuffer(int framebuffer) {
    }

    @Override
    public void glDeleteFramebuffers(int n, IntBuffer framebuffers) {
    }

    @Override
    public void glDeleteProgram(int program) {
    }

    @Override
    public void glDeleteRenderbuffer(int renderbuffer) {
    }

    @Override
    public void glDeleteRenderbuffers(int n, IntBuffer renderbuffers) {
    }

    @Override
    public void glDeleteShader(int shader) {
    }

    @Override
    public void glDetachShader(int program, int shader) {
    }

    @Override
    public void glDisableVertexAttribArray(int index) {
    }

    @Override
    public void glDrawElements(int mode, int count, int type, int indices) {
    }

    @Override
    public void glEnableVertexAttribArray(int index) {
    }

    @Override
    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
    }

    @Override
    public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
    }

    @Override
    public void glGenerateMipmap(int target) {
    }

    @Override
    public void glGetAttachedShaders(int program, int maxcount, Buffer count, IntBuffer shaders) {
    }

    /**
     * Writes nothing, so the caller reads whatever its buffer already held rather than 0. The same
     * holds for the other parameter, uniform and vertex-attribute queries below.
     */
    @Override
    public void glGetBufferParameteriv(int target, int pname, IntBuffer params) {
    }

    @Override
    public void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, IntBuffer params) {
    }

    @Override
    public void glGetRenderbufferParameteriv(int target, int pname, IntBuffer params) {
    }

    @Override
    public void glGetTexParameterfv(int target, int pname, FloatBuffer params) {
    }

    @Override
    public void glGetTexParameteriv(int target, int pname, IntBuffer params) {
    }

    @Override
    public void glGetUniformfv(int program, int location, FloatBuffer params) {
    }

    @Override
    public void glGetUniformiv(int program, int location, IntBuffer params) {
    }

    @Override
    public void glGetVertexAttribfv(int index, int pname, FloatBuffer params) {
    }

    @Override
    public void glGetVertexAttribiv(int index, int pname, IntBuffer params) {
    }

    @Override
    public void glGetVertexAttribPointerv(int index, int pname, Buffer pointer) {
    }

    @Override
    public void glLinkProgram(int program) {
    }

    @Override
    public void glReleaseShaderCompiler() {
    }

    @Override
    public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
    }

    @Override
    public void glSampleCoverage(float value, boolean invert) {
    }

    @Override
    public void glShaderBinary(int n, IntBuffer shaders, int binaryformat, Buffer binary, int length) {
    }

    @Override
    public void glShaderSource(int shader, String string) {
    }

    @Override
    public void glStencilFuncSeparate(int face, int func, int ref, int mask) {
    }

    @Override
    public void glStencilMaskSeparate(int face, int mask) {
    }

    @Override
    public void glStencilOpSeparate(int face, int fail, int zfail, int zpass) {
    }

    @Override
    public void glTexParameterfv(int target, int pname, FloatBuffer params) {
    }

    @Override
    public void glTexParameteri(int target, int pname, int param) {
    }

    @Override
    public void glTexParameteriv(int target, int pname, IntBuffer params) {
    }

    @Override
    public void glUniform1f(int location, float x) {
    }

    @Override
    public void glUniform1fv(int location, int count, FloatBuffer v) {
    }

    @Override
    public void glUniform1fv(int location, int count, float[] v, int offset) {
    }

    @Override
    public void glUniform1i(int location, int x) {
    }

    @Override
    public void glUniform1iv(int location, int count, IntBuffer v) {
    }

    @Override
    public void glUniform1iv(int location, int count, int[] v, int offset) {
    }

    @Override
    public void glUniform2f(int location, float x, float y) {
    }

    @Override
    public void glUniform2fv(int location, int count, FloatBuffer v) {
    }

    @Override
    public void glUniform2fv(int location, int count, float[] v, int offset) {
    }

    @Override
    public void glUniform2i(int location, int x, int y) {
    }

    @Override
    public void glUniform2iv(int location, int count, IntBuffer v) {
    }

    @Override
    public void glUniform2iv(int location, int count, int[] v, int offset) {
    }

    @Override
    public void glUniform3f(int location, float x, float y, float z) {
    }

    @Override
    public void glUniform3fv(int location, int count, FloatBuffer v) {
    }

    @Override
    public void glUniform3fv(int location, int count, float[] v, int offset) {
    }

    @Override
    public void glUniform3i(int location, int x, int y, int z) {
    }

    @Override
    public void glUniform3iv(int location, int count, IntBuffer v) {
    }

    @Override
    public void glUniform3iv(int location, int count, int[] v, int offset) {
    }

    @Override
    public void glUniform4f(int location, float x, float y, float z, float w) {
    }

    @Override
    public void glUniform4fv(int location, int count, FloatBuffer v) {
    }

    @Override
    public void glUniform4fv(int location, int count, float[] v, int offset) {
    }

    @Override
    public void glUniform4i(int location, int x, int y, int z, int w) {
    }

    @Override
    public void glUniform4iv(int location, int count, IntBuffer v) {
    }

    @Override
    public void glUniform4iv(int location, int count, int[] v, int offset) {
    }

    @Override
    public void glUniformMatrix2fv(int location, int count, boolean transpose, FloatBuffer value) {
    }

    @Override
    public void glUniformMatrix2fv(int location, int count, boolean transpose, float[] value, int offset) {
    }

    @Override
    public void glUniformMatrix3fv(int location, int count, boolean transpose, FloatBuffer value) {
    }

    @Override
    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
    }

    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
    }

    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
    }

    @Override
    public void glUseProgram(int program) {
    }

    @Override
    public void glValidateProgram(int program) {
    }

    @Override
    public void glVertexAttrib1f(int indx, float x) {
    }

    @Override
    public void glVertexAttrib1fv(int indx, FloatBuffer values) {
    }

    @Override
    public void glVertexAttrib2f(int indx, float x, float y) {
    }

    @Override
    public void glVertexAttrib2fv(int indx, FloatBuffer values) {
    }

    @Override
    public void glVertexAttrib3f(int indx, float x, float y, float z) {
    }

    @Override
    public void glVertexAttrib3fv(int indx, FloatBuffer values) {
    }

    @Override
    public void glVertexAttrib4f(int indx, float x, float y, float z, float w) {
    }

    @Override
    public void glVertexAttrib4fv(int indx, FloatBuffer values) {
    }

    @Override
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
    }

    @Override
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int ptr) {
    }
}
