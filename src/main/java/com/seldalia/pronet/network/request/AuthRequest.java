/*
 * Setter-only pair of credentials; unset fields stay null, and there is no getter or JSON helper,
 * so only the serialiser reads them.
 */
package com.seldalia.pronet.network.request;

/**
 * Client credentials sent to auth. The server answers with the service token in the set-authorization header.
 * Field names are the JSON keys.
 */
public class AuthRequest {
    private String Username;
    private String Password;

    public void setUsername(String username) {
        Username = username;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
