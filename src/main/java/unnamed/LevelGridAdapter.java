/*
 * Feeds LevelInfo entries to a grid. Each level is shown with one of three layouts: unlocked,
 * locked or ad-locked. Inflated views are reused through a ViewHolder stored in the view's tag,
 * and the images are rebound on every getView call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadevik.finddifferenceroom2.R;
import com.quadevik.finddifferenceroom2.WidgetQuarterIV;
import com.quadevik.finddifferenceroom2.WidgetSquareIV;

import java.util.List;

public class LevelGridAdapter extends BaseAdapter {

    private Context appContext;

    private LayoutInflater inflater;
    private List<LevelInfo> levels;

    public LevelGridAdapter(Context context, List<LevelInfo> levels) {
        this.appContext = context.getApplicationContext();
        this.levels = levels;
        this.inflater = LayoutInflater.from(appContext);
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object getItem(int position) {
        return levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values from getItemViewType (0, 1, 2), so that a
        // recycled convertView always has the layout of the type being drawn.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad-lock check comes first, so a level that is both locked and ad-locked uses type 2.
        return levels.get(position).isAdLocked() ? 2 : (levels.get(position).isLocked() ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            // viewType is always 0, 1 or 2, so one of these cases always sets convertView.
            switch (viewType) {
                case 0:
                    convertView = inflater.inflate(R.layout.activity_levels_griditem_unlocked, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.activity_levels_griditem_locked, parent, false);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.activity_levels_griditem_adlocked, parent, false);
            }

            // squareImage is used for every type, so each of the three layouts needs a view with
            // id picture. starsImage is only used for unlocked items.
            viewHolder.squareImage = (WidgetSquareIV) convertView.findViewById(R.id.picture);
            viewHolder.starsImage = (WidgetQuarterIV) convertView.findViewById(R.id.stars);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Images are set on every call because a recycled view still shows the previous item's
        // pictures.
        viewHolder.squareImage.setImageResource(levels.get(position).getImageId());
        if (viewType == 0) {
            // The rating selects a drawable by name; for example, rating 3 loads "sprite_stars_3".
            // getIdentifier gives 0 if no such drawable exists.
            viewHolder.starsImage.setImageResource(
                    appContext.getResources().getIdentifier("sprite_stars_" + levels.get(position).getRating(),
                            "drawable", appContext.getPackageName()));
        }

        return convertView;
    }

    static class ViewHolder {
        WidgetSquareIV squareImage;
        WidgetQuarterIV starsImage;
    }
}
