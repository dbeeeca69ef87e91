/*
 * Shows in-app purchase offers as list rows: each InAppDesc supplies title, description, logo and
 * background resource ids plus a SKU and a price, and getView binds them into a reused row found
 * through a ViewHolder tag. Purchase state comes from the CrossBillingController singleton, both
 * in getView, where an owned item shows an owned badge instead of its price, and in isEnabled,
 * where owned items stop being clickable. The "feature_pack" SKU shows a struck-through summed
 * price before its own price, and "stop_pub" gets a fixed color. setItemSizes records a width and
 * height and reports whether they changed.
 */
package com.evlevan.crossdj.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevan.crossdj.CrossDJStore;
import com.evlevan.crossdj.R;
import com.evlevan.crossdj.billing.CrossBillingController;
import com.evlevan.crossdj.objects.InAppDesc;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class InAppArrayAdapter extends ArrayAdapter<InAppDesc> {

    /**
     * Last sizes passed to setItemSizes; both start at 0, so a first call with any nonzero size
     * reports a change.
     */
    private int mImageHeight;
    private int mImageWidth;

    /**
     * Passes 0 as the resource; getView inflates R.layout.list_inapp itself, so rows built here do
     * not use the resource given to any constructor.
     */
    public InAppArrayAdapter(Context context) {
        super(context, 0);
    }

    public InAppArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public InAppArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public InAppArrayAdapter(Context context, int resource, int textViewResourceId, List<InAppDesc> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public InAppArrayAdapter(Context context, int resource, int textViewResourceId, InAppDesc[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public InAppArrayAdapter(Context context, int resource, List<InAppDesc> objects) {
        super(context, resource, objects);
    }

    public InAppArrayAdapter(Context context, int resource, InAppDesc[] objects) {
        super(context, resource, objects);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row, which is what lets owned items be
        // disabled one by one.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A reused view with no tag was not built through this holder path, so it is inflated
        // again instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_inapp, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.InAppTitleTextView);
            viewHolder.description = convertView.findViewById(R.id.InAppDescTextView);
            viewHolder.price = convertView.findViewById(R.id.InAppPriceTextView);
            viewHolder.logo = convertView.findViewById(R.id.InAppLogoImageView);
            viewHolder.bgImage = convertView.findViewById(R.id.InAppImageBg);

            // The tag keeps the holder with the row, so later binds skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final InAppDesc desc = getItem(position);
        String title = getContext().getResources().getString(desc.getInAppTitleResourceId());
        String description = getContext().getResources().getString(desc.getInAppDescResourceId());

        // A null string becomes empty so Html.fromHtml always gets a non-null argument.
        if (title == null) title = "";
        if (description == null) description = "";

        // Html.fromHtml lets the resource strings carry simple markup.
        viewHolder.title.setText(Html.fromHtml(title));

        viewHolder.description.setText(Html.fromHtml(description));

        // Id 0 means no logo; clearing the drawable keeps a reused row from showing the previous
        // item's logo.
        if (desc.getInAppLogoResourceId() != 0) {
            viewHolder.logo.setImageResource(desc.getInAppLogoResourceId());
        } else {
            viewHolder.logo.setImageDrawable(null);
        }
        // The purchase check runs first, so an owned item shows the owned badge with empty text
        // even when a price is known.
        if (CrossBillingController.Companion.getInstance().isInappPurchased(desc.getSku())) {
            viewHolder.price.setVisibility(View.VISIBLE);
            viewHolder.price.setBackgroundResource(R.drawable.inapp_owned_btn);
            viewHolder.price.setText("");
        } else if (desc.getInAppPrice() != null && !desc.getInAppPrice().isEmpty()) {
            // A non-empty price shows the price button; a null or empty price on an unowned item
            // hides the view in the last branch.
            viewHolder.price.setVisibility(View.VISIBLE);
            viewHolder.price.setBackgroundResource(R.drawable.btn_store_price_bg);
            if ("feature_pack".equals(desc.getSku())) {
                // Show the summed price of the features struck through, followed by the pack price
                try {
                    String currencyCodeStr = CrossBillingController.Companion.getInstance().getCurrency();
                    double totalPrice = CrossBillingController.Companion.getInstance().getFeaturePackTotalPrice();
                    // Currency.getInstance throws on an unknown code, and the outer catch then
                    // falls back to the plain pack price.
                    final Currency c = Currency.getInstance(currencyCodeStr);
                    String priceStr;
                    try {
                        // Formats the total with the device locale but the billing currency, e.g.
                        // 12.5 in EUR under a US English locale reads "€12.50".
                        final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                        formatter.setCurrency(c);
                        priceStr = formatter.format(totalPrice);
                    } catch (Exception e) {
                        // The fallback drops the fraction: 12.5 with symbol "€" becomes "12€".
                        priceStr = String.valueOf((int) totalPrice) + c.getSymbol();
                    }
                    // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the
                    // next line relies on; the four spaces separate the old total from the pack
                    // price.
                    viewHolder.price.setText(priceStr + "    " + desc.getInAppPrice(), TextView.BufferType.SPANNABLE);
                    final Spannable spannable = (Spannable) viewHolder.price.getText();
                    // The span covers only the first priceStr.length() characters, so the spaces
                    // and the pack price stay unstruck.
                    spannable.setSpan(new StrikethroughSpan(), 0, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    viewHolder.price.setText(desc.getInAppPrice());
                }
            } else {
                viewHolder.price.setText(desc.getInAppPrice());
            }
        } else {
            viewHolder.price.setVisibility(View.GONE);
        }

        // "stop_pub" always gets a fixed blue background and no background image. Other rows change
        // their background only when the context is CrossDJStore.
        if ("stop_pub".equals(desc.getSku())) {
            convertView.setBackgroundColor(Color.argb(0xFF, 0x00, 0x77, 0xBA));
            viewHolder.bgImage.setImageDrawable(null);
        } else if (getContext() instanceof CrossDJStore) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.bgImage.setImageDrawable(getContext().getResources().getDrawable(desc.getInAppBackgroundResourceId()));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        final InAppDesc item = getItem(position);
        // A null item or a purchased SKU disables the row.
        return item != null && !CrossBillingController.Companion.getInstance().isInappPurchased(item.getSku());
    }

    /**
     * Holds a row's child views, looked up once per inflated layout.
     */
    protected static class ViewHolder {

        public TextView title;
        public TextView description;
        public TextView price;
        public ImageView logo;
        public ImageView bgImage;

    }

    /**
     * Returns true when either size differs from the stored one, e.g. stored 100x80 and a call
     * with (100, 90) gives true; the new values are stored either way.
     */
    public boolean setItemSizes(int itemWidth, int itemHeight) {
        boolean changed = itemHeight != mImageHeight || itemWidth != mImageWidth;
        mImageHeight = itemHeight;
        mImageWidth = itemWidth;
        return changed;
    }
}
