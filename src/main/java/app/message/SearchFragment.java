/*
 * A fragment that only inflates fragment_search into its container and adds no behavior of its
 * own.
 */
package app.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltatec.crm.R;

/**
 * The map screen's search panel: a search field shown over the map.
 */
public class SearchFragment extends Fragment {

    /**
     * The context is not used; each call returns a new fragment with no arguments.
     */
    public static SearchFragment newInstance(Context context) {
        return new SearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }
}
