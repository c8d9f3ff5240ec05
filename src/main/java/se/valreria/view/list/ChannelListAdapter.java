/*
 * Lists channels, one row each with up to three programs starting from the one on air, plus ad
 * rows marked by AdItem entries. setItems drops the cached per-row program index before the base
 * class copies the new rows and reads the screen width. onBindViewHolder hands each holder to
 * bindChannelRow, which clears the three slots, fills them and sizes the progress background.
 * scheduleAdInsertion adds an AdItem at position 0 one second later on the main thread and clears
 * the cache, since every row index shifts. Tapping a channel row opens ChannelActivity with that
 * channel's name and id.
 */
package se.valreria.view.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellemex.AdSpace;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import common.app.util.TimeUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import se.renreno.FavoriteStore;
import se.belralio.api.reminder.ReminderStore;
import se.valreria.R;
import se.valreria.model.AdItem;
import se.valreria.model.ChannelProgram;
import se.valreria.model.Program;
import se.valreria.views.sub.ChannelActivity;

/**
 * Extends the raw base type, so getItem returns Object and callers cast to ChannelProgram or test
 * for AdItem.
 */
public class ChannelListAdapter extends BaseListAdapter {

    private static final String TAG = ChannelListAdapter.class.getSimpleName();
    private final Context context;
    private final FavoriteStore favorites;
    private final ReminderStore reminders;
    // Per row, the index of the program that was running when the row was last bound
    private final SparseArray<Integer> progressIndexByRow = new SparseArray<>();
    /**
     * Passing null leaves the rows empty until setItems is called.
     */
    public ChannelListAdapter(Context context, int layoutId, final FavoriteStore favorites, ReminderStore reminders) {
        super(context, layoutId, null);
        this.context = context;
        this.favorites = favorites;
        this.reminders = reminders;
    }

    private void putProgressIndex(int position, int progressIndex) {
        this.progressIndexByRow.put(position, progressIndex);
    }

