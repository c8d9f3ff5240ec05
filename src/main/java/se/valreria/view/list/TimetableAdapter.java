/*
 * Binds one RecyclerView row per channel, placing the channel's programs, in list order, into five
 * title and clock slots, each with a movie, favorite and reminder icon. Each bind clears all five
 * texts and then walks the programs, styling each slot against the current time. A slot is normal
 * when nothing has started yet, highlighted with a progress bar sized to the aired fraction while
 * airing, and dimmed otherwise. Icons in slots past the last program are hidden at the end. The
 * view holder looks up its slot views once at creation, and tapping a row opens the channel screen
 * for that row's item.
 */
package se.valreria.view.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import common.app.util.TimeUtils;
import se.renreno.FavoriteStore;
import se.belralio.api.reminder.ReminderStore;
import se.valreria.R;
import se.valreria.model.ChannelProgram;
import se.valreria.model.Program;
import se.valreria.views.sub.ChannelActivity;

public class TimetableAdapter extends BaseListAdapter {
    private static final String TAG = TimetableAdapter.class.getSimpleName();
    private final long primeTimeMillis;
    private final Context context;
    private final FavoriteStore favorites;
    private final ReminderStore reminders;
    /**
     * Shared zero-width params that reset the duration bar at the start of every bind, so a
     * recycled row that last showed an airing program does not keep its old bar width.
     */
    private final LinearLayout.LayoutParams cellLayoutParams;

    public TimetableAdapter(Context context, int layoutResourceId, FavoriteStore favorites, ReminderStore reminders) {
        super(context, layoutResourceId, null);

        // Only the hour is set, so the result is today at hour 20 in the default time zone,
        // keeping the minute, second and millisecond of the moment the adapter is created.
        Calendar primeTime = Calendar.getInstance();
        primeTime.set(Calendar.HOUR_OF_DAY, 20);

        primeTimeMillis = primeTime.getTimeInMillis();
        this.context = context;
        this.favorites = favorites;
        this.reminders = reminders;
        cellLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Calls setVisibility only when the value differs from the current one, so the per-minute
     * rebind leaves icons whose state has not changed untouched.
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Style for the program airing now: 14sp text at full opacity.
     */
    private void highlightCell(TextView titleView, TextView clockView) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setAlpha(1);
        clockView.setAlpha(1);
    }

