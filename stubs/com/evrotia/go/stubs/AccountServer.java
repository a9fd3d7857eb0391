// Stand-in for the maker's account server, a sign-in service that can't be had here. It listens on
// 127.0.0.1 at the port its caller gives and answers POST /goaccount/accountservice.do?funid=N with
// the JSON body the app sends: 1 register, 4 login, 5 ticket -> access token, 6 grant permissions,
// 3 logout. Accounts (registered, or added with addAccount), tickets and grants live in memory.
// Consumers (apps) are added with addConsumer(key, secret, permissions...); a consumer with
// permissions gets a request token and the permission list until the account grants them.
// Signatures (validatecode) are checked as the app makes them: Base64(HMAC-SHA1(text, secret)).
// Point the app at it with the system property gobackup.account.host = getHost().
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
import java.util.Arrays;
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
        String password, petname, uid;
        Set<String> granted = new HashSet<String>();
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tickets = new HashMap<String, Account>();
    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, List<String>> permissions = new HashMap<String, List<String>>();
    /** request token -> {request secret, consumer key, ticket} */
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    private final List<Integer> calls = new ArrayList<Integer>();

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/goaccount/accountservice.do", this);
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
        permissions.put(key, Arrays.asList(permissionNames));
    }

    /** Adds an account as if it had registered before. */
    public synchronized void addAccount(String email, String password, String petname) {
        Account account = new Account();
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
        String query = exchange.getRequestURI().getRawQuery();
        int funid = Integer.parseInt(query.replaceAll(".*\\bfunid=(\\d+).*", "$1"));
        byte[] answer;
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            answer = answer(funid, body).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
            String email = body.optString("email");
            if (accounts.containsKey(email)) {
                return error(-1000);
            }
            addAccount(email, body.optString("password"), body.optString("petname"));
            reply.put("ticket", newTicket(accounts.get(email)));
            break;
        }
        case 4: { // login
            String key = body.optString("consumer_key");
            String signed = body.optString("username") + "&" + body.optString("password") + "&"
                    + body.optString("accounttype") + "&" + key;
            if (!secrets.containsKey(key) || !sign(signed, secrets.get(key)).equals(body.optString("validatecode"))) {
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
            if (account == null || !secrets.containsKey(key)
                    || !sign(ticket + "&" + key, secrets.get(key)).equals(body.optString("validatecode"))) {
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
            if (request == null || !sign(requestToken + "&" + body.optJSONArray("authids"), request[0])
                    .equals(body.optString("validatecode"))) {
                return error(-2002);
            }
            Account account = tickets.get(request[2]);
            account.granted.add(request[1]);
            putAccessToken(reply, account);
            break;
        }
        case 3: // logout
            tickets.remove(body.optString("ticket"));
            break;
        default:
            return error(-1);
        }
        reply.put("result", new JSONObject().put("status", 1).put("errorcode", 0).put("msg", "ok"));
        return reply;
    }

    private String newTicket(Account account) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, account);
        return ticket;
    }

    private static void putAccessToken(JSONObject reply, Account account) throws JSONException {
        reply.put("access_token", UUID.randomUUID().toString().replace("-", ""));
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
