/*
 * Feeds the user's channel list to a RecyclerView and keeps it editable. Each row shows a name and
 * a Picasso-loaded logo, and taps go to the click listener. Touching the drag handle asks the drag
 * listener to start a drag, and moves and swipes reorder or delete entries in the adapter's own
 * list. The fragment reads and changes that same list through getChannels, so both sides work on
 * one shared list.
 */
package se.valreria.view.config;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import se.valreria.R;
import se.valreria.app.channel.Channel;
import se.valreria.view.list.ChannelLogos;
import se.valreria.views.ItemTouchCallback;

class ChannelAdapter extends RecyclerView.Adapter implements ItemTouchCallback {

	private final Context context;

	private final ChannelRemovedListener removalListener;

	private final MyChannelsFragment.OnChannelClickListener clickListener;

	private final DragStartListener dragStartListener;

	/**
	 * Backing list for the rows. Moves and removals change it in place, and getChannels hands out
	 * this same instance.
	 */
	private final common.app.util.ChannelList<Channel> channels = new common.app.util.ChannelList<>(new Channel[] {});

	ChannelAdapter(Context context, List<Channel> channels, MyChannelsFragment.OnChannelClickListener clickListener,
				   ChannelRemovedListener removalListener, DragStartListener dragStartListener) {
		this.context = context;
		this.removalListener = removalListener;
		this.channels.addAll(channels);
		this.clickListener = clickListener;
		this.dragStartListener = dragStartListener;
	}

	@Override
	public int getItemCount() {
		return channels.size();
	}

	public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.channel_list_item, parent, false);
		return new ChannelViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindChannel((ChannelViewHolder)holder, position);
	}

	/**
	 * Replaces the contents without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setChannels(List<Channel> channels) {
		this.channels.clear();
		this.channels.addAll(channels);
	}

	public void bindChannel(final ChannelViewHolder holder , int position) {

		// Stored on the holder so the click listener reads whichever channel the recycled holder
		// is bound to at the moment of the tap.
		holder.channel = channels.get(position);

		holder.nameView.setText(channels.get(position).getName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may be null, in which case taps do nothing.
				if (clickListener != null) {
					clickListener.onChannelClick(holder.channel);
				}
			}
		});

		// Only start moving the item if this handle is touched
		holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					dragStartListener.onStartDrag(holder);
				}
				// Returning false leaves the event unconsumed after asking for the drag.
				return false;
			}
		});

		Picasso.with(context)
				.load(ChannelLogos.getLogo(holder.channel.getId(), R.drawable.selectable_bg))
				.into(holder.logoView);

	}


    class ChannelViewHolder extends RecyclerView.ViewHolder {

		final TextView nameView;

		final ImageView logoView;

		final View dragHandle;

		Channel channel;

		ChannelViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.channel_name);
			logoView = (ImageView) itemView.findViewById(R.id.image);
			dragHandle = itemView.findViewById(R.id.reorder);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + nameView.getText() + "'";
		}
	}

	public List<Channel> getChannels() {
		return channels;
	}

	@Override
	public boolean onItemMove(int origin, int target) {
		// Bubbles the item one step at a time. For origin 1 and target 3, swaps (1,2) then (2,3)
		// move the item to index 3 and shift the two in between up by one, the same result
		// notifyItemMoved describes.
		if (origin < target) {
			for (int i = origin; i < target; i++) {
				Collections.swap(channels, i, i + 1);
			}
		} else {
			for (int i = origin; i > target; i--) {
				Collections.swap(channels, i, i - 1);
			}
		}
		notifyItemMoved(origin, target);
		return true;
	}

	@Override
	public void onItemSwiped(int position) {
		// Removed first and notified, then reported with its old position so the listener can put
		// it back at the same index.
		Channel channel = channels.remove(position);
		notifyItemRemoved(position);
		removalListener.onChannelRemoved(position, channel);
	}
}
