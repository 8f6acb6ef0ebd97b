/*
 * Runs a loopback HTTP server that answers the four OAuth and user-lookup paths twitter4j calls,
 * so a sign-in can run end to end without the real service. A request token records its callback.
 * Approval at the authenticate path attaches a verifier and redirects to that callback. Exchanging
 * a matching verifier retires the request token and mints an access token, which the user lookup
 * then accepts.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the site's API and its sign-in page, which can't be had here: an HTTP server on a
 * free loopback port, for the tests and the start only. It serves the one user its caller gives
 * and keeps the OAuth bookkeeping: request tokens with their callbacks, the verifier issued for
 * each when the user approves, and the access tokens it hands out. Signatures are not checked.
 */
public class TwitterApiStub {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final long userId;
    private final String userJson;
    private final String screenName;
    /** request token: {callback, verifier once approved} */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    public TwitterApiStub(long userId, String screenName, String name, int followersCount,
                          int friendsCount, String profileImageUrl) throws IOException {
        this.userId = userId;
        this.screenName = screenName;
        this.userJson = "{\"id\":" + userId + ",\"id_str\":\"" + userId + "\",\"name\":" + quote(name)
                + ",\"screen_name\":" + quote(screenName) + ",\"followers_count\":" + followersCount
                + ",\"friends_count\":" + friendsCount + ",\"profile_image_url\":" + quote(profileImageUrl)
                + ",\"profile_image_url_https\":" + quote(profileImageUrl) + "}";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth/request_token", this::requestToken);
        server.createContext("/oauth/authenticate", this::authenticate);
        server.createContext("/oauth/access_token", this::accessToken);
        server.createContext("/1.1/users/show.json", this::showUser);
        server.start();
    }

    /** Points twitter4j at this server through its own settings. */
    public void pointTwitter4jHere() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
    }

    private void requestToken(HttpExchange exchange) throws IOException {
        String callback = params(exchange).get("oauth_callback");
        String token = randomHex();
        requestTokens.put(token, new String[]{callback, null});
        send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + randomHex()
                + "&oauth_callback_confirmed=true");
    }

    /** The sign-in page's plain stand-in: the user approves at once. */
    private void authenticate(HttpExchange exchange) throws IOException {
        String token = params(exchange).get("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null) {
            send(exchange, 401, "unknown token");
            return;
        }
        request[1] = randomHex();
        exchange.getResponseHeaders().set("Location", request[0] + (request[0].contains("?") ? "&" : "?")
                + "oauth_token=" + token + "&oauth_verifier=" + request[1]);
        send(exchange, 302, "");
    }

    private void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String token = params.get("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null || request[1] == null || !request[1].equals(params.get("oauth_verifier"))) {
            send(exchange, 401, "invalid verifier");
            return;
        }
        requestTokens.remove(token);
        String accessToken = userId + "-" + randomHex();
        accessTokens.add(accessToken);
        send(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + randomHex()
                + "&user_id=" + userId + "&screen_name=" + screenName);
    }

    private void showUser(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        if (!accessTokens.contains(params.get("oauth_token"))) {
            send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        } else if (!String.valueOf(userId).equals(params.get("user_id"))) {
            send(exchange, 404, "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
        } else {
            send(exchange, 200, userJson);
        }
    }

    /** The request's parameters: query, form body and the OAuth Authorization header. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String query : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = OAUTH_PARAM.matcher(header == null ? "" : header);
        while (matcher.find()) {
            params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    private String randomHex() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
