/*
 * RecyclerView that can show one header view and one footer view around a caller's adapter by
 * wrapping it in a RecyclerWrapAdapter built from the header and footer lists. Views added before
 * setAdapter are wrapped there, and a view added after an unwrapped adapter is set triggers the
 * wrap at once. getAdapter returns the wrapper, not the caller's adapter, whenever a wrap
 * happened.
 */
package com.talrivo.photocollage.view.WrapRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WrapRecyclerView extends RecyclerView {

    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFooterViews = new ArrayList<>();
    private Adapter mAdapter;
    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int
            defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加头
     * @param view
     */
    public void addHeaderView( View view){
        // Clearing first keeps at most one header, so a second call replaces the first one.
        mHeaderViews.clear();
        mHeaderViews.add(view);
        if(mAdapter!=null){
            // An adapter that is already a RecyclerWrapAdapter is left as it is, so no second
            // wrapper is built.
            if(!(mAdapter instanceof RecyclerWrapAdapter)){
                mAdapter=new RecyclerWrapAdapter(mHeaderViews, mFooterViews, mAdapter);
                super.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 添加尾
     * @param view
     */
    public   void addFooterView( View view){
        // As with headers, clearing keeps at most one footer view.
        mFooterViews.clear();
        mFooterViews.add(view);
        if(mAdapter!=null){
            if(!(mAdapter instanceof RecyclerWrapAdapter)){
                mAdapter=new RecyclerWrapAdapter(mHeaderViews, mFooterViews, mAdapter);
                super.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (mHeaderViews.isEmpty() && mFooterViews.isEmpty()) {
            super.setAdapter(adapter);
        }else{
            RecyclerWrapAdapter mAdapter1 = new RecyclerWrapAdapter(mHeaderViews, mFooterViews, adapter);
            super.setAdapter(mAdapter1);
            adapter =  mAdapter1;
        }
        // mAdapter holds the wrapper when one was made, and the instanceof checks in addHeaderView
        // and addFooterView depend on that.
        mAdapter = adapter;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }
}
