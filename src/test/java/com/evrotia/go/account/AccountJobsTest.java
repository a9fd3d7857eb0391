/*
 * Drives the account sign-in flows end to end under Robolectric: screens are opened from the
 * intents AccountManager or the settings screen start, filled in through views looked up by
 * resource name, and their network work runs against a local AccountServer whose recorded calls
 * are checked. setUp resets the AccountManager singleton, starts the server, points AppInfo.host
 * at it and registers the app key with SECRET, so every test starts against a fresh server.
 * waitFor bridges the worker threads by polling a condition while draining the main looper. The
 * shared Caller shows the token a flow hands back.
 */
package com.evrotia.go.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.go.account.activitys.BrowerActivity;
import com.evrotia.go.account.activitys.LoginActivity;
import com.evrotia.go.account.activitys.NetworkSettingActivity;
import com.evrotia.go.account.activitys.PermissionsActivity;
import com.evrotia.go.account.activitys.RegisterActivity;
import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.token.AccessTokenStore;
import com.evrotia.go.account.token.TokenStore;
import com.evrotia.go.account.usercenter.UserCenterJavaScript;
import com.evrotia.go.backup.pro.BackupSettingActivity;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.stubs.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The account jobs through their screens and tasks, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static final String SECRET = "YOUR_APP_ID"; // the consumer secret BackupSettingActivity passes

    Application app;
    AccountServer server;
    String appKey;
    /**
     * Shared by every flow in a test; tests reset its token to null between steps so waitFor sees
     * the next sign-in.
     */
    final Caller caller = new Caller();
    /**
     * Set by openAccountEntry; the user-center and logout checks read its started activities and
     * finishing state.
     */
    BackupSettingActivity settings;

    /** An app that asks for sign-in and keeps the token it gets. */
    static class Caller implements AccountCallback {
        OAuthToken token;

        public String getToken() {
            return null;
        }

        /**
         * Records the token handed back; request code and user info are ignored.
         */
        public void onSuccess(OAuthToken oauthToken, int requestCode, UserInfo userInfo) {
            token = oauthToken;
        }

        public void onFailure(int errorCode, int requestCode) {
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singleton keeps the first caller's context; each test has a new application
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = AccountServer.start(0);
        // Set before getAppKey and before any screen opens, so every later request goes to this
        // server.
        AppInfo.host = server.getHost();
        appKey = AccountManager.getInstance(app).getAppKey(Robolectric.setupActivity(Activity.class));
        // Registering the pair lets the server recognise this app's key and SECRET; the
        // permissions test registers it again with permission texts.
        server.addConsumer(appKey, SECRET);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's setUp can start another.
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms, about 10 seconds; idling the main looper each round runs
        // callbacks posted from worker threads so the condition can turn true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so a condition that turned true in the last round still
        // passes.
        assertTrue("timed out", done.call());
    }

    <T extends Activity> T next(Class<T> type) {
        // Consumes the next started activity recorded on the application, so each call moves to
        // the following one; tests that need the intent twice peek first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the captured intent, as if
        // the system had launched it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends View> T view(Activity activity, String name) {
        // Ids are looked up by resource name; the unchecked cast means a wrong type fails where
        // the result is assigned, with ClassCastException.
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    LoginActivity login(String email, String password) {
        // Request code 1006 and the shared caller; the sign-in screen must be the next activity
        // started.
        AccountManager.getInstance(app).login(appKey, SECRET, 1006, null, caller);
        LoginActivity screen = next(LoginActivity.class);
        return submit(screen, email, password);
    }

    LoginActivity submit(LoginActivity screen, String email, String password) {
        ((TextView) view(screen, "go_account_accountInput")).setText(email);
        ((TextView) view(screen, "go_account_passwordInput")).setText(password);
        view(screen, "go_account_loginBtn").performClick();
        return screen;
    }

    @Test
    public void loginScreenOpensFromManifestAndChecksInput() {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(view(screen, "go_account_accountInput") instanceof AutoCompleteTextView);
        TextView emailError = view(screen, "go_account_login_email_errorbox");
        assertEquals(View.GONE, emailError.getVisibility());
        // A malformed address is rejected on the screen itself: the error box appears and the
        // server records no call.
        submit(screen, "not-an-email", "secret1");
        assertEquals(View.VISIBLE, emailError.getVisibility());
        assertEquals("The email address is not valid", emailError.getText().toString());
        assertTrue(server.getCalls().isEmpty());
        view(screen, "go_account_login_top_right_button").performClick(); // -> register
        // Switching to register closes the login screen and starts the register one.
        assertTrue(screen.isFinishing());
        next(RegisterActivity.class);
    }

    @Test
    public void registerSignsInAndStoresTheSession() throws Exception {
        AccountManager.getInstance(app).startRegister(appKey, SECRET, 1006, null, caller);
        RegisterActivity screen = next(RegisterActivity.class);
        ((TextView) view(screen, "go_account_register_email_edittext")).setText("ann@example.com");
        ((TextView) view(screen, "go_account_register_petname_edittext")).setText("Ann");
        TextView password = view(screen, "go_account_register_password_edittext");
        // Five characters, one short of the six-character minimum the error text states.
        password.setText("12345");
        view(screen, "go_account_shows_password_checkbox").performClick(); // hide the password
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The agreement link starts an activity whose flag and url extras are checked before
        // submitting.
        view(screen, "go_account_shows_password_brower_user_textview").performClick();
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(1, agreement.getIntExtra("flag", 0));
        assertTrue(agreement.getStringExtra("url").contains("/goaccount/commonservice.do?funid=7&pn=agreement&lang=en-US"));
        view(screen, "go_account_register_button").performClick();
        assertEquals("The password must have at least 6 characters",
                ((TextView) view(screen, "go_account_register_password_errorbox")).getText().toString());
        password.setText("secret1");
        view(screen, "go_account_register_button").performClick();
        waitFor(() -> caller.token != null);
        // The recorded sequence fixes which server calls a registration makes and in what order.
        assertEquals(Arrays.asList(1, 5), server.getCalls());
        assertEquals("10000", caller.token.getUid());
        // The ticket kept in TokenStore must be one the server counts as signed in.
        String ticket = TokenStore.getToken(app);
        assertTrue(server.isSignedIn(ticket));
        assertTrue(screen.isFinishing());
    }

    /** Taps the settings screen's user-center entry. */
    void openAccountEntry() {
        // Mounted storage is set before the settings screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings = Robolectric.buildActivity(BackupSettingActivity.class).setup().get();
        Preference entry = settings.findPreference(settings.getString(R.string.key_user_center));
        // The click listener is called directly rather than through a preference view.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
    }

    @Test
    public void loginFromSettingsWithWrongThenRightPassword() throws Exception {
        server.addAccount("bob@example.com", "secret1", "Bob");
        openAccountEntry();
        LoginActivity screen = submit(next(LoginActivity.class), "bob@example.com", "wrong11");
        // The wrong password surfaces as a toast and keeps the screen open for a second try.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        submit(screen, "bob@example.com", "secret1");
        waitFor(screen::isFinishing);
        // Two calls of the same kind for the two attempts, then one more once the right password
        // is accepted.
        assertEquals(Arrays.asList(4, 4, 5), server.getCalls());
        // signed in: the settings screen goes on to the user center with the stored ticket
        Intent center = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(BrowerActivity.class.getName(), center.getComponent().getClassName());
        assertEquals(TokenStore.getToken(app), center.getStringExtra("ticket"));
        assertTrue(server.isSignedIn(center.getStringExtra("ticket")));
        // the next login screen offers the last account
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("bob@example.com", ((TextView) view(again, "go_account_accountInput")).getText().toString());
    }

    @Test
    public void permissionsAreListedGrantedOrCancelled() throws Exception {
        // Registering the consumer again with two permission texts makes sign-in stop at the
        // permissions screen.
        server.addConsumer(appKey, SECRET, "Read your profile", "Keep backups");
        server.addAccount("cid@example.com", "secret1", "Cid");
        login("cid@example.com", "secret1");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Peeked, not consumed, so the same intent can build a second screen after the first is
        // cancelled.
        Intent permissions = shadowOf(app).peekNextStartedActivity();
        PermissionsActivity cancelled = next(PermissionsActivity.class);
        // Cancelling finishes the first permissions screen.
        view(cancelled, "go_account_permission_cancel").performClick();
        assertTrue(cancelled.isFinishing());

        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, permissions).setup().get();
        ListView list = view(screen, "go_account_authority_listview");
        // One list row per permission text, in the order given.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Keep backups", list.getAdapter().getItem(1));
        view(screen, "go_account_submit").performClick();
        waitFor(() -> caller.token != null);
        assertEquals(Arrays.asList(4, 5, 6), server.getCalls());
        assertTrue(screen.isFinishing());
    }

    /**
     * Signs a new account in from the settings entry and builds the user center from the intent
     * the settings screen then starts for a result; settings stays set for later checks.
     */
    BrowerActivity userCenter() throws Exception {
        server.addAccount("dee@example.com", "secret1", "Dee");
        openAccountEntry();
        LoginActivity screen = submit(next(LoginActivity.class), "dee@example.com", "secret1");
        waitFor(screen::isFinishing);
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BrowerActivity.class, intent).setup().get();
    }

    @Test
    public void userCenterShowsItsPageMenuAndOfflinePage() throws Exception {
        BrowerActivity screen = userCenter();
        String ticket = TokenStore.getToken(app);
        assertEquals("User center", ((TextView) view(screen, "go_account_brower_top_msg")).getText().toString());
        // The loaded address must carry the language and the stored ticket as tk; the port and
        // trailing parameters are left free.
        android.webkit.WebView web = view(screen, "go_account_brower_webview");
        // (the page addresses are fixed when EmailDomains loads, in the first test that uses it)
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
                "http://127\\.0\\.0\\.1:\\d+/goaccount/UserCenter/getcenter\\.action\\?lang=en-US&tk=" + ticket + "&.*"));
        // The top menu starts hidden and the menu button shows it.
        View menu = view(screen, "go_account_browser_top_listview");
        assertEquals(View.GONE, menu.getVisibility());
        view(screen, "go_account_browser_menu_id").performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // a page that fails to load is replaced by the bundled page (320 px wide: the mini one)
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/connection_timeout_en_mini.html", shadowOf(web).getLastLoadedUrl());
        // The offline page must also exist among the bundled assets.
        assertNotNull(app.getAssets().open("connection_timeout_en_mini.html"));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void offlineUserCenterOpensNetworkPageForTheScreenWidth() {
        // The user center is opened through openBrowser with a fixed ticket and no sign-in, so
        // only screen width and connectivity matter.
        Activity from = Robolectric.setupActivity(Activity.class);
        AccountManager.getInstance(app).openBrowser(appKey, SECRET, "ticket1", from, 1006);
        BrowerActivity screen = Robolectric.buildActivity(BrowerActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        // Removing all networks makes the connectivity check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        view(screen, "go_account_browser_menu_id").performClick();
        view(screen, "go_account_browser_emailvalidate").performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("en-US", intent.getStringExtra("lang"));
        NetworkSettingActivity offline = Robolectric.buildActivity(NetworkSettingActivity.class, intent).setup().get();
        // Idling runs pending main-looper work before the loaded address is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = view(offline, "go_account_network_brower_webview");
        // 1080 px wide: the full page, not the mini one
        assertEquals("file:///android_asset/network_unavaliable_en.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsSessionTellsAppAndServer() throws Exception {
        BrowerActivity screen = userCenter();
        String ticket = TokenStore.getToken(app);
        view(screen, "go_account_browser_menu_id").performClick();
        view(screen, "go_account_browser_logout").performClick();
        // Both the ticket and the access token store are emptied.
        assertEquals("", TokenStore.getToken(app));
        assertTrue(TextUtils.isEmpty(AccessTokenStore.loadAccessToken(app)));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.evrotia.go.backup.logout".equals(i.getAction())));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing()); // its BackupSettingLogoutReceiver got the broadcast
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The server learns of the logout asynchronously, so this is polled; the last recorded
        // call is the one the logout made.
        waitFor(() -> !server.isSignedIn(ticket));
        assertEquals(3, (int) server.getCalls().get(server.getCalls().size() - 1));
    }

    @Test
    public void resultsReachACallerWhoseRequestCodeEqualsAnOpenRequestId() throws Exception {
        server.addAccount("eve@example.com", "secret1", "Eve");
        AccountManager manager = AccountManager.getInstance(app);
        manager.startRegister(appKey, SECRET, 1006, null, caller); // left open: its entry stays
        next(RegisterActivity.class);
        // requestId now holds the open register request's id; reusing it as the next request code
        // checks that a result still reaches the caller.
        int open = AccountManager.requestId;
        manager.startLogin(appKey, SECRET, open, null, caller);
        submit(next(LoginActivity.class), "eve@example.com", "secret1");
        waitFor(() -> caller.token != null);
        // Cleared so the next waitFor only passes on a new sign-in.
        caller.token = null;
        manager.login(appKey, SECRET, open, null, caller); // saved session: signs in in the background
        waitFor(() -> caller.token != null);
        caller.token = null;
        manager.startRegister(appKey, SECRET, open, null, caller);
        RegisterActivity screen = next(RegisterActivity.class);
        ((TextView) view(screen, "go_account_register_email_edittext")).setText("fay@example.com");
        ((TextView) view(screen, "go_account_register_petname_edittext")).setText("Fay");
        ((TextView) view(screen, "go_account_register_password_edittext")).setText("secret1");
        view(screen, "go_account_register_button").performClick();
        waitFor(() -> caller.token != null);
        // Calls are counted first so the later wait can see a new one arrive.
        int calls = server.getCalls().size();
        assertFalse(manager.login(appKey, SECRET, 1006, null, null).success); // no callback: signs in anew
        waitFor(() -> server.getCalls().size() > calls);
    }

    @Test
    public void storedTokenKeepsPaddingAndEmptyValues() {
        // The secret keeps its trailing equals signs, and an empty uid parses to an empty string
        // rather than null.
        OAuthToken token = new OAuthToken("accessToken=t1&accessSecret=c2VjcmV0==&uid=");
        assertEquals("c2VjcmV0==", token.getAccessSecret());
        assertEquals("", token.getUid());
    }

    @Test
    public void fieldLeftAtOnceStopsScrollingToIt() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        for (View field : new View[] {view(login, "go_account_accountInput"), view(register, "go_account_register_email_edittext")}) {
            field.getOnFocusChangeListener().onFocusChange(field, true);
            field.getOnFocusChangeListener().onFocusChange(field, false); // within the 250 ms
            // After a second of looper time nothing may remain scheduled; an empty queue reports
            // ZERO as the next scheduled time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void userCenterPageOpensAnAppsMarketPageAndSkipsADownloadNoAppTakes() throws Exception {
        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // A market activity with a market-scheme filter gives openMarket something to resolve;
        // nothing is registered for web addresses.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter);
        UserCenterJavaScript page = new UserCenterJavaScript(Robolectric.setupActivity(Activity.class), null, null,
                null, null, null, null, appKey, "en-US", 200, "320*480", null, null);
        Throwable[] crash = new Throwable[1];
        // Worker-thread crashes are captured instead of lost, so the null check below sees them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // With checking on, starting an activity that nothing resolves throws instead of being
        // recorded.
        shadowOf(app).checkActivities(true);
        try {
            page.openDownload("https://127.0.0.1/notes.apk"); // no browser on this phone
            // Joining the download's worker thread, found by class name, makes sure any crash
            // happened before the market step.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getSimpleName().equals("OpenUrlThread")) {
                    thread.join();
                }
            }
            page.openMarket("com.example.notes");
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            // Restored so later tests run with the default handler.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertNull(crash[0]);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The market intent must target the registered market activity's package.
        assertEquals("market://details?id=com.example.notes", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
    }
}
