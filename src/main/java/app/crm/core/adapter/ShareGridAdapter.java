/*
 * Reuses MenuGridAdapter's binding and swaps only the inflated layout, which must also hold a
 * TextView with id tv_item_title.
 */
package app.crm.core.adapter;

import android.content.Context;

import com.meltatec.crm.R;
import com.meltatec.crm.model.RightItemModel;

import java.util.List;

/**
 * Cells of the share sheet's grid: the target's icon above its name.
 */
public class ShareGridAdapter extends MenuGridAdapter {

    public ShareGridAdapter(Context context, List<RightItemModel> items) {
        super(context, items);
        layoutId = R.layout.item_share_grid;
    }
}
