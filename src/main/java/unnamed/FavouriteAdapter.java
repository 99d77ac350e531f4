/*
 * Shows bookmarks in a RecyclerView with swipeable rows, keeping two lists: visibleItems, which
 * backs the rows, and allItems, the unfiltered set the text filter searches. Bulk changes
 * (setItems, reload, loadMore, addItem) update both lists and then call notifyDataSetChanged.
 * search and the filter replace only visibleItems, so allItems still holds everything for the next
 * query. Each bound row routes its swipe buttons and body through one click listener that opens,
 * deletes or hands the bookmark to the FavouriteListener. Storage work goes through the
 * BookmarkRepository, and bookmarks flagged as highlighted play a one-time colour transition.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.utils.MyUtils;
import com.tortetor.fchathistory.R;

import java.util.ArrayList;
import java.util.List;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavouriteViewHolder> implements Filterable {
    private Context context;

    private Activity activity;

    private SearchFilter searchFilter;

    /**
     * The same list object passed to the constructor, not a copy, so clearing or adding here also
     * changes the caller's list.
     */
    private List<Bookmark> visibleItems;

    /**
     * A separate copy of the loaded bookmarks; filtering reads from it, so narrowing visibleItems
     * never loses entries.
     */
    private List<Bookmark> allItems = new ArrayList<>();

    private FavouriteListener listener;

    private final BookmarkRepository dataSource;

    public FavouriteAdapter(Context context, List<Bookmark> items, BookmarkRepository dataSource, FavouriteListener listener) {
        this.visibleItems = items;
        this.allItems.addAll(items);
        this.context = context;
        // The cast requires the context to be an Activity; any other Context fails here with a
        // ClassCastException.
        this.activity = (Activity)context;
        this.listener = listener;
        this.dataSource = dataSource;
        searchFilter = new SearchFilter(this);
    }

    /**
     * Replaces both lists with everything the repository returns for this activity.
     */
    public void reload() {
        ArrayList<Bookmark> bookmarks = dataSource.getAll(activity);
        setItems(bookmarks);
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    @Override
    public void onBindViewHolder(FavouriteViewHolder holder, final int position) {
        if (position < visibleItems.size()) {
            final Bookmark bookmark = visibleItems.get(position);

            // buildTagList returns either one entry or at least three, so whenever visibility is
            // VISIBLE the indexes 1 and 2 used below exist.
            ArrayList<String> tags = buildTagList(bookmark);
            int visibility = (tags != null && tags.size() > 1) ? View.VISIBLE : View.GONE;

            // When buildTagList returns null, no thumbnail is loaded or hidden in this binding.
            if (tags != null && tags.size() > 0) {
                MyUtils.loadImage(context.getString(R.string.avatar_url, tags.get(0)), holder.thumbnails[0], R.drawable.ic_bookmark);
                for(int i = 1; i < holder.thumbnails.length; i++) {
                    holder.thumbnails[i].setVisibility(visibility);
                    if (visibility == View.VISIBLE) {
                        MyUtils.loadImage(context.getString(R.string.avatar_url, tags.get(i)), holder.thumbnails[i], R.drawable.ic_bookmark);
                    }
                }
            }

            holder.titleView.setText(bookmark.getTitle());
            holder.descriptionView.setText(bookmark.getDescription());
            holder.timeView.setText(bookmark.getTimeText());

            //Showmode
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            //Make only right swipe to open
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewWithTag("Bottom2"));

            // One listener serves all four views and dispatches on the clicked view's id; it
            // captures this binding's position and bookmark.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    switch (id) {
                        case R.id.open_in_new:
                            bookmark.open(activity);
                            break;
                        case R.id.trash:
                            // Removes by the captured position from visibleItems but by object
                            // from allItems, because the two lists' indexes differ while a filter
                            // is active.
                            visibleItems.remove(position);
                            if (allItems != null && allItems.size() > 0) allItems.remove(bookmark);
                            dataSource.delete(activity, bookmark);

                            // A full refresh rebinds every row, so each row gets a new listener
                            // holding its current position.
                            notifyDataSetChanged();
                            Snackbar.make(v, R.string.deleted_favourite, Snackbar.LENGTH_SHORT).show();
                            break;
                        case R.id.star:
                            if (listener != null) listener.onBookmarkEdit(bookmark);
                            break;
                        case R.id.contentLayout:
                            if (listener != null) listener.onBookmarkOpen(bookmark);
                            break;
                    }
                }
            };

            holder.swipeLayout.findViewById(R.id.open_in_new).setOnClickListener(clickListener);
            holder.swipeLayout.findViewById(R.id.trash).setOnClickListener(clickListener);
            holder.swipeLayout.findViewById(R.id.star).setOnClickListener(clickListener);

            holder.contentLayout.setOnClickListener(clickListener);

            // The highlight plays once: the flag is cleared right after the 2000 ms transition
            // starts, so the next bind of this bookmark uses the plain bottom-border background.
            if (bookmark.isHighlighted()) {
                holder.contentLayout.setBackgroundResource(R.drawable.bg_transition_color);
                // getBackground returns the drawable just set, which must be a TransitionDrawable
                // for this cast to succeed.
                TransitionDrawable transitionDrawable = (TransitionDrawable) holder.contentLayout.getBackground();
                transitionDrawable.startTransition(2000);
                bookmark.setHighlighted(false);
            }
            else {
                holder.contentLayout.setBackgroundResource(R.drawable.bg_border_bottom);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the bookmark's own id as the item id; a null entry falls back to the base
        // implementation, which returns RecyclerView.NO_ID.
        if (visibleItems != null)
        {
            Bookmark item = visibleItems.get(position);

            if(item != null)
                return item.getId();
        }

        return super.getItemId(position);
    }

    @Override
    public FavouriteAdapter.FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_row, null);
        return new FavouriteViewHolder(v);
    }

    public class FavouriteViewHolder extends RecyclerView.ViewHolder {
        public ImageView[] thumbnails = new ImageView[3];
        public TextView titleView;
        public TextView descriptionView;
        public TextView timeView;
        public SwipeLayout swipeLayout;
        public View contentLayout;

        public FavouriteViewHolder(View itemView) {
            super(itemView);

            thumbnails[0] = itemView.findViewById(R.id.thumbnail);
            thumbnails[1] = itemView.findViewById(R.id.thumbnail_1);
            thumbnails[2] = itemView.findViewById(R.id.thumbnail_2);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            timeView = itemView.findViewById(R.id.time);
            swipeLayout = itemView.findViewById(R.id.favouriteRow);
            contentLayout = itemView.findViewById(R.id.contentLayout);
        }
    }

    /**
     * Lists the bookmark's tags other than the user's id, then appends the user's id unless
     * exactly one other tag was found. With user u, tags {u, a} give [a], {u} gives [u] and {u, a,
     * b} give [a, b, u]. A null id or one shorter than 3 characters yields null.
     */
    private ArrayList<String> buildTagList(Bookmark bookmark) {
        String selfTag = dataSource.getUserId();
        if (selfTag == null || selfTag.length() < 3) return null;
        String[] tags = bookmark.getTags();
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0; i < tags.length; i++) {
            if (!selfTag.equals(tags[i])) list.add(tags[i]);
        }
        if (list.size() == 1) return list;
        list.add(selfTag);
        return list;
    }

    @Override
    public int getItemCount() {
        return (visibleItems != null) ? visibleItems.size() : 0;
    }

    /**
     * Asks the repository rather than filtering allItems. A null or empty result leaves the rows
     * as they were, and allItems is never changed here.
     */
    public void search(String keyword) {
        ArrayList<Bookmark> filtered = dataSource.search(activity, keyword);
        if (filtered != null && filtered.size() > 0) {
            visibleItems.clear();
            visibleItems.addAll(filtered);
            notifyDataSetChanged();
        }
    }

    /**
     * Fills visibleItems first and then mirrors it into allItems, so both hold the same bookmarks;
     * a null argument empties both.
     */
    public void setItems(ArrayList<Bookmark> items) {
        visibleItems.clear();
        if (items != null) visibleItems.addAll(items);
        allItems.clear();
        allItems.addAll(visibleItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the index of an existing bookmark with the same id, or of the newly appended one.
     */
    public int addItem(Bookmark bookmark) {
        // Merges into each list separately; a new bookmark is appended as the same object to both.
        // For visible ids [4, 7], adding id 7 highlights the existing item and returns 1, while
        // adding id 9 appends it and returns 2.
        Bookmark merged = mergeItem(visibleItems, bookmark);
        mergeItem(allItems, bookmark);
        notifyDataSetChanged();
        return visibleItems.indexOf(merged != null ? merged : bookmark);
    }

    // Highlights the existing item with the same id and returns it; otherwise appends the bookmark and returns null.
    private Bookmark mergeItem(List<Bookmark> items, Bookmark bookmark) {
        Bookmark merge = null;
        // Compares ids with == and stops at the first match; merge is reset after each miss, so it
        // ends as null when nothing matched.
        for(int i = 0; i < items.size(); i++) {
            merge = items.get(i);
            if (merge.getId() == bookmark.getId()) {
                merge.setHighlighted(true);
                break;
            }
            else {
                merge = null;
            }
        }

        if (merge == null) {
            bookmark.setHighlighted(true);
            items.add(bookmark);
        }
        return merge;
    }

    /**
     * Pages from the repository using the last visible bookmark as the cursor; after a reset or on
     * an empty list the cursor is null. Returns that cursor, and appends to both lists only when a
     * non-empty page arrives.
     */
    public Bookmark loadMore(boolean reset) {
        if(reset) {
            visibleItems.clear();
            allItems.clear();
        }
        Bookmark last = null;
        if (visibleItems.size() > 0) {
            last = visibleItems.get(visibleItems.size() - 1);
        }
        ArrayList<Bookmark> bookmarks = dataSource.loadAfter(activity, last);
        if (bookmarks != null && bookmarks.size() > 0) {
            visibleItems.addAll(bookmarks);
            allItems.addAll(bookmarks);
            notifyDataSetChanged();
        }
        return last;
    }

    private class SearchFilter extends Filter {

        private FavouriteAdapter owner;

        public SearchFilter(FavouriteAdapter owner) {
            this.owner = owner;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Builds the matches from allItems off the UI thread; publishResults copies them into
            // visibleItems in place and notifies.
            List<Bookmark> matches = new ArrayList<>();

            FilterResults results = new FilterResults();
            // An empty constraint restores every bookmark from allItems.
            if (constraint.length() == 0) {
                matches.addAll(allItems);
            }
            else {
                // Matching is a case-insensitive substring test on title, description or content
                // after trimming: the query " Car" becomes "car" and matches a title "Scar
                // tissue".
                String filterString = constraint.toString().toLowerCase().trim();
                for (Bookmark bookmark : allItems) {
                    if (bookmark.getTitle().toLowerCase().contains(filterString)
                        || bookmark.getDescription().toLowerCase().contains(filterString)
                        || bookmark.getContent().toLowerCase().contains(filterString)) {
                        matches.add(bookmark);
                    }
                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            visibleItems.clear();
            visibleItems.addAll((List<Bookmark>) results.values);
            owner.notifyDataSetChanged();
        }
    }

}
