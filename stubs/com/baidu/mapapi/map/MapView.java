// Stand-in for the Baidu Map SDK's MapView (the SDK is not served here): a plain view with no
// map tiles. It draws its overlays on a blank ground and shows the info window over its point.
// A drag pans the map and reports to the status listener; a tap reports a marker, a listed
// place (search/core/places.txt) as a MapPoi, or else the point to the map's listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {
    /** How near, in dp, a tap must be to a marker or a place to hit it. */
    private static final float HIT_RADIUS = 24f;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;
    private MapStatus dragStart;
    private boolean dragging;

    public MapView(Context context) {
        this(context, (BaiduMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new BaiduMap(this, null);
        setWillNotDraw(false);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options != null ? options.mapStatus : null);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty, unlike the SDK's view, whose rendering these lifecycle calls pause and resume: this
     * view has no map engine to drive.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * This only clears the overlays and the info window, while the SDK's view also releases its
     * map engine here.
     */
    public void onDestroy() {
        map.clear();
    }

    /** The plain view draws no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /** The plain view draws no scale bar. */
    public void showScaleControl(boolean show) {
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float[] toScreen(LatLng point) {
        return Projection.toScreen(point, map.getMapStatus(), getWidth(), getHeight(), density());
    }

    void showInfoWindow(InfoWindow window) {
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.getInfoWindow();
        if (window != null && window.position != null && window.view.getParent() == this) {
            float[] p = toScreen(window.position);
            int w = window.view.getMeasuredWidth(), h = window.view.getMeasuredHeight();
            int x = Math.round(p[0] - w / 2f), y = Math.round(p[1] + window.yOffset - h);
            window.view.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xf2, 0xef, 0xe9));
        List<Overlay> overlays = new ArrayList<>(map.getOverlays());
        Collections.sort(overlays, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                float[] last = null;
                for (LatLng point : line.getPoints()) {
                    float[] p = toScreen(point);
                    if (last != null) {
                        canvas.drawLine(last[0], last[1], p[0], p[1], paint);
                    }
                    last = p;
                }
            } else if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
                Marker marker = (Marker) overlay;
                float[] p = toScreen(marker.getPosition());
                Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().load(getResources()) : null;
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, p[0] - bitmap.getWidth() / 2f, p[1] - bitmap.getHeight(), null);
                } else {
                    paint.setColor(Color.rgb(0xe5, 0x39, 0x35));
                    canvas.drawCircle(p[0], p[1], 8 * density(), paint);
                }
            }
        }
    }

    /**
     * A one-finger drag is the only gesture, unlike the SDK's view, which also zooms on a pinch or
     * a double tap and can rotate and tilt the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !map.getUiSettings().gesturesEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragStart = map.getMapStatus();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (map.statusChangeListener != null) {
                        map.statusChangeListener.onMapStatusChangeStart(dragStart);
                        map.statusChangeListener.onMapStatusChangeStart(dragStart, BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                    }
                }
                if (dragging) {
                    LatLng target = Projection.fromScreen(getWidth() / 2f - dx, getHeight() / 2f - dy, dragStart, getWidth(), getHeight(), density());
                    map.moveTo(new MapStatus(target, dragStart.zoom));
                    if (map.statusChangeListener != null) {
                        map.statusChangeListener.onMapStatusChange(map.getMapStatus());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (map.statusChangeListener != null) {
                        map.statusChangeListener.onMapStatusChangeFinish(map.getMapStatus());
                    }
                } else {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        float radius = HIT_RADIUS * density();
        for (Overlay overlay : new ArrayList<>(map.getOverlays())) {
            if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null && map.markerClickListener != null) {
                float[] p = toScreen(((Marker) overlay).getPosition());
                if (Math.hypot(p[0] - x, p[1] - y) <= radius && map.markerClickListener.onMarkerClick((Marker) overlay)) {
                    return;
                }
            }
        }
        if (map.mapClickListener == null) {
            return;
        }
        LatLng point = Projection.fromScreen(x, y, map.getMapStatus(), getWidth(), getHeight(), density());
        PlaceData.Place place = PlaceData.nearest(point);
        float[] p = place == null ? null : toScreen(place.location);
        if (p != null && Math.hypot(p[0] - x, p[1] - y) <= radius) {
            map.mapClickListener.onMapPoiClick(new MapPoi(place.name, place.location));
        } else {
            map.mapClickListener.onMapClick(point);
        }
    }
}
