/*
 * Shows programs in rows that open into a details area with favourite, reminder, share, vote and
 * link buttons, plus an optional header row that switches between all programs and those not yet
 * ended. replacePrograms refills allPrograms and calls rebuildVisibleList, which derives the
 * shorter list, reads the screen width and can insert the ad sentinel into both. getItemViewType
 * and onBindViewHolder reach rows through getProgram, so positions follow the expanded mode. The
 * selection is stored as a program id and survives a mode switch. setShowHeader takes effect only
 * at the next replacePrograms or rebuildVisibleList.
 */
package se.valreria.view.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.AdSpaceAdapter;
import com.bellemex.adspace.model.MediaCacheState;
import com.bellemex.listener2.AdSpaceStateListener;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;

import common.app.util.ChannelList;
import common.app.util.TimeUtils;
import se.renreno.FavoriteStore;
import se.belralio.api.reminder.ReminderStore;
import se.belralio.api.schedule.ScheduleStore;
import se.valreria.R;
import se.valreria.model.FullProgram;
import se.valreria.model.FullProgramExtra;
import se.valreria.util.LinkOpener;
import se.valreria.v2.component.Ratings;
import se.valreria.v2.view.ConfirmReminderActivity;

/**
 * Adapter for one program list. It keeps two lists: allPrograms holds every program, and
 * visiblePrograms holds only those that have not ended. The expanded flag picks which list
 * positions refer to. A header row and an ad row live inside both lists as the shared sentinels
 * FullProgram.HEADER_ROW and FullProgram.AD_ROW.
 */
public class ProgramListAdapter extends AdSpaceAdapter {

    private static final String TAG = ProgramListAdapter.class.getSimpleName();
    /**
     * Row type codes that getItemViewType(int) returns. Header and ad rows are found by identity with the
     * sentinels, and FullProgramExtra rows by class.
     */
    final int TYPE_PROGRAM = 0;
    private final int TYPE_EXTRA = 1;
    private final int TYPE_HEADER = 2;
    private final int TYPE_AD = 3;
    private final Context context;
    /**
     * May be null; toggleSelection then skips scrolling.
     */
    private final RecyclerView.LayoutManager layoutManager;
    private final FavoriteStore favorites;
    private final ReminderStore reminders;
    /**
     * False shows visiblePrograms and true shows allPrograms; tapping the header flips it.
     */
    boolean expanded = false;
    /**
     * When the constructor gets a list it keeps that object itself, so replacePrograms and the ad
     * insertion change the caller's list too.
     */
    ChannelList<FullProgram> allPrograms = new ChannelList<>();
    private ChannelList<FullProgram> visiblePrograms = new ChannelList<>();
    private boolean showLogos = true;
    private boolean showHeader;
    /**
     * Pixels, read in rebuildVisibleList; it is 0 before the first rebuild, which gives no
     * progress bar.
     */
    private int screenWidth = 0;
    /**
     * -1 means no row is selected.
     */
    private int selectedId = -1;

    public ProgramListAdapter(final Context context, final RecyclerView.LayoutManager layoutManager, final FavoriteStore favorites, final ReminderStore reminders, final ChannelList<FullProgram> allPrograms) {
        super();
        this.context = context;
        this.layoutManager = layoutManager;
        this.favorites = favorites;
        this.reminders = reminders;
        if (allPrograms != null) {
            this.allPrograms = allPrograms;
            // showHeader is still false here, so this first rebuild adds no header row and no ad.
            rebuildVisibleList(false);
        }
    }

    /**
     * Favourites are stored by title, so every program with the same title shares one; the row
     * checks isFavorite by title too.
     */
    private void toggleFavorite(String title) {
        favorites.toggleFavorite(title);
    }

