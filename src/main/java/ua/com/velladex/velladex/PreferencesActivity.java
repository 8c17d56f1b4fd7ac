/*
 * Shows and edits the user's profile: first and last name, email, birthday, gender and city.
 * Values are loaded from the app's private shared preferences into the fields and a UserProfile
 * object. Listeners check the input and keep three flags, and the save button starts
 * PreferencesService with the profile as Gson JSON only when all three pass. Birthday picking goes
 * through DatePickerFragment, which posts a date string and a Message on AppController's bus for
 * updateBirthDay and showBirthDay. A local broadcast on BROADCAST_ACTION with a JSON "result"
 * extra is shown as a toast, and logout ends the Facebook and VK sessions, blanks the stored keys
 * and switches to CompaniesList.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.service.PreferencesService;
import ua.com.velladex.velladex.utils.Message;
import ua.com.velladex.velladex.utils.UserProfile;
import ua.com.velladex.velladex.validator.InputValidator;

/**
 * Fragment for the profile settings screen; onCreateView casts its host activity to MainActivity,
 * so it must be hosted by that activity.
 */
public class PreferencesActivity extends Fragment {

    public static final String APPROFILE = "Мои профиль";
    public static final String BROADCAST_ACTION = "com.example.hp.simplelistview.PREF";
    public static Bus bus = new Bus(ThreadEnforcer.MAIN);
    /**
     * Permission scope requested again when VK reports an expired token.
     */
    private static final String[] sMyScope = new String[] {"friends", "wall", "photos", "nohttps"};
    /**
     * Last accepted birthday, kept in a static field so the static picker class can set it; the
     * format is day/month/year with no zero padding.
     */
    static String birthDataPicker = "";
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter_city;
    BroadCastReciever reciever;
    Spinner spinner_city;
    /**
     * Index 0 of each spinner list is a prompt; the selection listeners store an empty string for
     * it, so the other positions match list indices.
     */
    List<String> cityType = Arrays.asList("Ваш город", "Киев");
    List<String> genderType = Arrays.asList("Ваш пол", "Мужской", "Женский");
    Button btn_save;
    TextView surname, name, email, bdate;
    /**
     * The result of the last check of the email, the name and the surname; the save button needs
     * all three.
     */
    boolean checkFlag = true, nameFlag = true, surnameFlag = true;
    SharedPreferences preferences;
    SharedPreferences sharedpreferences;
    /**
     * Profile being edited; onCreateView fills it from preferences, the spinners, VK callbacks and
     * bus events update it, and the save button serializes it for the service.
     */
    UserProfile userProfile;
    /**
     * Last parsed broadcast payload and its "message" value; if parsing fails, the toast shows
     * whatever message was kept from before.
     */
    JSONObject result;
    Spinner spinner_gender;
    String message;
    Spinner gender, city;
    /**
     * VK callbacks, passed to VKSdk.initialize during logout; new or accepted tokens are copied
     * into userProfile.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            // The error text is shown in a dialog on the activity that VKUIHelper reports as
            // topmost.
            new AlertDialog.Builder(VKUIHelper.getTopActivity())
                    .setMessage(authorizationError.toString())
                    .show();
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            Log.d("TAG", "newToken onReceiveNewToken");
            userProfile.setVkToken(newToken.accessToken);
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            Log.d("TAG", "newToken onAcceptUserToken");
            userProfile.setVkToken(token.accessToken);
        }
    };

    /**
     * Closes the active Facebook session if it is still open. With no active session, a new one is
     * made active and then cleared, so the stored token information is dropped in both cases.
     */
    public static void facebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {

            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {

            session = new Session(context);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this fragment to the app bus so the picker's String and Message events reach
        // updateBirthDay and showBirthDay.
        AppController.getInstance().bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_preferences, null);

        // A fresh profile each time the view is built; the code below fills it from the stored
        // preferences.
        userProfile = new UserProfile();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.preferences));

        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        // Registered in onResume and unregistered in onPause, so results are shown only while the
        // screen is in the foreground.
        reciever = new BroadCastReciever();


        Context context = getActivity().getApplicationContext();
        preferences = context.getSharedPreferences(AppController.PACKAGE, Context.MODE_PRIVATE);
        // The logout handler below captures this editor and uses it to blank and commit the stored
        // keys.
        final SharedPreferences.Editor editor = preferences.edit();

        // Both spinners use the same item layout and text view id, and differ only in their lists.
        adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                R.layout.preferences_spinner, R.id.gender_id, genderType);


        spinner_gender = (Spinner) v.findViewById(R.id.pedGender);
        spinner_gender.setAdapter(adapter);

        adapter_city = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                R.layout.preferences_spinner, R.id.gender_id, cityType);

        spinner_city = (Spinner) v.findViewById(R.id.pedCity);
        spinner_city.setAdapter(adapter_city);

        //DATA SAVE BUTTON
        btn_save = (Button) v.findViewById(R.id.save_pref);

        //first name
        name = (TextView) v.findViewById(R.id.pedFirstName);

        //last name
        surname = (TextView) v.findViewById(R.id.pedLastName);

        //e-mail
        email = (TextView) v.findViewById(R.id.pedEmail);

        //BithDay selector
        bdate = (TextView) v.findViewById(R.id.pedBday);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the whole text after every edit; while the check fails, nameFlag
                // blocks saving.
                boolean check = InputValidator.isOnlyAphabet(s.toString());
                if (!check) {
                    name.setError("Только буквы");
                    nameFlag = false;
                } else {
                    name.setError(null);
                    nameFlag = true;
                }
            }
        });

        surname.addTextChangedListener(new TextWatcher() {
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
                    surname.setError("Только буквы");
                    surnameFlag = false;
                } else {
                    surname.setError(null);
                    surnameFlag = true;
                }
            }
        });
        // The email is checked only when focus enters or leaves the field. Typing alone does not
        // change checkFlag, so an edited email keeps its last result until a focus change or Done.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("EDX", "->>" + hasFocus);
                boolean check = InputValidator.isValidMail(email.getText().toString());
                if (!check) {
                    email.setError("Введите корректный email");
                    checkFlag = false;
                } else {
                    email.setError(null);
                    checkFlag = true;
                }
            }
        });
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action checks the email and consumes the event; other actions
                // return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d("EDX", ">>" + v.getText());
                    boolean check = InputValidator.isValidMail(v.getText().toString());
                    if (!check) {
                        email.setError("Введите корректный email");
                        checkFlag = false;
                    } else {
                        email.setError(null);
                        checkFlag = true;
                    }
                    return true;
                } else return false;
            }
        });

        bdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date comes back as bus events, not as a direct call into this
                // fragment.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        Button logout = (Button) v.findViewById(R.id.logout_pref);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LOGOUT", "LOGOUT...");
                //Выйти из  facebook
                facebookLogout(getActivity().getApplicationContext());

                //выйти из ВК
                VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID");
                // VK is first initialized with sdkListener, and the user is logged out only if a
                // VK session exists.
                if (VKSdk.isLoggedIn())
                    VKSdk.logout();

                //clear shPrefernce for next user
                editor.putString("firstname", "");
                editor.putString("lastname", "");
                editor.putString("email", "");
                editor.putString("birthday", "");
                editor.putString("token", "");
                editor.putString("gender", "");
                editor.putString("city", "");
                editor.putString("phone", "");
                AppController.token = "";
                // The keys are set to empty strings rather than removed. The contains checks below
                // still find them on the next load, so the fields are filled with empty text
                // instead of being left untouched.
                editor.commit();
                // Replaces this screen with CompaniesList, then posts the string "close" on the
                // app bus.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        new CompaniesList()).commit();
                AppController.getInstance().bus.post("close");
            }
        });


        //GENDER
        String cGender = preferences.getString("gender", "");
        // The stored gender goes into the profile as is, before the spinner is set.
        userProfile.setGender(cGender);
        if (!cGender.equals(null)) {
            // For example, a stored "Мужской" gives position 1. After 50 ms, setSelection(1) fires
            // the gender listener attached below, which stores "Мужской" again.
            final int spinnerPosition = genderType.indexOf(cGender);
            Log.d("Prefs", "cGender -- " + cGender);

            // The selection runs 50 ms later on a posted Runnable, after this method has also
            // attached the selection listeners.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    spinner_gender.setSelection(spinnerPosition);
                }
            }, 50);

        }
        //CITY
        String cCity = preferences.getString("city", "");
        userProfile.setCity(cCity);
        if (!cCity.equals(null)) {
            Log.d("Prefs", "City -- " + cCity);
            // Same lookup and delayed selection as for gender; a stored "Киев" selects position 1.
            final int spinnerPosition = cityType.indexOf(cCity);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    spinner_city.setSelection(spinnerPosition);
                }
            }, 50);

        }

        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.d("PrefActiv", "CIty - postion" + position);
                // Position 0 is the prompt, so no city is stored for it.
                userProfile.setCity(position == 0 ? "" : cityType.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.d("PrefActiv", "postion" + position + "-size:" + genderType.size());
                // Position 0 is the prompt, so no gender is stored for it.
                userProfile.setGender(position == 0 ? "" : genderType.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Text is set only for keys that exist. Setting the name and surname also fires their
        // watchers, so nameFlag and surnameFlag reflect the stored values.
        if (preferences.contains("firstname")) {
            name.setText(preferences.getString("firstname", ""));
            userProfile.setFirstName(name.getText().toString());
        }
        if (preferences.contains("lastname")) {
            surname.setText(preferences.getString("lastname", ""));
            userProfile.setLastName(surname.getText().toString());
        }
        if (preferences.contains("email")) {
            email.setText(preferences.getString("email", ""));
            userProfile.setEmail(email.getText().toString());
        }
        if (preferences.contains("birthday")) {
            bdate.setText(preferences.getString("birthday", ""));
            userProfile.setBirthDay(bdate.getText().toString());
        }
        // The token is always copied, and defaults to an empty string when the key is missing.
        userProfile.setToken(preferences.getString("token", ""));

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The names and email are re-read from their fields at save time, while the other
                // values come from userProfile as filled by loading, the spinners and the bus.
                userProfile.setFirstName(name.getText().toString());
                userProfile.setLastName(surname.getText().toString());
                userProfile.setEmail(email.getText().toString());

                Context cntx = getActivity().getApplicationContext();
                // Each flag holds the last check of its field. Birthday, gender and city are not
                // checked here, so an empty birthday or a prompt selection can still be sent.
                if (checkFlag && nameFlag && surnameFlag) {
                    // Создаем Intent для сервиса
                    Intent intentService = new Intent(cntx, PreferencesService.class);
                    // Упаковываем данные в Intent
                    intentService.putExtra("userProfile", new Gson().toJson(userProfile));
                    // Along with the profile JSON, the service gets the marker "profile" under
                    // "social".
                    intentService.putExtra("social", "profile");
                    // Запускаем сервис
                    cntx.startService(intentService);

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Проверьте корректность данных", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    @Subscribe
    public void updateBirthDay(String s) {
        bdate.setText(s);
        userProfile.setBirthDay(s);
    }

    @Subscribe
    public void showBirthDay(Message s) {
        switch (s.getType()) {
            case 0 : {Log.d("DAactiv", s.getMessage()); bdate.setError(null);  break;}
            case 1 : {Log.d("DAactiv", s.getMessage()); bdate.setError("Введите дату рождения"); break;}
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local broadcasts for BROADCAST_ACTION reach the receiver only between this call and
        // onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reciever,
                new IntentFilter(BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    @Override
    public void onStop() {
        // Stops bus delivery while the fragment is not visible; onStart registers it again.
        AppController.getInstance().bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Sets the title directly on the activity's action bar when the options menu is built.
        getActivity().getActionBar().setTitle("Настройки профиля");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppController.getInstance().bus.register(this);
    }

    private class BroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("PrefService", "BroadCastReciever onReceive ");
            try {
                // The "result" extra must be a JSON object string with a "message" field.
                // Otherwise the exception is logged and the fields keep their old values.
                result = new JSONObject(intent.getStringExtra("result"));
                message = result.getString("message");
            } catch (JSONException e) {
                Log.d("Err", e.getMessage());
            }
            // The toast is posted to the main looper, so it is shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    /**
     * Date dialog that reports the chosen birthday over AppController's bus instead of returning
     * it to a caller.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            //save a date as DD/MM/YYYY (picker months are zero-based)
            int cYear = Calendar.getInstance().get(Calendar.YEAR);
            // Only years before the current one are accepted. For example, day 5, month index 2
            // and year 1990 give "5/3/1990", which is posted followed by Message type 0. Any date
            // in the current year or later posts only Message type 1.
            if (year < cYear) {
                birthDataPicker = day + "/" + (month + 1) + "/" + year;
                AppController.getInstance().bus.post(birthDataPicker);
                AppController.getInstance().bus.post(new Message(0,""));

            } else {
                AppController.getInstance().bus.post(new Message(1, "Не верная дата"));
            }
        }
    }

}
