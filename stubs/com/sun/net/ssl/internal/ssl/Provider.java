/*
 * Stand-in for JDK 8's JSSE provider class, which later JDKs no longer ship. It carries the name
 * of the JSSE provider that JDK 17 builds in, so Security.addProvider(new Provider()) finds that
 * name installed, adds nothing and leaves the built-in provider in force.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", "17", "Stand-in for the JDK 8 JSSE provider class");
    }
}
