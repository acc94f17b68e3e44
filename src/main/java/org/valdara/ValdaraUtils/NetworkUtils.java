package org.valdara.ValdaraUtils;

public class NetworkUtils {
    /** The one server setting that every backend address derives from: this machine unless the system property "valdara.server" names another. */
    public static String SERVER = System.getProperty("valdara.server", "http://127.0.0.1:8080");
}
