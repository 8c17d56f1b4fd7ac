/*
 * Turns a JSON array of comments, given as the "comments" extra, into a list and broadcasts it
 * locally with BROADCAST_ACTION under "commentList". Parsing runs on the IntentService worker
 * thread, one intent at a time.
 */
package ua.com.velladex.velladex.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ua.com.velladex.velladex.model.Comment;

public class ParserService extends IntentService {

    public static final String BROADCAST_ACTION ="com.example.hp.simplelistview.JSONCOMMENTS";

    public ParserService(){
        super(ParserService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String comments = intent.getStringExtra("comments");
        Gson gson = new Gson();
        Comment[] commentArray;
        // The extra must hold a JSON array of comment objects. Gson maps each element to a Comment
        // by field name.
        commentArray = gson.fromJson(comments, Comment[].class);
        Log.d("Gsonx",""+commentArray.length);
        // Arrays.asList gives a fixed-size list backed by the array. That list is Serializable,
        // which the cast below relies on.
        List<Comment> commentList = Arrays.asList(commentArray);

        Intent localIntent = new Intent(BROADCAST_ACTION);
        localIntent.putExtra("commentList", (Serializable)commentList);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



        JSONArray json = null;
        try {
             json = new JSONArray(comments);
        } catch (JSONException e) {
            Log.d("ServiceParser",e.getMessage());
        }

        for(int i = 0;i<json.length();i++){
            Comment com = new Comment();
            try {
                json.getJSONObject(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    class Rev {
        List<Comment> conments;
    }
}