    /**
     * A scheduled reminder is cancelled directly, but for a new one this only opens
     * ConfirmReminderActivity with the program; the reminder is not added here.
     */
    private void toggleReminder(FullProgram item) {
        if (reminders.isScheduled(item)) {
            reminders.cancel(item);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("ConfirmReminderActivity.ITEM", item);

            Intent confirm = new Intent(context, ConfirmReminderActivity.class);
            confirm.putExtras(bundle);

            context.startActivity(confirm);
        }
    }

    private void toggleExpanded() {
        expanded = !expanded;
        // The count and every position change with the list, so the whole data set is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Tapping the selected row clears the selection. Tapping another row first passes the old
     * selection's position to notifyItemChanged(), then stores the new id and has the layout
     * manager scroll to the position. The tapped row goes to notifyItemChanged() in both cases.
     */
    private void toggleSelection(int index) {
        int id = getProgram(index).getId();
        if (selectedId == id) {
            selectedId = -1;
        } else {
            // If nothing was selected, indexOfId(-1) returns 0, so row 0 is refreshed as well.
            notifyItemChanged(indexOfId(selectedId));
            selectedId = id;
            if (layoutManager != null) {
                // Brings the tapped row into view.
                layoutManager.scrollToPosition(index);
            }
        }
        // Rebinding the tapped row opens or closes its details area.
        notifyItemChanged(index);
    }

    /**
     * Searches the list that expanded currently selects and returns 0 when no row has the id.
     */
    private int indexOfId(int id) {

        if (expanded) {
            for (int i = 0; i < allPrograms.size(); i++) {
                if (allPrograms.get(i).getId() == id) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < visiblePrograms.size(); i++) {
                if (visiblePrograms.get(i).getId() == id) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return expanded ? allPrograms.size() : visiblePrograms.size();
    }

    /**
     * Each of the program, header and ad types has its own layout and holder class. Extra rows take
     * the header's, as onBindViewHolder binds them as headers.
     */
    public ProgramViewHolder createHolder(ViewGroup parent, int viewType) {

        // The holder stays null only for a type outside the four codes.
        ProgramViewHolder holder = null;
        if (viewType == TYPE_PROGRAM) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.full_program_list_item, parent, false);
            holder = new ProgramItemViewHolder(viewGroup);
        } else {
            if (viewType == TYPE_HEADER || viewType == TYPE_EXTRA) {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
                holder = new ProgramHeaderViewHolder(viewGroup);
            } else {
                if (viewType == TYPE_AD) {
                    Log.i(TAG, "onCreateViewHolder: Adding ad view ->");
                    ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_list_item, parent, false);
                    holder = new ProgramAdViewHolder(viewGroup, this.context);
                }
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final FullProgram program = getProgram(holder.getAdapterPosition());

        // Ad rows get nothing beyond the superclass bind.
        if (getItemViewType(position) != TYPE_AD) {
            if (getItemViewType(position) == TYPE_PROGRAM) {
                ProgramItemViewHolder programHolder = (ProgramItemViewHolder) holder;
                // The item_id view records which program id this row last showed, and an empty
                // text counts as none. Dimming, progress, logo, texts, film icon and rating are
                // set only when that id changes. A row bound again with the same program keeps its
                // earlier values for all of them.
                String itemId = (String) programHolder.itemId.getText();

                // The row is only rebuilt when it shows another program than before
                if (itemId.isEmpty() || Integer.parseInt(itemId) != program.getId()) {
                    programHolder.itemId.setText(String.valueOf(program.getId()));

                    final View item = programHolder.itemView;
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the position at tap time, so it is still right after rows were
                            // inserted above.
                            toggleSelection(holder.getAdapterPosition());
                        }
                    });

                    float percent = 0;

                    // Programs that have already ended are dimmed; a running one gets a progress bar
                    if (!visiblePrograms.contains(program)) {
                        // Only programs that have not ended are in visiblePrograms, so dimmed rows
                        // appear only while expanded.
                        programHolder.clock.setAlpha(0.5f);
                        programHolder.title.setAlpha(0.5f);
                        programHolder.tagline.setAlpha(0.5f);
                        programHolder.duration.setAlpha(0.5f);
                        programHolder.movIcon.setAlpha(0.5f);
                    } else {
                        programHolder.clock.setAlpha(1f);
                        programHolder.title.setAlpha(1f);
                        programHolder.tagline.setAlpha(1f);
                        programHolder.duration.setAlpha(1f);
                        programHolder.movIcon.setAlpha(1f);

                        long now = new Date().getTime();

                        if (program.getEndTime() > now && program.getStartTime() <= now) {
                            // Example: 20:00-21:30 at 20:45 gives 45 / 90 = 0.5; a program that
                            // has not started keeps 0.
                            percent = (float) (now - program.getStartTime()) / (float) (program.getEndTime() - program.getStartTime());
                        }
                    }

                    LinearLayout.LayoutParams durationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Unlike the channel rows, which subtract the logo width, this bar spans the
                    // full screen width: 0.5 on a 1080 px screen is 540 px.
                    durationParams.width = (int) (percent * screenWidth);
                    programHolder.durationBg.setLayoutParams(durationParams);

                    // The logo image view is looked up on each id change rather than held by the
                    // holder.
                    ImageView imageView = (ImageView) item.findViewById(R.id.image);

                    if (showLogos) {
                        // Loads the channel's logo resource with selectable_bg as fallback;
                        // because this sits in the id-change branch, setShowLogos only affects
                        // rows that later show another program.
                        Picasso.with(context).load(ChannelLogos.getLogo(program.getChannel().getId(), R.drawable.selectable_bg)).into(imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }

                    long startTime = program.getStartTime();
                    long endTime = program.getEndTime();
                    long duration = endTime - startTime;

                    programHolder.title.setText(program.getTitle());
                    // Times are milliseconds since the epoch; formatting is left to
                    // TimeUtils.formatTime.
                    programHolder.clock.setText(TimeUtils.formatTime(new Date(startTime)));
                    // The end minus start difference is in milliseconds and goes through
                    // TimeUtils.toMinutes before filling the minutes string resource.
                    programHolder.duration.setText(String.format(context.getString(R.string.minutes), TimeUtils.toMinutes(duration)));
                    programHolder.tagline.setText(program.getDescription());

                    // A program counts as a film when its category equals "film", ignoring case.
                    // Putting the literal first means a null category is just not a film. Only
                    // films show the film icon and the rating stars.
                    boolean isFilm = "film".equalsIgnoreCase(program.getCategory());

                    programHolder.movIcon.setVisibility(isFilm ? View.VISIBLE : View.GONE);
                    programHolder.ratingContainer.setVisibility(isFilm ? View.VISIBLE : View.GONE);

                    if (isFilm) {
                        Log.d(TAG, "Item -> " + program.getTitle() + " : " + program.getRating());
                        // getRating is passed unchanged to setRatingPercent.
                        programHolder.ratings.setRatingPercent(program.getRating());
                    }

                }

                // The favourite and reminder icons change with taps on the same program, so they
                // are set on every bind.
                if (favorites.isFavorite(program.getTitle())) {
                    programHolder.favIcon.setVisibility(View.VISIBLE);
                } else {
                    programHolder.favIcon.setVisibility(View.GONE);
                }

                if (reminders.isScheduled(program)) {
                    programHolder.remindIcon.setVisibility(View.VISIBLE);
                } else {
                    programHolder.remindIcon.setVisibility(View.GONE);
                }

                // Only the selected program shows the details area and gets button listeners.
                if (selectedId == program.getId()) {

                    programHolder.extraLayout.setVisibility(View.VISIBLE);
                    programHolder.extraText.setText(program.getBody());

                    // Listeners are set anew on every bind of the selected row, each capturing
                    // this bind's program.
                    programHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleFavorite(program.getTitle());
                            // Rebinding this row refreshes the favourite icon in the every-bind
                            // section above.
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    });

                    // A running program counts as past too, since its start time has been reached.
                    boolean past = program.getStartTime() <= System.currentTimeMillis();

                    // Dimmed to half alpha when a reminder can no longer be set.
                    programHolder.remindButton.setAlpha(past ? 0.5f : 1f);

                    if (!past) {
                        programHolder.remindButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleReminder(program);
                                // Rebinds so the reminder icon matches the store.
                                notifyItemChanged(holder.getAdapterPosition());
                            }
                        });
                    } else {
                        // Clears a listener left from an earlier bind of this reused holder, so a
                        // started program cannot get a new reminder.
                        programHolder.remindButton.setOnClickListener(null);
                    }

                    programHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The shared text is a link made from the channel id, the start date
                            // formatted by TimeUtils.formatDay, and the program id. The chooser
                            // title is "Dela " followed by the title.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(program.getStartTime());

                            String datestring = TimeUtils.formatDay(calendar, false);
                            String url = "http://listings.example/tabla/kanal/" + program.getChannel().getId() + "/" + datestring + "/" + program.getId();

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, program.getTitle());
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            context.startActivity(Intent.createChooser(intent, "Dela " + program.getTitle()));
                        }
                    });

                    programHolder.voteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the success callback shows the thanks toast and passes
                            // ScheduleStore.UpdateState.UPDATED to the default EventBus.
                            favorites.vote(program.getId()).subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean s) {
                                    // s is the vote result; a false result is only logged.
                                    if (s) {
                                        Toast.makeText(context, context.getString(R.string.vote_thanks), Toast.LENGTH_SHORT).show();

                                        EventBus.getDefault().post(ScheduleStore.UpdateState.UPDATED);
                                    }

                                    Log.w(TAG, "Vote successful -> " + s);
                                }
                            });
                        }
                    });

                    // Any IMDb link other than the empty string shows the button, null included.
                    // The link text itself is what LinkOpener opens.
                    if (!"".equals(program.getImdbUrl())) {
                        programHolder.imdbButton.setVisibility(View.VISIBLE);
                        programHolder.imdbButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LinkOpener.open(context, program.getImdbUrl());
                            }
                        });
                    } else {
                        programHolder.imdbButton.setVisibility(View.GONE);
                    }
                } else {
                    // Hidden for every other program, since a reused holder may still show an
                    // earlier selection.
                    programHolder.extraLayout.setVisibility(View.GONE);
                }
            } else {
                // Header and extra rows both use this holder; the label depends on the mode, and a
                // tap switches modes.
                final ProgramHeaderViewHolder headerHolder = (ProgramHeaderViewHolder) holder;

                if (expanded) {
                    headerHolder.text.setText(context.getString(R.string.listheader_show_less));
                } else {
                    headerHolder.text.setText(context.getString(R.string.listheader_show_all));
                }

                headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleExpanded();
                    }
                });
            }

        }
    }


    /**
     * Replaces the programs without an ad row.
     */
    public void setPrograms(List<FullProgram> items) {
        this.replacePrograms(items, false);
    }

    /**
     * clear also drops any header or ad sentinels from the previous content. The header goes only
     * into allPrograms here; rebuildVisibleList adds its own to visiblePrograms and then inserts
     * the ad when showAd is set. The selected id is kept.
     */
    public void replacePrograms(final List<FullProgram> items, boolean showAd) {
        Log.i(TAG, "replace: ad -> " + showAd);
        this.allPrograms.clear();
        // The header sentinel comes first, so it is position 0 while expanded.
        if (showHeader) {
            this.allPrograms.add(FullProgram.HEADER_ROW);
        }
        allPrograms.addAll(items);
        rebuildVisibleList(showAd);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row after a favourite or reminder changed elsewhere, in the same way a toggle
     * in the row does.
     */
    public void refreshState() {
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setShowLogos(boolean showLogos) {
        this.showLogos = showLogos;
    }

    @Override
    public int getItemViewType(int position) {
        // Sentinels are matched by identity, the ad first and then the header, before the class
        // test for FullProgramExtra.
        return (getProgram(position) == FullProgram.AD_ROW) ? TYPE_AD : (getProgram(position) == FullProgram.HEADER_ROW) ? TYPE_HEADER : (getProgram(position) instanceof FullProgramExtra ? TYPE_EXTRA : TYPE_PROGRAM);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Rebuilds visiblePrograms from allPrograms, keeping in order the entries whose end time is
     * after now. It does not notify the RecyclerView, so callers do.
     */
    protected void rebuildVisibleList(boolean addAd) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        // The width is read on each rebuild, so a changed display size is picked up at the next
        // one.
        screenWidth = size.x;

        this.visiblePrograms.clear();


        if (showHeader) {
            // visiblePrograms starts with the header so it sits at position 0 while collapsed.
            this.visiblePrograms.add(FullProgram.HEADER_ROW);
        }

        long now = TimeUtils.now();
        // index is the fourth not-ended program's position in visiblePrograms and adIndex is its
        // position in allPrograms; i counts not-ended programs up to 4.
        int index = -1;
        int adIndex = -1;
        int i = 0;

        for (FullProgram item : allPrograms) {

            // Ended programs stay only in allPrograms.
            if (item.getEndTime() > now) {
                visiblePrograms.add(item);

                // The ad is placed in front of the fourth program that has not ended yet
                if (addAd && i < 4) {
                    i++;

                    if (i == 4) {
                        // Example without a header, with programs A (ended), B, C, D and E:
                        // visiblePrograms becomes B, C, D, E, so E gives index 3 and adIndex 4,
                        // and the ad goes in front of E in both lists.
                        index = visiblePrograms.indexOf(item);
                        adIndex = allPrograms.indexOf(item);
                    }
                }
            }

        }

        // With fewer than four programs that have not ended, neither index is set and no ad is
        // added.
        if (addAd && index > -1 && adIndex > -1) {
            visiblePrograms.add(index, FullProgram.AD_ROW);
            // Both lists get the sentinel so the ad shows in either mode; inserting into
            // visiblePrograms first leaves adIndex valid for allPrograms.
            allPrograms.add(adIndex, FullProgram.AD_ROW);
        }
    }

    protected FullProgram getProgram(int index) {
        // Maps a position through the list expanded currently selects, so the same position can
        // mean a different program after a toggle.
        return expanded ? allPrograms.get(index) : visiblePrograms.get(index);
    }


    /*
        ViewHolders
     */

    static class ProgramViewHolder extends RecyclerView.ViewHolder {

        ProgramViewHolder(ViewGroup itemView) {
            super(itemView);
        }
    }

    static class ProgramItemViewHolder extends ProgramViewHolder {

        final TextView itemId;
        final LinearLayout fullProgramHolder;
        final TextView title;
        final TextView clock;
        final TextView duration;
        final ImageView durationBg;
        final TextView tagline;
        final Ratings ratings;
        final View ratingContainer;
        final View favIcon;
        final View movIcon;
        final View remindIcon;
        final View extraLayout;
        final TextView imdbButton;
        final TextView favoriteButton;
        final TextView shareButton;
        final TextView remindButton;
        final Button voteButton;
        public final TextView extraInfo;
        public final TextView extraText;

        /**
         * Looks up every view once so binds need no lookups, except for the logo image.
         */
        ProgramItemViewHolder(ViewGroup itemView) {
            super(itemView);

            itemId = (TextView) itemView.findViewById(R.id.item_id);
            // The title layout holds the title text and the favourite, film and reminder icons.
            View titleLayout = itemView.findViewById(R.id.title);
            clock = (TextView) itemView.findViewById(R.id.clock);
            duration = (TextView) itemView.findViewById(R.id.duration);
            title = (TextView) titleLayout.findViewById(R.id.text);
            tagline = (TextView) itemView.findViewById(R.id.tagline);
            fullProgramHolder = (LinearLayout) itemView.findViewById(R.id.fullprogram_holder);

            durationBg = (ImageView) itemView.findViewById(R.id.duration_bg);
            ratingContainer = itemView.findViewById(R.id.rating);
            // The stars sit inside ratingContainer, so hiding the container hides them.
            ratings = (Ratings) ratingContainer.findViewById(R.id.stars);

            favIcon = titleLayout.findViewById(R.id.fav);
            movIcon = titleLayout.findViewById(R.id.mov);
            remindIcon = titleLayout.findViewById(R.id.remind);

            extraLayout = itemView.findViewById(R.id.list_item_extra);
            extraText = (TextView) itemView.findViewById(R.id.extra_text);
            extraInfo = (TextView) itemView.findViewById(R.id.extra_info);
            imdbButton = (TextView) itemView.findViewById(R.id.more_info_imdb);
            favoriteButton = (TextView) itemView.findViewById(R.id.favorite_button);
            shareButton = (TextView) itemView.findViewById(R.id.share_button);
            remindButton = (TextView) itemView.findViewById(R.id.remind_button);
            voteButton = (Button) itemView.findViewById(R.id.vote_button);

        }
    }

    /**
     * Also used for FullProgramExtra rows.
     */
    private static class ProgramHeaderViewHolder extends ProgramViewHolder {
        public final TextView text;

        ProgramHeaderViewHolder(ViewGroup itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.text);
        }
    }

    private static class ProgramAdViewHolder extends ProgramViewHolder {

        private final Context context;
        private final AdSpace adSpace;
        private boolean adLoaded = false;
        private boolean adPending = false;

        ProgramAdViewHolder(ViewGroup itemView, final Context context) {
            super(itemView);

            Log.d(TAG, "AdHolder channel");

            this.context = context;
            adSpace = (AdSpace) ((ViewGroup) itemView).findViewById(R.id.ad);

            // The listener only logs each ad space event and changes no holder state.
            adSpace.setAdEventListener(new AdSpaceStateListener() {
                @Override
                public void onAdSpaceLoadStarted(AdSpace space) {
                    Log.d(TAG, "onAdLoading: ");
                }

                @Override
                public void onAdSpaceDisplayed(AdSpace space, AdResponse.AdType type) {
                    Log.d(TAG, "onAdClosing: ");
                }

                @Override
                public void onAdSpaceLoaded(AdSpace space, MediaCacheState state) {
                    Log.d(TAG, "onPrefetchAd: ");
                }

                @Override
                public void onAdSpaceAppearing(AdSpace space, boolean flag, AdResponse.AdType type) {
                    Log.d(TAG, "onAdPresenting: ");
                }

                @Override
                public void onAdSpaceLoadFinished(AdSpace space) {
                    Log.d(TAG, "onNoAdRecieved: ");
                }

                @Override
                public void onAdSpaceClosed(AdSpace space, AdResponse.AdType type) {
                    Log.d(TAG, "onAdClosed: ");
                }

                @Override
                public void onAdSpaceAppeared(AdSpace space, boolean flag, AdResponse.AdType type) {
                    Log.d(TAG, "onAdPresented: ");
                }

                @Override
                public void onAdSpaceRefreshed(AdSpace space, AdResponse.AdType type) {
                    Log.d(TAG, "onAdLoaded: ");
                }

                @Override
                public void onAdSpaceRefreshedWithSettings(AdSpace space, boolean flag, AdResponse.AdType type) {
                    Log.d(TAG, "onAdDismissing: ");
                }

                @Override
                public void onAdSpaceDismissed(AdSpace space, boolean flag, AdResponse.AdType type) {
                    Log.d(TAG, "onAdDismissed: ");
                }
            });
        }
    }

}
