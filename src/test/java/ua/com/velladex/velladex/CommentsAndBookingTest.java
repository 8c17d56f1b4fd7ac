/*
 * Drives the app's review and table-booking screens against the backend server that AppTestRunner
 * starts. It checks both what the screens show and the JSON orders that reach that server. Most
 * tests reach a screen the way a user does, through MainActivity and a company's details, with
 * Host picking up each started activity and waiting for replies. The booking-form tests instead
 * build BookingActivity or ActivityPreBooking directly, with the company id in the "object" extra.
 * Orders pile up on the one server across tests, so a test notes orders().size() before it submits
 * and reads only from that index on.
 */
package ua.com.velladex.velladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.validator.InputValidator;

@RunWith(AppTestRunner.class)
public class CommentsAndBookingTest {


    /** The orders that reached the stand-in. */
    private static List<?> orders() {
        // The list belongs to the server that every sandbox shares, so it still holds the orders
        // of earlier tests; callers index into it from a size they took beforehand.
        return Host.backend().orders();
    }

    /** An order, read as text: the stand-in's JsonObject comes from the runner's class loader. */
    private static JsonObject order(int index) throws Exception {
        // AppTestRunner keeps the backend package out of the sandbox class loader, so the server's
        // object is not the sandbox's Gson JsonObject class and a cast would throw; printing it
        // and parsing again gives a JsonObject that this class can read.
        Object order = orders().get(index);
        return JsonParser.parseString(order.toString()).getAsJsonObject();
    }

    /** Opens the company's details from the company list, as the user does, and waits for them. */
    private static DetailsActivity details(int companyId) {
        DetailsActivity details = Host.details(Robolectric.buildActivity(MainActivity.class).setup().get(), companyId);
        // The pattern needs digits between the label and the arrow, so the wait ends only once the
        // reply has filled in the review count, not while the label still holds its layout text.
        Host.until(() -> review(details).matches("Отзывы \\d+ >"));
        return details;
    }

    private static String review(DetailsActivity details) {
        return text(details.findViewById(android.R.id.content), R.id.look_review);
    }

    /** Opens the comments from the details and waits until the list shows the given number of rows. */
    private static ListView comments(DetailsActivity details, int rows) {
        // Host.follow builds the activity that this click started.
        details.findViewById(R.id.look_review).performClick();
        ListView list = (ListView) Host.follow(ActivityComments.class).findViewById(R.id.comment_list);
        // The wait needs the exact count, so asking for 3 rows after a new comment also waits out
        // a list that still shows the old 2.
        Host.until(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds the form straight from an intent, without any details screen or its reply.
     */
    private static BookingActivity bookingFor(int companyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class);
        return Robolectric.buildActivity(BookingActivity.class, intent.putExtra("object", companyId)).setup().get();
    }

    private static ActivityPreBooking preBookingFor(int companyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPreBooking.class);
        return Robolectric.buildActivity(ActivityPreBooking.class, intent.putExtra("object", companyId)).setup().get();
    }

