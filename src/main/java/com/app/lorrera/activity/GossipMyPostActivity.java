package com.app.lorrera.activity;

import android.os.Bundle;

import com.app.lorrera.R;

import java.util.HashMap;

/**
 * Hosts GossipFragment on its own screen. The "whichPage" extra picks the feed: "myPost" (my
 * posts), "myJoin" (posts I took part in), anything else the main feed (FindFragment sends
 * "FindFragmentGossip").
 */
public class GossipMyPostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_my_post);
        if (savedInstanceState == null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("whichPage", getIntent().getStringExtra("whichPage"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_gossipContainer, GossipFragment.newInstance(params)).commit();
        }
    }
}
