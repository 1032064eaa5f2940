package com.cytaria.all.accounting.testing;

import accounting.server.AccountingServer;

import java.io.IOException;

/**
 * The server stand-in (stubs/accounting/server) for tests: started once (per Robolectric sandbox)
 * on a free loopback port. Every start() points the app at it through the system property
 * {@value AccountingServer#HOST_PROPERTY}, which getHost reads.
 */
public final class TestServer {

    private static AccountingServer server;

    private TestServer() {
    }

    /** Starts the stand-in if needed and points the app at it; call it in @Before. */
    public static synchronized AccountingServer start() {
        if (server == null) {
            try {
                server = new AccountingServer(0, AccountingServer.defaultDataFile()).start();
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
        System.setProperty(AccountingServer.HOST_PROPERTY, server.url());
        return server;
    }

    /** The last SMS code the stand-in made for a phone, or null. */
    public static String smsCode(String phone) {
        // Null when no code has been made for that phone.
        return AccountingServer.smsCode(phone);
    }
}