    @Test
    public void readsTheCompanysComments() {
        ListView list = comments(details(2), 2);
        // A ListView makes child views only when it is laid out, so without this getChildAt(0)
        // would return null; 2000 pixels of height leave room for both rows.
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(0);
        assertEquals("Марина", text(row, R.id.title));
        assertEquals("2026-10-05 13:14", text(row, R.id.releaseYear));
        assertEquals("Десерты — отдельная радость!", text(row, R.id.positiv));
        assertEquals("Долго ждали счёт.", text(row, R.id.negative));
        assertEquals("3.875", text(row, R.id.text_range));
        assertEquals("4.5", text(row, R.id.price_rate_value));
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.food_rate)).getRating(), 0);
        assertEquals("Гость", text(list.getChildAt(1), R.id.title));
        // The rating panel starts hidden, and each click of btn_look_rating flips it between GONE
        // and VISIBLE.
        View panel = row.findViewById(R.id.rating_layout);
        assertEquals(View.GONE, panel.getVisibility());
        row.findViewById(R.id.btn_look_rating).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        row.findViewById(R.id.btn_look_rating).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void writesACommentThatTheCompanyThenShows() {
        // Company 5 starts with two comments; after the submit below it must show three.
        DetailsActivity details = details(5);
        ListView list = comments(details, 2);
        shadowOf((Activity) list.getContext()).clickMenuItem(R.id.make_comment);
        ActivityMakeComment form = Host.follow(ActivityMakeComment.class);
        ((RatingBar) form.findViewById(R.id.rb_atmo)).setRating(5);
        ((RatingBar) form.findViewById(R.id.rb_price)).setRating(4);
        ((RatingBar) form.findViewById(R.id.rb_service)).setRating(3);
        ((RatingBar) form.findViewById(R.id.rb_eat)).setRating(4);
        type(form, R.id.positive_textedit, "Борщ как дома");
        type(form, R.id.negative_textedit, "Шумно");
        form.findViewById(R.id.submit_comment).performClick();
        // the toast, the stand-in's own message, then the details fetched again
        Host.until(() -> ShadowToast.showedToast("Ваш отзыв добавлен"));
        // showedToast looks through every toast since the last reset, so this check passes even
        // though another toast came after it.
        assertTrue(ShadowToast.showedToast("Спасибо, отзыв добавлен"));
        // The details are fetched again after the comment, so the label goes from 2 to 3.
        Host.until(() -> review(details).equals("Отзывы 3 >"));
        // The new comment comes first; getView with null arguments builds row 0 without laying the
        // list out.
        View row = comments(details, 3).getAdapter().getView(0, null, null);
        assertEquals("Борщ как дома", text(row, R.id.positiv));
        assertEquals("Шумно", text(row, R.id.negative));
        // This matches the mean of the four ratings set above: (5 + 4 + 3 + 4) / 4 = 16 / 4 = 4.0.
        assertEquals("4.0", text(row, R.id.text_range));
        assertEquals("5.0", text(row, R.id.atm_rate_value));
    }

    @Test
    public void booksATable() throws Exception {
        // Company 1 takes online booking, so its button is visible once the reply has come.
        View book = details(1).findViewById(R.id.btn_book_online);
        assertEquals(View.VISIBLE, book.getVisibility());
        book.performClick();
        BookingActivity form = Host.follow(BookingActivity.class);
        type(form, R.id.edFirstName, "Олег");
        type(form, R.id.edLastName, "Петренко");
        type(form, R.id.edEmail, "oleg@mail.example");
        type(form, R.id.edComment, "У окна");
        type(form, R.id.edPhone, "0501234567");
        // A date one month ahead keeps the booking out of the past, which the form would replace
        // with today (aPastDateIsResetAndBookedAsToday); day 20 exists in every month.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        ((DatePicker) form.findViewById(R.id.datePicker)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 20);
        // Calendar months count from 0 and nothing pads the numbers, so month index 6 of year Y
        // gives "Y-7-20".
        String chosen = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-20";
        TimePicker time = (TimePicker) form.findViewById(R.id.timePicker);
        time.setHour(19);
        time.setMinute(30);
        // The counter starts at 1 and each btnPlus adds one, so two clicks make 3, which the order
        // must carry as "persons".
        form.findViewById(R.id.btnPlus).performClick();
        form.findViewById(R.id.btnPlus).performClick();
        assertEquals("3 персоны", text(form.getWindow().getDecorView(), R.id.edPersonCount));
        int before = orders().size();
        form.findViewById(R.id.book_now).performClick();
        // The wait is on the order itself, not the toast, because the checks that follow read its
        // fields.
        Host.until(() -> orders().size() > before);
        JsonObject order = order(before);
        assertEquals(1, order.get("company_id").getAsInt());
        assertEquals(3, order.get("persons").getAsInt());
        assertEquals(chosen, order.get("order_date").getAsString());
        assertEquals("19:30", order.get("order_time").getAsString());
        assertEquals("У окна", order.get("comments").getAsString());
        JsonObject person = order.getAsJsonObject("person");
        // Joining the four person fields lets one assertion check them all.
        assertEquals("Олег Петренко 0501234567 oleg@mail.example", person.get("first_name").getAsString() + " "
                + person.get("last_name").getAsString() + " " + person.get("phone").getAsString() + " "
                + person.get("email").getAsString());
        Host.until(() -> "Заказ оформлен успешно".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager manager = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 must start its text with the chosen date in the same unpadded form as
        // order_date.
        assertTrue(shadowOf(manager).getNotification(1).extras.getString("android.text").startsWith("Выбранная дата: " + chosen + " "));
        // Sending the notification's content intent must open the booked company's details, whose
        // title fills once its reply arrives.
        shadowOf(manager).getNotification(1).contentIntent.send();
        DetailsActivity again = Host.follow(DetailsActivity.class);
        Host.until(() -> "Вареничная «Галушка»".equals(again.getSupportActionBar().getTitle()));
    }

    @Test
    public void asksForFreePlacesForTheCompanyItWasOpenedFor() throws Exception {
        DetailsActivity details = details(4);
        // The shared static is pointed at another company after the details are up; the order must
        // still name company 4, the company whose details opened the form.
        AppController.detalsId = 9;
        View check = details.findViewById(R.id.btn_book_offline);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        ActivityPreBooking form = Host.follow(ActivityPreBooking.class);
        type(form, R.id.edFirstName, "Ирина");
        type(form, R.id.edPhone, "0671234567");
        int before = orders().size();
        form.findViewById(R.id.pre_book_now).performClick();
        Host.until(() -> "Ваш запрос принят".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = order(before);
        assertEquals(4, order.get("company_id").getAsInt());
        assertEquals(1, order.get("free_space").getAsInt());
        assertEquals("Ирина", order.getAsJsonObject("person").get("first_name").getAsString());
    }

    @Test
    public void refusesAnEmptyName() throws Exception {
        BookingActivity form = bookingFor(9);
        EditText name = (EditText) form.findViewById(R.id.edFirstName);
        // The name error appears only after a change: typing a name and then clearing it runs the
        // letters-only check on "", which the validator refuses (see nameAndPhoneRules).
        type(form, R.id.edPhone, "0501234569");
        name.setText("Олег");
        name.setText("");
        assertEquals("Только буквы", String.valueOf(name.getError()));
        int before = orders().size();
        form.findViewById(R.id.book_now).performClick();
        // The refusal toast is read at once, with no wait; Host.settle then lets any pending work
        // run, so a request that slipped out would show in the order count.
        assertEquals("Проверьте корректность ваших данных!", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertEquals(before, orders().size());
    }

    @Test
    public void bothFormsCheckEachFieldAndRefuseUntouchedOnes() throws Exception {
        int before = orders().size();
        ActivityPreBooking pre = preBookingFor(4);
        // Nothing typed at all: untouched fields are refused too. The pre-booking text ends
        // without the booking form's "!".
        pre.findViewById(R.id.pre_book_now).performClick();
        assertEquals("Проверьте корректность ваших данных", ShadowToast.getTextOfLatestToast());
        // Reset so the next check can only see the toast from the next click.
        ShadowToast.reset();
        // A digit in the name fails the letters-only rule even next to a valid phone.
        type(pre, R.id.edFirstName, "Ирина1");
        type(pre, R.id.edPhone, "0671234567");
        pre.findViewById(R.id.pre_book_now).performClick();
        assertEquals("Проверьте корректность ваших данных", ShadowToast.getTextOfLatestToast());
        // The same two cases, untouched fields and a name with a digit, on the booking form.
        BookingActivity form = bookingFor(9);
        form.findViewById(R.id.book_now).performClick();
        assertEquals("Проверьте корректность ваших данных!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(form, R.id.edFirstName, "Олег1");
        type(form, R.id.edPhone, "0501234569");
        form.findViewById(R.id.book_now).performClick();
        assertEquals("Проверьте корректность ваших данных!", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertEquals(before, orders().size());
    }

    @Test
    public void aRefusedOrFailedBookingIsToldAsAnError() throws Exception {
        BookingActivity form = bookingFor(3); // Кафе «Каштан» takes no online booking
        type(form, R.id.edFirstName, "Олег");
        type(form, R.id.edPhone, "0501234567");
        form.findViewById(R.id.book_now).performClick();
        // nextToast waits for the reply's error toast, since the server's refusal comes back after
        // the click.
        assertEquals("Ошибка в запросе, попробуйте позднее", nextToast());
        NotificationManager manager = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // A refused booking posts no notification.
        assertEquals(0, shadowOf(manager).size());
        AppController.token = "expired"; // a token the server no longer knows: it answers 403
        form.findViewById(R.id.book_now).performClick();
        assertEquals("Ошибка в запросе, попробуйте позднее", nextToast());
        // The token set above still holds, so this pre-booking for company 4 fails the same way.
        ActivityPreBooking pre = preBookingFor(4);
        type(pre, R.id.edFirstName, "Ирина");
        type(pre, R.id.edPhone, "0671234567");
        pre.findViewById(R.id.pre_book_now).performClick();
        assertEquals("Ошибка в запросе, попробуйте позднее", nextToast());
    }

    /** The next toast shown after now. */
    private static String nextToast() {
        // Clearing first means a toast left from an earlier click cannot end the wait, so a repeat
        // of the same text still counts as new.
        ShadowToast.reset();
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aPastDateIsResetAndBookedAsToday() throws Exception {
        BookingActivity form = bookingFor(9);
        DatePicker date = (DatePicker) form.findViewById(R.id.datePicker);
        // The picker opens on the current date; today is built in the same unpadded year-month-day
        // form that the order carries.
        String today = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth();
        // Calendar carries across month and year borders: on the 1st, adding -1 days gives the
        // last day of the previous month.
        Calendar yesterday = Calendar.getInstance();
        yesterday.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // The picker snaps back to today instead of keeping yesterday.
        assertEquals(today, date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth());
        type(form, R.id.edFirstName, "Павел");
        type(form, R.id.edPhone, "0931234567");
        int before = orders().size();
        form.findViewById(R.id.book_now).performClick();
        Host.until(() -> orders().size() > before);
        // The order goes out with today's date, not the one that was set.
        assertEquals(today, order(before).get("order_date").getAsString());
    }

    @Test
    public void nameAndPhoneRules() {
        // Cyrillic letters, Ukrainian ones among them, and spaces between words all pass.
        assertTrue(InputValidator.isOnlyAphabet("Алёна"));
        assertTrue(InputValidator.isOnlyAphabet("Ігор Їжак Євгенія Ґудзь"));
        assertTrue(InputValidator.isOnlyAphabet("Anna Maria"));
        assertFalse(InputValidator.isOnlyAphabet("Олег1"));
        // An empty name is refused.
        assertFalse(InputValidator.isOnlyAphabet(""));
        // A mobile number needs exactly ten digits: nine and eleven are both refused.
        assertTrue(InputValidator.isValidMobile("0501234567"));
        assertFalse(InputValidator.isValidMobile("050123456"));
        assertFalse(InputValidator.isValidMobile("05012345678"));
    }

    @Test
    public void personsCounterStaysAtOneAndUsesTheWordForFiveAndMore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPreBooking.class).putExtra("object", 4);
        ActivityPreBooking form = Robolectric.buildActivity(ActivityPreBooking.class, intent).setup().get();
        View screen = form.getWindow().getDecorView();
        // At 1, btnMinus leaves the counter at 1.
        form.findViewById(R.id.btnMinus).performClick();
        assertEquals("1 персона", text(screen, R.id.edPersonCount));
        // Four clicks take the counter from 1 to 5, which uses the word form for five and more.
        for (int i = 0; i < 4; i++) {
            form.findViewById(R.id.btnPlus).performClick();
        }
        assertEquals("5 персон", text(screen, R.id.edPersonCount));
        // Going back to 4 switches to the form used for two to four.
        form.findViewById(R.id.btnMinus).performClick();
        assertEquals("4 персоны", text(screen, R.id.edPersonCount));
    }
}
