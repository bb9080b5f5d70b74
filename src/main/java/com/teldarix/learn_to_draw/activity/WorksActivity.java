/*
 * Shows the saved works as a two-column grid of square thumbnails. The paths come from
 * GalleryManager once in onCreate and are captured by an inline adapter, so the grid holds the
 * works present when the screen was created. An empty list shows the empty view instead of leaving
 * a blank grid.
 */
package com.teldarix.learn_to_draw.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.GalleryManager;
import app.ads.ImageLoader;

import java.util.List;

import learn.to.draw.glow.animal.R;

/**
 * My works: the saved paintings, newest first, two a row.
 */
public class WorksActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works);
        findViewById(R.id.home).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title_text)).setText(R.string.my_work);
        List<String> works = GalleryManager.getInstance().getWorks(this);
        findViewById(R.id.empty).setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
        // Each cell is half the screen width in pixels, e.g. a 1080 px screen gives 540 px square
        // cells, so two fill a row.
        int size = getResources().getDisplayMetrics().widthPixels / 2;
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // Fixed square layout params keep every cell the same size whatever image loads
                // into it.
                image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                // The padding is in raw pixels, not dp, and sits inside the square cell.
                image.setPadding(8, 8, 8, 8);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The same cell size is passed to the loader, so the requested image size matches
                // the layout params set when the view was created.
                ImageLoader.getInstance().loadFile(works.get(position), (ImageView) holder.itemView, size, size);
            }

            @Override
            public int getItemCount() {
                return works.size();
            }
        });
    }
}
