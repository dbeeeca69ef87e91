/*
 * Starts CrossDJStore under Robolectric and asks its adapter for fresh rows, after loading the
 * billing singleton with prices, purchases, a currency or a summed feature-pack price. That
 * singleton outlives each test, so the After method empties it every time. Each row is read by
 * view id for its texts, visibility, images, background and enabled state.
 */
package com.evlevan.crossdj.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevan.crossdj.CrossDJStore;
import com.evlevan.crossdj.R;
import com.evlevan.crossdj.billing.CrossBillingController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppArrayAdapterTest {

    /**
     * This is the same instance the activity reads, so values put here before the activity is
     * built reach its rows.
     */
    private static final CrossBillingController BILLING = CrossBillingController.Companion.getInstance();
    private static final int FEATURE_PACK = 0, STOP_PUB = 1;

    private ListView list;

    @After
    public void resetBilling() {
        // Without this reset, prices or purchases from one test would leak into the next.
        BILLING.getPurchasedSkus().clear();
        BILLING.getPrices().clear();
        BILLING.setCurrency(null);
        BILLING.setFeaturePackTotalPrice(0);
    }

    private View openStoreRow(int position) {
        // The activity is built only after billing is set, because onCreate reads each price once,
        // when it builds the items.
        CrossDJStore store = Robolectric.buildActivity(CrossDJStore.class).setup().get();
        // setContentView made the list the only child of the content frame, so child 0 is the
        // ListView.
        list = (ListView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView price(View row) {
        return row.findViewById(R.id.InAppPriceTextView);
    }

    @Test
    public void storeListsThePurchasesWithTheirPrices() {
        BILLING.getPrices().put("feature_pack", "9.99 €");
        BILLING.getPrices().put("stop_pub", "2.99 €");

        View featurePack = openStoreRow(FEATURE_PACK);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(list.getContext().getString(R.string.feature_pack_title),
                ((TextView) featurePack.findViewById(R.id.InAppTitleTextView)).getText().toString());
        assertEquals(list.getContext().getString(R.string.feature_pack_desc),
                ((TextView) featurePack.findViewById(R.id.InAppDescTextView)).getText().toString());
        assertNotNull(((ImageView) featurePack.findViewById(R.id.InAppLogoImageView)).getDrawable());
        assertNotNull(((ImageView) featurePack.findViewById(R.id.InAppImageBg)).getDrawable());
        // No currency known: the plain pack price.
        assertEquals("9.99 €", price(featurePack).getText().toString());
        assertEquals(View.VISIBLE, price(featurePack).getVisibility());

        View stopPub = list.getAdapter().getView(STOP_PUB, null, list);
        assertEquals("2.99 €", price(stopPub).getText().toString());
        assertEquals(Color.argb(0xFF, 0x00, 0x77, 0xBA), ((ColorDrawable) stopPub.getBackground()).getColor());
        assertTrue(list.getAdapter().isEnabled(FEATURE_PACK));
        assertTrue(list.getAdapter().isEnabled(STOP_PUB));
    }

    @Test
    public void ownedItemShowsTheBadgeAndCantBeClickedAndUnpricedHidesThePrice() {
        BILLING.getPurchasedSkus().add("stop_pub");
        BILLING.getPrices().put("stop_pub", "2.99 €");

        View stopPub = openStoreRow(STOP_PUB);
        // For an owned stop_pub row the test expects an empty but visible price and a disabled
        // row, which also makes areAllItemsEnabled false.
        assertEquals("", price(stopPub).getText().toString());
        assertEquals(View.VISIBLE, price(stopPub).getVisibility());
        assertFalse(list.getAdapter().areAllItemsEnabled());
        assertFalse(list.getAdapter().isEnabled(STOP_PUB));
        assertTrue(list.getAdapter().isEnabled(FEATURE_PACK));

        // feature_pack has no price in this test, so its price view is expected to be GONE rather
        // than empty.
        assertEquals(View.GONE, price(list.getAdapter().getView(FEATURE_PACK, null, list)).getVisibility());
    }

    @Test
    public void featurePackStrikesThroughTheSummedPrice() {
        BILLING.getPrices().put("feature_pack", "9.99 €");
        // With a currency and a summed price set, the feature_pack text is expected to be the
        // summed price in that currency, then four spaces, then the pack price.
        BILLING.setCurrency("EUR");
        BILLING.setFeaturePackTotalPrice(19.98);

        CharSequence text = price(openStoreRow(FEATURE_PACK)).getText();
        String packPrice = "    9.99 €";
        assertTrue(text.toString().endsWith(packPrice));
        // Worked case: the suffix "    9.99 €" is 10 characters long, so dropping the last 10
        // leaves the summed part, which must contain 19.98 and the euro sign however the locale
        // formats it.
        String summed = text.toString().substring(0, text.length() - packPrice.length());
        assertTrue(summed.contains("19.98") && summed.contains("€"));
        Spanned spanned = (Spanned) text;
        StrikethroughSpan[] spans = spanned.getSpans(0, text.length(), StrikethroughSpan.class);
        assertEquals(1, spans.length);
        // Exactly one strikethrough span must cover the summed part, from index 0 to its end, so
        // the pack price is not struck.
        assertEquals(0, spanned.getSpanStart(spans[0]));
        assertEquals(summed.length(), spanned.getSpanEnd(spans[0]));
    }
}
