/*
 * Drives the account screens under Robolectric and checks both what the app stores and what it
 * sends. Before each test the VK and Facebook sessions and their published-post lists are reset. A
 * listener then records every finished backend request as a method name and a decoded JSON body,
 * and a receiver collects the results broadcast by PreferencesService. Tests click through real
 * activities and wait on conditions through Host.until and Host.follow. They then assert on shared
 * preferences, AppController.token, toasts and the recorded requests, which next() and last()
 * search.
 */
package ua.com.velladex.velladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.service.PreferencesService;

/** Sign-in (e-mail, VK, Facebook), the profile, logout and sharing (J18, J29-J31). */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * Source of the shared preferences and of the shadow that reports activities the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Every finished backend call: [method, json]. */
    private final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());
    /** Results broadcast by PreferencesService. */
    private final List<String> prefReplies = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Runs before each test, so every test starts signed out of both social networks with empty
     * share lists.
     */
    @Before
    public void reset() {
        VKSdk.logout();
        Session.setActiveSession(null);
        // Emptied so that get(0) in the share tests is this test's own post.
        VKApi.published.clear();
        FacebookDialog.published.clear();
        // Every request the queue finishes, including one that failed, reaches this listener
        // before a test can look for it.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            public void onRequestFinished(Request<Object> r) {
                try {
                    // A request with no body, such as a GET, is recorded with an empty string.
                    String body = r.getBody() == null ? "" : new String(r.getBody(), "UTF-8");
                    // Form bodies look like json=<url-encoded JSON>&. Five characters cut the
                    // prefix, the trailing ampersand is dropped and the rest is decoded, so
                    // json=%7B%22a%22%3A1%7D& becomes {"a":1}. Other bodies are kept verbatim.
                    String json = body.startsWith("json=") ? URLDecoder.decode(body.substring(5).replaceAll("&$", ""), "UTF-8") : body;
                    // A URL ending in /api/login_social/format/json is recorded as login_social; a
                    // URL without that shape does not match and stays whole.
                    sent.add(new String[] {r.getUrl().replaceAll(".*/api/([a-z_]+)/.*", "$1"), json});
                } catch (Exception e) {
                    // getBody may throw AuthFailureError and decode may reject a bad escape; both
                    // fail the test unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                // Stored as sent; tests parse it as JSON and read its code field.
                prefReplies.add(i.getStringExtra("result"));
            }
        }, new IntentFilter(PreferencesService.BROADCAST_ACTION));
    }

    // ------------------------------------------------------------------ J29 e-mail

    @Test
    public void registerThenLogInStoresTheTokenThatLaterRequestsCarry() throws Exception {
        // nanoTime makes the address new on every run, so registration never meets an account left
        // by an earlier run.
        String mail = "reg" + System.nanoTime() + "@example.com";
        signUp(mail, "Иван", "Петренко");
        assertEquals("Иван", prefs().getString("firstname", ""));
        String first = prefs().getString("token", "");
        assertFalse(first.isEmpty());

        ActivityLogin login = openLogin(9);
        fill(login, mail, "secret1");
        // Requests recorded before the login click are skipped, so the company call found below is
        // one made with the new token.
        int mark = sent.size();
        login.findViewById(R.id.btn_login).performClick();
        final MainActivity main = followMain();
        String token = prefs().getString("token", "");
        // The login must issue a fresh token, not reuse the one registration stored.
        assertFalse(token.isEmpty() || token.equals(first));
        assertEquals(token, AppController.token);
        Host.until(() -> rows(main, R.id.list) > 0);
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Host.follow(DetailsActivity.class);
        JSONObject company = next("company", mark);
        assertEquals(token, company.getString("token"));
        // While signed in, the company call carries the token and no secret; the logout test
        // checks that a logged-out call has secret again.
        assertFalse(company.has("secret"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        ActivityLogin login = openLogin(8);
        fill(login, "demo@example.com", "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The toast must show the server's message, so the test waits until that exact text
        // appears.
        Host.until(() -> "Неверный e-mail или пароль".equals(ShadowToast.getTextOfLatestToast()));
        // No activity may start after a refused login.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("", prefs().getString("token", ""));
        assertEquals("", AppController.token);
        // The button must be enabled again so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    // ------------------------------------------------------------------ J29 VK, Facebook

    @Test
    public void vkSignInStoresTheProfileAndTheAppsToken() throws Exception {
        ActivityLogin login = openLogin(9);
        login.findViewById(R.id.btn_vk_login).performClick();
        Host.follow(VkLogin.class);
        followMain();
        // Saving the profile is asynchronous, so the stored values are read only after
        // PreferencesService has broadcast.
        Host.until(() -> !prefReplies.isEmpty());
        SharedPreferences p = prefs();
        assertEquals(48151623, p.getInt("vkId", 0));
        assertEquals("vk-local-3f9a1c7e52b84d06a1e9", p.getString("vkToken", ""));
        assertEquals("Олена", p.getString("firstname", ""));
        assertEquals("Коваленко", p.getString("lastname", ""));
        assertEquals(AppController.token, p.getString("token", ""));
        // The sign-in names its network, and the profile update that follows carries the token the
        // app received.
        assertEquals("VK", last("login_social").getString("social"));
        assertEquals(AppController.token, last("update_user_info").getString("token"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the tokens stay out of the system log
            // The failing log line is the assertion message, so a leak shows which entry carried
            // the token.
            assertFalse(item.msg, item.tag.startsWith("PrefService")
                    && (item.msg.contains(AppController.token) || item.msg.contains("vk-local-3f9a1c7e52b84d06a1e9")));
        }
        // The first broadcast, from the sign-in, reports code 0.
        assertEquals(0, new JSONObject(prefReplies.get(0)).getInt("code"));
    }

    @Test
    public void aFailedVkSignInIsToldAndLeavesTheVkScreen() throws Exception {
        // LOGIN_SOCIAL is a static field shared by every test, so it is saved here and restored in
        // finally even when an assertion fails.
        String address = AppController.LOGIN_SOCIAL;
        AppController.LOGIN_SOCIAL = "http://127.0.0.1:1/api/login_social/format/json"; // nothing listens there
        try {
            ActivityLogin login = openLogin(9);
            login.findViewById(R.id.btn_vk_login).performClick();
            VkLogin vk = Host.follow(VkLogin.class);
            Host.until(() -> "Ошибка соединения".equals(ShadowToast.getTextOfLatestToast()));
            // On the connection error the VK screen closes itself, and no token is stored.
            assertTrue(vk.isFinishing());
            assertEquals("", prefs().getString("token", ""));
        } finally {
            AppController.LOGIN_SOCIAL = address;
        }
    }

    @Test
    public void facebookSignInStoresTheProfileAndTheAppsToken() throws Exception {
        ActivityLogin login = openLogin(9);
        login.findViewById(R.id.btn_fb_login).performClick();
        // Unlike VK, the Facebook flow returns to MainActivity with no intermediate screen to
        // follow.
        followMain();
        Host.until(() -> !prefReplies.isEmpty());
        SharedPreferences p = prefs();
        assertEquals("100004211358743", p.getString("fbId", ""));
        assertEquals("fb-local-9d2e64b07c1a4f35b8c2", p.getString("fbToken", ""));
        assertEquals("Andriy", p.getString("firstname", ""));
        assertEquals("Melnyk", p.getString("lastname", ""));
        assertFalse(AppController.token.isEmpty());
        assertEquals(AppController.token, p.getString("token", ""));
        assertEquals("FB", last("login_social").getString("social"));
        assertEquals(0, new JSONObject(prefReplies.get(0)).getInt("code"));
    }

    // ------------------------------------------------------------------ J30, J31

    @Test
    public void theProfileShowsTheStoredValuesAndSavesTheEditedOnes() throws Exception {
        String mail = "prof" + System.nanoTime() + "@example.com";
        // Registration leaves the user signed in, so the profile opens on the values just entered.
        MainActivity main = signUp(mail, "Иван", "Петренко");
        Fragment prefs = openProfile(main);
        assertEquals("Иван", text(prefs, R.id.pedFirstName));
        assertEquals("Петренко", text(prefs, R.id.pedLastName));
        assertEquals(mail, text(prefs, R.id.pedEmail));

        prefs.getView().findViewById(R.id.pedBday).performClick();
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (1990, 2, 5) is March and the field shows 5/3/1990 as
        // day/month/year.
        date.updateDate(1990, 2, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> "5/3/1990".equals(text(prefs, R.id.pedBday)));
        ((TextView) prefs.getView().findViewById(R.id.pedFirstName)).setText("Ивана");
        ((Spinner) prefs.getView().findViewById(R.id.pedGender)).setSelection(2);
        ((Spinner) prefs.getView().findViewById(R.id.pedCity)).setSelection(1);
        // Lets the spinner selections settle before saving, so the request carries them.
        Host.settle();
        prefs.getView().findViewById(R.id.save_pref).performClick();

        Host.until(() -> "Профиль сохранён".equals(ShadowToast.getTextOfLatestToast()));
        // The newest update_user_info is the save just made; the same values must also reach
        // shared preferences.
        JSONObject body = last("update_user_info");
        assertEquals("Ивана", body.getString("first_name"));
        assertEquals("5/3/1990", body.getString("birthday"));
        assertEquals("Женский", body.getString("gender"));
        assertEquals("Киев", body.getString("city"));
        assertEquals("Киев", prefs().getString("city", ""));
        assertEquals("5/3/1990", prefs().getString("birthday", ""));
    }

    @Test
    public void theSpinnersPromptsAreNotSavedAsGenderAndCity() throws Exception {
        // Neither spinner is touched, so both still show their prompt.
        Fragment prefs = openProfile(logIn());
        prefs.getView().findViewById(R.id.save_pref).performClick();
        Host.until(() -> !prefReplies.isEmpty());
        JSONObject body = last("update_user_info");
        // A prompt must be sent as an empty string, never as its own text.
        assertEquals("", body.getString("gender"));
        assertEquals("", body.getString("city"));
    }

    @Test
    public void aBadEmailIsRefusedEvenAfterAValidNameIsTyped() throws Exception {
        Fragment prefs = openProfile(logIn());
        TextView email = (TextView) prefs.getView().findViewById(R.id.pedEmail);
        email.setText("not-an-email");
        // IME done runs the email check, which sets the field's error.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Введите корректный email", String.valueOf(email.getError()));
        ((TextView) prefs.getView().findViewById(R.id.pedFirstName)).setText("Тест");
        prefs.getView().findViewById(R.id.save_pref).performClick();
        Host.settle();
        assertEquals("Проверьте корректность данных", ShadowToast.getTextOfLatestToast());
        // No broadcast means nothing was sent; the stored email is still the one logIn's account
        // gave.
        assertTrue(prefReplies.isEmpty());
        assertEquals("demo@example.com", prefs().getString("email", ""));
    }

    @Test
    public void logoutClearsTheAccountAndTheAppStillStarts() throws Exception {
        // Signs into VK first and then into Facebook, so both sessions are open when logout runs.
        ActivityLogin login = openLogin(9);
        login.findViewById(R.id.btn_vk_login).performClick();
        Host.follow(VkLogin.class);
        followMain();
        login = openLogin(9);
        login.findViewById(R.id.btn_fb_login).performClick();
        final MainActivity main = followMain();
        assertTrue(VKSdk.isLoggedIn() && Session.getActiveSession().isOpened());
        Fragment prefs = openProfile(main);
        prefs.getView().findViewById(R.id.save_pref).performClick();
        // Three results: one per social sign-in and one for the save.
        Host.until(() -> prefReplies.size() == 3);

        prefs.getView().findViewById(R.id.logout_pref).performClick();
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompaniesList);
        assertEquals("", AppController.token);
        // The default is x, so the assertion fails when a key is removed; the key must hold an
        // empty string.
        assertEquals("", prefs().getString("token", "x"));
        assertEquals("", prefs().getString("firstname", "x"));
        assertFalse(VKSdk.isLoggedIn());
        assertTrue(Session.getActiveSession().isClosed());

        int mark = sent.size();
        // Restarting from Preloader shows that logout leaves nothing that stops the app from
        // starting.
        Robolectric.buildActivity(Preloader.class).setup();
        final MainActivity again = followMain();
        Host.until(() -> rows(again, R.id.list) > 0);
        // Once signed out, the companies call carries secret again.
        assertTrue(next("companies", mark).has("secret"));
    }

    // ------------------------------------------------------------------ J18

    @Test
    public void aCompanyIsSharedOnVkAndFacebook() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> rows(main, R.id.list) > 0);
        ListView list = (ListView) main.findViewById(R.id.list);
        // The slug is read before the click, so the expected share links can be built from it.
        String slug = ((Companies) list.getItemAtPosition(0)).getSlug();
        list.performItemClick(null, 0, 0);
        final DetailsActivity details = Host.follow(DetailsActivity.class);
        details.findViewById(R.id.btn_vk_share).performClick();
        Host.until(() -> !VKApi.published.isEmpty());
        // The port is matched with \d+ because it changes between runs. The VK attachment ends in
        // a slash and the Facebook link does not, and each pattern pins its own form.
        assertTrue(VKApi.published.get(0), VKApi.published.get(0).matches(
                "wall.post from_id=48151623 owner_id=48151623 message=посетил, мне понравилось attachments=http://127.0.0.1:\\d+/zavedeniya/view/" + slug + "/"));
        details.findViewById(R.id.btn_fb_share).performClick();
        Host.until(() -> !FacebookDialog.published.isEmpty());
        assertTrue(FacebookDialog.published.get(0), FacebookDialog.published.get(0).matches(
                "share from=100004211358743 link=http://127.0.0.1:\\d+/zavedeniya/view/" + slug + " picture=.*"));
    }

    @Test
    public void aNewsItemIsSharedOnVkAndFacebook() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(5);
        Host.until(() -> rows(main, R.id.news_list) > 0);
        ListView list = (ListView) main.findViewById(R.id.news_list);
        int id = ((News) list.getItemAtPosition(0)).getId();
        list.performItemClick(null, 0, 0);
        final DetailsNews news = Host.follow(DetailsNews.class);
        news.findViewById(R.id.btn_vk_share).performClick();
        Host.until(() -> !VKApi.published.isEmpty());
        // A news share sends an empty message to VK and an empty picture to Facebook.
        assertTrue(VKApi.published.get(0), VKApi.published.get(0).matches(
                "wall.post from_id=48151623 owner_id=48151623 message= attachments=http://127.0.0.1:\\d+/news/view/" + id));
        news.findViewById(R.id.btn_fb_share).performClick();
        Host.until(() -> !FacebookDialog.published.isEmpty());
        assertTrue(FacebookDialog.published.get(0), FacebookDialog.published.get(0).matches(
                "share from=100004211358743 link=http://127.0.0.1:\\d+/news/view/" + id + " picture="));
    }

    // ------------------------------------------------------------------ helpers

    private SharedPreferences prefs() {
        // The same preference file the app writes, named by AppController.PACKAGE.
        return app.getSharedPreferences(AppController.PACKAGE, Context.MODE_PRIVATE);
    }

    /** The first call to method made after the first `from` calls, once it has finished. */
    private JSONObject next(final String method, final int from) throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable.
        final JSONObject[] found = new JSONObject[1];
        Host.until(() -> {
            // Iterating a synchronizedList needs its lock, since the listener adds entries from
            // another thread.
            synchronized (sent) {
                // The loop stops at the first match, so a later call to the same method is
                // ignored.
                for (int i = from; i < sent.size() && found[0] == null; i++) {
                    if (sent.get(i)[0].equals(method)) {
                        found[0] = new JSONObject(sent.get(i)[1]);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private JSONObject last(String method) throws Exception {
        synchronized (sent) {
            // Scans from the end, so the newest call to the method wins.
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (sent.get(i)[0].equals(method)) {
                    return new JSONObject(sent.get(i)[1]);
                }
            }
        }
        // Fails the test with the method's name when no such call was recorded.
        throw new AssertionError("no " + method + " request");
    }

    private static int rows(MainActivity main, int id) {
        ListView list = (ListView) main.findViewById(id);
        // A list not yet in the layout counts as 0 rows, so a waiting condition stays false
        // instead of throwing.
        return list == null ? 0 : list.getCount();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private ActivityLogin openLogin(int drawerItem) {
        // Each call builds a fresh MainActivity, so earlier screens do not affect the drawer
        // selection.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(drawerItem);
        // Waits until an activity has been started before following it.
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Host.follow(ActivityLogin.class);
    }

    private MainActivity followMain() {
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Host.follow(MainActivity.class);
    }

    private static void fill(ActivityLogin login, String mail, String password) {
        ((TextView) login.findViewById(R.id.login_email)).setText(mail);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
    }

    private MainActivity signUp(String mail, String first, String last) {
        ActivityLogin login = openLogin(9);
        // The same password the registration test later logs in with.
        fill(login, mail, "secret1");
        ((TextView) login.findViewById(R.id.login_first_name)).setText(first);
        ((TextView) login.findViewById(R.id.login_last_name)).setText(last);
        login.findViewById(R.id.btn_register).performClick();
        return followMain();
    }

    private MainActivity logIn() {
        ActivityLogin login = openLogin(9);
        // A fixed account whose email the bad-email test expects to find unchanged.
        fill(login, "demo@example.com", "demo1234");
        login.findViewById(R.id.btn_login).performClick();
        return followMain();
    }

    private static Fragment openProfile(final MainActivity main) {
        // Waits for the company list first, so the drawer selection replaces it rather than racing
        // its load.
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompaniesList);
        main.onNavigationDrawerItemSelected(8);
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PreferencesActivity);
        // Lets the profile fragment finish filling its fields before tests read them.
        Host.settle();
        Fragment prefs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(PixelFormat.OPAQUE, prefs.getView().getBackground().getOpacity()); // the list is hidden
        return prefs;
    }
}
