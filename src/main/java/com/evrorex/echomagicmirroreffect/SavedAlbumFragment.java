/*
 * Lists the images saved in the app's folder on external storage and shows them as a two-column
 * staggered grid, loaded through MyApplication.imageLoader. loadSavedPhotos builds the path list
 * once per fragment instance, and onViewCreated wraps it in a new SavedAlbumAdapter each time the
 * view is made. A tap stores the chosen path in AppState.imagePath, then either shows the
 * interstitial held by WelcomeActivity or opens FinalScreenActivity.
 */
package com.evrorex.echomagicmirroreffect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrorex.echomagicmirroreffect.source.TextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedAlbumFragment extends Fragment {
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Measured in onViewCreated and passed to the adapter as the full cell dimensions it divides.
     */
    public static int screenWidth;
    public static int screenHeight;

    public SavedAlbumFragment() {
    }

    List<TextHolder> savedPhotos;

    /**
     * Returns the folder's file names as full paths, in the reverse of the order File.list gives
     * them. The folder is Echo Magic Mirror Effect/Saved Album under external storage; when it is
     * missing, the list is empty.
     */
    private List<TextHolder> loadSavedPhotos() {
        File scanSource = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        scanSource = new File(scanSource, "Echo Magic Mirror Effect");
        List<TextHolder> sdCardPhotos = new ArrayList<>();
        if (scanSource.exists()) {
            scanSource = new File(scanSource, "Saved Album");
            if (scanSource.exists()) {
                String[] list = scanSource.list();
                // list is null when the path is not a readable directory; both null and empty give
                // an empty result.
                if (list != null && list.length != 0 ) {
                    for (int j = list.length - 1; j >= 0; j--) {
                        sdCardPhotos.add(new TextHolder(scanSource.getAbsolutePath() + File.separator + list[j]));
                    }
                }
            } else {
                // Each call creates at most one missing level: Saved Album here, or only the app
                // folder in the outer else, leaving Saved Album for a later scan.
                scanSource.mkdir();
            }
        } else {
            scanSource.mkdir();
        }
        return sdCardPhotos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The scan happens only while savedPhotos is null, that is, the first time this instance
        // creates its view; every new view gets an adapter over that list.
        if (savedPhotos == null) {
            savedPhotos = loadSavedPhotos();
        }
        SavedAlbumAdapter myAdapter = new SavedAlbumAdapter(getActivity(), savedPhotos, screenWidth, screenHeight);
        recyclerView.setAdapter(myAdapter);
    }

    /**
     * Loads each saved path into a fixed-size cell and turns a tap into the chosen image path.
     */
    public class SavedAlbumAdapter extends RecyclerView.Adapter<SavedAlbumAdapter.SavedAlbumViewHolder>{

        private List<TextHolder> items;
        private int cellWidth;
        private int cellHeight;

        public SavedAlbumAdapter(Context context, List<TextHolder> items, int cellWidth, int cellHeight) {
            this.items = items;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
        }

        @Override
        public void onBindViewHolder(SavedAlbumViewHolder holder, int position) {
            MyApplication.imageLoader.displayImage("file:///"+items.get(position).getText(), holder.photoView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SavedAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.fragment1item_view, null);
            SavedAlbumViewHolder viewHolder = new SavedAlbumViewHolder(view);
            return viewHolder;
        }

        public class SavedAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public ImageView photoView;
            public RelativeLayout innerLayout;

            public SavedAlbumViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                innerLayout = itemView.findViewById(R.id.inner_lay);
                innerLayout.getLayoutParams().width  = cellWidth / 2;
                // Width is half the screen width; height is a third plus an eighth of the screen
                // height. On a 1080 x 1920 screen that is 540 x (640 + 240) = 540 x 880 px.
                innerLayout.getLayoutParams().height = (cellHeight / 3) + (cellHeight / 8);

                photoView = itemView.findViewById(R.id.country_photo);
            }

            @Override
            public void onClick(View view) {
                // Every branch stores the chosen path in AppState.imagePath first.
                // FinalScreenActivity is started here unless the device is online and the
                // interstitial check passes; in that case adSource is set to 2 and show() is called
                // instead.
                if (AppState.isNetworkAvailable(getActivity())) {
                    // A null or not yet loaded ad falls through to opening FinalScreenActivity
                    // directly, so show() is only called on a loaded ad.
                    if (WelcomeActivity.interstitialAd != null && WelcomeActivity.interstitialAd.isLoaded()) {
                        AppState.adSource = 2;
                        AppState.imagePath = items.get(getAdapterPosition()).getText();
                        WelcomeActivity.interstitialAd.show();
                    } else {
                        AppState.imagePath = items.get(getAdapterPosition()).getText();
                        Intent intent = new Intent(getActivity(), FinalScreenActivity.class);
                        startActivity(intent);
                    }
                } else {
                    AppState.imagePath = items.get(getAdapterPosition()).getText();
                    Intent intent = new Intent(getActivity(), FinalScreenActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
}