    /**
     * Style for the other programs in a row once something has started: 12sp text at half opacity.
     */
    private void dimCell(TextView titleView, TextView clockView) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setAlpha(0.5F);
        clockView.setAlpha(0.5F);
    }

    /**
     * Style for every slot of a row whose first program has not started yet: 12sp text at full
     * opacity.
     */
    private void setNormalCell(TextView titleView, TextView clockView) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setAlpha(1);
        clockView.setAlpha(1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder this adapter hands out comes from createTimetableHolder, so the cast holds
        // for the holders it is given back.
        bindRow((TimetableViewHolder) viewHolder, position);
    }

    /**
     * Precondition: the channel holds at most five programs, because each program takes the next
     * index in the five-element slot arrays of the holder.
     */
    public void bindRow(TimetableViewHolder viewHolder, int position) {
        ChannelProgram channel = (ChannelProgram) getItem(position);

        viewHolder.durationBackground.setLayoutParams(cellLayoutParams);

        // Clears every slot first, because slots past the last program are not written again
        // below, and a recycled holder would otherwise still show the previous channel's titles
        // and times.
        for (int i = 0; i < viewHolder.clockViews.length; i++) {
            viewHolder.clockViews[i].setText("");
            viewHolder.titleViews[i].setText("");
        }
        viewHolder.channelLogo.setImageResource(ChannelLogos.getLogo(channel.getId(), R.drawable.selectable_bg));
        // The click listener is set again on every bind, so it captures the position this holder
        // currently shows.
        viewHolder.bindOpenChannel(this, position);
        // One timestamp serves the whole row, so all slots are compared against the same instant.
        long ts = (new Date()).getTime();

        // No program is airing yet when the first one starts in the future
        boolean noNow = channel.getPrograms().size() == 0 || ts < channel.getPrograms().get(0).getStartTime();

        int slot = 0;

        for (Program program : channel.getPrograms()) {
            // getCategory() must be non-null here. The movie icon shows only when it equals
            // "film", ignoring case.
            if (program.getCategory().equalsIgnoreCase("film")) {
                setVisibilityIfChanged(viewHolder.movieIcons[slot], View.VISIBLE);
            } else {
                setVisibilityIfChanged(viewHolder.movieIcons[slot], View.GONE);
            }

            // Favorites are looked up by title, so every program sharing a title gets the favorite
            // icon.
            if (favorites.isFavorite(program.getTitle())) {
                setVisibilityIfChanged(viewHolder.favIcons[slot], View.VISIBLE);
            } else {
                setVisibilityIfChanged(viewHolder.favIcons[slot], View.GONE);
            }

            // Reminders are looked up per program, unlike favorites.
            if (reminders.isScheduled(program)) {
                setVisibilityIfChanged(viewHolder.reminderIcons[slot], View.VISIBLE);
            } else {
                setVisibilityIfChanged(viewHolder.reminderIcons[slot], View.GONE);
            }

            viewHolder.titleViews[slot].setText(program.getTitle());
            // The clock slot shows the program's start time formatted by TimeUtils.
            viewHolder.clockViews[slot].setText(TimeUtils.formatTime(new Date(program.getStartTime())));

            long startTime = program.getStartTime();
            long endTime = program.getEndTime();

            if (noNow) {
                setNormalCell(viewHolder.titleViews[slot], viewHolder.clockViews[slot]);
            } else if (endTime > ts && startTime <= ts) {
                long deltaTime = ts - startTime;
                long totalTime = endTime - startTime;
                float airedFraction;

                // In this branch end > now >= start, so totalTime is positive and the fraction
                // lies in [0, 1). Example: 20:00 to 21:00 with now 20:15 gives 15 / 60 = 0.25.
                airedFraction = (float) deltaTime / totalTime;

                // The bar spans the width left of the logo column. With screenWidth 1080 px, a 180
                // px logo width and a fraction of 0.25, width = (int) (900 * 0.25) = 225 px.
                float totalWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.logo_width);
                int width = (int) (totalWidth * airedFraction);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                // Replaces the zero-width params set at the start of the bind. If several programs
                // in a row matched the airing test, the last one's width would remain.
                viewHolder.durationBackground.setLayoutParams(layoutParams);
                highlightCell(viewHolder.titleViews[slot], viewHolder.clockViews[slot]);
            } else {
                dimCell(viewHolder.titleViews[slot], viewHolder.clockViews[slot]);
            }

            slot++;
        }

        // Texts were already cleared above, so only the icons of unused slots are hidden here. The
        // bound of 5 matches the holder array length.
        for (int i = slot; i < 5; i++) {
            setVisibilityIfChanged(viewHolder.movieIcons[i], View.GONE);
            setVisibilityIfChanged(viewHolder.favIcons[i], View.GONE);
            setVisibilityIfChanged(viewHolder.reminderIcons[i], View.GONE);
        }
    }

    /**
     * Called every minute: rebinds all rows, so the airing highlight and the duration bar follow
     * the clock.
     */
    public void refreshNight() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTimetableHolder(parent, viewType);
    }

    public TimetableViewHolder createTimetableHolder(ViewGroup parent, int viewType) {
        // The inflated item root is cast to ViewGroup, so the row layout must have a ViewGroup as
        // its root.
        return new TimetableViewHolder((ViewGroup) inflateItem(parent, viewType));
    }

    /**
     * Holds the five slots in order from first to fifth, with index i of every array belonging to
     * the same slot.
     */
    public static class TimetableViewHolder extends RecyclerView.ViewHolder {
        private final TextView[] clockViews = new TextView[5];
        private final TextView[] titleViews = new TextView[5];
        private final View[] movieIcons = new View[5];
        private final View[] favIcons = new View[5];
        private final View[] reminderIcons = new View[5];
        private final ImageView channelLogo;
        private final LinearLayout timetableHolder;
        private final ImageView durationBackground;

        public TimetableViewHolder(ViewGroup viewGroup) {
            super(viewGroup);
            clockViews[0] = (TextView) viewGroup.findViewById(R.id.clockPrimary);
            clockViews[1] = (TextView) viewGroup.findViewById(R.id.clockSecond);
            clockViews[2] = (TextView) viewGroup.findViewById(R.id.clockThird);
            clockViews[3] = (TextView) viewGroup.findViewById(R.id.clockFourth);
            clockViews[4] = (TextView) viewGroup.findViewById(R.id.clockFifth);

            // Each title container holds its own text, mov, fav and remind children under the same
            // ids, so the lookups below are scoped to one container rather than to the whole row.
            View[] titleContainers = new View[]{
                    viewGroup.findViewById(R.id.titlePrimary),
                    viewGroup.findViewById(R.id.titleSecond),
                    viewGroup.findViewById(R.id.titleThird),
                    viewGroup.findViewById(R.id.titleFour),
                    viewGroup.findViewById(R.id.titleFive)
            };

            int index = 0;
            for (View view : titleContainers) {
                titleViews[index] = (TextView) view.findViewById(R.id.text);
                movieIcons[index] = view.findViewById(R.id.mov);
                favIcons[index] = view.findViewById(R.id.fav);
                reminderIcons[index] = view.findViewById(R.id.remind);
                index++;
            }

            channelLogo = (ImageView) viewGroup.findViewById(R.id.channel_logo);
            timetableHolder = (LinearLayout) viewGroup.findViewById(R.id.timetable_holder);
            durationBackground = (ImageView) viewGroup.findViewById(R.id.duration_bg);
        }

        /**
         * The item is read at click time by the captured position, so the tap resolves against
         * whatever the adapter holds at that position then. The channel name and id go to
         * ChannelActivity as extras, along with a slide-in and slide-out animation bundle.
         */
        public void bindOpenChannel(final TimetableAdapter adapter, final int position) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelProgram program = (ChannelProgram) adapter.getItem(position);
                    Intent intent = new Intent(adapter.context, ChannelActivity.class);
                    intent.putExtra("channel_name", program.getName());
                    intent.putExtra("channel_id", program.getId());
                    Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(adapter.context, R.anim.go_slide_in, R.anim.go_slide_out)
                            .toBundle();

                    adapter.context.startActivity(intent, bundle);
                }
            });
        }
    }
}
