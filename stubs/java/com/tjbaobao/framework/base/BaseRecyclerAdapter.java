package com.tjbaobao.framework.base;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tjbaobao.framework.ui.BaseRecyclerView.BaseViewHolder;

import java.util.List;

/**
 * Stand-in for the tjbaobao framework's list adapter (the framework isn't served): rows of a list
 * whose layout the subclass picks per position, bound by the subclass, with one item-click
 * listener.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public final Handler handler = new Handler(Looper.getMainLooper());
    protected final List<?> list;
    private OnItemClickListener<?, ?> onItemClickListener;

    public BaseRecyclerAdapter(List<?> list) {
        this.list = list;
    }

    public abstract int onGetLayout(int position);

    public abstract BaseViewHolder onGetHolder(View view, int viewType);

    public abstract void onBindViewHolder(BaseViewHolder holder, Object info, int position);

    public void setOnItemClickListener(OnItemClickListener<?, ?> listener) {
        this.onItemClickListener = listener;
    }

    /** The view type is the row's layout. */
    @Override
    public int getItemViewType(int position) {
        return onGetLayout(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseViewHolder holder = onGetHolder(view, viewType);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                click(onItemClickListener, holder, list.get(position), position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    private static <H, I> void click(OnItemClickListener<H, I> listener, Object holder, Object info, int position) {
        listener.onItemClick((H) holder, (I) info, position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindViewHolder(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener<Holder, Info> {
        void onItemClick(Holder holder, Info info, int position);
    }
}
