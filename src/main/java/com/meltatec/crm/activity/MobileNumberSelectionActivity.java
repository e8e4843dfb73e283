/*
 * Fills countryList from the intent extras in loadCountries, then shows it in a vertical
 * RecyclerView through CountryCodeAdapter. A row tap writes the code and its index to preferences
 * and finishes, while iv_finish finishes without writing.
 */
package com.meltatec.crm.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.crm.R;
import com.meltatec.crm.base.BaseActivity;
import com.meltatec.crm.model.CountryCodeSelectModel;

import app.adapter.CountryCodeAdapter;
import app.util.PrefKeys;
import app.util.PrefsUtils;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Country picker that lists the codes passed in the intent. It stores the chosen code and list
 * position in preferences, then closes.
 */
public class MobileNumberSelectionActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public CountryCodeAdapter adapter;
    /**
     * Filled once by loadCountries and passed to the adapter, so a row position is an index into
     * this list.
     */
    public List<CountryCodeSelectModel> countryList = new ArrayList<>();

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // Runs before the adapter is built, so the list is complete when first shown.
        loadCountries();

        StatusBarUtil.setStatusBarColor(this, R.color.status_text);
        StatusBarUtil.setStatusBarMode(this, true, false);

        recyclerView = findViewById(R.id.recycleView_CountryCode);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(MobileNumberSelectionActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CountryCodeAdapter(countryList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new CountryCodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String countryCode, String countryName) {
                // Stores the countryCode string the adapter passes, and the row index under
                // countryCodeKey.
                PrefsUtils.put(PrefKeys.mobileNumberSelectionKey, countryCode);
                PrefsUtils.put(PrefKeys.countryCodeKey, position);
                finish();
            }
        });

        findViewById(R.id.iv_finish).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_number_selection;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_finish) {
            finish();
        }
    }

    /**
     * Needs extras holding "countryCodeSum" and "countryNameSum"; entry i of each forms one row,
     * so the name list must be at least as long as the code list. Elements become text through
     * toString and each code gets a "+" prefix, for example 44 becomes "+44". An empty code list
     * leaves countryList empty.
     */
    public void loadCountries() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<?> countryCodeSum = (ArrayList<?>) bundle.getSerializable("countryCodeSum");
        ArrayList<?> countryNameSum = (ArrayList<?>) bundle.getSerializable("countryNameSum");
        if (countryCodeSum.size() > 0) {
            for (int i = 0; i < countryCodeSum.size(); ++i) {
                String countryCode = countryCodeSum.get(i).toString();
                String countryName = countryNameSum.get(i).toString();
                CountryCodeSelectModel countryCodeSelectModel = new CountryCodeSelectModel("+" + countryCode, countryName);
                countryList.add(countryCodeSelectModel);
            }
        }

    }
}
