/*
 * Tests the drawer screens of MainActivity (promotions, posters, news, advanced search, about us
 * and how it works) against the test backend, with Host running the looper and services. The
 * helpers build on each other: main() gives an activity with its company list shown, pick() taps a
 * drawer label, list() waits for the matching fragment's list to reach a row count, and pages()
 * checks one full page of ten and then the city's last two. Other tests pause the activity while
 * replies come, stop the request queue to drop a reply, replace the token, serve a non-JSON page
 * from a local HttpServer, or queue two intents into one service instance to compare request
 * bodies.
 */
package ua.com.velladex.velladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.service.AdvancedFilterSerivce;
import ua.com.velladex.velladex.service.CompanyDetailService;
import ua.com.velladex.velladex.service.NewsService;
import ua.com.velladex.velladex.service.PosterService;
import ua.com.velladex.velladex.service.PromotionsService;
import ua.com.velladex.velladex.utils.QueryBuilder;

/** Promotions, posters, news, about us and how it works, each from MainActivity's drawer. */
@RunWith(AppTestRunner.class)
public class PromotionsPostersNewsTest {


    /** MainActivity as the user meets it, once it shows the company list. */
    private static MainActivity main() {
        // setup() runs the full create, start and resume path before waiting for the first rows.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list view may not exist yet, so null counts as not ready.
        Host.until(() -> {
            ListView list = (ListView) main.findViewById(R.id.list);
            return list != null && list.getCount() > 0;
        });
        return main;
    }

