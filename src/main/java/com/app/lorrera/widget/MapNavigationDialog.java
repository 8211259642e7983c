/*
 * Shows a bottom sheet offering two map apps and passes the stored destination to the chosen one
 * as a driving route. A click on either option calls the matching navigate method and then closes
 * the sheet. Each navigate method checks through CommonUtils.isAppInstalled whether the app's
 * package is present. If it is, the method launches the app with a route intent; if not, it opens
 * a ConfirmDialog whose confirm action sends the user to that package's app-store page. Layout and
 * click wiring happen in onCreate, so the option views exist only once the dialog is shown.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;

/**
 * 地图导航弹窗
 */
public class MapNavigationDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    /**
     * origin and region start empty and nothing in this class changes them, so the Baidu URL
     * carries them as empty parameters; destination is set only by the constructor.
     */
    private String origin = "", destination = "";
    private String region = "";

    public MapNavigationDialog(Activity activity, String destination) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.destination = destination;
    }

    /**
     * 去应用市场下载
     */
    private void openMarket(String packageName) {
        // The market: scheme is resolved by whichever app store is installed; with none,
        // startActivity throws ActivityNotFoundException, which is logged instead of crashing.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void initView() {
        // Cancel and both map options all route to onClick below, which tells them apart by view
        // id.
        setFullWidthWithGravity(0.7f, Gravity.BOTTOM);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_baiDuMap).setOnClickListener(this);
        findViewById(R.id.tv_gaoDeMap).setOnClickListener(this);
    }

    /**
     * 调用百度地图导航
     */

    private void navigateBaidu() {
        try {
            if (CommonUtils.isAppInstalled("com.baidu.BaiduMap")) {
                // Built as an intent: URI so that Intent.getIntent can read the target package and
                // the bdapp scheme from the #Intent fragment; origin, destination and region are
                // inserted as given.
                String url = "intent://map/direction?origin=" + origin + "&destination=" + destination + "&mode=driving&region=" + region + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                // Intent.getIntent can throw URISyntaxException and startActivity can throw when
                // nothing handles the intent; both reach the catch below and are only logged.
                Intent intent = Intent.getIntent(url);
                activity.startActivity(intent);
            } else {
                // Reached when the package is missing: confirming opens its store page, and
                // cancelling does nothing.
                ConfirmDialog dialog = new ConfirmDialog(activity, "检测到手机尚未安装百度地图,是否现在安装");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openMarket("com.baidu.BaiduMap");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 调用高德导航
     */

    private void navigateAmap() {
        try {
            if (CommonUtils.isAppInstalled("com.autonavi.minimap")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // sname is a fixed label and dname carries destination; the remaining query values
                // are fixed constants.
                Uri uri = Uri.parse("androidamap://route?" +
                        "sourceApplication=lorrera" +
                        "&sname=我的位置" +
                        "&dname=+" + destination +
                        "&dev=0" +
                        "&m=0" +
                        "&t=1" +
                        "&showType=1");
                intent.setData(uri);
                activity.startActivity(intent);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(activity, "检测到手机尚未安装高德地图,是否现在安装");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openMarket("com.autonavi.minimap");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            // A failure while building or launching is only logged; the sheet still closes,
            // because onClick dismisses it after this returns.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_baiDuMap:
                navigateBaidu();
                // dismiss runs right after the app is launched or the install prompt is shown, so
                // the sheet does not stay open after a choice.
                dismiss();
                break;

            case R.id.tv_gaoDeMap:
                navigateAmap();
                dismiss();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_map);
        initView();
    }

}
