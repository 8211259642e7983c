package com.lorrera.recruit.view.adapater;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.recruit.support.CallSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote people of a video interview, one tile each showing the camera view (or the shared
 * screen when there is no camera) under the person's name. As VideoInterviewActivity fills a
 * CallSession: sessionId is the user id, url the display name, localView/muted the camera view and
 * its mirroring, remoteView/cameraOn the screen view and its mirroring. A tap flips the tile's
 * mirroring, a long press asks for the media info of its track.
 */
public class VideoInterviewUserAdapter extends RecyclerView.Adapter<VideoInterviewUserAdapter.UserHolder> {

    public interface UserItemListener {
        void onShowMediaInfo(String user, int actionId);

        void onMirrorChanged(String user, int actionId, boolean enableMirror);
    }

    private final List<CallSession> users = new ArrayList<>();
    private UserItemListener userItemListener;

    public void setUserItemListener(UserItemListener userItemListener) {
        this.userItemListener = userItemListener;
    }

    /**
     * The entry kept for this user, or a new one (not yet listed) when there is none.
     */
    public CallSession obtainItem(String userId) {
        for (CallSession item : users) {
            if (userId != null && userId.equals(item.sessionId)) {
                return item;
            }
        }
        CallSession item = new CallSession();
        item.sessionId = userId;
        return item;
    }

    /**
     * Lists the user, or redraws the tile when listed already.
     */
    public void updateItem(CallSession item, boolean notify) {
        int index = users.indexOf(item);
        if (index < 0) {
            users.add(item);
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
        CallSession item = users.get(position);
        boolean camera = item.localView != null || item.remoteView == null;
        View video = camera ? item.localView : item.remoteView;
        int actionId = camera ? 1001 : 1002;
        holder.videoLayout.removeAllViews();
        if (video != null) {
            if (video.getParent() instanceof ViewGroup) {
                ((ViewGroup) video.getParent()).removeView(video);
            }
            holder.videoLayout.addView(video, new FrameLayout.LayoutParams(-1, -1));
        }
        holder.nameText.setText(item.url);
        holder.itemView.setOnClickListener(v -> {
            if (userItemListener != null) {
                boolean mirror = camera ? (item.muted = !item.muted) : (item.cameraOn = !item.cameraOn);
                userItemListener.onMirrorChanged(item.sessionId, actionId, mirror);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (userItemListener != null) {
                userItemListener.onShowMediaInfo(item.sessionId, actionId);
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
