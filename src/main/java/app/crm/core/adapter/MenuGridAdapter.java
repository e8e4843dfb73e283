/*
 * Fills grid cells from a list of menu items by inflating layoutId and setting one TextView's text
 * and top drawable. Subclasses change only the layout. Cells are recycled through convertView, so
 * every call must set both text and drawable.
 */
package app.crm.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltatec.crm.R;
import com.meltatec.crm.model.RightItemModel;

import java.util.List;

/**
 * Cells of the title bar's menu grid: the item's icon above its title. The icons come with their
 * bounds set, as a compound drawable needs.
 */
public class MenuGridAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<RightItemModel> items;
    /**
     * Read only when a new cell is inflated. A subclass must assign it in its constructor, and its
     * layout must contain a TextView with id tv_item_title.
     */
    protected int layoutId = R.layout.item_menu_grid;

    public MenuGridAdapter(Context context, List<RightItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its layout, so the layout must not change after cells exist.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        RightItemModel item = items.get(position);
        TextView title = convertView.findViewById(R.id.tv_item_title);
        title.setText(item.title);
        // The left, right and bottom drawables are cleared; the icon must already have bounds or
        // it is not drawn.
        title.setCompoundDrawables(null, item.icon, null, null);
        return convertView;
    }
}
