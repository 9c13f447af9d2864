/*
 * Shows feed items as a two-column staggered grid of titled bitmaps, and opens an item's link in
 * another app when it is tapped. LoadXmlTask parses AppState.feedUrl off the main thread, then
 * builds the grid from AppState.clipartItems and sets AppState.feedLoaded, which later views use
 * to skip fetching. The screen size measured in onViewCreated goes into static fields, and the
 * width sizes every cell. A handler-posted runnable re-checks feedLoaded each second and stops
 * rescheduling once it is true or the view is destroyed.
 */
package com.evrorex.echomagicmirroreffect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrorex.echomagicmirroreffect.source.ClipartItem;
import com.evrorex.echomagicmirroreffect.source.XmlDataParser;

import java.util.List;

public class ImageGridFragment extends Fragment {

    public ImageGridFragment() {
    }

    RecyclerView recyclerView;
    private StaggeredGridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    /**
     * Set in onViewCreated from the display metrics; static, so the latest view to be created
     * overwrites them.
     */
    public static int screenWidth, screenHeight;
    Handler handler = new Handler();
    /**
     * Static so the anonymous runnable can name itself when it reposts; each onViewCreated
     * replaces it, and onDestroyView removes the current one from handler.
     */
    public static Runnable refreshRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        progressBar = view.findViewById(R.id.progress_loading);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Offline, no fetch starts and no layout manager or adapter is installed, so the list
        // stays empty with the spinner hidden.
        if (AppState.isNetworkAvailable(getActivity())) {
            // Once feedLoaded is true, no new fetch is started when the view is recreated; the list
            // already fetched is shown as a finished fetch would show it.
            if (!AppState.feedLoaded) {
                new LoadXmlTask().execute("");
            } else {
                // Calling onPostExecute directly runs it on this thread at once; doInBackground
                // never runs, so the feed is not parsed again.
                new LoadXmlTask().onPostExecute(true);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Its only work is rescheduling itself every 1000 ms until feedLoaded is true; it changes
        // no view.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppState.feedLoaded) {
                    handler.removeCallbacks(refreshRunnable);
                } else {
                    handler.postDelayed(refreshRunnable, 1000);
                }
            }
        };
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending tick so the runnable does not keep running after the view is gone.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Binds each ClipartItem's title and bitmap into a square card; items is the AppState list
     * itself, held by reference.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder>{

        private List<ClipartItem> items;
        private int cellSize;

        public ImageAdapter(Context context, List<ClipartItem> clipartItems, int screenWidth, int screenHeight) {
            this.items = clipartItems;
            // Only the screen width sizes cells. With a 1080 px wide screen, the card and its
            // outer layout are 540 px square and the image area is 540 - 180 = 360 px square.
            cellSize = screenWidth;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            holder.titleLabel.setText(items.get(position).getTitle());
            holder.thumbnail.setImageBitmap(items.get(position).getBitmap());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.fragment2item_view, null);
            ImageViewHolder viewHolder = new ImageViewHolder(view);
            return viewHolder;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public RelativeLayout mainLayout, imageLayout;
            public TextView titleLabel;
            public ImageView thumbnail;
            CardView contentCard;

            public ImageViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                mainLayout = itemView.findViewById(R.id.main_lay);
                mainLayout.getLayoutParams().width = cellSize / 2;
                mainLayout.getLayoutParams().height = cellSize / 2;

                contentCard = itemView.findViewById(R.id.content_card);
                contentCard.getLayoutParams().width = cellSize / 2;
                contentCard.getLayoutParams().height = cellSize / 2;

                imageLayout = itemView.findViewById(R.id.image_lay);
                imageLayout.getLayoutParams().width = cellSize / 2 - cellSize / 6;
                imageLayout.getLayoutParams().height = cellSize / 2 - cellSize / 6;

                titleLabel = itemView.findViewById(R.id.label);
                thumbnail = itemView.findViewById(R.id.image);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition picks the tapped entry in items; its link is parsed as a URI
                // and handed to whichever app handles ACTION_VIEW.
                String url = items.get(getAdapterPosition()).getLink();
                Log.e("url", ""+url);
                // With no app for the URI, the exception is logged and the tap does nothing else.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("url", "no app opens " + url);
                }
            }
        }
    }

    /**
     * Parses the feed in doInBackground and builds the grid in onPostExecute on the main thread.
     */
    class LoadXmlTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                XmlDataParser dataParser = new XmlDataParser();
                // Any exception from parsing yields false; onPostExecute does not read this flag
                // and decides from AppState.clipartItems instead.
                dataParser.parse(AppState.feedUrl);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e("post execute", "execute");
            // The grid layout and adapter are installed only here, once the list exists, also when
            // onViewCreated shows an earlier fetch. The spinner is hidden on both branches.
            if (AppState.clipartItems != null) {
                // Setting the flag stops refreshRunnable at its next tick and makes later
                // onViewCreated calls reuse this list.
                AppState.feedLoaded = true;
                gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(gridLayoutManager);
                ImageAdapter myAdapter = new ImageAdapter(getActivity(), AppState.clipartItems, screenWidth, screenHeight);
                recyclerView.setAdapter(myAdapter);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
