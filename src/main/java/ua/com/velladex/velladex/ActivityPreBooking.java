/*
 * Collects a first name, last name, phone, comment and party size, checks them as they are typed,
 * and posts a pre-booking request. onCreate does all the wiring. It fills fields from shared
 * preferences, checks the pre-filled values once, attaches listeners that keep three validity
 * flags current, and makes the minus and plus buttons keep a person count with a matching noun
 * form. A submit tap copies the fields into the Booking, saves the phone, and queues a Volley POST
 * only while all three flags are true. The server's "status" value then picks the toast.
 */
package ua.com.velladex.velladex;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Booking;
import ua.com.velladex.velladex.model.Person;
import ua.com.velladex.velladex.request.PreBookingRequestMaker;
import ua.com.velladex.velladex.validator.InputValidator;

public class ActivityPreBooking extends BaseActivity{
    Button btnSubmit;
    TextView edFirstName;
    TextView edLastName;
    TextView edPhone;
    TextView edComment;
    TextView edPerson;
    PreBookingRequestMaker requestMaker;
    /**
     * One Booking is reused across submit taps; each tap overwrites its person, comments, company
     * id and count.
     */
    Booking booking=new Booking();
    /**
     * The result of the last check of the phone, the first name and the last name; submit sends
     * the request only while all three are true.
     */
    Boolean checkFlag = true;
    /**
     * surnameFlag starts true and changes only once the last-name watcher fires, so an untouched
     * last name never blocks submit.
     */
    boolean nameFlag = true, surnameFlag = true;

