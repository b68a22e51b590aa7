/*
 * Immutable holder for the refresh token, access token and lifetime of one Google token response.
 * The two-argument constructor passes a null refresh token to the full one, so getRefreshToken
 * returns null on objects built that way.
 */
package epic.mychart.android.library.googlefit;

/**
 * Tokens returned by the Google authority; the expiration time is the token's lifetime in seconds.
 */
final class AccessTokenResponse {
    private final String refreshToken;
    private final String accessToken;
    private final long expirationTime;

    AccessTokenResponse(String accessToken, long expirationTime) {
        this(null, accessToken, expirationTime);
    }

    AccessTokenResponse(String refreshToken, String accessToken, long expirationTime) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expirationTime = expirationTime;
    }

    String getRefreshToken() {
        return refreshToken;
    }

    String getAccessToken() {
        return accessToken;
    }

    long getExpirationTime() {
        return expirationTime;
    }
}
