/*
 * Records which list items were fully shown on screen and uploads their tags in batches. One
 * shared instance keeps a Builder for each owner activity or fragment. Each Builder maps list
 * positions to tags, skips tags it has already seen until reset, and queues new ones in a shared
 * pending list. Reporting visible items starts a repeating timer that uploads the queue every 10
 * seconds. The timer stops once the queue is empty or the countdown runs out, and a failed upload
 * puts its tags back in the queue.
 */
package com.app.lorrera.utils;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.net.StringCallback;
import com.basic.debug.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ScreenExposureStatisticsUtils {
    /**
     * When false, attach returns null and no Builder is created.
     */
    private boolean enabled = true;
    private Timer timer = null;
    /**
     * Seconds of timer life left; reportVisibleItems and startTimer set it back to 60, and each
     * timer run subtracts 10.
     */
    private int countdown = 60;
    /**
     * Copy-on-write, so the upload loop iterates over a snapshot while it removes entries.
     */
    private CopyOnWriteArrayList<String> pendingData = new CopyOnWriteArrayList<>();
    private HashMap<Object, Builder> builderMap = new HashMap<>();
    /**
     * Its callback handles no messages; the handler is only used to delay reportVisibleItems in
     * reset.
     */
    private Handler handler = new Handler(msg -> {
        return false;
    });

    /**
     * Returns the existing Builder for an owner, so a later attach with another RecyclerView keeps
     * the first view.
     */
    private Builder getBuilder(Object owner, RecyclerView recyclerView) {
        if (!enabled) {
            return null;
        }
        if (null == owner || null == recyclerView) {
            return null;
        }
        Builder builder = builderMap.get(owner);
        if (null == builder) {
            builderMap.put(owner, builder = new Builder(owner, recyclerView));
        }
        return builder;
    }

    private synchronized void destroyTimer() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        Logger.e("ScreenExposureStatisticsUtils", "destroyTimer--");
    }

    public class Builder implements LifecycleObserver {
        private RecyclerView recyclerView;
        private Object owner;
        /**
         * Tags this Builder has seen since it was created or last reset.
         */
        private HashSet<String> addedItems = new HashSet<>();
        private HashMap<Integer, String> positionData = new HashMap<>();
        /**
         * Size of addedItems after the last queued tag; -1 means nothing has been queued yet.
         */
        private int lastCount = -1;

        private Builder(Object owner, RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.owner = owner;
            if (owner instanceof FragmentActivity) {
                ((FragmentActivity) owner).getLifecycle().addObserver(this);
            } else if (owner instanceof Fragment) {
                ((Fragment) owner).getLifecycle().addObserver(this);
            }
        }

        private void addUploadData(String data) {
            Logger.e("ScreenExposureStatisticsUtils", "addUploadData--" + data + "-uploadData.size-" + pendingData.size());
            if (!TextUtils.isEmpty(data)) {
                addedItems.add(data);
                // A tag is queued only when adding it made the set grow. Example: a is queued
                // (size 1), a second a leaves size 1 and is skipped, and b makes size 2 and is
                // queued. Null or empty tags, such as positions with no stored data, are skipped.
                int addCount = addedItems.size();
                if (lastCount == -1) {
                    pendingData.add(data);
                    lastCount = addCount;
                    return;
                } else if (lastCount < addCount) {
                    pendingData.add(data);
                    lastCount = addCount;
                }
            }
            Logger.e("ScreenExposureStatisticsUtils", "addUploadData--" + data + "-uploadData.size-" + pendingData.size());
        }

        public void reportVisibleItems() {
            countdown = 60;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastVisibleItemPosition = -1;
            int firstVisibleItemPosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                // Only fully visible items count, and only with a LinearLayoutManager; other
                // layouts leave the last position at -1 and report nothing.
                firstVisibleItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                lastVisibleItemPosition = linearManager.findLastCompletelyVisibleItemPosition();
            }
            if (lastVisibleItemPosition != -1) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                boolean baseAdapter = adapter instanceof BaseRecyclerViewAdapter;
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    int dataPosition = i;
                    if (baseAdapter) {
                        BaseRecyclerViewAdapter baseRecyclerViewAdapter = (BaseRecyclerViewAdapter) adapter;
                        // The adapter subclass translates adapter positions before the tag lookup,
                        // so positionData keys must use the same data positions.
                        dataPosition = baseRecyclerViewAdapter.getDataPosition(i);
                    }
                    String foot = positionData.get(dataPosition);
                    addUploadData(foot);
                }
                // Locks the outer instance, as startTimer and destroyTimer do, so two Builders
                // can't both create a timer.
                synchronized (ScreenExposureStatisticsUtils.this) {
                    if (null == timer) {
                        startTimer();
                    }
                }
            }
        }

        public void reset() {
            positionData.clear();
            addedItems.clear();
            lastCount = -1;
            // After clearing, visible items are reported again one second later, so the refreshed
            // list counts as new exposures.
            handler.postDelayed(() -> reportVisibleItems(), 1000);
        }

        public void putItemData(int position, String foot) {
            this.positionData.put(position, foot);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            positionData.clear();
            addedItems.clear();
            // Removing the Builder lets a later attach for the same owner start fresh instead of
            // reusing a destroyed one.
            builderMap.remove(owner);
            this.owner = null;
        }
    }

    private static class SingletonHolder {
        private static ScreenExposureStatisticsUtils instance = new ScreenExposureStatisticsUtils();
    }

    public static Builder attach(Object owner, RecyclerView recyclerView) {
        return SingletonHolder.instance.getBuilder(owner, recyclerView);
    }

    public static ScreenExposureStatisticsUtils getInstance() {
        return ScreenExposureStatisticsUtils.SingletonHolder.instance;
    }

    // 每10秒上传一次,倒计时结束后销毁定时器
    private synchronized void startTimer() {
        if (null == timer) {
            timer = new Timer();
        }
        countdown = 60;
        // Runs at once and then every 10 seconds. From 60 the countdown reads 50, 40, 30, 20, 10,
        // 0, and then -10 on the seventh run, which cancels the timer, unless reportVisibleItems
        // sets it back to 60 first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadData();
                synchronized (ScreenExposureStatisticsUtils.this) {
                    countdown -= 10;
                    if (countdown < 0) {
                        destroyTimer();
                    }
                }
            }
        }, 0, 10 * 1000);
    }

    private void uploadData() {
        Logger.e("ScreenExposureStatisticsUtils", "uploadData-" + "开始上传" + pendingData.size());
        synchronized (this) {
            if (pendingData.size() <= 0) {
                // An empty queue ends the timer at once, and the next reportVisibleItems starts a
                // new one.
                destroyTimer();
                return;
            }
        }
        StringBuilder builder = new StringBuilder();
        List<String> tempList = new ArrayList<>();
        // Each tag is followed by a comma, so a and b produce "a,b,"; tempList keeps the batch so
        // it can be queued again.
        for (String footFlag : pendingData) {
            builder.append(footFlag).append(",");
            tempList.add(footFlag);
            pendingData.remove(footFlag);
        }
        Logger.e("ScreenExposureStatisticsUtils", "uploadData-" + "开始上传" + "---2--" + pendingData.size() + "-temp-" + tempList.size());
        if (!TextUtils.isEmpty(builder)) {
            Map<String, String> map = new HashMap<>();
            map.put("foot_flags", builder.toString());
            NetWorkRequest.requestWithType(null, "set_foot_statis", map, new StringCallback() {
                @Override
                public void onResult(String requestResult) {
                    try {
                        Logger.e("ScreenExposureStatisticsUtils", "uploadData-" + "开始上传" + "---3--" + pendingData.size() + "-temp-" + tempList.size());
                        JSONObject jsonObject = new JSONObject(requestResult);
                        boolean suc = jsonObject.optBoolean("success");
                        // A false or missing success flag, or a response that can't be parsed,
                        // puts the whole batch back so a later timer run resends it.
                        if (!suc) {
                            pendingData.addAll(tempList);
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        pendingData.addAll(tempList);
                    }
                }
            }, 3);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private ScreenExposureStatisticsUtils() {
    }
}
