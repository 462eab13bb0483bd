/*
 * Lists the galleries in a RecyclerView, using GALLERIES and GALLERY_TITLES as parallel arrays
 * indexed by list position. The adapter binds titles from one array, and openGallery() launches
 * from the other, so both arrays need the same length and order.
 */
package com.mivorio.dev554305.app563165;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.PlainInterstitial;

/**
 * The start screen: lists the four galleries; a tap opens one through the interstitial.
 */
public class activity_000 extends MivorioActivity {
    /**
     * Entry i is opened by the row that shows title i, and the length of this array sets the row
     * count.
     */
    private static final Class<?>[] GALLERIES = {Gallery180370_Content.class, Gallery180376_Content.class,
            Gallery180377_Content.class, Gallery225473_Content.class};
    private static final int[] GALLERY_TITLES = {R.string.Gallery180370_activity_title,
            R.string.Gallery180376_activity_title, R.string.Gallery180377_activity_title,
            R.string.Gallery225473_activity_title};

    /**
     * openGallery() passes the launch to showAdThen() as its action, so the ad decides when the
     * gallery actually starts.
     */
    private final InterstitialHelperBase interstitial = new PlainInterstitial();

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_000);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById() finds the list because super.onCreate() has already called
        // setContentView().
        RecyclerView list = findViewById(R.id.gallery_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new GalleryAdapter());
    }

    private void openGallery(final int position) {
        interstitial.showAdThen(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity_000.this, GALLERIES[position]));
            }
        });
    }

    private final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // The class is subclassed anonymously because RecyclerView.ViewHolder is abstract; the
            // row needs nothing beyond itemView.
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(GALLERY_TITLES[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time instead of capturing the bound position,
                    // so a row that was rebound since binding still opens the gallery it now
                    // shows.
                    openGallery(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return GALLERIES.length;
        }
    }
}
