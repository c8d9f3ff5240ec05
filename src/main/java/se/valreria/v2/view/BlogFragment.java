package se.valreria.v2.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.functions.Action1;

import rx.Subscription;

import java.util.ArrayList;

import se.belralio.api.article.BlogStore;
import se.valreria.R;
import se.valreria.core.AppFragment;
import se.valreria.v2.blog.BlogAdapter;
import se.valreria.v2.model.BlogItem;

public class BlogFragment extends AppFragment {

    private RecyclerView recyclerView;
    private Subscription subscription;
    private BlogAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already set recyclerView, so it can be configured here.
        this.adapter = new BlogAdapter(getActivity(), this.getActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(llm);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Changes to the adapter's contents then do not make the RecyclerView re-lay out itself.
        this.recyclerView.setHasFixedSize(true);

        return view;
    }


    @Override
    public void onPause() {
        // Ends the subscription made in onResume, so no updates reach the adapter while paused.
        // Each resume subscribes again.
        subscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onActivityCreated, so the adapter exists when the callback fires.
        subscription = ((BlogStore) this.getService(BlogStore.class)).subscribe(new Action1<ArrayList<BlogItem>>() {
            @Override
            public void call(ArrayList<BlogItem> blogItems) {
                // A null result empties the list instead of leaving the previous posts on screen.
                if (blogItems != null) {
                    BlogFragment.this.adapter.setItems(blogItems);
                } else {
                    BlogFragment.this.adapter.setItems(new ArrayList<BlogItem>());
                }
            }
        });
    }
}
