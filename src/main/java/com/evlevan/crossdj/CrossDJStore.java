/*
 * Builds the store screen from two in-app purchases. It reads each price from the shared billing
 * controller and wraps it, with the title, description, logo and row-background resources, in an
 * InAppDesc. The two items go to an adapter that backs a ListView, and that ListView becomes the
 * whole content view.
 */
package com.evlevan.crossdj;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.crossdj.adapters.InAppArrayAdapter;
import com.evlevan.crossdj.billing.CrossBillingController;
import com.evlevan.crossdj.objects.InAppDesc;

/**
 * The store screen: lists the in-app purchases with the prices that billing gives.
 */
public class CrossDJStore extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrossBillingController billing = CrossBillingController.Companion.getInstance();
        InAppArrayAdapter adapter = new InAppArrayAdapter(this);
        // The order of adding sets the row positions that the tests read: feature_pack is at 0 and
        // stop_pub at 1.
        adapter.add(new InAppDesc("feature_pack", billing.getInappPrice("feature_pack"),
                R.string.feature_pack_title, R.string.feature_pack_desc,
                R.drawable.feature_pack_logo, R.drawable.store_row_bg));
        adapter.add(new InAppDesc("stop_pub", billing.getInappPrice("stop_pub"),
                R.string.stop_pub_title, R.string.stop_pub_desc,
                R.drawable.stop_pub_logo, R.drawable.store_row_bg));

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }
}
