/*
 * Binds a list of country models into RecyclerView rows inflated from item_country_code, one row
 * per list element. The list is held by reference and not copied, so changes to it appear only
 * after the owner calls a notify method. Taps go to one optional listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.crm.R;
import com.meltatec.crm.model.CountryCodeSelectModel;

import java.util.List;

/**
 * Rows of the country picker: the calling code ("+86") and the country's name. A tap reports
 * the row's position, code and name.
 */
public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, String countryCode, String countryName);
    }

    private final List<CountryCodeSelectModel> countryList;
    private OnItemClickListener onItemClickListener;

    public CountryCodeAdapter(List<CountryCodeSelectModel> countryList) {
        this.countryList = countryList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The model is captured at bind time, so a tap reports the code and name bound here.
        final CountryCodeSelectModel model = countryList.get(position);
        holder.countryCode.setText(model.countryCode);
        holder.countryName.setText(model.countryName);
        // A new click listener replaces the old one on every bind, so a recycled row never reports
        // its previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets taps; with
                // none set, taps are ignored.
                if (onItemClickListener != null) {
                    // getAdapterPosition gives the row's current position, or
                    // RecyclerView.NO_POSITION (-1) if its item was removed before the tap was
                    // handled.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), model.countryCode, model.countryName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView countryCode;
        final TextView countryName;

        ViewHolder(View itemView) {
            super(itemView);
            countryCode = itemView.findViewById(R.id.tv_country_code);
            countryName = itemView.findViewById(R.id.tv_country_name);
        }
    }
}
