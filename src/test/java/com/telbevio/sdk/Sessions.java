package com.telbevio.sdk;

import com.telbevio.server.TelbeVioServer;

/** A user registered at the server stand-in and signed in on this device, as the login form does it. */
public final class Sessions {

    private Sessions() {
    }

    /**
     * Signs up and logs in with the same password, and throws if the login is refused.
     */
    public static TelbeVioServer.Account signIn(TelbeVioServer server, String email, int points) throws Exception {
        TelbeVioServer.Account account = server.addUser(email, "secret");
        account.points = points;
        final String[] error = new String[1];
        AuthManager.getInstance().execute(new LoginRequest(email, "secret"), new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(String message) {
                error[0] = message;
            }
        });
        // Waits for either outcome, so a refused login fails at once with the server's message
        // rather than after the 10 s timeout.
        Waiting.until(() -> AuthSession.isLoggedIn() || error[0] != null);
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        return account;
    }
}
