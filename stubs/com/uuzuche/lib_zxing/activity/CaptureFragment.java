// Stand-in for lib_zxing's CaptureFragment (the library is not served here). There is no camera:
// when it resumes, the fragment scans the image file named by the system property
// lorrera.scan.image, if set, decoding it with zxing core, and reports the text or the failure to
// its callback on the main thread.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.IOException;

public class CaptureFragment extends Fragment {
    public static final String SCAN_IMAGE_PROPERTY = "lorrera.scan.image";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        analyzeCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args != null ? args.getInt(CodeUtils.LAYOUT_ID, -1) : -1;
        return layoutId != -1 ? inflater.inflate(layoutId, container, false) : new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        final String image = System.getProperty(SCAN_IMAGE_PROPERTY);
        if (TextUtils.isEmpty(image)) {
            return;
        }
        new Thread(() -> {
            Bitmap read = null;
            try (FileInputStream in = new FileInputStream(image)) {
                read = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // no image: the scan fails
            }
            final Bitmap bitmap = read;
            String text = CodeUtils.decode(bitmap);
            handler.post(() -> {
                if (analyzeCallback == null || !isResumed()) {
                    return;
                }
                if (text != null) {
                    analyzeCallback.onAnalyzeSuccess(bitmap, text);
                } else {
                    analyzeCallback.onAnalyzeFailed();
                }
            });
        }, "CaptureFragment-scan").start();
    }
}
