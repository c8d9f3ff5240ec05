/*
 * Shows and edits the user's saved channels. The view sets up a ChannelAdapter with this fragment
 * as removal and drag listener, and attaches an ItemTouchHelper for dragging and swiping. onStart
 * loads the store's sorted channels into the adapter, and onStop writes the adapter's current list
 * back to the ChannelStore, so reorders, swipes and undos are saved only then. The add button
 * opens AddChannelsActivity.
 */
package se.valreria.view.config;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import se.belralio.ChannelStore;
import se.valreria.R;
import se.valreria.app.channel.Channel;
import se.valreria.core.AppFragment;
import se.valreria.views.ReorderSwipeCallback;

/**
 * User's saved channels.
 */
public class MyChannelsFragment extends AppFragment implements View.OnClickListener, ChannelRemovedListener, DragStartListener {


	public static MyChannelsFragment newInstance() {
		return new MyChannelsFragment();
	}

	private OnChannelClickListener clickListener;
	private FloatingActionButton addButton;
	private ChannelAdapter adapter;
	private ItemTouchHelper touchHelper;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onChannelRemoved(final int position, final Channel channel) {

		// The snackbar is anchored to the add button, and its action puts the swiped channel back
		// where it was.
		Snackbar.make(addButton, "Du tog bort " + channel.getName(), Snackbar.LENGTH_LONG)
				.setAction("Ångra", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						restoreChannel(position, channel);
					}
				})
		.show();

	}

	private void restoreChannel(int position, Channel channel) {
		// Reinserts directly into the adapter's live list and notifies just that position, so the
		// restored order is what onStop saves.
		adapter.getChannels().add(position, channel);
		adapter.notifyItemInserted(position);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Called from the adapter when a drag handle is pressed, so drags start only from the
		// handle.
		touchHelper.startDrag(viewHolder);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(addButton)) {
			Intent i = new Intent(getActivity(), AddChannelsActivity.class);
			startActivity(i, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.go_slide_in, R.anim.go_slide_out).toBundle());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_channels, container, false);

		addButton = (FloatingActionButton)view.findViewById(R.id.channels_add);

		// Set the adapter
		View listView = view.findViewById(R.id.list);
		// The adapter and touch helper are created only when R.id.list is a RecyclerView.
		if (listView instanceof RecyclerView) {
			Context context = listView.getContext();
			final RecyclerView recyclerView = (RecyclerView) listView;

			final MyChannelsFragment listener = this;
			// The click listener field is passed as it stands at view creation, and the adapter
			// checks it for null on each tap.
			adapter = new ChannelAdapter(getActivity().getApplicationContext(), new ArrayList<Channel>(), clickListener, listener, listener);

			// Setup drag handler
			ReorderSwipeCallback callback = new ReorderSwipeCallback(adapter);
			touchHelper = new ItemTouchHelper(callback);
			touchHelper.attachToRecyclerView(recyclerView);

			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			recyclerView.setAdapter(adapter);
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		clickListener = null;
	}

	public interface OnChannelClickListener {
		void onChannelClick(Channel channel);
	}

	@Override
	public void onStart() {
		super.onStart();
		ChannelStore store = getService(ChannelStore.class);
		store.getSortedChannels().subscribe(new Action1<List<Channel>>() {
			@Override
			public void call(List<Channel> channels) {
				// setChannels does not notify, so the full refresh is signalled right after.
				adapter.setChannels(channels);
				adapter.notifyDataSetChanged();
			}
		});

		addButton.setOnClickListener(this);
	}

	@Override
	public void onStop() {

		addButton.setOnClickListener(null);

		ChannelStore store = getService(ChannelStore.class);
		// Saved before super.onStop, taking whatever order and removals the user left in the
		// adapter.
		store.setChannels(adapter.getChannels());

		super.onStop();

	}
}
