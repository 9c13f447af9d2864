/*
 * Shows the saved result image and lets the user share it, rate-limit-free of any picker: onCreate
 * sizes the layout from the screen width, decodes the file at AppState.imagePath, fills a grid
 * with up to three installed apps whose labels start with one of six listed names plus a final
 * More entry, and shows a horizontal list of recommended items from AppState.clipartItems when
 * online. A banner ad is always requested, and an interstitial only when the network is up at
 * creation. Leaving goes through onBackPressed, which may show the interstitial first; its close
 * callback then finishes the activity. The inner adapters read screenWidth and screenHeight, so
 * these must be measured before any adapter is attached.
 */
package com.evrorex.echomagicmirroreffect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.echomagicmirroreffect.source.ClipartItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinalScreenActivity extends AppCompatActivity implements View.OnClickListener {

    Bitmap savedBitmap;
    ImageView savedImage;
    GridView shareGrid;
    /**
     * Pixel size of the default display, filled in onCreate and read by the grid adapter and the
     * recommendation view holders to size their cells.
     */
    int screenWidth, screenHeight;
    Context context;
    /**
     * Grid entries in display order: matched apps first, then the More entry, which the click
     * handler recognises only by being at the last position.
     */
    ArrayList<ShareTarget> shareTargets=new ArrayList<>();
    /**
     * Label prefixes tried in this order, so earlier names win the three app slots when more apps
     * match.
     */
    List<String> shareNames=new ArrayList<>();


    LinearLayout holdLayout;
    RelativeLayout imageLayout,innerImageLayout;

    CardView recommendedView;
    RelativeLayout titleRecommendLayout;
    RelativeLayout adMainLayout;
    TextView recommendTitle,internetLabel;
    RelativeLayout moreTitleLayout;
    TextView moreTitle;
    RecyclerView recyclerView;
    RecommendAdapter recommendAdapter;
    private AdView adView;
    /**
     * Stays null if the device was offline during onCreate, because it is only created on that
     * branch.
     */
    InterstitialAd interstitialAd;

    /**
     * When online, a loaded interstitial is shown instead of finishing, and the listener's
     * onAdClosed finishes afterwards. The NullPointerException catch covers an interstitial that
     * was never created because the device was offline at onCreate but is online now.
     */
    @Override
    public void onBackPressed() {


        if (AppState.isNetworkAvailable(FinalScreenActivity.this)) {


            try {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {

                    finish();
                }
            } catch (NullPointerException npe) {

                finish();
            }


        } else {
            finish();
        }


    }

    @Override
    public void onClick(View view) {
        // Only the More title layout is given this listener in onCreate; it opens a market search
        // URI for a publisher name, and taps on any other view do nothing.
        if (view == moreTitleLayout){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
            startActivity(intent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        context = this;
        getSupportActionBar().setTitle("Share Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Measures the screen first, since every size set below and in the adapters is a fraction
        // of these values.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        // The interstitial is requested here so it can be loaded by the time the user leaves;
        // onBackPressed checks isLoaded before showing it.
        if (AppState.isNetworkAvailable(this)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.Admob_share_InterstitialID));
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                // Closing the interstitial is what ends the activity on the ad path, since
                // onBackPressed does not call finish when it shows the ad.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });
        }



        // For a 1080-pixel-wide screen, the holder is 1080 by 810, the image frame 810 by 810
        // (width minus a quarter), and the inner frame 720 by 720 (width minus a third).
        holdLayout = findViewById(R.id.hold_lay);
        holdLayout.getLayoutParams().width = screenWidth;
        holdLayout.getLayoutParams().height = screenWidth - screenWidth / 4;


        imageLayout = findViewById(R.id.image_layout);
        imageLayout.getLayoutParams().width = screenWidth - screenWidth / 4;
        imageLayout.getLayoutParams().height = screenWidth - screenWidth / 4;


        innerImageLayout = findViewById(R.id.inner_image_layout);
        innerImageLayout.getLayoutParams().width = screenWidth - screenWidth /3 ;
        innerImageLayout.getLayoutParams().height = screenWidth - screenWidth /3 ;




        savedImage = findViewById(R.id.saved_image);
        shareGrid = findViewById(R.id.share_grid);


        // If the path is null or the file cannot be decoded, savedBitmap stays null and the image
        // view keeps whatever the layout gives it.
        if (AppState.imagePath != null) {

            savedBitmap = BitmapFactory.decodeFile(AppState.imagePath);
        }
        if (savedBitmap != null) {
            savedImage.setImageBitmap(savedBitmap);
        }



        // end of image view ********************************

        recommendedView = findViewById(R.id.recommended_view);
        // Height combines the title strip and the list: on a 1080 by 1920 screen that is 135 plus
        // 480, giving 615 pixels.
        recommendedView.getLayoutParams().width = (screenWidth );
        recommendedView.getLayoutParams().height = (screenWidth /8) + (screenHeight /4);

        internetLabel = findViewById(R.id.internet_label);
        internetLabel.setVisibility(View.GONE);

        titleRecommendLayout = findViewById(R.id.title_recommend_lay);
        titleRecommendLayout.getLayoutParams().width = (screenWidth );
        titleRecommendLayout.getLayoutParams().height = (screenWidth /8);

        adMainLayout = findViewById(R.id.ad_main_lay);
        adMainLayout.getLayoutParams().width = (screenWidth /14);
        adMainLayout.getLayoutParams().height = (screenWidth /14);

        recommendTitle = findViewById(R.id.recommend_title);
        recommendTitle.setText("Recommended Apps for You");

        moreTitleLayout = findViewById(R.id.more_title_lay);
        moreTitleLayout.getLayoutParams().width = (screenWidth /4);
        moreTitleLayout.getLayoutParams().height = (screenWidth /12);
        moreTitleLayout.setOnClickListener(this);

        moreTitle = findViewById(R.id.more_title);
        moreTitle.setText("MORE");


        // The recommendation list is shown only when the network is up and the shared list has
        // items; in every other case the error label is made visible instead.
        if (AppState.isNetworkAvailable(this)) {


            if (AppState.clipartItems != null && AppState.clipartItems.size() != 0) {
                recyclerView = findViewById(R.id.recycler_view_recommend);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recommendAdapter = new RecommendAdapter(this,AppState.clipartItems);
                recyclerView.setAdapter(recommendAdapter);

            } else {
                internetLabel.setText("Something Wrong..!");
                internetLabel.setVisibility(View.VISIBLE);
            }

        } else {
            internetLabel.setText("Something Wrong..!");
            internetLabel.setVisibility(View.VISIBLE);
        }



        shareNames.add("WhatsApp");
        shareNames.add("Gmail");
        shareNames.add("Facebook");
        shareNames.add("Instagram");
        shareNames.add("LinkedIn");
        shareNames.add("Pinterest");


        // The probe intent only serves to find activities that accept an image ACTION_SEND; extras
        // take no part in intent resolution, so the resource Uri does not affect which apps are
        // listed.
        Intent probeIntent = new Intent();
        probeIntent.setAction(Intent.ACTION_SEND);
        Uri imageUri =
                Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/" + "nscrollimage1");
        probeIntent.setType("image/*");
        probeIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(probeIntent , 0);
        // Names are the outer loop, so the grid follows shareNames order rather than the order the
        // package manager returns. Each label is lowercased and prefix-matched, so one name can
        // add several activities if several labels start with it.
        for(int j=0;j<shareNames.size();j++){
            for(ResolveInfo info : resInfo){
                if((info.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase().startsWith(shareNames.get(j).toLowerCase()))) {
                    ShareTarget target = new ShareTarget();

                    target.setLabel(info.activityInfo.loadLabel(getPackageManager()).toString());
                    target.setPackageName(info.activityInfo.packageName);
                    target.setIcon(info.activityInfo.loadIcon(context.getPackageManager()));

                    // Once three targets exist, the break leaves only the inner loop; each later
                    // name still scans, but any match breaks again at once, so at most three apps
                    // are added.
                    if(shareTargets.size()>=3){

                        break;
                    }

                    shareTargets.add(target);

                }
            }
        }

        // More has no package name and must be appended last, because the click handler treats the
        // final position as the generic chooser.
        ShareTarget target = new ShareTarget();
        target.setLabel("More");
        target.setIcon(getResources().getDrawable(R.mipmap.ic_more_horiz_black_24dp));
        shareTargets.add(target);

        ShareAdapter shareAdapter = new ShareAdapter(getApplicationContext(),shareTargets);
        shareGrid.setAdapter(shareAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.delete_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu Uri is only reported after the file is actually deleted; either way the screen
        // then leaves through onBackPressed, so the interstitial may still be shown.
        if (item.getItemId() == R.id.delete) {


            File file = new File(AppState.imagePath);
            if (file.delete()) {
                AppState.notifyDeleted(this, Uri.parse("file://" + file.toString()));
            }


            onBackPressed();
            return true;

        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Grid adapter over shareTargets; each cell shows the target's icon and label, and tapping the
     * icon starts a share of the saved image.
     */
    public  class ShareAdapter extends BaseAdapter {

        ShareViewHolder holder;
        ArrayList<ShareTarget> targets;
        LayoutInflater inflater;

        public ShareAdapter(Context context, ArrayList<ShareTarget> targets) {
            this.targets=targets;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public Object getItem(int position) {
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        /**
         * Recycled views keep their holder in the tag, so inflating and sizing the cell frame only
         * happen for a new view; icon, label, colour and click listener are rebound every time.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;



            if (view == null) {

                view = inflater.inflate(R.layout.item_layout, null);
                holder = new ShareViewHolder();
                holder.mainLay=view.findViewById(R.id.main_lay);
                // On a 1080-pixel-wide screen the cell is 216 square, the text strip 83 high and
                // the icon 154 square, all by integer division.
                holder.mainLay.getLayoutParams().width=screenWidth/5;
                holder.mainLay.getLayoutParams().height=screenWidth/5;

                holder.textLay=view.findViewById(R.id.text_lay);
                holder.textLay.getLayoutParams().height=screenWidth/13;

                holder.icon = view.findViewById(R.id.shareicon);
                holder.appName = view.findViewById(R.id.appnametv);

                view.setTag(holder);


            } else {

                holder = (ShareViewHolder) view.getTag();

            }


            holder.icon.getLayoutParams().height=screenWidth/7;
            holder.icon.getLayoutParams().width=screenWidth/7;

            holder.icon.setImageDrawable(targets.get(position).getIcon());
            holder.appName.setText(targets.get(position).getLabel());


            // Only a whole label equal to one of these names, ignoring case, gets its colour; any
            // other label, including More, is set to black so a recycled view does not keep an
            // earlier colour.
            if(targets.get(position).getLabel().equalsIgnoreCase("Pinterest")){

                holder.appName.setTextColor(Color.parseColor("#e72638"));

            }else if(targets.get(position).getLabel().equalsIgnoreCase("Facebook")){

                holder.appName.setTextColor(Color.parseColor("#5d84c2"));

            }else if(targets.get(position).getLabel().equalsIgnoreCase("LinkedIn")){

                holder.appName.setTextColor(Color.parseColor("#47c3ee"));

            }else if(targets.get(position).getLabel().equalsIgnoreCase("WhatsApp")){

                holder.appName.setTextColor(Color.parseColor("#20b384"));

            }else if(targets.get(position).getLabel().equalsIgnoreCase("Instagram")){

                holder.appName.setTextColor(Color.parseColor("#7b482c"));

            }else if(targets.get(position).getLabel().equalsIgnoreCase("Gmail")){

                holder.appName.setTextColor(Color.parseColor("#e84c5f"));

            }

            else {
                holder.appName.setTextColor(Color.parseColor("#000000"));
            }



            // The listener sits on the icon only, and position is captured per bind so a recycled
            // view gets a fresh listener for its new position.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The last position is More: the intent has no package, so the chooser lists
                    // every app that accepts it. Other positions call setPackage, limiting the
                    // intent to that one app.
                    if (position == targets.size()-1){
                        final Intent share=new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        // The image is shared through a content Uri from FileProvider, with the
                        // authority built as the package name plus .provider.
                        final Uri bmpUri = FileProvider.getUriForFile(FinalScreenActivity.this, getPackageName() +".provider",new File(AppState.imagePath));
                        share.putExtra(Intent.EXTRA_TEXT, "Try this app : Echo Magic Mirror "+"\n"+ Html.fromHtml(""+"https://play.google.com/store/apps/details?id=com.evrorex.echomagicmirroreffect"));
                        share.putExtra(Intent.EXTRA_STREAM,bmpUri);
                        startActivity(Intent.createChooser(share, "share image using " + targets.get(position).getLabel()));

                    }
                    else {
                        final Intent share=new Intent(Intent.ACTION_SEND);

                        share.setType("image/*");
                        final Uri bmpUri = FileProvider.getUriForFile(FinalScreenActivity.this, getPackageName() +".provider",new File(AppState.imagePath));
                        share.putExtra(Intent.EXTRA_TEXT, "Try this app : Echo Magic Mirror "+"\n"+ Html.fromHtml(""+"https://play.google.com/store/apps/details?id=com.evrorex.echomagicmirroreffect"));
                        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        share.setPackage(targets.get(position).getPackageName());
                        startActivity(Intent.createChooser(share, "share image using " + targets.get(position).getLabel()));
                    }
                }
            });


            return view;
        }

        class ShareViewHolder {

            RelativeLayout mainLay,textLay;
            ImageView icon;
            TextView appName;
        }
    }

    /**
     * Plain holder for one grid entry; packageName stays null for the More entry.
     */
    public  class ShareTarget{

        String label = null;
        Drawable icon = null;
        String packageName = null;

        public  String getLabel(){ return label; }

        public  void setPackageName(String packageName) {this.packageName = packageName;}

        public  String getPackageName() { return packageName; }

        public  void setLabel(String label) { this.label = label;}

        public  Drawable getIcon() { return icon; }

        public  void setIcon(Drawable icon) { this.icon = icon; }
    }

    /**
     * Binds each ClipartItem's title and preloaded bitmap into a row, and opens the item's link
     * when a row is tapped.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder>{


        List<ClipartItem> clipart;

        public RecommendAdapter(Context applicationContext,List<ClipartItem> clipart) {
            this.clipart=clipart;
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder recommendViewHolder, int i) {

            recommendViewHolder.label.setText(clipart.get(i).getTitle());

            // FIT_XY stretches the bitmap to the image view's bounds without keeping its aspect
            // ratio.
            recommendViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);

            recommendViewHolder.image.setImageBitmap(clipart.get(i).getBitmap());
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row, viewGroup, false);

            return new RecommendViewHolder(itemView);
        }

        @Override
        public int getItemCount() {

            return clipart.size();
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            RelativeLayout contentCard;
            RelativeLayout imageLay,titleLay;
            public TextView label;
            ImageView image;

            /**
             * Sizes come from the screen height: on a 1920-pixel-high screen the card is 384 by
             * 480, the image area 274 square (1920/7 truncated), and the title strip 480 minus
             * 274, giving 206.
             */
            public RecommendViewHolder(View view) {

                super(view);

                contentCard = view.findViewById(R.id.content_card);
                contentCard.getLayoutParams().width = (screenHeight /5);
                contentCard.getLayoutParams().height = (screenHeight /4);

                imageLay = view.findViewById(R.id.image_lay);
                imageLay.getLayoutParams().width =  (screenHeight /7);
                imageLay.getLayoutParams().height =  (screenHeight /7);

                titleLay = view.findViewById(R.id.title_lay);
                titleLay.getLayoutParams().height =  (screenHeight /4 - screenHeight/7);

                label = view.findViewById(R.id.label);
                image = view.findViewById(R.id.image);


                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // getAdapterPosition gives the row's current index in the list, which is used to
                // look up the link opened with ACTION_VIEW.
                String url = clipart.get(getAdapterPosition()).getLink();
                Log.e("url",""+url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

            }
        }
    }
}
