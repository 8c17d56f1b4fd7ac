/*
 * Lists the reviews of one company. onCreate takes a raw comments string and a company id from the
 * intent, then hands the string to ParserService. The service's result comes back as a local
 * broadcast, and the inner receiver puts the comment list into the ListView. LocalBroadcastManager
 * drops broadcasts sent while no receiver is registered, and the receiver is registered only
 * between onResume and onPause, so a result that arrives while paused is lost. The activity also
 * listens on the app's Otto bus between onStart and onStop. Its menu opens the review form for the
 * same company.
 */
package ua.com.velladex.velladex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.List;

import ua.com.velladex.velladex.adapter.CommentsListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.event.SuccessComment;
import ua.com.velladex.velladex.model.Comment;
import ua.com.velladex.velladex.service.ParserService;

public class ActivityComments extends BaseActivity {

    /**
     * Replaced wholesale by each broadcast; it is never edited in place.
     */
    List<Comment> commentsList;
    BroadCastReciever reciever;
    CommentsListAdapter commentsListAdapter;
    ListView listView;
    private ProgressDialog pDialog;
    String comments;
    int companyId;
    /**
     * The receiver's filter uses this action, so only a local broadcast with exactly this action
     * string reaches it.
     */
    public final static String BROADCAST_ACTION = "com.example.hp.simplelistview.JSONCOMMENTS";
    Context context;

     /**
      * Otto calls this only while the activity is registered on the bus, from onStart to onStop;
      * it only logs.
      */
     @Subscribe
     public void onSuccessComment(SuccessComment successComment){
         Log.d("ActivityComments", "New comments added from BUS!");
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       // Runs after onCreate, so after recreation the saved string overwrites the value read from
       // the intent.
       comments = savedInstanceState.getString("comments");
        Log.d("RESTORE", "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the raw comments string so it survives recreation, for example after a rotation.
        outState.putString("comments", comments);
       super.onSaveInstanceState(outState);
        Log.d("RESTORE", "onSaveInstanceState");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_activity_main);

        if (savedInstanceState != null)
            Log.d("RESTORE", "onCreate   savedInstanceState not null");
        else
            Log.d("RESTORE", "onCreate savedInstanceState is null");

        context = getApplicationContext();
        listView = (ListView) findViewById(R.id.comment_list);
        // The string is passed to the service unchanged; it is null if the extra is absent.
        comments = getIntent().getStringExtra("comments");
        // Defaults to 0 when the extra is missing, and that 0 is then forwarded to the review
        // form.
        companyId = getIntent().getIntExtra("company_id",0);

        // Created here but registered only in onResume.
        reciever = new BroadCastReciever();
        Intent intent = new Intent(this, ParserService.class);
        intent.putExtra("comments", comments);
        // The service is started on every onCreate, including a recreation, so parsing runs again
        // each time.
        startService(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(reciever, new IntentFilter(BROADCAST_ACTION));

    }

    @Override
    protected void onPause() {
        super.onPause();
       LocalBroadcastManager.getInstance(this).unregisterReceiver(reciever);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reciever);
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle("Отзывы");
        getMenuInflater().inflate(R.menu.comments_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == R.id.make_comment) {
            Intent intent = new Intent(getApplicationContext(), ActivityMakeComment.class);
            // NO_HISTORY keeps the review form out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("company_id",companyId);
            startActivity(intent);
            result = true;
        }
        else
            result = super.onOptionsItemSelected(item);


        return result;
    }
    @Override
    protected void onStart() {
        super.onStart();
       AppController.getInstance().bus.register(this);
    }

    @Override
    protected void onStop() {
        AppController.getInstance().bus.unregister(this);
        super.onStop();
    }
    // Receives the parsed comment list from ParserService
    private class BroadCastReciever extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SERVICE", "BroadCastReciever onReceive ");
            // An unchecked cast of the serialized extra; a missing extra gives null, which the
            // adapter then receives.
            commentsList = (List<Comment>) intent.getSerializableExtra("commentList");
            // A new adapter is built for each broadcast, replacing whatever list was shown before.
            commentsListAdapter = new CommentsListAdapter(context, commentsList);
            listView.setAdapter(commentsListAdapter);

        }
    }
}
