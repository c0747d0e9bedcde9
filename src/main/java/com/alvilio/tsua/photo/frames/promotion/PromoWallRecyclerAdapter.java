/*
 * Adapter that shows the promotion lists as rows with a title and an icon. The constructor
 * configures the ImageLoader singleton and display options. onBindViewHolder fills each row by
 * index from the lists it was given. Each row's click handler forwards the row position to the
 * ListViewClickListener, and PromoWall uses that position to index the same lists.
 */
package com.alvilio.tsua.photo.frames.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alvilio.tsua.photo.frames.R;

import java.util.ArrayList;

public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.ViewHolder> {

    Context mContext;
    private ListViewClickListener itemClickListener;

    DisplayImageOptions options;

    ArrayList<String> appTitles, appIconLinks, appMarketLinks, appCategories;
    /**
     * The market-link count taken at construction. getItemCount reads the list's current size
     * instead.
     */
    int numberOfElements;

    /**
     * Receives the clicked row's view and its position.
     */
    public interface ListViewClickListener {
        public void listViewClickListener(View v, int position);
    }

    // Provide a reference to the type of views you're using
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtlatestAppTitle;
        ImageView latestAppIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtlatestAppTitle = (TextView) itemView.findViewById(R.id.latestAppTitle);
            latestAppIcon = (ImageView) itemView.findViewById(R.id.latestAppIcon);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the row's adapter position, which the listener uses as an index
            // into the shared lists.
            itemClickListener.listViewClickListener(v, getPosition());
        }
    }

    public PromoWallRecyclerAdapter(Context ct, ListViewClickListener itemClickListener, ArrayList<String> appTitles, ArrayList<String> appIconLinks, ArrayList<String> appMarketLinks, ArrayList<String> appCategories) {

        this.mContext = ct;
        this.itemClickListener = itemClickListener;
        // The memory cache holds 1 * 1024 * 1024 = 1,048,576 bytes of decoded images. File names
        // for the disc cache come from hash codes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);

        // The same loading drawable covers the loading, empty-URI and failed states, and loaded
        // icons are cached in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading) // resource or drawable
                .showImageOnFail(R.drawable.loading) // resource or drawable
                .cacheInMemory(true)
                .build();

        this.appTitles = appTitles;
        this.appIconLinks = appIconLinks;
        this.appMarketLinks = appMarketLinks;
        this.appCategories = appCategories;

        this.numberOfElements = appMarketLinks.size();

    }

    @Override
    public PromoWallRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_wall_item, parent, false);

        PromoWallRecyclerAdapter.ViewHolder sViewHolder = new ViewHolder(sView);

        return sViewHolder;

    }

    @Override
    public void onBindViewHolder(PromoWallRecyclerAdapter.ViewHolder viewHolder, int i) {
        // Index i is applied to appTitles and appIconLinks, so both must be at least as long as
        // appMarketLinks, which sets the count.
        viewHolder.txtlatestAppTitle.setText(appTitles.get(i));
        ImageLoader.getInstance().displayImage(appIconLinks.get(i), viewHolder.latestAppIcon, options);
    }

    @Override
    public int getItemCount() {
        // The row count comes from appMarketLinks.
        return appMarketLinks.size();
    }


}
