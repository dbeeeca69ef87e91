/*
 * Binds a list of PackStoreDesc into RecyclerView cells inflated from a layout id given at
 * construction, so one adapter can serve different cell layouts. Each cell shows title, subgenre,
 * sample count, the price or an owned check, a discount label and artwork that Picasso loads from
 * a URL. Clicks go to an optional OnPackClickListener with the item, view, holder and current
 * adapter position. setPackStoreDescList replaces the whole list and redraws every cell.
 */
package com.evlevan.crossdj.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.crossdj.R;
import com.evlevan.crossdj.fragments.concrete.CrossDJStorePackFragment;
import com.evlevan.crossdj.objects.PackStoreDesc;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class PackStoreAdapter extends RecyclerView.Adapter<PackStoreAdapter.PackViewHolder> {

    /**
     * The layout must contain every id PackViewHolder looks up, or those fields stay null and
     * binding throws.
     */
    private final int layoutResId;
    /**
     * May be null; getItemCount then reports 0, so onBindViewHolder is not called against a null
     * list.
     */
    private List<PackStoreDesc> packStoreDescList;

    private CrossDJStorePackFragment.OnPackClickListener onPackClickListener;

    public static class PackViewHolder extends RecyclerView.ViewHolder {
        TextView packTitle, packSubgenre, packDiscount, packPrice, numSamples;
        ImageView packArtwork, packOwnedCheck;

        public PackViewHolder(View itemView) {
            super(itemView);

            packTitle = itemView.findViewById(R.id.pack_title);
            packArtwork = itemView.findViewById(R.id.pack_artwork);
            packOwnedCheck = itemView.findViewById(R.id.check_image_view);
            packDiscount = itemView.findViewById(R.id.pack_discount);
            packPrice = itemView.findViewById(R.id.pack_price);
            packSubgenre = itemView.findViewById(R.id.pack_subgenre);
            numSamples = itemView.findViewById(R.id.num_samples_tv);
        }


    }

    public PackStoreAdapter(@Nullable List<PackStoreDesc> packStoreDescList,
            @Nullable CrossDJStorePackFragment.OnPackClickListener onPackClickListener,
            int layoutResId) {
        this.packStoreDescList = packStoreDescList;
        this.onPackClickListener = onPackClickListener;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return packStoreDescList == null ? 0 : packStoreDescList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they name slots rather than packs and shift when the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull PackViewHolder holder, int position) {

        final PackStoreDesc packStoreDesc = packStoreDescList.get(position);
        Context context = holder.itemView.getContext();

        if (onPackClickListener != null) {
            // A listener is set on each bind so the captured packStoreDesc matches the item now
            // shown; the position is read at click time because the bound position can be stale by
            // then.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPackClickListener.onPackClick(packStoreDesc, v, holder, holder.getAdapterPosition());
                }
            });
        }

        holder.packTitle.setText(packStoreDesc.packTitle);
        holder.packSubgenre.setText(packStoreDesc.subCategory);
        // Only discounts strictly between 0 and 100 get a label, e.g. 30 shows it while 0 or 100
        // hide it; INVISIBLE keeps the label's space so the layout does not shift.
        if (packStoreDesc.priceDiscount > 0 && packStoreDesc.priceDiscount < 100) {
            holder.packDiscount.setVisibility(View.VISIBLE);
            holder.packDiscount.setText(context.getString(R.string.discount_text, packStoreDesc.priceDiscount));
        } else {
            holder.packDiscount.setVisibility(View.INVISIBLE);
        }

        if (packStoreDesc.ownedByUser) {
            // The price keeps its space while hidden, whereas the check is removed from layout
            // when the pack is not owned.
            holder.packPrice.setVisibility(View.INVISIBLE);
            holder.packOwnedCheck.setVisibility(View.VISIBLE);
        } else {
            holder.packPrice.setVisibility(View.VISIBLE);
            holder.packOwnedCheck.setVisibility(View.GONE);
        }

        holder.numSamples.setText(
                holder.itemView.getContext().getString(R.string.num_samples_short,
                        packStoreDesc.packNumSamples));

        // A null or empty URL clears the image so a reused cell shows no earlier artwork.
        if (TextUtils.isEmpty(packStoreDesc.artworkURL)) {
            holder.packArtwork.setImageBitmap(null);
        } else {
            // Picasso loads asynchronously, and into() replaces any earlier request for the same
            // ImageView.
            Picasso.get().load(packStoreDesc.artworkURL).into(holder.packArtwork);
        }

        // The price text is set even when hidden, so it is right if the cell is later bound as
        // unowned.
        holder.packPrice.setText(packStoreDesc.priceStr);
    }

    @NonNull
    @Override
    public PackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new PackViewHolder(view);
    }

    public void setPackStoreDescList(List<PackStoreDesc> packStoreDescList) {
        this.packStoreDescList = packStoreDescList;
        // Rebinds every cell, since the new list may differ at any position.
        notifyDataSetChanged();
    }
}
