package se.valreria.v2.blog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.app.util.ChannelList;

import com.squareup.picasso.Picasso;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

import java.util.ArrayList;
import java.util.List;

import se.valreria.R;
import se.valreria.v2.model.BlogItem;

/**
 * Lists blog posts; a tap on a row opens that post's url through the activity passed in here.
 */
public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.BlogViewHolder> {

    private final Context context;
    private final List<BlogItem> items;
    private final Activity activity;

    public BlogAdapter(Context context, Activity activity) {
        this.context = context;
        // Starts empty, so getItemCount is 0 until setItems is called.
        this.items = new ChannelList<>(new BlogItem[0]);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BlogViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Clears before adding, so no rows from an earlier load remain. notifyDataSetChanged redraws
     * every row because no per-item changes are worked out.
     */
    public void setItems(ArrayList<BlogItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public class BlogViewHolder extends RecyclerView.ViewHolder {
        private final TextView title, teaser, info, date;
        private final ImageView image;

        public BlogViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.blog_image);
            title = (TextView) itemView.findViewById(R.id.blog_title);
            teaser = (TextView) itemView.findViewById(R.id.blog_teaser);
            info = (TextView) itemView.findViewById(R.id.blog_info);
            date = (TextView) itemView.findViewById(R.id.blog_date);
        }
    }

    public BlogViewHolder inflateHolder(ViewGroup parent, int viewType) {
        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog, parent, false);
        // Only the blog_teaser view gets this font. It is set once per inflated row, not on every
        // bind.
        TextView infoSerif = (TextView) itemView.findViewById(R.id.blog_teaser);
        CalligraphyUtils.applyFontToTextView(this.context, infoSerif, "fonts/Oswald-Bold.ttf");
        return new BlogViewHolder(itemView);
    }

    public void bindHolder(BlogViewHolder holder, int position) {
        // RecyclerView passes a position below getItemCount, so it indexes items directly.
        BlogItem item = items.get(position);

        holder.title.setText(item.title);
        holder.teaser.setText(item.teaser);
        holder.info.setText(item.info);
        holder.date.setText(item.date);
        Picasso.with(context).load(item.imageUrl).into(holder.image);

        // The listener is replaced on every bind, so a recycled row always opens its current
        // item's url.
        final String url = item.url;
        // Opens the post in a custom tab styled like the app bar
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(BlogAdapter.this.context.getResources().getColor(R.color.theme_actionbar_bg));
                CustomTabsIntent customTabsIntent = builder.setStartAnimations(BlogAdapter.this.context, R.anim.enter, R.anim.leave).build();
                customTabsIntent.launchUrl(BlogAdapter.this.activity, Uri.parse(url));
            }
        });
    }
}
