/*
 * A program list fragment that shows the user's favorites from the favorite store in place of the
 * top-list fetch. The subscription made in refresh ends in onPause.
 */
package se.valreria.view.programlist;

import android.os.Bundle;
import android.util.Log;

import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;

import se.renreno.FavoriteList;
import se.renreno.FavoriteStore;
import se.valreria.model.FullProgram;

public class ToplistFragment extends ProgramListFragment {
    private Subscription subscription;

    public static ProgramListFragment newInstance() {
        ToplistFragment fragment = new ToplistFragment();
        Bundle args = new Bundle();
        args.putInt("section_id", 0);
        args.putInt("section_type", SectionType.TOPLIST.ordinal());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void refresh() {
        FavoriteStore store = getService(FavoriteStore.class);
        // refresh is called from onResume, and onPause ends the previous subscription, so each
        // resume holds one live favorites subscription.
        subscription = store.fetchFavorites().subscribe(new Action1<FavoriteList>() {

            @Override
            public void call(FavoriteList favoriteList) {
                // A null favorite list clears the list instead of leaving stale rows.
                if (favoriteList != null) {
                    listAdapter.setPrograms(favoriteList.getPrograms());
                } else {
                    listAdapter.setPrograms(new ArrayList<FullProgram>());
                }
            }

        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                // String.valueOf turns a null message into text. Errors are only logged, and the
                // list keeps its previous contents.
                Log.e("##", String.valueOf(throwable.getMessage()));
            }


        });
    }

    @Override
    public void onPause() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onPause();
    }
}
