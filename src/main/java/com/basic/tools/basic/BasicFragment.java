/*
 * Fragment counterpart of BasicActivity. It gives subclasses the tools config handle for this
 * fragment and passes every activity result to that config after the framework handles it. The
 * change hooks and onClick do nothing until a subclass overrides them.
 */
package com.basic.tools.basic;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.basic.BasicToolsConfig;
import com.basic.app.InputState;
import com.basic.location.LocationInfo;

public abstract class BasicFragment extends Fragment implements View.OnClickListener {

    /**
     * This class never assigns it; subclasses set it.
     */
    protected View rootView;

    public BasicToolsConfig.ToolsHandle getToolsComponent() {
        return BasicToolsConfig.getTools(this);
    }

    public void onChannelChanged(InputState state) {
    }

    public void onLocationChanged(LocationInfo locationInfo) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The call comes after super, so the framework's dispatch runs first.
        getToolsComponent().getConfig().onActivityResult(requestCode, resultCode, data);
    }
}
