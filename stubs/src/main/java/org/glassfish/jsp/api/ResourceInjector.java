/*
 * Stand-in for the GlassFish JSP engine's resource injector interface (org.glassfish.jsp.api),
 * which the one precompiled page names. The JSP engine on the class path (jsp-2.1-glassfish) leaves
 * this package out, and the jar that holds it (org.glassfish.web:jsp-impl) repeats 218 classes of
 * that engine. The page only reads the injector from a servlet context attribute, which nothing
 * sets under Jetty, and calls none of its members.
 */
package org.glassfish.jsp.api;

/**
 * Injects container resources into the tag handlers of a precompiled page.
 */
public interface ResourceInjector {
}
