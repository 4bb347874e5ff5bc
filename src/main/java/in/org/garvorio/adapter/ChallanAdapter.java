/*
 * Backs a list of challan rows. setChallans replaces the adapter's own list and refreshes the
 * view. getView inflates or reuses an item_challan row, fills its text fields through the static
 * bind, then shows or hides the picture. bind is shared with ChallanDataActivity, so any view
 * passed to it must contain all six text ids, or setText fails on a missing one.
 */
package in.org.garvorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ChallanData;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.util.AdPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a lookup's challans (item_challan). A challan's picture, where the data gives one,
 * is shown through the ImageLoader handed in.
 */
public class ChallanAdapter extends BaseAdapter {
    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * The adapter's own list: setChallans copies the entries in, so later changes to the caller's
     * list only show after setChallans is called again.
     */
    private final List<ChallanData> challans = new ArrayList<>();

    public ChallanAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setChallans(List<ChallanData> list) {
        challans.clear();
        challans.addAll(list);
        notifyDataSetChanged();
    }

    public ChallanData getChallan(int position) {
        return challans.get(position);
    }

    @Override
    public int getCount() {
        return challans.size();
    }

    @Override
    public Object getItem(int position) {
        return getChallan(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the challan, when
        // setChallans replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Inflating with attachToRoot false leaves
        // attaching the row to the list itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_challan, parent, false);
        ChallanData challan = getChallan(position);
        bind(row, challan);
        ImageView picture = (ImageView) row.findViewById(R.id.imgChallan);
        // The picture shows only when a loader was given and the URL is non-empty. The else branch
        // matters for recycled rows: setting GONE hides a picture left from an earlier challan.
        if (imageLoader != null && challan.image_url != null && challan.image_url.length() > 0) {
            picture.setVisibility(View.VISIBLE);
            imageLoader.displayImage(challan.image_url, picture);
        } else {
            picture.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Fills an item_challan view; ChallanDataActivity shows one challan the same way.
     */
    public static void bind(View view, ChallanData challan) {
        Context c = view.getContext();
        setText(view, R.id.tvChallanNo, c.getString(R.string.challan_no, challan.challan_no));
        setText(view, R.id.tvDate, c.getString(R.string.challan_date, challan.date));
        setText(view, R.id.tvPlace, c.getString(R.string.challan_place, challan.place));
        setText(view, R.id.tvViolation, c.getString(R.string.challan_violation, challan.violation));
        setText(view, R.id.tvFine, c.getString(R.string.challan_fine, challan.fine_amount));
        setText(view, R.id.tvStatus, c.getString(R.string.challan_status, challan.status));
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        // Each field loads the asset typeface again, so one bind loads it six times.
        textView.setTypeface(AdPrefs.getTypeface(view.getContext()));
    }
}
