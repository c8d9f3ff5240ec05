/*
 * Adapts the program list for the top list. It sets the expanded flag, uses a top-list row layout
 * for view type 0 that also shows a vote count, and hands other view types to the base adapter.
 * After each base rebuild of the visible list, a header row is removed from the program data.
 */
package se.valreria.view.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import common.app.util.ChannelList;
import se.renreno.FavoriteStore;
import se.belralio.api.reminder.ReminderStore;
import se.valreria.R;
import se.valreria.model.FullProgram;

public class TopListAdapter extends ProgramListAdapter {

    public TopListAdapter(Context context, RecyclerView.LayoutManager layoutManager, FavoriteStore favorites, ReminderStore reminders, ChannelList<FullProgram> allPrograms) {
        super(context, layoutManager, favorites, reminders, allPrograms);
        // Assigned after the base constructor has returned, so code inside that constructor sees
        // the field's earlier value.
        expanded = true;
    }

    @Override
    public ProgramListAdapter.ProgramViewHolder createHolder(ViewGroup parent, int viewType) {
        ProgramViewHolder holder;

        // View type 0 uses its own layout but the base ProgramItemViewHolder class, so the base
        // binding still applies. The layout must also contain the votes view read in
        // onBindViewHolder.
        if (viewType == 0) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.full_toplist_program_list_item, parent, false);

            holder = new ProgramListAdapter.ProgramItemViewHolder(viewGroup);
        } else {
            holder = super.createHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base binds the row first, and the vote count is then written on top for view type 0
        // only.
        super.onBindViewHolder(viewHolder, position);

        FullProgram program = getProgram(position);
        if ((getItemViewType(position) == 0)) {
            ProgramListAdapter.ProgramItemViewHolder holder = (ProgramListAdapter.ProgramItemViewHolder) viewHolder;
            // The votes view is looked up on every bind rather than kept in the holder.
            TextView mUpvotes = (TextView) holder.itemView.findViewById(R.id.votes);
            mUpvotes.setText(String.valueOf(program.getVotes()));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routes creation through the createHolder override, so view type 0 gets the top-list
        // layout.
        return createHolder(parent, viewType);
    }

    @Override
    protected void rebuildVisibleList(boolean refresh) {
        super.rebuildVisibleList(refresh);

        // Runs after the base rebuild. remove(Object) drops only the first HEADER_ROW, and a null
        // list is left alone.
        if (allPrograms != null && allPrograms.contains(FullProgram.HEADER_ROW)) {
            allPrograms.remove(FullProgram.HEADER_ROW);
        }
    }

}
