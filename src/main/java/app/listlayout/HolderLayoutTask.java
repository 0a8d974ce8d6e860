/*
 * Runnable that sets a list item's position text views to a width derived from the item view's
 * current width, widening them when the list has 100 or more entries. It reads both views' layout
 * params, sets their widths, then hands the params back to the views. Before the item view has
 * been laid out, getWidth returns 0 and both widths become 0.
 */
package app.listlayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtafen.tj.brain.adapter.ListAdapter;

import app.levelmodel.ListItemInfo;

public final class HolderLayoutTask implements Runnable {

    public final ListAdapter.Holder holder;

    public final ListItemInfo settings;

    public HolderLayoutTask(ListAdapter.Holder holder, ListItemInfo settings) {
        this.holder = holder;
        this.settings = settings;
    }

    @Override
    public final void run() {
        ViewGroup.LayoutParams params = null;
        ViewGroup.LayoutParams params2 = null;
        TextView tvPosition = holder.getTvPosition();
        if (tvPosition != null) {
            params = tvPosition.getLayoutParams();
        }

        TextView tvPositionLine = holder.getTvPositionLine();
        if (tvPositionLine != null) {
            params2 = tvPositionLine.getLayoutParams();
        }

        View itemView;
        int width;
        // Below 100 the factor is 0.23*2*0.7 = 0.322 of the item width, otherwise 0.23*3*0.7 =
        // 0.483; a 1000 px item gives about 322 or 483 px, truncated toward zero.
        if (settings.count < 100) {
            itemView = (holder).itemView;
            width = (int) ((float) itemView.getWidth() * 0.23F * 2.0F * 0.7F);
        } else {
            itemView = (holder).itemView;
            width = (int) ((float) itemView.getWidth() * 0.23F * 3.0F * 0.7F);
        }

        if (params != null) {
            params.width = width;
        }

        if (params2 != null) {
            params2.width = width;
        }

        // Setting the params back, even though they were changed in place, makes the views request
        // a new layout with the new width.
        tvPosition = holder.getTvPosition();
        if (tvPosition != null) {
            tvPosition.setLayoutParams(params);
        }

        tvPositionLine = holder.getTvPositionLine();
        if (tvPositionLine != null) {
            tvPositionLine.setLayoutParams(params2);
        }

    }
}
