/*
 * RecyclerView holder for a native ad item that finds the ad's image, title, brief, background and
 * button views by id. The image view is required. A plain ImageView in that slot is swapped for an
 * AdImageView that copies its id, scale type, padding, background and layout params. cardLayout is
 * set when the static cardLayoutEnabled flag is on and the background is a CardView.
 */
package app.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.nativead.AdImageView;
import com.ixtafen.nativead.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    /**
     * Read only in the constructor, so changing it affects only holders created afterward.
     */
    public static boolean cardLayoutEnabled = true;

    public AdImageView adImage;
    public TextView titleView;
    public TextView briefView;
    public View background;
    public View button;
    public boolean cardLayout;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        ImageView iconView = itemView.findViewById(R.id.native_ad_image);
        if (iconView instanceof AdImageView) {
            adImage = (AdImageView) iconView;
        } else if (iconView != null) {
            // replace the plain image view with an AdImageView at the same position
            ViewGroup parent = (ViewGroup) iconView.getParent();
            // Reinserting at this index with the old layout params keeps the replacement in the
            // original spot within its parent.
            int index = parent.indexOfChild(iconView);
            parent.removeView(iconView);
            adImage = new AdImageView(iconView.getContext());
            adImage.setId(R.id.native_ad_image);
            adImage.setScaleType(iconView.getScaleType());
            adImage.setPadding(iconView.getPaddingLeft(), iconView.getPaddingTop(),
                    iconView.getPaddingRight(), iconView.getPaddingBottom());
            adImage.setBackground(iconView.getBackground());
            parent.addView(adImage, index, iconView.getLayoutParams());
        }

        if (adImage == null) {
            // Reached only when the layout has no view with the native_ad_image id.
            throw new RuntimeException("miss native_ad_image");
        }
        // These views are optional, and each field stays null when its id is absent.
        titleView = itemView.findViewById(R.id.native_ad_title);
        briefView = itemView.findViewById(R.id.native_ad_brief);
        background = itemView.findViewById(R.id.native_ad_background);
        button = itemView.findViewById(R.id.native_ad_button);
        if (cardLayoutEnabled) {
            cardLayout = background != null && background instanceof CardView;
        }
    }
}
