package com.app.lorrera.activity.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.net.CallInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote people of a video interview, one tile each showing the camera view (or the shared
 * screen when there is no camera) under the person's name. A tap flips the tile's mirroring, a
 * long press asks for the media info of its track.
 */
public class VideoInterviewUserAdapter extends BaseVideoInterviewUserAdapter<VideoInterviewUserAdapter.UserHolder> {

    public interface UserActionListener {
        void showMediaInfo(String rtmUid, int viewType);

        void setMirror(String rtmUid, int viewType, boolean isMirror);
    }

    private final List<CallInfo> users = new ArrayList<>();
    private UserActionListener userActionListener;

    public void setUserActionListener(UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    /**
     * The entry kept for this user, or a new one (not yet listed) when there is none.
     */
    public CallInfo getCallInfo(String userId) {
        for (CallInfo info : users) {
            if (userId != null && userId.equals(info.userId)) {
                return info;
            }
        }
        CallInfo info = new CallInfo();
        info.userId = userId;
        return info;
    }

    /**
     * Lists the user, or redraws the tile when listed already.
     */
    public void updateUser(CallInfo info, boolean notify) {
        int index = users.indexOf(info);
        if (index < 0) {
            users.add(info);
            if (notify) {
                notifyItemInserted(users.size() - 1);
            }
        } else if (notify) {
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (parent.getResources().getDisplayMetrics().density * 120);
        FrameLayout tile = new FrameLayout(parent.getContext());
        tile.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        tile.setBackgroundColor(Color.DKGRAY);
        return new UserHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        CallInfo info = users.get(position);
        boolean camera = info.cameraView != null || info.screenView == null;
        View video = camera ? info.cameraView : info.screenView;
        int viewType = camera ? 1001 : 1002;
        holder.videoLayout.removeAllViews();
        if (video != null) {
            if (video.getParent() instanceof ViewGroup) {
                ((ViewGroup) video.getParent()).removeView(video);
            }
            holder.videoLayout.addView(video, new FrameLayout.LayoutParams(-1, -1));
        }
        holder.nameText.setText(info.displayName);
        holder.itemView.setOnClickListener(v -> {
            if (userActionListener != null) {
                boolean mirror = camera ? (info.cameraMirror = !info.cameraMirror) : (info.screenMirror = !info.screenMirror);
                userActionListener.setMirror(info.userId, viewType, mirror);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (userActionListener != null) {
                userActionListener.showMediaInfo(info.userId, viewType);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final FrameLayout videoLayout;
        final TextView nameText;

        UserHolder(FrameLayout tile) {
            super(tile);
            videoLayout = new FrameLayout(tile.getContext());
            tile.addView(videoLayout, new FrameLayout.LayoutParams(-1, -1));
            nameText = new TextView(tile.getContext());
            nameText.setTextColor(Color.WHITE);
            tile.addView(nameText, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }
}
