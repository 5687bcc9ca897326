package com.ibm.tivoli.maximo.report.birt.ant;

/**
 * Base64 text of bytes (for HTTP basic authentication).
 */
public class Base64
{
    public static String encode(byte[] bytes)
    {
        // Standard alphabet with padding and no line breaks: the bytes "ab" give "YWI=".
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