    /**
     * Rows not bound since the last clear default to 0, so their scan starts at the first program.
     */
    private int getProgressIndex(int position) {
        return this.progressIndexByRow.get(position, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelBaseViewHolder channelHolder = (ChannelBaseViewHolder) holder;

        bindChannelRow(channelHolder, position);
    }

    @Override
    public void setItems(List items) {
        // Cleared first because the cached indices belong to the old rows; keeping them could
        // start a new channel's scan past its running program.
        progressIndexByRow.clear();
        super.setItems(items);
    }

    public void bindChannelRow(ChannelBaseViewHolder holder, int position) {

        // View type 1 marks an ad row; everything else is a channel row.
        if (getItemViewType(position) != 1) {
            ChannelRowViewHolder channelRowHolder = (ChannelRowViewHolder) holder;
            ChannelProgram channelProgram = (ChannelProgram) getItem(position);

            // Holders are reused, so all three slots are emptied and their icons hidden before
            // filling; otherwise a shorter schedule would leave another channel's titles in later
            // slots.
            for (int i = 0; i < channelRowHolder.clockViews.length; i++) {
                channelRowHolder.clockViews[i].setText("");
                channelRowHolder.titleViews[i].setText("");
                channelRowHolder.favViews[i].setVisibility(View.GONE);
                channelRowHolder.remindViews[i].setVisibility(View.GONE);
                channelRowHolder.movViews[i].setVisibility(View.GONE);
            }

            channelRowHolder.channelLogo.setImageResource(ChannelLogos.getLogo(channelProgram.getId(), R.drawable.selectable_bg));
            // Zero width until a running program is found, so a row with nothing on air shows no
            // progress.
            channelRowHolder.durationBg.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
            // The listener keeps this bind's position.
            channelRowHolder.bindClickListener(this, position);

            long now = new Date().getTime();

            // Fills up to three slots, starting with the running program and followed by the next ones
            int slot = 0;
            // Starting at the cached index skips the programs before the one that was running at
            // this row's last bind.
            for (int j = this.getProgressIndex(position); j < channelProgram.getPrograms().size(); j++) {
                Program program = channelProgram.getPrograms().get(j);

                long startTime = program.getStartTime();
                long endTime = program.getEndTime();
                int width;

                if (slot > 2) break;
                // Slot 0 takes only a running or future program, skipping ended ones; later slots
                // take the following programs in order. Example at 19:30 with 18:00-19:00,
                // 19:00-20:00 and 20:00-21:00: the first is skipped, the second fills slot 0 and
                // the third slot 1.
                if (slot == 0 && !((endTime > now && startTime <= now) || startTime > now)) continue;


                if (endTime > now && startTime <= now) {
                    // Caches the running program's index for the next bind of this row.
                    putProgressIndex(position, j);

                    // Fraction of the program already aired: 19:00-20:00 at 19:30 gives 0.5, and
                    // with a 1080 px screen width and a 200 px logo width the bar becomes 0.5 of
                    // 880, which is 440 px.
                    float percent = (float) (now - startTime) / (float) (endTime - startTime);
                    width = (int) (percent * (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.logo_width)));


                    channelRowHolder.durationBg.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                channelRowHolder.titleViews[slot].setText(program.getTitle());
                channelRowHolder.clockViews[slot].setText(TimeUtils.formatTime(new Date(program.getStartTime())));

                // Icons are only ever shown here; the reset loop above hid them.
                if (favorites.isFavorite(program.getTitle())) {
                    channelRowHolder.favViews[slot].setVisibility(View.VISIBLE);
                }

                if (reminders.isScheduled(program)) {
                    channelRowHolder.remindViews[slot].setVisibility(View.VISIBLE);
                }

                // Same film rule as the program list. Here the category is dereferenced, so it
                // must not be null.
                if (program.getCategory().equalsIgnoreCase("film")) {
                    channelRowHolder.movViews[slot].setVisibility(View.VISIBLE);
                }

                // Counts only filled slots, since skipped programs leave through continue before
                // reaching this.
                slot++;
            }

        } else {
            ChannelAdViewHolder adHolder = (ChannelAdViewHolder) holder;

            // Auto start is enabled only while the holder's flags say the ad has neither started
            // nor been paused.
            if (!adHolder.adStarted && !adHolder.adPaused) {
                adHolder.adSpace.setAutoStart(true);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // This value picks both the holder class in createRowHolder and the layout in
        // getLayoutResId.
        return getItem(position) instanceof AdItem ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    // After one second an ad row is put at the top, unless the list is empty or already starts with one
    public void scheduleAdInsertion() {
        if (items.size() <= 0) return;

        if (getItemViewType(0) == 1) return;

        // interval with take(1) emits once after one second and completes; observeOn moves the
        // callback to the main thread, where the adapter's data may be changed.
        Observable.interval(1L, TimeUnit.SECONDS).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // Checked again because the rows may have changed during the delay; two calls
                // within the same second would otherwise both insert an ad.
                if (items.size() > 0 && ChannelListAdapter.this.getItemViewType(0) != 1) {
                    ChannelListAdapter.this.items.add(0, new AdItem());
                    // Every row moved down by one, so the cached indices no longer match their
                    // rows.
                    ChannelListAdapter.this.progressIndexByRow.clear();
                    ChannelListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public ChannelBaseViewHolder createRowHolder(ViewGroup parent, int viewType) {
        // Only ad holders get the context; both kinds inflate through getLayoutResId.
        return viewType == 1 ? new ChannelAdViewHolder((ViewGroup) inflateItem(parent, viewType), this.context) : new ChannelRowViewHolder((ViewGroup) inflateItem(parent, viewType));
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Channel rows use the layout given to the constructor.
        return viewType == 1 ? R.layout.ads_list_item_start : super.getLayoutResId(viewType);
    }

    /**
     * Common type so onBindViewHolder can cast any holder before bindChannelRow picks the subtype.
     */
    abstract static class ChannelBaseViewHolder extends RecyclerView.ViewHolder {

        ChannelBaseViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * The slot arrays are parallel: index 0 is the first program shown, and 1 and 2 are the next
     * ones.
     */
    public static class ChannelRowViewHolder extends ChannelBaseViewHolder {

        private final TextView[] clockViews = new TextView[3];
        private final ImageView channelLogo;
        private final TextView[] titleViews = new TextView[3];
        private final View[] movViews = new View[3];
        private final View[] favViews = new View[3];
        private final View[] remindViews = new View[3];
        private final ImageView durationBg;

        public ChannelRowViewHolder(ViewGroup itemView) {
            super(itemView);

            clockViews[0] = (TextView) itemView.findViewById(R.id.clockPrimary);
            clockViews[1] = (TextView) itemView.findViewById(R.id.clockSecond);
            clockViews[2] = (TextView) itemView.findViewById(R.id.clockThird);

            durationBg = (ImageView) itemView.findViewById(R.id.duration_bg);

            // The three title containers hold views with the same ids, so each text and icon is
            // looked up inside its own container.
            View[] titleContainers = new View[3];
            titleContainers[0] = itemView.findViewById(R.id.titlePrimary);
            titleContainers[1] = itemView.findViewById(R.id.titleSecond);
            titleContainers[2] = itemView.findViewById(R.id.titleThird);

            int i = 0;
            for (View item : titleContainers) {
                titleViews[i] = (TextView) item.findViewById(R.id.text);
                movViews[i] = item.findViewById(R.id.mov);
                favViews[i] = item.findViewById(R.id.fav);
                remindViews[i] = item.findViewById(R.id.remind);
                i++;
            }

            channelLogo = (ImageView) itemView.findViewById(R.id.channel_logo);
        }

        void bindClickListener(final ChannelListAdapter adapter, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item at the bound position when tapped, not when bound.
                    ChannelProgram item = (ChannelProgram) adapter.getItem(position);

                    Intent intent = new Intent(adapter.context, ChannelActivity.class);
                    intent.putExtra("channel_name", item.getName());
                    intent.putExtra("channel_id", item.getId());

                    // Starts the activity with a custom slide-in and slide-out animation.
                    Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(adapter.context, R.anim.go_slide_in, R.anim.go_slide_out).toBundle();
                    adapter.context.startActivity(intent, bundle);
                }
            });
        }
    }


    private static class ChannelAdViewHolder extends ChannelBaseViewHolder {

        private final Context context;
        private final AdSpace adSpace;
        private final View publisherAdView;
        private boolean adStarted = false;
        private boolean adPaused = false;

        ChannelAdViewHolder(ViewGroup itemView, final Context context) {
            super(itemView);

            Log.d(TAG, "AdHolder now");

            this.context = context;
            publisherAdView = null;
            adSpace = (AdSpace) itemView.findViewById(R.id.ad);
        }
    }
}
