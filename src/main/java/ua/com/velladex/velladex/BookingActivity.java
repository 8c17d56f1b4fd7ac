/*
 * Collects a table booking for one company and posts it to the server with Volley. onCreate wires
 * every view: checks on the name and phone fields set three flags, the plus and minus buttons keep
 * a guest count, and the date and time pickers write into one shared Booking object. Saved name
 * and phone values are restored from SharedPreferences, and the phone is saved again on each Book
 * press. The Book button fills any missing date or time from the pickers, builds the JSON through
 * BookingRequestMaker and queues the POST only when all three flags hold. An accepted reply raises
 * a system notification that opens the company's details screen.
 */
package ua.com.velladex.velladex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.custom.MyDatePicker;
import ua.com.velladex.velladex.model.Booking;
import ua.com.velladex.velladex.model.Person;
import ua.com.velladex.velladex.request.BookingRequestMaker;
import ua.com.velladex.velladex.validator.InputValidator;

public class BookingActivity extends BaseActivity {
    /**
     * These hold the last pick from myTimeCallBack and only feed the status text; the booking
     * takes its time from the inline TimePicker instead.
     */
    int myHourOfDay;
    int myMinute;
    TextView edEmail;
    TextView edFirstName;
    TextView edLastName;
    TextView edPhone;
    BookingRequestMaker requestMaker;
    TextView dateText;
    TextView edComment;
    /**
     * Guest count sent with the booking; it starts at 1 and the minus button never lets it fall
     * below 1.
     */
    private int countPerson = 1;
    /**
     * Suffix shown after the count; the buttons pick one of three noun forms by count, as Russian
     * grammar needs.
     */
    private String personWord = " персона";
    /**
     * Id passed to showDialog by the date label and matched in onCreateDialog.
     */
    int DIALOG_DATE = 1;
    /**
     * Seed values for the date dialog, updated by myCallBack; the month is counted from 0, as
     * DatePickerDialog expects.
     */
    int myYear = 2011;
    int myMonth = 2;
    int myDay = 3;
    // The last check of the phone, the first name and the last name; booking needs all three.
    // The name and phone count as unchecked, so false, until their watchers first run.
    boolean checkFlag=false, nameFlag=false, surnameFlag=true;


