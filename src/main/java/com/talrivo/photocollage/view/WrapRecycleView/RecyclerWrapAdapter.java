package com.talrivo.photocollage.view.WrapRecycleView;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装头尾的Adapter
 * Wraps an adapter with header views before its items and footer views after them. The header
 * and footer lists are WrapRecyclerView's own and are read live. The wrapped adapter's own
 * notify calls do not pass through: the owner notifies this wrapper (positions include the
 * headers).
 */
public class RecyclerWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for the headers and footers. They sit far below the types adapters normally use,
     * and the index of the view is added so every header and footer has its own type.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private ArrayList<View> mHeaderViews;
    private ArrayList<View> mFooterViews;
    private RecyclerView.Adapter mAdapter;

    public RecyclerWrapAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews, RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
        this.mHeaderViews = headerViews == null ? new ArrayList<View>() : headerViews;
        this.mFooterViews = footerViews == null ? new ArrayList<View>() : footerViews;
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFooterViews.size();
    }

    private int getInnerCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getInnerCount() + getFootersCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeadersCount();
        if (position < headers) {
            return TYPE_HEADER + position;
        }
        int adjPosition = position - headers;
        int innerCount = getInnerCount();
        if (adjPosition < innerCount) {
            return mAdapter.getItemViewType(adjPosition);
        }
        return TYPE_FOOTER + (adjPosition - innerCount);
    }

    @Override
    public long getItemId(int position) {
        int adjPosition = position - getHeadersCount();
        if (adjPosition >= 0 && adjPosition < getInnerCount()) {
            return mAdapter.getItemId(adjPosition);
        }
        return RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + getHeadersCount()) {
            return new FixedViewHolder(detach(mHeaderViews.get(viewType - TYPE_HEADER)));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + getFootersCount()) {
            return new FixedViewHolder(detach(mFooterViews.get(viewType - TYPE_FOOTER)));
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * A header or footer inflated without a parent has no RecyclerView layout params, so it gets
     * full-width ones; one that still hangs in an old parent is taken out of it first.
     */
    private View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int adjPosition = position - getHeadersCount();
        if (adjPosition >= 0 && adjPosition < getInnerCount()) {
            mAdapter.onBindViewHolder(holder, adjPosition);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int adjPosition = position - getHeadersCount();
        if (adjPosition >= 0 && adjPosition < getInnerCount()) {
            mAdapter.onBindViewHolder(holder, adjPosition, payloads);
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            // A header or footer is a single view that must never be recycled into another slot.
            setIsRecyclable(false);
        }
    }
}
