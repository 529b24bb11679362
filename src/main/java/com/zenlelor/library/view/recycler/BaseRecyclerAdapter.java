/*
 * Forwards RecyclerView's three adapter callbacks to abstract methods, so subclasses implement
 * getDataCount, createHolder and bindHolder instead. All holders share the BaseHolder type, which
 * only wraps the item view.
 */
package com.zenlelor.library.view.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose subclasses give the item count, create holders and bind them.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseHolder> {

    public abstract int getDataCount();

    public abstract BaseHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(BaseHolder holder, int position);

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        bindHolder(holder, position);
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }
}
