/*
 * Shows a grid of gallery images passed in the intent, and opens a full image view for the tapped
 * one. Each gallery entry's image URL is copied into a Movie thumbnail so GalleryAdaptor can show
 * it. A tap passes the tapped URL, the list size, the whole list and the position on to ViewImage.
 */
package ua.com.velladex.velladex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.toolbox.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ua.com.velladex.velladex.adapter.GalleryAdaptor;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Gallery;
import ua.com.velladex.velladex.model.Movie;

public class GalleryActivity extends BaseActivity {
    /**
     * Shared Volley image loader taken from the application singleton.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle("Фотогалерея");
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        final GridView gridview = (GridView) findViewById(R.id.gridview);

        final List<Movie> movieList= new ArrayList<Movie>();
        // The activity must be started with a "gallery" extra; each entry's getImg() becomes one
        // grid cell, in order.
        Gallery gallery=(Gallery)getIntent().getSerializableExtra("gallery");
        for (int i=0;i<gallery.size();i++){
             Movie m=new Movie();
             String urlx=gallery.get(i).getImg();
             m.setThumbnailUrl(urlx);
             movieList.add(m);

        }
        final GalleryAdaptor galleryAdaptor =new GalleryAdaptor(getApplicationContext()
                ,R.layout.gallery_image,movieList);
        gridview.setAdapter(galleryAdaptor);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Movie aim=(Movie)parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplicationContext(), ViewImage.class);
                intent.putExtra("url",aim.getThumbnailUrl());
                intent.putExtra("gallery_size",movieList.size());
                // The whole list is sent, so ViewImage can page through every image starting at
                // the tapped position.
                intent.putExtra("gallery",(Serializable) movieList);
                intent.putExtra("position",position);
                startActivity(intent);

            }
        });


    }

}
