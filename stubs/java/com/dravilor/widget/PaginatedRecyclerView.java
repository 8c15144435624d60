// Stand-in for the PaginatedRecyclerView library (com.dravilor.widget; only its R class, with
// fixed ids, is in the first commit): a RecyclerView that asks its Pagination for the next page
// (pages counted from 1) whenever the last shown item comes within loadingThreshold (XML, default
// 5) of the end of the list, and shows the paginated_loading_row layout at the end of the list
// while a page loads (XML loadingEnabled, default true). It looks again after the pagination is
// set or reset, after the list's items change and after a scroll; a page that completes without
// adding items asks for no other until one of those happens.
package com.dravilor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravilor.recyclerview.paginated.R;

import java.util.List;

public class PaginatedRecyclerView extends RecyclerView {

    private static final int LOADING_ROW_TYPE = R.layout.paginated_loading_row;

    /**
     * The app's side of the paging: onPaginate loads the page asked for, then the app reports how
     * it went with one of the notify methods.
     */
    public abstract static class Pagination {
        private PaginatedRecyclerView view;
        private int page = 1;
        private boolean loading;
        private boolean finished;

        public abstract void onPaginate(int page);

        /** The page is in and more remain: the next one is asked for when the end comes near. */
        public void notifyLoadingCompleted() {
            loading = false;
            finished = false;
            page++;
            changed(false);
        }

        /** No more pages: nothing is asked for until notifyPaginationReset. */
        public void notifyPaginationFinished() {
            loading = false;
            finished = true;
            changed(false);
        }

        /** Starts again from page 1. */
        public void notifyPaginationReset() {
            page = 1;
            loading = false;
            finished = false;
            changed(true);
        }

        public boolean isFinished() {
            return finished;
        }

        private void changed(boolean lookAgain) {
            if (view != null) {
                view.updateLoadingRow();
                if (lookAgain) {
                    view.lookAgain();
                }
            }
        }
    }

    private final boolean loadingEnabled;
    private final int loadingThreshold;
    private Pagination pagination;
    private LoadingAdapter wrapper;
    private boolean loadingRowShown;
    private boolean lookPending;
    private boolean checkPosted;

    private final Runnable checkRunnable = this::check;

    public PaginatedRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PaginatedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaginatedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = attribute(context, attrs, "loadingEnabled");
        loadingEnabled = a.getBoolean(0, true);
        a.recycle();
        a = attribute(context, attrs, "loadingThreshold");
        loadingThreshold = a.getInt(0, 5);
        a.recycle();
    }

    /**
     * aapt v1 can't give the two attributes the ids that the first commit's R holds (it puts attrs
     * in type 0x01), so each is found by its name in the app's resources.
     */
    private static TypedArray attribute(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return context.obtainStyledAttributes(attrs, new int[]{id});
    }

    public void setPagination(Pagination pagination) {
        if (this.pagination != null) {
            this.pagination.view = null;
        }
        this.pagination = pagination;
        if (pagination != null) {
            pagination.view = this;
        }
        updateLoadingRow();
        lookAgain();
    }

    public Pagination getPagination() {
        return pagination;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (wrapper != null) {
            wrapper.inner.unregisterAdapterDataObserver(wrapper.forwarder);
        }
        loadingRowShown = false;
        wrapper = adapter == null ? null : new LoadingAdapter((Adapter<ViewHolder>) adapter);
        super.setAdapter(wrapper);
        updateLoadingRow();
        spanLoadingRow();
        lookAgain();
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        spanLoadingRow();
        lookAgain();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (lookPending) {
            lookPending = false;
            postCheck();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dx != 0 || dy != 0) {
            postCheck();
        }
    }

    /** Looks whether a page is needed after the next layout, once the items shown are known. */
    private void lookAgain() {
        lookPending = true;
        requestLayout();
    }

    private void postCheck() {
        if (!checkPosted) {
            checkPosted = true;
            post(checkRunnable);
        }
    }

    private void check() {
        checkPosted = false;
        if (pagination == null || pagination.loading || pagination.finished || wrapper == null || getLayoutManager() == null) {
            return;
        }
        int count = wrapper.inner.getItemCount();
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        if (count - 1 - Math.min(last, count - 1) <= loadingThreshold) {
            pagination.loading = true;
            updateLoadingRow();
            pagination.onPaginate(pagination.page);
        }
    }

    private void updateLoadingRow() {
        if (wrapper == null) {
            return;
        }
        if (isComputingLayout()) {
            post(this::updateLoadingRow);
            return;
        }
        boolean show = loadingEnabled && pagination != null && pagination.loading;
        if (show != loadingRowShown) {
            loadingRowShown = show;
            int position = wrapper.inner.getItemCount();
            if (show) {
                wrapper.notifyItemInserted(position);
            } else {
                wrapper.notifyItemRemoved(position);
            }
        }
    }

    /** In a grid, the loading row takes the whole width. */
    private void spanLoadingRow() {
        if (getLayoutManager() instanceof GridLayoutManager
                && !(((GridLayoutManager) getLayoutManager()).getSpanSizeLookup() instanceof LoadingRowSpan)) {
            GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new LoadingRowSpan(grid, grid.getSpanSizeLookup()));
        }
    }

    private class LoadingRowSpan extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup items;

        LoadingRowSpan(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup items) {
            this.grid = grid;
            this.items = items;
        }

        @Override
        public int getSpanSize(int position) {
            return wrapper != null && wrapper.isLoadingRow(position) ? grid.getSpanCount() : items.getSpanSize(position);
        }
    }

    /** The app's adapter, with the loading row after its items while a page loads. */
    private class LoadingAdapter extends Adapter<ViewHolder> {
        final Adapter<ViewHolder> inner;
        final AdapterDataObserver forwarder = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                lookAgain();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
                lookAgain();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
                lookAgain();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        LoadingAdapter(Adapter<ViewHolder> inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(forwarder);
        }

        boolean isLoadingRow(int position) {
            return loadingRowShown && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (loadingRowShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadingRow(position) ? LOADING_ROW_TYPE : inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isLoadingRow(position) ? Long.MIN_VALUE : inner.getItemId(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == LOADING_ROW_TYPE) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.paginated_loading_row, parent, false);
                return new ViewHolder(row) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!isLoadingRow(position)) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (!isLoadingRow(position)) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder.getItemViewType() != LOADING_ROW_TYPE) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            return holder.getItemViewType() != LOADING_ROW_TYPE && inner.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (holder.getItemViewType() != LOADING_ROW_TYPE) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (holder.getItemViewType() != LOADING_ROW_TYPE) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