    /**
     * Stores the dialog's pick in the myYear, myMonth and myDay fields and echoes it on the date
     * label; it does not touch the Booking.
     */
    DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myYear = year;
            myMonth = monthOfYear;
            myDay = dayOfMonth;
            dateText.setText("Today is " + myDay + "/" + myMonth + "/" + myYear);
        }
    };


    /**
     * Managed dialogs are created once per id and reused on later showDialog calls; any id other
     * than DIALOG_DATE goes to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_DATE) {
            return new DatePickerDialog(BookingActivity.this, myCallBack, myYear, myMonth, myDay);
        }
        return super.onCreateDialog(id);
    }

    //Данные класс TimePicker (ВРЕМЯ)
    TimePickerDialog.OnTimeSetListener myTimeCallBack = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            myHourOfDay = hourOfDay;
            myMinute = minute;
            dateText.setText("Today is " + myHourOfDay + "/" + myMinute + "/");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_booking);
        //Данные для класса DatePicker(ДАТА)
        dateText = (TextView) findViewById(R.id.textView5);
        // Tapping the date label opens the managed date dialog through onCreateDialog.
        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_DATE);
            }
        });
        //Инициализация нализаций
        edFirstName = (TextView) findViewById(R.id.edFirstName);
        edLastName = (TextView) findViewById(R.id.edLastName);
        edPhone = (TextView) findViewById(R.id.edPhone);
        edComment = (TextView) findViewById(R.id.edComment);
        edEmail = (TextView) findViewById(R.id.edEmail);

        //Валидация Имени
        edFirstName.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Any character other than a letter marks the field and clears nameFlag. Valid input
            // clears the error.
            public void afterTextChanged(Editable s) {
                //если EditText содержит что-то другое, кроме букв, то выводится сообщение об ошибке
                boolean check = InputValidator.isOnlyAphabet(s.toString());
                if (check == false) {
                    edFirstName.setError("Только буквы");
                    nameFlag =false;
                } else {
                    edFirstName.setError(null);
                    nameFlag =true;

                }
            }
        });
        //Валидация Фамилии
        edLastName.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                //если EditText содержит что-то другое, кроме букв, то выводится сообщение об ошибке
                boolean check = InputValidator.isOnlyAphabet(s.toString());
                // Same letters-only rule as the first name; surnameFlag mirrors the result of the
                // latest edit.
                if (check == false) {
                    edLastName.setError("Только буквы");
                    surnameFlag=false;
                } else {
                    edLastName.setError(null);
                    surnameFlag=true;
                }
            }
        });
        //Валидация телефона афтертектчендж
        edPhone.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit rechecks the whole text, so checkFlag always mirrors the phone field's
            // latest content.
            public void afterTextChanged(Editable s) {
                boolean check = InputValidator.isValidMobile(s.toString());
                if (check == false) {
                    edPhone.setError("Введите корректный номер телефона");
                    checkFlag=false;
                } else {
                    edPhone.setError(null);
                    checkFlag=true;
                }
            }
        });

        //Валидация телефона
        edPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key repeats the watcher's check; returning true marks the action as
                // handled, while other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d("EDX", ">>" + v.getText());
                    boolean check = InputValidator.isValidMobile(v.getText().toString());
                    if (check == false) {
                        edPhone.setError("Введите корректный номер телефона");
                        checkFlag=false;
                    } else {
                        edPhone.setError(null);
                        checkFlag=true;
                    }


                    return true;
                }
                return false;
            }

        });
        //SharedPreferences для сохранения номера телефона

        final Context context = getApplicationContext();


        // Preferences file named by AppController.PACKAGE, private to the app; the Book handler
        // writes to it through the editor below.
        SharedPreferences shPref = context.getSharedPreferences(AppController.PACKAGE, Context.MODE_PRIVATE);

        // One editor is kept for the Book handler, which reuses it on every press.
        final SharedPreferences.Editor editor = shPref.edit();
        // Only keys already present are restored; on this screen only "phone" is written, when
        // Book is pressed.
        if (shPref.contains("firstname")) {
            edFirstName.setText(shPref.getString("firstname", ""));
        }
        if (shPref.contains("phone")) {
            edPhone.setText(shPref.getString("phone", ""));
        }
        if (shPref.contains("lastname")) {
            edLastName.setText(shPref.getString("lastname", ""));
        }

        //Сохранение данных в корреспдентных переменных
        final Booking booking = new Booking();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The activity must be started with extras holding an Integer under "object"; it becomes
        // the booking's company id and later the notification id.
        final Integer companyId = (Integer) bundle.get("object");
        final ImageButton btnMinus = (ImageButton) findViewById(R.id.btnMinus);
        final ImageButton btnPlus = (ImageButton) findViewById(R.id.btnPlus);
        final TextView edPerson = (TextView) findViewById(R.id.edPersonCount);
        final Button btnBookNow = (Button) findViewById(R.id.book_now);
        final MyDatePicker datePicker = (MyDatePicker) findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);

        // In 24-hour view the picker reports hours 0 to 23, which go straight into the time
        // string.
        timePicker.setIs24HourView(true);

        // The initial label matches countPerson's starting value of 1.
        edPerson.setText(1 + " персона");
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements, then undoes a drop to 0, so the floor is 1: at 1 the press gives 0,
                // is raised back to 1 and shows the singular form; at 5 it gives 4 and switches to
                // the 2 to 4 form.
                if (countPerson >= 1) {
                    countPerson--;

                    if (countPerson == 0) {
                        countPerson++;
                    }
                    if (countPerson == 1) {
                        personWord = " персона";
                        edPerson.setText(countPerson + personWord);
                    }
                    // Forms by count: 1 takes " персона", 2 to 4 take " персоны", 5 and above take
                    // " персон".
                    if (countPerson >= 2 & countPerson <= 4) {
                        personWord = " персоны";
                        edPerson.setText(countPerson + personWord);
                    }
                    if (countPerson >= 5) {
                        personWord = " персон";
                        edPerson.setText(countPerson + personWord);
                    }
                }
                Log.d("TAG", "" + countPerson);
            }
        });


        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is always at least 1 here, so each press adds one; for example 4
                // becomes 5 and the label switches to " персон".
                if (countPerson >= 1) {
                    countPerson++;
                    if (countPerson == 1) {
                        personWord = " персона";
                        edPerson.setText(countPerson + personWord);
                    }
                    if (countPerson >= 2 & countPerson <= 4) {
                        personWord = " персоны";
                        edPerson.setText(countPerson + personWord);
                    }
                    if (countPerson >= 5) {
                        personWord = " персон";
                        edPerson.setText(countPerson + personWord);
                    }
                }
                Log.d("TAG", "" + countPerson);
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Written only when the user moves the picker, without padding, so 9:05 becomes
                // "9:5"; untouched pickers are read on Book instead.
                booking.setOrder_time(hourOfDay + ":" + minute);

            }
        });
        // Past dates are reset to today
        final Calendar today = Calendar.getInstance();

        // init sets the picker to today and attaches the listener; until the user changes the
        // date, order_date stays null and the Book handler fills it.
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        // The three checks reject a past year, an earlier month of this year and
                        // an earlier day of this month. For example, with today 10 March 2024,
                        // picking 20 February 2024 fails the month check and resets to 10 March;
                        // updateDate fires this listener again with today, which passes all three.
                        if (year < today.get(Calendar.YEAR))
                            datePicker.updateDate(today.get(Calendar.YEAR),
                                    today.get(Calendar.MONTH),
                                    today.get(Calendar.DAY_OF_MONTH));

                        if (monthOfYear < today.get(Calendar.MONTH)
                                && year == today.get(Calendar.YEAR))
                            datePicker.updateDate(today.get(Calendar.YEAR),
                                    today.get(Calendar.MONTH),
                                    today.get(Calendar.DAY_OF_MONTH));

                        if (dayOfMonth < today.get(Calendar.DAY_OF_MONTH)
                                && year == today.get(Calendar.YEAR)
                                && monthOfYear == today.get(Calendar.MONTH))
                            datePicker.updateDate(today.get(Calendar.YEAR),
                                    today.get(Calendar.MONTH),
                                    today.get(Calendar.DAY_OF_MONTH));
                        // The date is read back from the picker, so a past date reset above is
                        // stored as today. The picker counts months from 0, so one is added; no
                        // part is padded, so 5 March 2024 is stored as "2024-3-5". The same format is
                        // used in the fallback on the Book button.
                        booking.setOrder_date(view.getYear() + "-" + (view.getMonth() + 1) + "-" + view.getDayOfMonth());

                    }
                });
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallbacks for pickers the user never moved, in the same unpadded formats as the
                // listeners above; a date or time the user did set is kept.
                if (booking.getOrder_date() == null) {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();
                    booking.setOrder_date(year + "-" + month + "-" + day);
                }
                if (booking.getOrder_time() == null) {
                    String h = String.valueOf(timePicker.getCurrentHour());
                    String m = String.valueOf(timePicker.getCurrentMinute());
                    booking.setOrder_time(h + ":" + m);
                }

                // Person takes first name, last name, email and phone in that order, read from the
                // fields as they stand at the press.
                Person person = new Person(edFirstName.getText().toString()
                        , edLastName.getText().toString()
                        , edEmail.getText().toString()
                        , edPhone.getText().toString());
                booking.setPerson(person);
                booking.setComments(edComment.getText().toString());
                booking.setCompany_id(companyId);
                // The count sent is the value shown on the label, at least 1.
                booking.setCount(countPerson);
                // SharedPreferences
                String phone =person.getPhone();
                editor.putString("phone",phone);
                editor.commit();

                // requestMaker is a field because getParams below reads it when Volley sends the
                // request, so it must be set before queueing; a later press replaces it.
                requestMaker = new BookingRequestMaker(booking);
                Log.d("ORDER", requestMaker.getJson().toString());

                // POST to AppController.CHECK_PLACES; Volley delivers both listeners on the main
                // thread, so they can show toasts and notifications directly.
                StringRequest myRequest = new StringRequest(Request.Method.POST,
                        AppController.CHECK_PLACES,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                Log.d("POST:", "Booking Responce:" + response);
                                // Only status "W" counts as accepted, as on the pre-booking screen.
                                String status = "";
                                // A reply that is not JSON or has no status key leaves status
                                // empty, which fails the "W" test and shows the error toast.
                                try {
                                    status = new JSONObject(response).getString("status");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!status.equals("W")) {
                                    Toast.makeText(getApplicationContext(), "Ошибка в запросе, попробуйте позднее", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Сообщение, если пошло всё успешно
                                Toast.makeText(getApplicationContext(),"Заказ оформлен успешно", Toast.LENGTH_SHORT).show();
                                Context context = getApplicationContext();
                                Intent notificationIntent = new Intent(context, DetailsActivity.class);

                                // DetailsActivity receives the company id under the same "object"
                                // key this screen reads.
                                notificationIntent.putExtra("object",booking.getCompany_id());
                                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier
                                // matching pending intent, so the notification's extras carry the
                                // latest company id.
                                PendingIntent contentIntent = PendingIntent.getActivity(context,
                                        0, notificationIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);

                                Resources res = context.getResources();
                                Notification.Builder builder = new Notification.Builder(context);

                                builder.setContentIntent(contentIntent)
                                        .setSmallIcon(R.drawable.ic_launcher)
                                                // большая картинка
                                        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
                                        .setTicker("Заказ столика")
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .setContentTitle("Ваш заказ принят")
                                        .setContentText("Выбранная дата: " + booking.getOrder_date()+" и время: "+booking.getOrder_time()+", количество мест: "+booking.getCount());

                                Notification notification;
                                // Notification.Builder.build() exists only from API 16; older
                                // devices use getNotification() for the same result.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    notification = builder.getNotification();
                                } else {
                                    notification = builder.build();
                                }


                                // The first vibrate value is a delay, so the device waits 1 s,
                                // vibrates 1 s, then pauses 1 s; ledOnMS 1 with ledOffMS 0 keeps
                                // the red LED lit steadily.
                                notification.vibrate = new long[] { 1000, 1000, 1000};
                                notification.ledARGB = 0xffff0000;
                                notification.ledOffMS = 0;
                                notification.ledOnMS = 1;
                                notification.flags |= Notification.FLAG_SHOW_LIGHTS;


                                NotificationManager notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);

                                // Using the company id as notification id means a new booking for
                                // the same company replaces its earlier notification, while
                                // bookings for different companies stack.
                                final int NOTIFY_ID = (booking.getCompany_id());
                                notificationManager.notify(NOTIFY_ID, notification);
                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures and error HTTP replies both land here and show
                                // the same toast as a rejected status.
                                Log.d("POST:", "Booking ResponceE:" + error.getMessage());
                                Toast.makeText(getApplicationContext(), "Ошибка в запросе, попробуйте позднее", Toast.LENGTH_SHORT).show();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // The whole booking travels as one form field named "json"; if building it
                        // throws, the map is returned empty and the request still goes out.
                        Map<String, String> params = new HashMap<String, String>();
                        try {
                            Log.d("POST:", "Booking..." + requestMaker.getJson().toString());
                            params.put("json", requestMaker.getJson().toString());
                        } catch (Exception e) {

                        }
                        return params;
                    }

                };

                // The request is built in every case but is only queued when the last check of
                // each field passed.
                if(checkFlag && nameFlag && surnameFlag){
                    AppController.getInstance().addToRequestQueue(myRequest, "booking");
                }
                else {Toast.makeText(getApplicationContext(),"Проверьте корректность ваших данных!",Toast.LENGTH_SHORT).show();}


            }


        });
    }



    /**
     * Colours and titles the support action bar each time the menu is created; returning true lets
     * the menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.green));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Забронировать");
        actionBar.setSubtitle("Введите ваши данные");

        return true;
    }
}
