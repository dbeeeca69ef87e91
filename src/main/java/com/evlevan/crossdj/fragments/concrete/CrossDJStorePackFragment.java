/*
 * Only declares the callback through which pack rows report clicks: the pack, the clicked view,
 * that row's view holder and its adapter position.
 */
package com.evlevan.crossdj.fragments.concrete;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.crossdj.objects.PackStoreDesc;

/**
 * Store page of sample packs.
 */
public class CrossDJStorePackFragment extends Fragment {

    /**
     * Told of a click on a pack row, or on its preview button: v is the view clicked.
     */
    public interface OnPackClickListener {
        void onPackClick(PackStoreDesc packStoreDesc, View v, RecyclerView.ViewHolder holder, int position);
    }
}
