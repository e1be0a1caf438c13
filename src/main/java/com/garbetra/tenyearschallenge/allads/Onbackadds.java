/*
 * Picks one of the two static AdCache lists; any "string" value other than "1", or none, gives the
 * fetched list. Each row shows the ad's name and loads its picture with Glide, and a tap opens the
 * ad's link with a view intent. Back chooses the next screen from the "activity" extra and always
 * finishes this one.
 */
package com.garbetra.tenyearschallenge.allads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garbetra.tenyearschallenge.Final.FinalScreen;
import com.garbetra.tenyearschallenge.R;
import com.garbetra.tenyearschallenge.saiadds.AdItem;

import java.util.ArrayList;

/**
 * Lists the stored ads ("string" "1") or the fetched ones ("0"); a tap opens the ad's link.
 * Leaving goes to the home screen ("activity" "0") or on to the saved picture ("1").
 */
public class Onbackadds extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onbackadds);
        // The adapter is given the static list itself, not a copy of it.
        ArrayList<AdItem> ads = "1".equals(getIntent().getStringExtra("string")) ? AdCache.storedAds : AdCache.uninstalledAds;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.adsrecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdAdapter(ads));
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // Only "1" leads to the saved picture; a missing or other value goes to the home screen.
        if ("1".equals(getIntent().getStringExtra("activity"))) {
            intent = new Intent(this, FinalScreen.class);
            // The path goes on as "saved" so FinalScreen shows the picture again. With no "crea"
            // extra, FinalScreen's own back then opens the main screen on its creations tab.
            intent.putExtra("saved", getIntent().getStringExtra("saved"));
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The home category with NEW_TASK brings up the launcher, and finish then removes this
            // screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        finish();
    }

    class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdHolder> {

        private final ArrayList<AdItem> ads;

        AdAdapter(ArrayList<AdItem> ads) {
            this.ads = ads;
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        @Override
        public AdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AdHolder holder, int position) {
            final AdItem ad = ads.get(position);
            holder.name.setText(ad.getAppName());
            // appImage is a URL for fetched ads and a file path for stored ones, and Glide loads
            // either into the row's image.
            Glide.with(Onbackadds.this).load(ad.getAppImage()).into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAppUrl())));
                }
            });
        }

        /**
         * Keeps the row's image and name views so that binding does not look them up again.
         */
        class AdHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;

            AdHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.adimage);
                name = (TextView) view.findViewById(R.id.adname);
            }
        }
    }
}