    /**
     * Starts at 1, and the two buttons keep it at 1 or more; it is sent as the booking count.
     */
    private int countPerson = 1;
    /**
     * Always holds the noun form last shown beside countPerson in edPerson.
     */
    private String personWord = " персона";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_booking);

        edFirstName = (TextView) findViewById(R.id.edFirstName);
        edLastName = (TextView) findViewById(R.id.edLastName);
        edPhone = (TextView) findViewById(R.id.edPhone);
        edComment = (TextView) findViewById(R.id.edComment);
        edPerson = (TextView) findViewById(R.id.edPersonCount);
        btnSubmit = (Button) findViewById(R.id.pre_book_now);

        Context ctx = getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences(AppController.PACKAGE, ctx.MODE_PRIVATE);
        // Final so the submit listener can write the phone back through it.
        final SharedPreferences.Editor editor = prefs.edit();



            // Each value is set only if its key exists, so a missing key leaves the layout's text
            // in place; only "phone" is written back in this class.
            if (prefs.contains("firstname")) {
                String name = prefs.getString("firstname", "");
                edFirstName.setText(name);
            }
            if (prefs.contains("phone")) {
                String name = prefs.getString("phone", "");
                edPhone.setText(name);
            }
            if (prefs.contains("lastname")) {
                String name = prefs.getString("lastname", "");
                edLastName.setText(name);
            }
        // The fields are filled before their watchers are added, so the name and phone are
        // checked here once; an empty last name may stay unchecked.
        nameFlag = InputValidator.isOnlyAphabet(edFirstName.getText().toString());
        checkFlag = InputValidator.isValidMobile(edPhone.getText().toString());

        edFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every keystroke, so nameFlag follows the current text of this
                // field.
                boolean check = InputValidator.isOnlyAphabet(s.toString());
                if (!check) {
                    edFirstName.setError("Только буквы");
                    nameFlag = false;
                }else {
                    edFirstName.setError(null);
                    nameFlag = true;
                }
            }
        });

        edLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean check = InputValidator.isOnlyAphabet(s.toString());
                if (!check) {
                    edLastName.setError("Только буквы");
                    surnameFlag = false;
                }else {
                    edLastName.setError(null);
                    surnameFlag = true;
                }
            }
        });
        // On the keyboard's Done action the phone is checked again. Returning true marks the
        // action consumed, so the default Done handling is skipped; other actions return false and
        // keep it.
        edPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d("EDX", ">>" + v.getText());
                    boolean check = InputValidator.isValidMobile(v.getText().toString());
                    if (!check) {
                        edPhone.setError("Введите корректный номер телефона");
                        checkFlag = false;
                    }else {
                        edPhone.setError(null);
                        checkFlag = true;
                    }

                    handled = true;
                }
                return handled;
            }
        });
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean check = InputValidator.isValidMobile(s.toString());
                if (!check) {
                    edPhone.setError("Введите корректный номер телефона");
                    checkFlag = false;
                } else {
                    edPhone.setError(null);
                    checkFlag = true;
                }
            }
        });

        ImageButton btnMinus = (ImageButton) findViewById(R.id.btnMinus);
        ImageButton btnPlus = (ImageButton) findViewById(R.id.btnPlus);

        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A minus tap at 1 drops to 0 and the next check raises it back to 1. The count
                // stays 1 and "1 персона" is shown again.
                if (countPerson >= 1) {
                    countPerson--;
                    if (countPerson == 0) {
                        countPerson++;
                    }
                    if (countPerson == 1) {
                        personWord = " персона";
                        edPerson.setText(countPerson + personWord);
                    }
                    // Forms are chosen by range: 1 uses one form, 2 to 4 another, 5 and up a
                    // third. For example, going from 5 down to 4 switches the text to "4 персоны".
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
                // There is no upper limit.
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
                    // For example, a plus tap from 4 gives 5, which shows "5 персон".
                    if (countPerson >= 5) {
                        personWord = " персон";
                        edPerson.setText(countPerson + personWord);
                    }
                }
                Log.d("TAG", "" + countPerson);
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Person is built from whatever is in the fields, even when a flag is false.
                // The third constructor argument is always an empty string.
                Person person = new Person(edFirstName.getText().toString(),edLastName.getText().toString(),"",edPhone.getText().toString());
                booking.setPerson(person);
                booking.setComments(edComment.getText().toString());
                // The company id comes from the launching intent's "object" extra, and falls back
                // to AppController.detalsId when the extra is absent.
                booking.setCompany_id(getIntent().getIntExtra("object", AppController.detalsId));
                booking.setCount(countPerson);

                requestMaker = new PreBookingRequestMaker(booking);

                Log.d("ORDER", requestMaker.getJson().toString());
                // The phone is stored on every tap, before the flags are checked, so the next
                // opening pre-fills the last phone typed even if it failed validation. commit
                // writes synchronously.
                editor.putString("phone", person.getPhone());
                editor.commit();
                //Request
                StringRequest myRequest = new StringRequest(Request.Method.POST, AppController.CHECK_PLACES, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A response that is not JSON or has no "status" key throws JSONException.
                        // That exception is only printed, so the user sees no toast in that case.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String status = jsonObject.getString("status");

                            switch (status) {
                                // Only status "W" counts as accepted; any other value shows the
                                // error toast.
                                case "W":
                                    Toast.makeText(getApplicationContext(), "Ваш запрос принят", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext(), "Ошибка в запросе, попробуйте позднее", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("TAG", response);
                    }
                }, new Response.ErrorListener() {
                    // Network and server errors show the same toast as a refused request.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Ошибка в запросе, попробуйте позднее", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // getParams runs when the queue sends the request and reads the
                        // requestMaker field, so it uses the maker built by the latest tap. If
                        // building the JSON fails, the exception is swallowed and the map is sent
                        // empty.
                        Map<String, String> params = new HashMap<>();
                        try {
                            Log.d("POST:", requestMaker.getJson().toString());
                            // The whole booking travels as one form field named "json".
                            params.put("json", requestMaker.getJson().toString());
                        } catch (Exception e) {
                        }
                        return params;
                    }
                };
                // The request is built on every tap but queued only when every field's flag allows
                // it. The "booking" tag lets the queue cancel it by tag.
                if (checkFlag && nameFlag && surnameFlag) {
                    AppController.getInstance().addToRequestQueue(myRequest, "booking");
                } else {
                    Toast.makeText(getApplicationContext(), "Проверьте корректность ваших данных", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * super runs first and sets the Up button, the base title and the background. The title set
     * afterwards replaces the base title. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Проверить доступность мест");
        return true;
    }


}
