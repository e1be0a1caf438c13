/*
 * Binds a list of image file paths to a RecyclerView of cards, each showing the file's name and a
 * Glide-loaded picture of it. onCreateViewHolder inflates cam_item through createImageViewHolder,
 * and onBindViewHolder hands each holder and position to bindImage. bindImage fills the holder and
 * sets a click that opens FinalScreen with that file's path. The row count comes from the
 * constructor's itemCount, not from the list, while bindImage indexes imagePaths by position, so
 * itemCount must not exceed imagePaths.size().
 */
package com.garbetra.tenyearschallenge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garbetra.tenyearschallenge.Final.FinalScreen;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {


    ArrayList<String> secondaryPaths  = new ArrayList<>();
    ArrayList<String> imagePaths  = new ArrayList<>();
    private Activity activity;
    private  int itemCount;
    int screenWidth, screenHeight;


// Constructor

    public ImageAdapter(FragmentActivity activity, ArrayList<String> imagePaths , int itemCount , ArrayList<String> secondaryPaths , int screenheight , int screenwidht) {
        // Height comes before width in the parameter list, the reverse of the field names' order,
        // so callers must pass them in that order. Both lists are kept by reference.
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.itemCount = itemCount;
        this.secondaryPaths = secondaryPaths;
        this.screenWidth = screenwidht;
        this.screenHeight = screenheight;
    }

    @Override
    public int getItemCount() {
        // Rows come from this count alone: a count larger than imagePaths makes bindImage throw
        // IndexOutOfBoundsException, and a smaller one hides the trailing paths.
        return itemCount;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       return createImageViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageAdapter.ImageViewHolder) holder,position);
    }

        /**
         * Looks up its three views once and sizes the card. It reads the display through the
         * enclosing adapter's activity, so it can only be created from an adapter instance.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnailView;
            private CardView cardView;
            private TextView nameView;

            public ImageViewHolder(View itemView) {
                super(itemView);

                thumbnailView = (ImageView) itemView.findViewById(R.id.image_full_1);
                cardView = (CardView) itemView.findViewById(R.id.card_view_back);
                nameView = (TextView) itemView.findViewById(R.id.text_full_1);

                // The width test uses the real display width in pixels. In both branches the card
                // gets full width and content height inside a LinearLayout parent.
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                if(metrics.widthPixels <= 720 ) {
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    cardView.setLayoutParams(lparams);

                }
                else
                {
                    cardView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            }
        }



        /**
         * Text, image and click target are all set again on each bind, so a recycled holder never
         * keeps the previous row's values.
         */
        public void bindImage(ImageAdapter.ImageViewHolder holder, final int position) {
            // Shows only the last path segment, so /sdcard/DCIM/a.jpg is shown as a.jpg.
            holder.nameView.setText(new File(imagePaths.get(position)).getName());

            // Narrow screens, 720 px or less by the width passed to the constructor, crop the
            // picture to fill the view. Wider ones scale the whole picture to fit, leaving
            // margins.
            if(screenWidth <= 720) {
                Glide.with(activity)
                                .load("file://"+imagePaths.get(position))
                                .apply(new RequestOptions().centerCrop())
                                .into(holder.thumbnailView);
            }
            else
            {
                Glide.with(activity)
                        .load("file://"+imagePaths.get(position))
                        .apply(new RequestOptions().fitCenter())
                        .into(holder.thumbnailView);
            }


            // position is captured at bind time. A reused holder is bound again, which replaces
            // this listener with one for its new position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FinalScreen.class);
                    // setFlags replaces any flags already on the intent rather than adding to
                    // them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // FinalScreen receives the tapped file's full path under saved, along with the
                    // marker extra crea.
                    intent.putExtra("saved",imagePaths.get(position));
                    intent.putExtra("crea","crea");

                    v.getContext().startActivity(intent);
                    // Runs after startActivity so the custom enter and exit animations apply to
                    // this transition.
                    activity.overridePendingTransition(R.anim.start, R.anim.end);

                }
            });

        }

    public ImageAdapter.ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed so
        // the layout's own params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cam_item, parent, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(view);

        return imageViewHolder ;
    }



}
