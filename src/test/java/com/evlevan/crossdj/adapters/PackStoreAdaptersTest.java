/*
 * Checks the two pack adapters by putting each in a RecyclerView inside a started store activity.
 * The test forces a measure and layout so rows get bound, then reads and clicks the row views. A
 * lambda listener records every click in order, so the newest entry shows what the adapter passed.
 * Artwork comes from a local file URL, and Picasso's provider is created by hand once. The image
 * arrives asynchronously, so the test polls the main looper until it shows.
 */
package com.evlevan.crossdj.adapters;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.crossdj.CrossDJStore;
import com.evlevan.crossdj.R;
import com.evlevan.crossdj.fragments.concrete.CrossDJStorePackFragment;
import com.evlevan.crossdj.objects.PackStoreDesc;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackStoreAdaptersTest {

    /**
     * A file URI of an image among the project's own resources, so no network is needed; the path
     * is relative to the directory the tests run in.
     */
    private static final String ARTWORK_URL = new File("src/main/res/drawable/stop_pub_logo.png").toURI().toString();

    /** What the listener was told, one entry a click. */
    private final List<Object[]> clicks = new ArrayList<>();
    private final CrossDJStorePackFragment.OnPackClickListener listener =
            (pack, v, holder, position) -> clicks.add(new Object[]{pack, v, holder, position});

    private static boolean picassoProviderCreated;

    @Before
    public void createPicassoProvider() {
        // The host creates the manifest's provider on a device; Robolectric doesn't.
        if (!picassoProviderCreated) {
            Robolectric.setupContentProvider(PicassoProvider.class);
            picassoProviderCreated = true;
        }
    }

    private static PackStoreDesc pack(String productID, int discount, boolean owned, String artworkURL) {
        PackStoreDesc pack = new PackStoreDesc();
        pack.productID = productID;
        pack.packTitle = "Pack " + productID;
        pack.subCategory = "Deep house";
        pack.priceStr = "4.99 €";
        pack.priceDiscount = discount;
        pack.ownedByUser = owned;
        pack.packNumSamples = 32;
        pack.artworkURL = artworkURL;
        pack.cellArtworkURL = artworkURL;
        return pack;
    }

    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(CrossDJStore.class).setup().get();
        // This RecyclerView is never attached to a window, so rows are bound only when layOut is
        // called by hand.
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        layOut(recyclerView);
        return recyclerView;
    }

    private static void layOut(RecyclerView recyclerView) {
        // A 4000 px exact square is far larger than these short lists need, so every row gets laid
        // out and can be found by position.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        recyclerView.measure(size, size);
        recyclerView.layout(0, 0, 4000, 4000);
    }

    private static View row(RecyclerView recyclerView, int position) {
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, which
        // fails here with a NullPointerException.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static void assertArtworkLoads(View row) {
        ImageView artwork = row.findViewById(R.id.pack_artwork);
        // The loop alternates between advancing the paused main looper by 50 ms and sleeping 20 ms
        // of real time, so work from another thread that is posted back can land. It stops at the
        // first drawable or after ten seconds, and the assert then reports the timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (artwork.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of a checked exception that the
                // helper would have to declare.
                throw new AssertionError(e);
            }
        }
        assertNotNull(artwork.getDrawable());
    }

    private void assertClick(View clicked, PackStoreDesc pack, RecyclerView recyclerView, int position) {
        // performClick runs the click handler synchronously, so the newest recorded entry is this
        // click.
        clicked.performClick();
        Object[] click = clicks.get(clicks.size() - 1);
        assertSame(pack, click[0]);
        assertSame(clicked, click[1]);
        assertSame(recyclerView.findViewHolderForAdapterPosition(position), click[2]);
        assertEquals(position, click[3]);
    }

    @Test
    public void packRowShowsThePackAndReportsItsClick() {
        PackStoreDesc pack = pack("a", 20, false, ARTWORK_URL);
        RecyclerView recyclerView = show(new PackStoreAdapter(Arrays.asList(pack), listener, R.layout.row_pack));
        View row = row(recyclerView, 0);

        assertEquals("Pack a", text(row, R.id.pack_title));
        assertEquals("Deep house", text(row, R.id.pack_subgenre));
        assertEquals(row.getContext().getString(R.string.discount_text, 20), text(row, R.id.pack_discount));
        assertEquals(View.VISIBLE, visibility(row, R.id.pack_discount));
        assertEquals("4.99 €", text(row, R.id.pack_price));
        assertEquals(View.VISIBLE, visibility(row, R.id.pack_price));
        // A pack that isn't owned hides the check mark with GONE. The owned case below expects the
        // discount and price to be INVISIBLE instead, so they keep their space.
        assertEquals(View.GONE, visibility(row, R.id.check_image_view));
        assertEquals(row.getContext().getString(R.string.num_samples_short, 32), text(row, R.id.num_samples_tv));
        assertArtworkLoads(row);
        assertClick(row, pack, recyclerView, 0);
    }

    @Test
    public void discountShowsFrom1To99AndOwnedPackShowsTheCheck() {
        // Discounts of 0, 100, 99 and 1 probe the bounds, and the listener is null for the whole
        // adapter.
        RecyclerView recyclerView = show(new PackStoreAdapter(Arrays.asList(
                pack("a", 0, true, ""), pack("b", 100, false, ""), pack("c", 99, false, ""), pack("d", 1, false, "")),
                null, R.layout.row_pack));

        View owned = row(recyclerView, 0);
        assertEquals(View.INVISIBLE, visibility(owned, R.id.pack_discount));
        assertEquals(View.INVISIBLE, visibility(owned, R.id.pack_price));
        assertEquals(View.VISIBLE, visibility(owned, R.id.check_image_view));
        // An empty URL clears the image: no bitmap is shown.
        assertNull(((BitmapDrawable) ((ImageView) owned.findViewById(R.id.pack_artwork)).getDrawable()).getBitmap());
        assertFalse(owned.hasOnClickListeners());
        // Row 1 has a discount of 100, which is expected to be hidden just like 0.
        assertEquals(View.INVISIBLE, visibility(row(recyclerView, 1), R.id.pack_discount));
        assertEquals(View.VISIBLE, visibility(row(recyclerView, 2), R.id.pack_discount));
        assertEquals(View.VISIBLE, visibility(row(recyclerView, 3), R.id.pack_discount));
    }

    @Test
    public void bannerSelectsThePlayingPreviewAndReportsBothClicks() {
        PackStoreDesc first = pack("a", 50, false, ARTWORK_URL), second = pack("b", 0, false, "");
        PackStoreBannerAdapter adapter = new PackStoreBannerAdapter(Arrays.asList(first, second), listener);
        RecyclerView recyclerView = show(adapter);
        View banner = row(recyclerView, 0);
        assertEquals("Pack a", text(banner, R.id.pack_title));
        assertEquals(banner.getContext().getString(R.string.discount_text, 50), text(banner, R.id.pack_discount));
        assertEquals(View.INVISIBLE, visibility(row(recyclerView, 1), R.id.pack_discount));
        assertEquals("4.99 €", text(banner, R.id.pack_price));
        assertArtworkLoads(banner);

        ((ProgressBar) banner.findViewById(R.id.pack_preview_progress)).setProgress(40);
        ((ProgressBar) row(recyclerView, 1).findViewById(R.id.pack_preview_progress)).setProgress(40);
        adapter.setCurrentPlayingInAppSku("a");
        // Laying out again lets the rebind asked for by setCurrentPlayingInAppSku take effect. The
        // rows are fetched again because the holders may now be different views.
        layOut(recyclerView);
        banner = row(recyclerView, 0);
        View other = row(recyclerView, 1);
        assertTrue(banner.findViewById(R.id.pack_preview).isSelected());
        assertEquals(40, ((ProgressBar) banner.findViewById(R.id.pack_preview_progress)).getProgress());
        assertFalse(other.findViewById(R.id.pack_preview).isSelected());
        assertEquals(0, ((ProgressBar) other.findViewById(R.id.pack_preview_progress)).getProgress());

        // A click on the row and a click on its preview button both reach the same listener, each
        // one carrying the view that was clicked.
        assertClick(other, second, recyclerView, 1);
        assertClick(other.findViewById(R.id.pack_preview), second, recyclerView, 1);

        // Clearing the playing id and then swapping the list checks that the new list replaces the
        // old one, in its count and its bound text, with no row left selected.
        adapter.setCurrentPlayingInAppSku(null);
        adapter.setPackStoreDescList(Arrays.asList(second));
        layOut(recyclerView);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Pack b", text(row(recyclerView, 0), R.id.pack_title));
        assertFalse(row(recyclerView, 0).findViewById(R.id.pack_preview).isSelected());
    }
}