    /** Taps the drawer entry with this label. */
    private static MainActivity pick(MainActivity main, String label) {
        // The drawer's list is its fragment's view, which takes the fragment's id.
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // Labels are compared with the adapter's items, so the drawer's entries must be plain
        // strings.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label.equals(drawer.getItemAtPosition(i))) {
                tap(drawer, i);
                return main;
            }
        }
        // A missing label fails the test instead of tapping nothing.
        throw new AssertionError(label + " is not in the drawer");
    }

    private static void tap(ListView list, int position) {
        // A real row view is built for the click, and the position stands in for the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The list of the screen of this type, once it holds at least count rows. */
    private static ListView list(final MainActivity main, final Class<? extends Fragment> type, final int count) {
        // A one-slot array lets the lambda pass the found list back out.
        final ListView[] list = new ListView[1];
        Host.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    // Promotions use their own list id; posters and news share news_list.
                    list[0] = (ListView) f.getView().findViewById(f instanceof PromotionActivity ? R.id.promotion_list : R.id.news_list);
                }
            }
            // The wait ends only when the list exists and holds at least count rows.
            return list[0] != null && list[0].getCount() >= count;
        });
        return list[0];
    }

    /** Waits for the first page of ten, scrolls to its end and gets the city's last two; no more come. */
    private static ListView pages(MainActivity main, Class<? extends Fragment> type) {
        // Settling after ten rows checks that no second page comes before the user scrolls.
        ListView list = list(main, type, 10);
        Host.settle();
        assertEquals(10, list.getCount());
        // Selecting row 9, the last of the first page, is what asks for the next page.
        list.setSelection(9);
        list(main, type, 12);
        // Settling again checks that twelve is the end: the short page of two asks for nothing
        // more.
        Host.settle();
        assertEquals(12, list.getCount());
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void promotionsPageThroughTheCity() {
        ListView list = pages(pick(main(), "Акции"), PromotionActivity.class);
        assertEquals("Скидка 20% на бизнес-ланч", row(list, 0, R.id.promotion_title));
        assertEquals("Вареничная «Галушка»", row(list, 0, R.id.promotion_name));
        assertEquals("1 декабря 2026 - 10 января 2027", row(list, 0, R.id.work_hours));
        assertEquals("Зимнее меню: глинтвейн в подарок", row(list, 11, R.id.promotion_title));
    }

    @Test
    public void aPromotionShowsItsTermsAndLeadsToItsCompany() {
        // Row 1 is the second promotion, whose company is id 2.
        tap(list(pick(main(), "Акции"), PromotionActivity.class, 10), 1);
        DetailsPromotion details = Host.follow(DetailsPromotion.class);
        final View v = details.getWindow().getDecorView();
        // The details come from a later reply, so the test waits for the title to be filled.
        Host.until(() -> text(v, R.id.promotion_detail_title).length() > 0);
        assertEquals("Семейный обед по воскресеньям", text(v, R.id.promotion_detail_title));
        assertTrue(text(v, R.id.promotion_detail_post).startsWith("Семейный обед по воскресеньям в заведении"));
        assertEquals("Действует с 2 декабря 2026 по 11 января 2027", text(v, R.id.promotion_details_range));
        assertEquals("Ежедневно, 10:00, 22:00", text(v, R.id.promotion_work_hourse));
        v.findViewById(R.id.btn_look_company).performClick();
        // The company button must open DetailsActivity with the promotion's company id in
        // "object".
        final DetailsActivity company = Host.follow(DetailsActivity.class);
        assertEquals(2, company.getIntent().getIntExtra("object", 0));
        Host.until(() -> "Трактир «Старый Подол»".equals(String.valueOf(company.getSupportActionBar().getTitle())));
    }

    /** The company button does nothing while the promotion's reply, and so its company, is yet to come. */
    @Test
    public void aPromotionsCompanyOpensOnlyOnceKnown() {
        tap(list(pick(main(), "Акции"), PromotionActivity.class, 10), 1);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only create() runs and there is no wait, so the promotion's reply has not been handled
        // when the button is clicked.
        DetailsPromotion details = Robolectric.buildActivity(DetailsPromotion.class, open).create().get();
        details.findViewById(R.id.btn_look_company).performClick();
        // No activity may be started by that click.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void postersPageThroughTheCityAndOpenTheirImage() {
        ListView list = pages(pick(main(), "Афиши"), PosterFragment.class);
        assertEquals("Джазовый вечер", row(list, 0, R.id.promotion_title));
        assertEquals("Пятница, 2026-12-10 - 2026-12-11", row(list, 0, R.id.work_hours));
        assertEquals("Джазовый вечер. Вход свободный, столики лучше бронировать заранее.", row(list, 0, R.id.promotion_shortdesk));
        // Row 11 is the twelfth poster, so its image URL ends in poster-12.
        tap(list, 11);
        DetailsPoster poster = Host.follow(DetailsPoster.class);
        NetworkImageView image = (NetworkImageView) poster.findViewById(R.id.promotion_detal_thumbnail);
        assertEquals(AppController.domain + "/img/poster-12.png", image.getImageURL());
    }

    @Test
    public void newsPageThroughTheCityAndOpenOne() {
        ListView list = pages(pick(main(), "Новости"), NewsActivity.class);
        assertEquals("Открылась новая кофейня на Подоле", row(list, 0, R.id.news_title));
        assertEquals("15 декабря 2026", row(list, 0, R.id.news_releaseYear));
        // Row 10 is the eleventh news item, matching news-11 below.
        tap(list, 10);
        DetailsNews news = Host.follow(DetailsNews.class);
        final View v = news.getWindow().getDecorView();
        Host.until(() -> text(v, R.id.news_detail_title).length() > 0);
        assertEquals("Кафе с Wi-Fi для работы", text(v, R.id.news_detail_title));
        assertEquals("События", text(v, R.id.news_detail_category));
        assertTrue(text(v, R.id.news_detail_post).startsWith("Кафе с Wi-Fi для работы."));
        assertEquals(AppController.domain + "/img/news-11.png",
                ((NetworkImageView) v.findViewById(R.id.new_detal_thumbnail)).getImageURL());
    }

    @Test
    public void aboutUsShowsTheTextWithTheLogo() {
        shows(pick(main(), "О нас"), "Мы помогаем быстро найти кафе");
    }

    @Test
    public void howItWorksShowsTheTextWithTheLogo() {
        shows(pick(main(), "Как это работает"), "1. Выберите город");
    }

    private static void shows(final MainActivity main, String start) {
        final View v = main.getWindow().getDecorView();
        Host.until(() -> v.findViewById(R.id.about_text) != null && text(v, R.id.about_text).length() > 0);
        assertTrue(text(v, R.id.about_text).startsWith(start));
        ImageView logo = (ImageView) v.findViewById(R.id.logo_image);
        // The logo loads after layout; requestLayout and settle give it time before its size is
        // checked.
        logo.requestLayout();
        Host.settle();
        assertTrue(logo.getDrawable().getIntrinsicWidth() > 0); // a picture, not an empty bitmap
    }

    /** Each screen that the drawer adds over the company list hides it; Back returns to the list. */
    @Test
    public void screensOverTheListHideIt() {
        MainActivity main = main();
        // Each label opens a screen over the list; Back must bring the list back before the next
        // label.
        for (String label : new String[] {"Акции", "Афиши", "Расширенный поиск", "Новости", "О нас", "Как это работает"}) {
            pick(main, label);
            Host.until(() -> !(top(main) instanceof CompaniesList) && top(main).getView() != null);
            // Checked opacity shows the screen paints a solid background over the list beneath.
            assertEquals(label, PixelFormat.OPAQUE, top(main).getView().getBackground().getOpacity());
            // Settles so the reply lands on a live screen before Back removes it.
            Host.settle(); // the screen's reply has come
            main.onBackPressed();
            Host.until(() -> top(main) instanceof CompaniesList);
        }
    }

    /** Leaving About us or How it works before its reply comes: the reply is dropped, nothing breaks. */
    @Test
    public void leavingBeforeTheReplyDropsIt() {
        MainActivity main = main();
        for (String label : new String[] {"О нас", "Как это работает"}) {
            // With the queue stopped, the screen's request waits until after Back has removed the
            // screen.
            AppController.getInstance().getRequestQueue().stop(); // the reply waits
            pick(main, label);
            Host.until(() -> !(top(main) instanceof CompaniesList) && top(main).getView() != null);
            main.onBackPressed();
            Host.until(() -> top(main) instanceof CompaniesList);
            // Restarting lets the held reply arrive for a screen that is gone; settling runs it.
            AppController.getInstance().getRequestQueue().start();
            Host.settle();
        }
    }

    private static Fragment top(MainActivity main) {
        // The fragment shown in the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The three lists ask for the chosen city's items and stop after its one short page. */
    @Test
    public void theListsShowTheChosenCityOnly() {
        MainActivity main = main();
        // Settings opens the city dialog, and item 1 is Одесса.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        odesa(main, "Акции", PromotionActivity.class, R.id.promotion_title, "Свежие мидии по специальной цене");
        odesa(main, "Афиши", PosterFragment.class, R.id.promotion_title, "Концерт у моря");
        odesa(main, "Новости", NewsActivity.class, R.id.news_title, "Летние веранды у моря закрываются");
    }

    private static void odesa(MainActivity main, String label, Class<? extends Fragment> type, int id, String first) {
        // Odesa has one short page of three, so the list must show three rows and then stop.
        ListView list = list(pick(main, label), type, 3);
        Host.settle();
        assertEquals(3, list.getCount());
        assertEquals(first, row(list, 0, id));
    }

    /** Two cities' lists asked of each list's service before the first reply: each request keeps its own body. */
    @Test
    public void queuedRequestsAreEachSentWithTheirOwnBody() throws Exception {
        // Each finished request's body is recorded, so two requests can be compared.
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                try {
                    bodies.add(new String(request.getBody(), "UTF-8"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Each service gets two intents for different cities in one instance before any reply, and
        // the two bodies sent must differ.
        for (Class<? extends IntentService> type : List.of(NewsService.class, PosterService.class, PromotionsService.class)) {
            bodies.clear();
            Host.queue(type, city(type, 1), city(type, 2));
            // Waits for both requests to finish before comparing them.
            Host.until(() -> bodies.size() == 2);
            assertNotEquals(type.getSimpleName(), bodies.get(0), bodies.get(1));
        }
    }

    /** A reply that is not JSON (a proxy's page, say) is dropped without a crash. */
    @Test
    public void aReplyThatIsNotJsonIsDropped() throws Exception {
        final AtomicInteger served = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", ex -> {
            // Counts each request the page serves.
            served.incrementAndGet();
            byte[] body = "<html>busy</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // The four endpoints are saved first so the finally block can put them back.
        String[] urls = {AppController.NEWS, AppController.POSTERS, AppController.COMPANY, AppController.ADVANCES_FILTERS};
        // All four services now get this HTML page instead of JSON.
        AppController.NEWS = AppController.POSTERS = AppController.COMPANY = AppController.ADVANCES_FILTERS =
                "http://127.0.0.1:" + page.getAddress().getPort() + "/";
        try {
            for (Class<?> type : List.of(NewsService.class, PosterService.class, CompanyDetailService.class, AdvancedFilterSerivce.class)) {
                // Each service is started with the extra "sync" set to "update" and a city-1
                // request.
                RuntimeEnvironment.getApplication().startService(city(type, 1).putExtra("sync", "update"));
            }
            // Once all four requests are served, settling lets their replies be handled and
            // dropped.
            Host.until(() -> served.get() == 4);
            Host.settle();
        } finally {
            AppController.NEWS = urls[0];
            AppController.POSTERS = urls[1];
            AppController.COMPANY = urls[2];
            AppController.ADVANCES_FILTERS = urls[3];
            // Stopping at once, after the endpoints are restored for later tests.
            page.stop(0);
        }
    }

    /** A list request for the city's first page, as the list screens build it. */
    private static Intent city(Class<?> type, int city) throws Exception {
        // The same fields the list screens send: city, offset 0, device id, secret and time.
        JSONObject request = new JSONObject().put("city_id", city).put("offset", 0).put("device_id", AppController.deviceId)
                .put("secret", QueryBuilder.getSecret()).put("date_time", QueryBuilder.getDateTime());
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("request", request.toString());
    }

    /** A page that comes while the screen is paused (another screen over it) is there on return. */
    @Test
    public void aPageThatComesWhilePausedIsShown() {
        // The controller is kept so each screen can be paused and resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        paused(c, "Акции", PromotionActivity.class);
        paused(c, "Афиши", PosterFragment.class);
        paused(c, "Новости", NewsActivity.class);
    }

    private static void paused(ActivityController<MainActivity> c, String label, Class<? extends Fragment> type) {
        MainActivity main = pick(c.get(), label);
        Host.until(() -> type.isInstance(top(main)) && top(main).getView() != null);
        // Pausing before the first page arrives makes the reply come while the screen is paused.
        c.pause();
        Host.settle(); // the first page comes
        c.resume();
        // After resume the first page of ten must be shown.
        list(main, type, 10);
    }

    /** A caller the backend refuses gets each list's message instead of rows. */
    @Test
    public void aRefusedCallerIsToldSo() {
        MainActivity main = main();
        // A token the backend does not accept, so each list request is refused.
        AppController.token = "not-issued";
        String[][] cases = {{"Акции", "Ошибка получения акций..."}, {"Афиши", "Пока афиш нет..."}, {"Новости", "Пока новостей нет..."}};
        for (final String[] c : cases) {
            pick(main, c[0]);
            // Each screen must show its own toast for the refusal.
            Host.until(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
