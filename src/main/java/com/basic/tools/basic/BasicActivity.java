/*
 * Base activity that passes each activity result to the shared tools config after the framework
 * handles it. It also gives subclasses, and helpers that hold the activity, the config handle for
 * this activity.
 */
package com.basic.tools.basic;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.basic.BasicToolsConfig;
import com.basic.app.InputState;
import com.basic.location.LocationInfo;

/**
 * Base activity that routes every onActivityResult to the tools config. Both change hooks do
 * nothing unless a subclass overrides them.
 */
public abstract class BasicActivity extends AppCompatActivity implements View.OnClickListener {

    public void onChannelChanged(InputState state) {}

    public void onLocationChanged(LocationInfo locationInfo) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The call comes after super, so the framework's own dispatch runs first.
        getToolsComponent().getConfig().onActivityResult(requestCode, resultCode, data);
    }

    public BasicToolsConfig.ToolsHandle getToolsComponent() {
        // Nothing is cached here; each call asks BasicToolsConfig for the handle tied to this
        // activity.
        return BasicToolsConfig.getTools(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {}
    }
}
