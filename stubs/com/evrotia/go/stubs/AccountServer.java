// Stand-in for the maker's account server, a sign-in service that can't be had here. It listens on
// 127.0.0.1 at the port its caller gives and answers POST /goaccount/accountservice.do?funid=N with
// the JSON body the app sends: 1 register, 4 login, 5 ticket -> access token, 6 grant permissions,
// 3 logout. Accounts (registered, or added with addAccount), tickets, grants and tokens live in
// memory. Consumers (apps) are added with addConsumer(key, secret, permissions...); a consumer with
// permissions gets a request token and the permission list until the account grants them. Signatures (validatecode) are checked as the app
// makes them: Base64(HMAC-SHA1(text, secret)). GET /goaccount/UserCenter/getcenter.action and
// validatemail.action?tk=TICKET give small pages for the account of the ticket.
// Point the app at it with the system properties gobackup.account.scheme = http and
// gobackup.account.host = getHost() (or set AppInfo.host = getHost()).
package com.evrotia.go.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer implements HttpHandler {

    private static class Account {
        String email, password, petname, uid;
        Set<String> granted = new HashSet<String>();
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tickets = new HashMap<String, Account>();
    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, List<String>> permissions = new HashMap<String, List<String>>();
    /** request token -> {request secret, consumer key, ticket} */
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    private final Map<String, Account> accessTokens = new HashMap<String, Account>();
    private final List<Integer> calls = new ArrayList<Integer>();

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/goaccount/", this);
        server.start();
    }

    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets the app with this consumer key and secret sign in; it must be granted these permissions. */
    public synchronized void addConsumer(String key, String secret, String... permissionNames) {
        secrets.put(key, secret);
        List<String> list = new ArrayList<String>();
        for (String name : permissionNames) {
            list.add(name);
        }
        permissions.put(key, list);
    }

    /** Adds an account as if it had registered before. */
    public synchronized void addAccount(String email, String password, String petname) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.petname = petname;
        account.uid = String.valueOf(10000 + accounts.size());
        accounts.put(email, account);
    }

    /** The funids received so far, in order. */
    public synchronized List<Integer> getCalls() {
        return new ArrayList<Integer>(calls);
    }

    /** Whether the ticket is signed in. */
    public synchronized boolean isSignedIn(String ticket) {
        return tickets.containsKey(ticket);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] answer;
        String type;
        try {
            if (path.endsWith("/accountservice.do")) {
                int funid = Integer.parseInt(param(query, "funid"));
                JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
                answer = answer(funid, body).toString().getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            } else if (path.endsWith("/getcenter.action") || path.endsWith("/validatemail.action")) {
                answer = page(path.endsWith("/getcenter.action"), param(query, "tk")).getBytes("UTF-8");
                type = "text/html; charset=utf-8";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private synchronized JSONObject answer(int funid, JSONObject body) throws JSONException {
        calls.add(funid);
        JSONObject reply = new JSONObject();
        switch (funid) {
        case 1: { // register
            String key = body.optString("consumer_key");
            String email = body.optString("email");
            if (!secrets.containsKey(key)) {
                return error(-2004);
            }
            if (email.length() == 0 || body.optString("password").length() == 0) {
                return error(-1005);
            }
            if (accounts.containsKey(email)) {
                return error(-1000);
            }
            addAccount(email, body.optString("password"), body.optString("petname"));
            reply.put("ticket", newTicket(accounts.get(email)));
            break;
        }
        case 4: { // login
            String key = body.optString("consumer_key");
            if (!secrets.containsKey(key)) {
                return error(-2004);
            }
            String signed = body.optString("username") + "&" + body.optString("password") + "&"
                    + body.optString("accounttype") + "&" + key;
            if (!sign(signed, secrets.get(key)).equals(body.optString("validatecode"))) {
                return error(-1002);
            }
            Account account = accounts.get(body.optString("username"));
            if (account == null || !account.password.equals(body.optString("password"))) {
                return error(-1001);
            }
            reply.put("ticket", newTicket(account));
            break;
        }
        case 5: { // ticket -> access token, or the permissions still to grant
            String key = body.optString("consumer_key");
            String ticket = body.optString("ticket");
            Account account = tickets.get(ticket);
            if (!secrets.containsKey(key)) {
                return error(-2004);
            }
            if (account == null || !sign(ticket + "&" + key, secrets.get(key)).equals(body.optString("validatecode"))) {
                return error(-2001);
            }
            if (account.granted.contains(key) || permissions.get(key).isEmpty()) {
                putAccessToken(reply, account);
            } else {
                String requestToken = UUID.randomUUID().toString();
                String requestSecret = UUID.randomUUID().toString();
                requestTokens.put(requestToken, new String[] { requestSecret, key, ticket });
                reply.put("request_token", requestToken);
                reply.put("request_secret", requestSecret);
                JSONArray auths = new JSONArray();
                List<String> names = permissions.get(key);
                for (int i = 0; i < names.size(); i++) {
                    auths.put(new JSONObject().put("authid", i + 1).put("authname", names.get(i)));
                }
                reply.put("auths", auths);
            }
            reply.put("ticket", ticket);
            break;
        }
        case 6: { // grant permissions
            String requestToken = body.optString("request_token");
            String[] request = requestTokens.remove(requestToken);
            JSONArray authids = body.optJSONArray("authids");
            if (request == null || authids == null
                    || !sign(requestToken + "&" + authids.toString(), request[0]).equals(body.optString("validatecode"))) {
                return error(-2002);
            }
            if (authids.length() < permissions.get(request[1]).size()) {
                return error(-2004);
            }
            Account account = tickets.get(request[2]);
            if (account == null) {
                return error(-2001);
            }
            account.granted.add(request[1]);
            putAccessToken(reply, account);
            break;
        }
        case 3: { // logout
            Account account = tickets.remove(body.optString("ticket"));
            accessTokens.remove(body.optString("access_token"));
            if (account == null) {
                return error(-2001);
            }
            break;
        }
        default:
            return error(-1);
        }
        reply.put("result", new JSONObject().put("status", 1).put("errorcode", 0).put("msg", "ok"));
        return reply;
    }

    private String page(boolean center, String ticket) {
        Account account;
        synchronized (this) {
            account = tickets.get(ticket);
        }
        String title = center ? "User Center" : "Verify email";
        String text = account == null ? "Not signed in"
                : center ? account.petname + " &lt;" + account.email + "&gt;" : "Verify " + account.email;
        return "<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
    }

    private String newTicket(Account account) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, account);
        return ticket;
    }

    private void putAccessToken(JSONObject reply, Account account) throws JSONException {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, account);
        reply.put("access_token", accessToken);
        reply.put("access_secret", UUID.randomUUID().toString().replace("-", ""));
        reply.put("uid", account.uid);
        reply.put("petname", account.petname);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("result",
                new JSONObject().put("status", 0).put("errorcode", code).put("msg", "error " + code));
    }

    private static String sign(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
