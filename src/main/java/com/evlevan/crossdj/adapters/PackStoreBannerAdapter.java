/*
 * Binds PackStoreDesc items into banner rows always inflated from R.layout.row_banner_pack, which
 * add a preview button and a progress bar to the title, discount, price or owned check and
 * artwork. currentPlayingInAppSku, set through setCurrentPlayingInAppSku, marks the pack whose
 * preview is playing: the matching row's preview button is selected, and every other row's bar
 * resets to 0. Cell clicks and preview button clicks both go to one optional listener, which can
 * tell them apart by the view passed in. Replacing the list or the playing SKU redraws all rows.
 */
package com.evlevan.crossdj.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.crossdj.R;
import com.evlevan.crossdj.fragments.concrete.CrossDJStorePackFragment;
import com.evlevan.crossdj.objects.PackStoreDesc;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class PackStoreBannerAdapter extends RecyclerView.Adapter<PackStoreBannerAdapter.PackViewHolder> {

    /**
     * May be null; getItemCount then reports 0, so onBindViewHolder never reads a null list.
     */
    private List<PackStoreDesc> packStoreDescList;

    private CrossDJStorePackFragment.OnPackClickListener onPackClickListener;
    /**
     * Compared with each pack's productID; null matches only a pack whose productID is also null.
     */
    protected String currentPlayingInAppSku;

    public static class PackViewHolder extends RecyclerView.ViewHolder {
        TextView packTitle, packDiscount, packPrice;
        ImageView packArtwork, packOwnedCheck;

        ImageButton packPreviewBtn;
        /**
         * This adapter only resets the bar to 0 and never sets progress for the playing row.
         */
        public ProgressBar packPreviewBar;

        PackViewHolder(View itemView) {
            super(itemView);

            packTitle = itemView.findViewById(R.id.pack_title);
            packArtwork = itemView.findViewById(R.id.pack_artwork);
            packOwnedCheck = itemView.findViewById(R.id.check_image_view);
            packDiscount = itemView.findViewById(R.id.pack_discount);
            packPrice = itemView.findViewById(R.id.pack_price);

            packPreviewBar = itemView.findViewById(R.id.pack_preview_progress);
            packPreviewBtn = itemView.findViewById(R.id.pack_preview);
        }

    }

    public PackStoreBannerAdapter(@Nullable List<PackStoreDesc> packStoreDescList,
            @Nullable CrossDJStorePackFragment.OnPackClickListener onPackClickListener) {
        this.packStoreDescList = packStoreDescList;
        this.onPackClickListener = onPackClickListener;
    }

    @Override
    public int getItemCount() {
        return packStoreDescList == null ? 0 : packStoreDescList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they name slots rather than packs.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull PackViewHolder holder, int position) {

        final PackStoreDesc packStoreDesc = packStoreDescList.get(position);
        Context context = holder.itemView.getContext();

        // Without a listener neither the cell nor the preview button gets a click handler.
        if (onPackClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPackClickListener.onPackClick(packStoreDesc, v, holder, holder.getAdapterPosition());
                }
            });
            // Same call as the cell click; the view argument lets the listener see that the
            // preview button was pressed.
            holder.packPreviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPackClickListener.onPackClick(packStoreDesc, v, holder, holder.getAdapterPosition());
                }
            });
        }

        holder.packTitle.setText(packStoreDesc.packTitle);
        if (packStoreDesc.priceDiscount > 0 && packStoreDesc.priceDiscount < 100) {
            holder.packDiscount.setVisibility(View.VISIBLE);
            holder.packDiscount.setText(context.getString(R.string.discount_text, packStoreDesc.priceDiscount));
        } else {
            holder.packDiscount.setVisibility(View.INVISIBLE);
        }

        // TextUtils.equals handles nulls, e.g. playing "a" against productID "a" gives true, while
        // a null playing SKU never matches a non-null id.
        boolean packPreviewIsPlaying = TextUtils.equals(currentPlayingInAppSku, packStoreDesc.productID);
        holder.packPreviewBtn.setSelected(packPreviewIsPlaying);
        // The playing row's bar is left alone so its progress survives a rebind.
        if (!packPreviewIsPlaying)
            holder.packPreviewBar.setProgress(0);

        // As in the grid adapter, an owned pack shows the check mark in place of its price.
        if (packStoreDesc.ownedByUser) {
            holder.packPrice.setVisibility(View.INVISIBLE);
            holder.packOwnedCheck.setVisibility(View.VISIBLE);
        } else {
            holder.packPrice.setVisibility(View.VISIBLE);
            holder.packOwnedCheck.setVisibility(View.GONE);
        }

        // An empty cellArtworkURL clears the image so a recycled holder shows no earlier artwork.
        if (TextUtils.isEmpty(packStoreDesc.cellArtworkURL)) {
            holder.packArtwork.setImageBitmap(null);
        } else {
            // Uses cellArtworkURL rather than artworkURL, so banner rows can show different art
            // than the grid.
            Picasso.get().load(packStoreDesc.cellArtworkURL).into(holder.packArtwork);
        }

        // The price text is set even when hidden, so it is right if the row is later bound as
        // unowned.
        holder.packPrice.setText(packStoreDesc.priceStr);
    }

    @NonNull
    @Override
    public PackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banner_pack, parent, false);
        return new PackViewHolder(view);
    }

    public void setCurrentPlayingInAppSku(String currentPlayingInAppSku) {
        this.currentPlayingInAppSku = currentPlayingInAppSku;
        // Rebinding every row deselects the previous playing row and resets its bar along with
        // marking the new one.
        notifyDataSetChanged();
    }

    public void setPackStoreDescList(List<PackStoreDesc> packStoreDescList) {
        this.packStoreDescList = packStoreDescList;
        // Rebinds every row, since the new list may differ at any position.
        notifyDataSetChanged();
    }
}
