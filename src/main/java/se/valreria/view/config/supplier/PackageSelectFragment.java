/*
 * Lets the user tick packages of the supplier passed in the host's intent extras and save them as
 * channels. Taps flip the row's flags and selectedPackages, which the adapter also reads. The
 * first selection reveals the save button and a blank footer, and an empty selection hides both.
 * Saving fetches channels for the joined packages, adds every emitted list to the store, and
 * closes the activity on completion or shows a toast on error. onCreateView must run before
 * onResume, which wires the save button to this fragment.
 */
package se.valreria.view.config.supplier;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import common.app.util.ChannelList;
import rx.Observer;

import java.util.List;

import se.belralio.ChannelStore;
import se.valreria.R;
import se.valreria.app.channel.Channel;
import se.valreria.app.config.Package;
import se.valreria.app.config.Supplier;
import se.valreria.core.AppListFragment;
import se.valreria.v2.font.FontUtils;
import se.valreria.view.loading.LoadingDialog;

public class PackageSelectFragment extends AppListFragment implements View.OnClickListener {

    private TextView footerView;
    private LoadingDialog progressDialog;
    private PackageListAdapter adapter;
    private Supplier supplier;
    private Button saveButton;
    /**
     * Handed by reference to the adapter, so both see the same selection.
     */
    private ChannelList<Package> selectedPackages = new ChannelList<>(new Package[0]);

    private void showProgressDialog() {
        // A new dialog is made for each save; the error callback dismisses it, while completion
        // finishes the activity.
        progressDialog = new LoadingDialog();
        progressDialog.show(getFragmentManager(), "");
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();

        supplier = extras.getParcelable("supplier");

        adapter = new PackageListAdapter(getActivity(), selectedPackages);
        setListAdapter(adapter);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.divider);
            getListView().setDivider(drawable);
        } else {
            getListView().setDivider(getActivity().getDrawable(R.drawable.divider));
        }
    }

    @Override
    public void onClick(View view) {
        // With nothing selected, the save tap does nothing.
        if (!selectedPackages.isEmpty()) {
            showProgressDialog();

            ChannelStore channelStore = getService(ChannelStore.class);
            // The selected packages, joined with commas, go where the channel screen passes a
            // single category id.
            channelStore.fetchChannels(selectedPackages.join(","))
                    .subscribe(new Observer() {

                        @Override
                        public void onNext(Object o) {
                            // The Observer is raw, so each emission arrives as Object and is cast
                            // to the channel list that fetchChannels emits.
                            onChannels((List<Channel>) o);
                        }

                        void onChannels(List<Channel> channels) {
                            ChannelStore channelStore = PackageSelectFragment.this.getService(ChannelStore.class);
                            channelStore.addChannels(channels);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Lyckades inte lägga till kanalpaket.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted() {
                            getActivity().finish();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_button, container, false);
        // Kept here because onResume and onListItemClick use the button, and both run after this.
        saveButton = (Button) root.findViewById(R.id.save_button);
        return root;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Package pack = adapter.getPackage(position);
        // The row view's flags show the selection at once; the adapter sets them from
        // selectedPackages when binding.
        if (v.isActivated()) {
            v.setActivated(false);
            v.setSelected(false);
            selectedPackages.remove(pack);
        } else {
            v.setActivated(true);
            v.setSelected(true);
            selectedPackages.add(pack);
        }
        // footerView guards against a second footer. Tapping A gives size 1 and adds the footer;
        // tapping B gives 2; untapping B returns to 1 with the footer present, so the redraw
        // branch runs instead.
        if (selectedPackages.size() == 1 && footerView == null) {
            saveButton.setVisibility(View.VISIBLE);
            footerView = new TextView(getActivity());
            footerView.setHeight(saveButton.getLayoutParams().height);
            // Passing false makes the footer unselectable, so its taps never reach
            // onListItemClick.
            getListView().addFooterView(footerView, null, false);
        } else if (selectedPackages.isEmpty()) {
            saveButton.setVisibility(View.GONE);
            getListView().removeFooterView(footerView);
            // Cleared so the next first selection adds a fresh footer.
            footerView = null;
        } else {
            // For other selection sizes, rebinds the rows so the check marks match the selection.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        SpannableStringBuilder title = FontUtils.spannable(getActivity(), 3, supplier.getName());
        getActivity().setTitle(title);
        // Rows are reloaded from the supplier on each resume, while selectedPackages is left as it
        // is.
        adapter.setPackages(supplier.getPackages());

        saveButton.setOnClickListener(this);
    }

}
