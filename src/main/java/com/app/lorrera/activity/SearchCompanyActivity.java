/*
 * Hosts the company search screen by passing the launching intent's parameters, tagged with
 * whichPage set to SearchCompanyActivity, to a SearchCompanyFragment placed in
 * lv_fragment_container.
 */
package com.app.lorrera.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.HashMap;

public class SearchCompanyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        params.put("whichPage", "SearchCompanyActivity");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SearchCompanyFragment fragment = SearchCompanyFragment.newInstance(params);
        // The fragment is added only on a fresh start. After recreation the restored fragment is
        // kept, and the empty transaction is still committed.
        if (savedInstanceState == null) transaction.add(R.id.lv_fragment_container, fragment);
        transaction.commit();
    }
}
