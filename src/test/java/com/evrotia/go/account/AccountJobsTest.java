package com.evrotia.go.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.go.account.activitys.BrowerActivity;
import com.evrotia.go.account.activitys.LoginActivity;
import com.evrotia.go.account.activitys.PermissionsActivity;
import com.evrotia.go.account.activitys.RegisterActivity;
import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.token.AccessTokenStore;
import com.evrotia.go.account.token.TokenStore;
import com.evrotia.go.stubs.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The account jobs through their screens and tasks, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static final String SECRET = "YOUR_APP_ID"; // the consumer secret BackupSettingActivity passes

    Application app;
    AccountServer server;
    String appKey;
    final Caller caller = new Caller();

    /** Stands where BackupSettingActivity stands: keeps the access token it gets, as it does. */
    class Caller implements AccountCallback {
        OAuthToken token;
        int error;

        public String getToken() {
            return null;
        }

        public void onSuccess(OAuthToken oauthToken, int requestCode, UserInfo userInfo) {
            token = oauthToken;
            AccessTokenStore.saveAccessToken(app, oauthToken);
        }

        public void onFailure(int errorCode, int requestCode) {
            error = errorCode;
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
        AppInfo.host = server.getHost();
        appKey = AccountManager.getInstance(app).getAppKey(Robolectric.setupActivity(Activity.class));
        server.addConsumer(appKey, SECRET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    LoginActivity login(String email, String password) {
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
        submit(screen, "not-an-email", "secret1");
        assertEquals(View.VISIBLE, emailError.getVisibility());
        assertEquals("The email address is not valid", emailError.getText().toString());
        assertTrue(server.getCalls().isEmpty());
        view(screen, "go_account_login_top_right_button").performClick(); // -> register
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
        password.setText("12345");
        view(screen, "go_account_register_button").performClick();
        assertEquals("The password must have at least 6 characters",
                ((TextView) view(screen, "go_account_register_password_errorbox")).getText().toString());
        password.setText("secret1");
        view(screen, "go_account_register_button").performClick();
        waitFor(() -> caller.token != null);
        assertEquals(Arrays.asList(1, 5), server.getCalls());
        assertEquals("10000", caller.token.getUid());
        String ticket = TokenStore.getToken(app);
        assertTrue(server.isSignedIn(ticket));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        server.addAccount("bob@example.com", "secret1", "Bob");
        LoginActivity screen = login("bob@example.com", "wrong11");
        waitFor(() -> caller.error != 0);
        assertEquals(-1001, caller.error);
        assertFalse(screen.isFinishing());
        submit(screen, "bob@example.com", "secret1");
        waitFor(() -> caller.token != null);
        assertEquals(Arrays.asList(4, 4, 5), server.getCalls());
        assertTrue(server.isSignedIn(TokenStore.getToken(app)));
        assertTrue(screen.isFinishing());
        // the next login screen offers the last account
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("bob@example.com", ((TextView) view(again, "go_account_accountInput")).getText().toString());
    }

    @Test
    public void permissionsAreListedGrantedOrCancelled() throws Exception {
        server.addConsumer(appKey, SECRET, "Read your profile", "Keep backups");
        server.addAccount("cid@example.com", "secret1", "Cid");
        login("cid@example.com", "secret1");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent permissions = shadowOf(app).peekNextStartedActivity();
        PermissionsActivity cancelled = next(PermissionsActivity.class);
        view(cancelled, "go_account_permission_cancel").performClick();
        assertTrue(cancelled.isFinishing());

        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, permissions).setup().get();
        ListView list = view(screen, "go_account_authority_listview");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Keep backups", list.getAdapter().getItem(1));
        view(screen, "go_account_submit").performClick();
        waitFor(() -> caller.token != null);
        assertEquals(Arrays.asList(4, 5, 6), server.getCalls());
        assertTrue(screen.isFinishing());
    }

    BrowerActivity userCenter() throws Exception {
        server.addAccount("dee@example.com", "secret1", "Dee");
        login("dee@example.com", "secret1");
        waitFor(() -> caller.token != null);
        Activity settings = Robolectric.setupActivity(Activity.class);
        AccountManager.getInstance(app).openBrowser(appKey, SECRET, TokenStore.getToken(app), settings, 1006);
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BrowerActivity.class, intent).setup().get();
    }

    @Test
    public void userCenterShowsItsPageMenuAndOfflinePage() throws Exception {
        BrowerActivity screen = userCenter();
        String ticket = TokenStore.getToken(app);
        assertEquals("User center", ((TextView) view(screen, "go_account_brower_top_msg")).getText().toString());
        android.webkit.WebView web = view(screen, "go_account_brower_webview");
        // (the page addresses are fixed when EmailDomains loads, in the first test that uses it)
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
                "http://127\\.0\\.0\\.1:\\d+/goaccount/UserCenter/getcenter\\.action\\?lang=en-US&tk=" + ticket + "&.*"));
        View menu = view(screen, "go_account_browser_top_listview");
        assertEquals(View.GONE, menu.getVisibility());
        view(screen, "go_account_browser_menu_id").performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // a page that fails to load is replaced by the bundled page (320 px wide: the mini one)
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/connection_timeout_en_mini.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("connection_timeout_en_mini.html"));
    }

    @Test
    public void logoutClearsSessionTellsAppAndServer() throws Exception {
        BrowerActivity screen = userCenter();
        String ticket = TokenStore.getToken(app);
        view(screen, "go_account_browser_menu_id").performClick();
        view(screen, "go_account_browser_logout").performClick();
        assertEquals("", TokenStore.getToken(app));
        assertEquals("", AccessTokenStore.loadAccessToken(app) == null ? "" : AccessTokenStore.loadAccessToken(app));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.evrotia.go.backup.logout".equals(i.getAction())));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        waitFor(() -> !server.isSignedIn(ticket));
        assertEquals(3, (int) server.getCalls().get(server.getCalls().size() - 1));
    }
}
