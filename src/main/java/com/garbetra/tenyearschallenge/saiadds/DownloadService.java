/*
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so downloads never
 * block the main thread. Each ad is copied with its picture swapped for the local file and written
 * to AdStore. An ad that fails is logged, and the loop goes on to the next one.
 */
package com.garbetra.tenyearschallenge.saiadds;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the picture of each ad in the "image_urls" extra into the app's files and stores the
 * ad with that file as its picture. An ad whose picture fails to download is not stored.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        ArrayList<AdItem> ads = (ArrayList<AdItem>) intent.getSerializableExtra("image_urls");
        if (ads == null) {
            return;
        }
        File folder = new File(getFilesDir(), "ads");
        // mkdirs does nothing when the folder already exists.
        folder.mkdirs();
        AdStore adStore = new AdStore();
        for (int i = 0; i < ads.size(); i++) {
            AdItem ad = ads.get(i);
            // The index plus the package names the file, so the first ad for
            // com.example.photopuzzle becomes ads/0_com.example.photopuzzle, and two ads with the
            // same package still get different files.
            File image = new File(folder, i + "_" + ad.getAppPackage());
            try {
                download(ad.getAppImage(), image);
                adStore.addAd(this, new AdItem(ad.getAppName(), ad.getAppPackage(), ad.getAppUrl(), image.getAbsolutePath()));
            } catch (Exception e) {
                Log.e("DownloadService", "ad image " + ad.getAppImage(), e);
            }
        }
    }

    private static void download(String url, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Try-with-resources closes both streams, and finally disconnects the connection, whether
        // the copy ends or throws. An HTTP error status makes getInputStream throw.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            connection.disconnect();
        }
    }
}
