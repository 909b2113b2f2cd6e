/*
 * Lists collage categories, read from a bundled JSON resource, in a two-column grid whose rows
 * together fill the list's height. Tapping a category opens TemplateActivity with that category
 * and closes this screen. Without an internet connection, onResume skips the list and opens
 * TemplateActivity with no category. Parsing and adapter setup run in a Runnable posted to the
 * list, so they can use its measured height.
 */
package lab.prada.collage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cardinalblue.android.piccollage.model.gson.CollageRoot;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lab.prada.collage.model.CategoryResponse;
import lab.prada.collage.util.Utils;

public class CategoryListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the task root and was started by a launcher MAIN intent, it
        // finishes at once, so the task already running is brought forward instead of a second
        // copy being stacked on it.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null
                    && intentAction.equals("android.intent.action.MAIN")) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_category_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_activity_category_list);

        final RecyclerView list = (RecyclerView) findViewById(R.id.list);
        GridLayoutManager gm = new GridLayoutManager(this, 2);
        list.setLayoutManager(gm);

        // Posting defers the work until after layout, so list.getHeight() returns the real height
        // used to size the rows.
        list.post(new Runnable() {
            @Override
            public void run() {
                // The categories resource is read fully into a string and parsed with the
                // version-5 collage Gson.
                Gson gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V5);
                InputStream is = CategoryListActivity.this.getResources().openRawResource(R.raw.categories);
                String json = new String(Utils.toBytes(is));
                CategoryResponse response = gson.fromJson(json, CategoryResponse.class);
                final List<CategoryResponse.Category> categories = response.categoriesData.data;
                // The row count is half the item count, rounded. For example, 5 categories give
                // round(2.5) = 3 rows, so a 900-pixel list makes each row 300 pixels tall.
                int row = Math.round(categories.size() / 2.0f);
                int itemHeight = list.getHeight() / row;
                CategoryAdapter adapter = new CategoryAdapter(CategoryListActivity.this, itemHeight, new OnCategoryListener() {
                    @Override
                    public void onCategoryClicked(CategoryResponse.Category category) {
                        // The category travels in the intent under "key_category", and finishing
                        // removes this screen from the back stack.
                        CategoryListActivity.this.startActivity(new Intent(CategoryListActivity.this, TemplateActivity.class)
                                        .putExtra("key_category", category)
                        );
                        CategoryListActivity.this.finish();
                    }

                });

                list.setAdapter(adapter);
                adapter.setCategory(categories);
            }
        });

        list.post(new Runnable() {
            @Override
            public void run() {
                if (Utils.hasInternetConnection(CategoryListActivity.this)) {
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so losing the connection while away also sends the user
        // to TemplateActivity.
        if (!Utils.hasInternetConnection(this)) {
            startActivity(new Intent(this, TemplateActivity.class));
            finish();
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnCategoryListener {
        void onCategoryClicked(CategoryResponse.Category category);
    }

    /**
     * Holds the categories and gives each cell the fixed height computed from the list.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private final Context mContext;
        private final int mItemHeight;
        private final OnCategoryListener mListener;
        private List<CategoryResponse.Category> mData = new ArrayList<>();

        public CategoryAdapter(Context ctx, int itemHeight, OnCategoryListener listener) {
            mContext = ctx;
            mItemHeight = itemHeight;
            mListener = listener;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryViewHolder vh = new CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category_no_round, parent, false));
            ViewGroup.LayoutParams params = vh.itemView.getLayoutParams();
            // Overriding the inflated height makes every row the same size, so all the rows fit in
            // the list.
            params.height = mItemHeight;
            return vh;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            final CategoryResponse.Category data = mData.get(position);
            holder.itemView.setBackgroundColor(data.getBackground());
            // The item view is cast to ImageView, so the item layout's root must be one. Ion loads
            // the thumbnail URL into it over the background color.
            Ion.with((ImageView) holder.itemView)
                    .load(data.thumbnailUrl)
                    .withBitmapInfo();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCategoryClicked(data);
                    }
                }
            });
        }

        /**
         * Replaces the whole list with the given categories, copying them into this adapter's own
         * list.
         */
        public void setCategory(List<CategoryResponse.Category> categories) {
            mData.clear();
            mData.addAll(categories);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
