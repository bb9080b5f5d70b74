/*
 * Shows drawing groups in a vertical list and opens the painting list for the tapped group. The
 * launching intent's colorMode extra picks the title, and it is passed on to the next screen
 * together with the tapped position. On create the screen may show an interstitial ad and then
 * builds the list. Rows read each group by position from GroupRepository and the label from a
 * string array, so the two must keep the same order and the array must be at least as long as the
 * list. If the system restores this screen from saved state, it instead finishes itself and the
 * home screen and relaunches the splash screen.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldarix.learn_to_draw.bean.Group;
import com.ixtafen.sdkx.AdType;

import app.ads.AdHelper;
import app.ads.AppState;
import app.ads.EventLogger;
import app.ads.GroupRepository;
import app.ads.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import learn.to.draw.glow.animal.R;

public class GroupsActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public GroupAdapter adapter;
    public ImageLoader imageLoader;
    public boolean colorMode;
    public int screenWidth;
    /**
     * One static map reused for every ad event and cleared before each use, so it is shared by all
     * instances.
     */
    public static HashMap<String, Object> adParams = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        showInterstitialAd();

        init();
    }

    public final void showInterstitialAd() {
        long currentTime = System.currentTimeMillis();
        // An ad is tried only when neither the no-ad nor the suppression flag is set and more than
        // 30000 ms have passed since the interstitial time held in AppState. For example, a last
        // time 20 s ago skips the ad, and one 31 s ago lets it through.
        if (!AppState.noAd && !AppState.adsSuppressed && currentTime - AppState.lastInterstitialTime > 30 * 1000) {
            if (AdHelper.hasAd(AdType.INTERSTITIAL)) {
                // Cleared first so keys left from an earlier event do not leak into this one.
                adParams.clear();
                boolean hasAd = AdHelper.hasAd(AdType.INTERSTITIAL);
                if (hasAd) {
                    AdHelper.showAd(AdType.INTERSTITIAL);
                    adParams.put("flags", "has_ad");
                } else {
                    adParams.put("flags", "no_ad");
                }
                adParams.put("ad_type", "interstitial");
                adParams.put("ad_id", "插屏");
                // The outer availability check gates this block, so the event is logged and the
                // tracking event sent only when an interstitial was available.
                EventLogger.logEvent("ad_call", adParams);
                AdjustEvent event = new AdjustEvent(getString(R.string.adjust_interstitial));
                Adjust.trackEvent(event);
            }
        }
    }

    public final void init() {
        Intent intent = getIntent();
        // Defaults to false, so a caller that omits the extra gets the learn title.
        colorMode = intent.getBooleanExtra("colorMode", false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel width is read once and used both for row height (half of it) and for the image
        // load size.
        screenWidth = dm.widthPixels;
        TextView title = findViewById(R.id.title_text);
        title.setText(colorMode ? R.string.color_upper : R.string.learn_upper);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration());
        imageLoader = ImageLoader.getInstance();
        View home = findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Set before finishing so that MainActivity's restore handler, which checks this flag,
        // does not start a second splash screen.
        AppState.restarting = true;
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.finish();
        }
        Intent intent = new Intent(this, SplashActivity.class);
        w(intent, true);
        finish();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView bgImage;
        public TextView nameText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            bgImage = itemView.findViewById(R.id.bg_img);
            nameText = itemView.findViewById(R.id.name);
        }

        public void bindItem(int position) {
            // A null entry returns before anything is set, so the recycled row keeps whatever it
            // showed before.
            Group group = GroupRepository.getGroups().get(position);
            if (group == null) return;
            String[] names = getResources().getStringArray(R.array.list_name);
            // When the repository asks for default names, the label is upper-cased.
            nameText.setText(GroupRepository.useDefaultName ? names[position].toUpperCase() : names[position]);
            String url = group.getLogo();
            // The logo URL is stored as the image's tag. A recycled row that already holds this
            // URL skips the reload, while the label above is still updated.
            if (url.equals(bgImage.getTag())) return;
            bgImage.setTag(url);
            // Loads the logo at screen width for both dimensions, tinted with the group's colour.
            getImageLoader(GroupsActivity.this).load(url, bgImage, getScreenWidth(GroupsActivity.this), getScreenWidth(GroupsActivity.this), 3, GroupRepository.getGroups().get(position).getColor());
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes up when the row is being removed or the data changed before the
            // next layout; such taps are ignored.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Intent intent = new Intent(GroupsActivity.this, PaintingListActivity.class);
            intent.putExtra("colorMode", isColorMode(GroupsActivity.this));
            intent.putExtra("pos", position);
            w(intent, true);
        }
    }

    public class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.group_item, parent, false);
            // Each row is half the screen width tall; for example, a 1080 px wide screen gives 540
            // px rows.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2));
            return new GroupViewHolder(view);
        }

        @Override
        public int getItemCount() {
            List<Group> groups = GroupRepository.getGroups();
            // A null list counts as empty, so no rows are created and bindItem is never reached.
            if (groups == null) groups = new ArrayList<>();
            return groups.size();
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Adds 5 pixels above every item, the first included.
            outRect.top = 5;
        }
    }

    /**
     * Static accessors that the inner holder uses to read this activity's fields.
     */
    public static int getScreenWidth(GroupsActivity activity) {
        return activity.screenWidth;
    }

    public static ImageLoader getImageLoader(GroupsActivity activity) {
        return activity.imageLoader;
    }

    public static boolean isColorMode(GroupsActivity activity) {
        return activity.colorMode;
    }
}
