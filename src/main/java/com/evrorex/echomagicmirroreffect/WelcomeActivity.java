package com.evrorex.echomagicmirroreffect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher: the apps feed and the saved album, one at a time, and the photo pick that starts
 * SelectionActivity.
 */
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    static final int PICK_PHOTO = 1;

    /** Shown by SavedAlbumFragment on the way to FinalScreenActivity. */
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        findViewById(R.id.feed_tab).setOnClickListener(this);
        findViewById(R.id.album_tab).setOnClickListener(this);
        findViewById(R.id.pick_photo).setOnClickListener(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ImageGridFragment(), "feed").commit();
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        if (AppState.isNetworkAvailable(this)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.Admob_share_InterstitialID));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (AppState.adSource == 2) {
                        startActivity(new Intent(WelcomeActivity.this, FinalScreenActivity.class));
                    }
                }
            });
        }
    }

    /**
     * The feed fragment is only hidden, since it fetches the feed once; the album is made anew
     * each time so that it lists the pictures saved since.
     */
    void showTab(boolean album) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment oldAlbum = manager.findFragmentByTag("album");
        if (oldAlbum != null) {
            transaction.remove(oldAlbum);
        }
        if (album) {
            transaction.hide(manager.findFragmentByTag("feed")).add(R.id.fragment_container, new SavedAlbumFragment(), "album");
        } else {
            transaction.show(manager.findFragmentByTag("feed"));
        }
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.feed_tab) {
            showTab(false);
        } else if (view.getId() == R.id.album_tab) {
            showTab(true);
        } else if (view.getId() == R.id.pick_photo) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The bytes are copied as they are, so SelectionActivity still finds the EXIF orientation.
        File photo = new File(getCacheDir(), "picked_photo");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(photo)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Toast.makeText(this, "Unable to open this photo", Toast.LENGTH_SHORT).show();
            return;
        }
        AppState.photoPath = photo.getAbsolutePath();
        AppState.sourceBitmap = BitmapFactory.decodeFile(AppState.photoPath);
        startActivity(new Intent(this, SelectionActivity.class));
    }
}
