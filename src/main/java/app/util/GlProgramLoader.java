/*
 * Compiles a vertex and a fragment shader from source and links them into a GLES 2.0 program,
 * returning its handle or 0 on any failure. createProgram drives compileShader twice and checks
 * the link, and failures are logged through AppLog. GL calls act on the context current on the
 * calling thread, so callers must invoke this where a context is current.
 */
package app.util;

import android.opengl.GLES20;

public final class GlProgramLoader
{
    static
    {
       new AppLog();
    }

    public static int createProgram(final String vertexShaderSource, final String fragmentShaderSource)
    {
        final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        // A handle of 0 means compilation failed, so the fragment shader is never built and the
        // method falls through to return 0.
        if (vertexShader != 0)
        {
            final int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderSource);
            if (pixelShader != 0)
            {
                int program = GLES20.glCreateProgram();
                // If program creation fails, control falls through and deletes both shaders, so no
                // shader handle is leaked.
                if (program != 0)
                {
                    GLES20.glAttachShader(program, vertexShader);
                    checkGlError("glAttachShader");
                    GLES20.glAttachShader(program, pixelShader);
                    checkGlError("glAttachShader");
                    GLES20.glLinkProgram(program);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // When linking fails the program is deleted and 0 is returned, but the shaders
                    // below are still released.
                    if (linkStatus[0] != GLES20.GL_TRUE)
                    {
                        AppLog.log("Could not link program: ");
                        AppLog.log(GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }

                    // Shaders that are still attached are only flagged for deletion by GL, so the
                    // linked program keeps working after these calls.
                    GLES20.glDeleteShader(vertexShader);
                    GLES20.glDeleteShader(pixelShader);

                    return program;
                }
                GLES20.glDeleteShader(pixelShader);
            }
            GLES20.glDeleteShader(vertexShader);
        }

        return 0;
    }

    private static int compileShader(int shaderType, String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0)
        {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A compile status of 0 means failure; the shader is deleted and 0 is returned so the
            // caller stops building the program.
            if (compiled[0] == 0)
            {
                AppLog.log("Could not compile shader " +
                     shaderType + ":");
                AppLog.log(GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }

    private static void checkGlError(String op)
    {
        int error;
        // glGetError returns one queued flag per call, so the loop logs each flag and clears it
        // until none remain.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            AppLog.log(op + ": glError " +
                 error);
        }
    }
}
