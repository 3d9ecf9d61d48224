package com.privatro.weact;

import java.util.function.Function;

/**
 * Starts the backend stand-in (stubs/backend) once per JVM and points the app at it through the
 * System property "weact.backend.url", and the file hosts the code names through the JVM's proxy
 * properties "http.proxyHost"/"http.proxyPort". The hooks go through the JDK-typed control function the
 * server registers, so they reach the one running server from any class loader.
 */
public final class TestBackend {
    private TestBackend() {}

    public static synchronized String start() {
        String url = System.getProperty("weact.backend.url");
        if (url == null || System.getProperties().get("weact.backend.control") == null) {
            int port = backend.Backend.start(0);
            url = "http://127.0.0.1:" + port + "/WeAct/";
            System.setProperty("weact.backend.url", url);
            // The code's fixed file hosts reach the stand-in as their proxy (127.0.0.1 itself stays direct).
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        return url;
    }

    @SuppressWarnings("unchecked")
    private static String control(String... args) {
        start();
        return ((Function<String[], String>) System.getProperties().get("weact.backend.control")).apply(args);
    }

    /** The last check code the server made for a mobile (the SMS it would have sent), or null. */
    public static String checkCode(String mobile) {
        return control("checkCode", mobile);
    }

    /** Sets the released app version the server reports (user/fetchAppVersion). */
    public static void setAppVersion(String versionName, String versionCode, String updateInfo) {
        control("appVersion", versionName, versionCode, updateInfo);
    }

    /**
     * What the server holds: a JSON array of every record of a collection (users, groups, acts,
     * members, messages, files, orders, accounts, friends, books, focus, actTypes, adFiles), with
     * its server-side fields ("_password", "_privacyVal", ...) included. "opers" gives the users'
     * act operation lists (user/UpdateUserActOperList) as a JSON object keyed "userId:category".
     */
    public static String list(String collection) {
        return control("list", collection);
    }

    /** Drops everything the server holds and starts over from its seed data. */
    public static void reset() {
        control("reset");
    }
}
