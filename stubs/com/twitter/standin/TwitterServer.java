/*
 * Stand-in for Twitter's service, which is not rebuilt here: a small in-memory HTTP server on
 * loopback that answers only what twitter4j 2.2.6 asks for in the plug-in's jobs (OAuth request
 * token, the authorize page, which sends the player straight back to the callback as a player who
 * agrees, access token, verify credentials, friends, status updates with and without media, direct
 * messages). It checks tokens, not signatures. start() points twitter4j at it through twitter4j's
 * own system properties; what was posted can be read back with posts().
 */
package com.twitter.standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TwitterServer implements HttpHandler {
    private static final String TAG = "TwitterStandIn";
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static TwitterServer running;

    private final HttpServer server;
    private final String base;
    /** Accounts by id: screen name and name; id 1 is the player on this device, the others are whom the player follows. */
    private final List<String[]> accounts = new ArrayList<String[]>();
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final List<String> posts = new ArrayList<String>();

    private TwitterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        accounts.add(new String[]{"player", "Player One"});
    }

    /** Starts the stand-in once and points twitter4j at it. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new TwitterServer();
            System.setProperty("twitter4j.http.useSSL", "false");
            System.setProperty("twitter4j.restBaseURL", running.base + "1/");
            System.setProperty("twitter4j.uploadBaseURL", running.base + "upload/1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", running.base + "oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", running.base + "oauth/authorize");
            System.setProperty("twitter4j.oauth.authenticationURL", running.base + "oauth/authenticate");
            System.setProperty("twitter4j.oauth.accessTokenURL", running.base + "oauth/access_token");
        }
        return running.base;
    }

    /** An account that the player follows. */
    public static synchronized void addFriend(String screenName, String name) throws IOException {
        start();
        synchronized (running) {
            running.accounts.add(new String[]{screenName, name});
        }
    }

    /** Everything posted so far: statuses as "@author: text", direct messages as "@author -> @recipient: text". */
    public static synchronized List<String> posts() throws IOException {
        start();
        synchronized (running) {
            return new ArrayList<String>(running.posts);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            params.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
        } else {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        // OAuth parameters come in the Authorization header or with the form fields.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        for (Matcher m = OAUTH_PARAM.matcher(authorization == null ? "" : authorization); m.find(); ) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        Integer player = sessions.get(params.get("oauth_token"));

        if (path.equals("/oauth/request_token")) {
            // Any consumer key gets a request token here, whereas Twitter answers 401 to an
            // application it does not know.
            String token = UUID.randomUUID().toString();
            callbacks.put(token, params.get("oauth_callback"));
            reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
            String token = params.get("oauth_token");
            String callback = callbacks.get(token);
            if (callback == null) {
                reply(exchange, 401, "Unknown request token");
                return;
            }
            String verifier = UUID.randomUUID().toString();
            verifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            reply(exchange, 302, "");
        } else if (path.equals("/oauth/access_token")) {
            String verifier = verifiers.remove(params.get("oauth_token"));
            if (verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
                reply(exchange, 401, "Invalid verifier");
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, 1);
            reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=" + accounts.get(0)[0]);
        } else if (path.startsWith("/images/")) {
            // Every profile picture is the same 48-by-48 PNG whatever the account, unlike Twitter,
            // which serves the picture each user uploaded.
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().fillRect(0, 0, 48, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, 200, png.toByteArray());
        } else if (player == null) {
            reply(exchange, 401, "{\"error\":\"Could not authenticate you.\"}");
        } else if (path.equals("/1/account/verify_credentials.json")) {
            reply(exchange, 200, user(player).toString());
        } else if (path.equals("/1/friends/ids.json")) {
            JSONArray ids = new JSONArray();
            // Friend ids are simply positions in accounts, from 2 up to its size, and a cursor of
            // 0 ends the list after one page, whereas Twitter's ids are large numbers and long
            // lists come in several pages.
            for (int id = 2; id <= accounts.size(); id++) {
                ids.put(id);
            }
            reply(exchange, 200, "{\"ids\":" + ids + ",\"next_cursor\":0,\"previous_cursor\":0}");
        } else if (path.equals("/1/users/lookup.json")) {
            JSONArray users = new JSONArray();
            for (String id : params.get("user_id").split(",")) {
                users.put(user(Integer.parseInt(id)));
            }
            reply(exchange, 200, users.toString());
        } else if (path.equals("/1/statuses/update.json") || path.equals("/upload/1/statuses/update_with_media.json")) {
            String text = params.get("status");
            // No length or duplicate check is made, whereas Twitter refuses a status longer than
            // its limit or the same as the player's last one.
            posts.add("@" + accounts.get(player - 1)[0] + ": " + text + (params.containsKey("media[]") ? " [with media]" : ""));
            Log.i(TAG, "posted " + posts.get(posts.size() - 1));
            // Ids count statuses and direct messages together from 1, so a reply's id is its
            // post's index in posts plus one, unlike Twitter's large unique ids.
            reply(exchange, 200, "{\"id\":" + posts.size() + ",\"text\":" + JSONObject.quote(text) + ",\"created_at\":\"" + date()
                    + "\",\"source\":\"web\",\"user\":" + user(player) + "}");
        } else if (path.equals("/1/direct_messages/new.json")) {
            int recipient = 0;
            for (int id = 1; id <= accounts.size(); id++) {
                recipient = accounts.get(id - 1)[0].equals(params.get("screen_name")) ? id : recipient;
            }
            if (recipient == 0) {
                reply(exchange, 404, "{\"error\":\"No such user\"}");
                return;
            }
            posts.add("@" + accounts.get(player - 1)[0] + " -> @" + params.get("screen_name") + ": " + params.get("text"));
            Log.i(TAG, "posted " + posts.get(posts.size() - 1));
            reply(exchange, 200, "{\"id\":" + posts.size() + ",\"text\":" + JSONObject.quote(params.get("text")) + ",\"created_at\":\"" + date()
                    + "\",\"sender_id\":" + player + ",\"recipient_id\":" + recipient + ",\"sender_screen_name\":\"" + accounts.get(player - 1)[0]
                    + "\",\"recipient_screen_name\":\"" + params.get("screen_name") + "\",\"sender\":" + user(player)
                    + ",\"recipient\":" + user(recipient) + "}");
        } else {
            reply(exchange, 404, "{\"error\":\"Not found\"}");
        }
    }

    private JSONObject user(int id) {
        try {
            // followers_count is always 0 and protected always false, where Twitter reports each
            // account's real values.
            return new JSONObject().put("id", id).put("screen_name", accounts.get(id - 1)[0]).put("name", accounts.get(id - 1)[1])
                    .put("profile_image_url", base + "images/" + id + ".png").put("created_at", date())
                    .put("protected", false).put("followers_count", 0).put("friends_count", id == 1 ? accounts.size() - 1 : 0);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return params;
    }

    /** The form fields of a multipart body; a file field's value is its size. */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> params = new HashMap<String, String>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find()) {
                continue;
            }
            byte[] value = Arrays.copyOfRange(part.getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4, part.length() - 2);
            params.put(name.group(1), part.substring(0, headersEnd).contains("filename=")
                    ? String.valueOf(value.length) : new String(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
