/*
 * Shows one full-size image whose URL comes from the "url" argument, loaded through Volley's
 * NetworkImageView with the app's shared image loader. The fragment must be created with that
 * argument set.
 */
package ua.com.velladex.velladex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import ua.com.velladex.velladex.app.AppController;

public class GalleryImageFragemnt extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //returns the view
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.big_image,container, false);
        NetworkImageView iv = (NetworkImageView) rootView.findViewById(R.id.big_image);
        iv.setImageUrl(getArguments().get("url").toString(), AppController.getInstance().getImageLoader());
        Log.d("PAGERGALLERY","->>"+getArguments().get("url").toString());

        return rootView;
    }
}
