package com.app.lorrera.activity.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The remote people of a video interview (both sides), one tile each showing the camera view (or the
 * shared screen when there is no camera) under the person's name. A tap flips the tile's mirroring, a
 * long press asks for the media info of its track. Subclasses say how their call records map onto a tile.
 */
public abstract class VideoTileAdapter<I> extends BaseVideoInterviewUserAdapter<VideoTileAdapter.TileHolder> {

    /** What the screen hears of a tile; each side's listener names these in its own words. */
    public interface TileListener {
        void onMediaInfo(String userId, int viewType);

        void onMirror(String userId, int viewType, boolean mirror);
    }

    private final List<I> users = new ArrayList<>();
    private final Function<String, I> create;
    private final Function<I, String> idOf;
    private final Function<I, CharSequence> nameOf;
    private final BiFunction<I, Boolean, View> viewOf;
    private final BiFunction<I, Boolean, Boolean> flipMirror;
    private TileListener listener;

    /**
     * create: a new record for a user id; viewOf: the camera's (true) or the screen's view;
     * flipMirror: flips the mirroring of that track and returns the new state.
     */
    protected VideoTileAdapter(Function<String, I> create, Function<I, String> idOf, Function<I, CharSequence> nameOf,
                               BiFunction<I, Boolean, View> viewOf, BiFunction<I, Boolean, Boolean> flipMirror) {
        this.create = create;
        this.idOf = idOf;
        this.nameOf = nameOf;
        this.viewOf = viewOf;
        this.flipMirror = flipMirror;
    }

    protected void setListener(TileListener listener) {
        this.listener = listener;
    }

    /**
     * The entry kept for this user, or a new one (not yet listed) when there is none.
     */
    protected I obtain(String userId) {
        for (I user : users) {
            if (userId != null && userId.equals(idOf.apply(user))) {
                return user;
            }
        }
        return create.apply(userId);
    }

    /**
     * Lists the user, or redraws the tile when listed already.
     */
    protected void update(I user, boolean notify) {
        int index = users.indexOf(user);
        if (index < 0) {
            users.add(user);
            if (notify) {
                notifyItemInserted(users.size() - 1);
            }
        } else if (notify) {
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (parent.getResources().getDisplayMetrics().density * 120);
        FrameLayout tile = new FrameLayout(parent.getContext());
        tile.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        tile.setBackgroundColor(Color.DKGRAY);
        return new TileHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        I user = users.get(position);
        boolean camera = viewOf.apply(user, true) != null || viewOf.apply(user, false) == null;
        View video = viewOf.apply(user, camera);
        int viewType = camera ? 1001 : 1002;
        holder.videoLayout.removeAllViews();
        if (video != null) {
            if (video.getParent() instanceof ViewGroup) {
                ((ViewGroup) video.getParent()).removeView(video);
            }
            holder.videoLayout.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        holder.nameText.setText(nameOf.apply(user));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMirror(idOf.apply(user), viewType, flipMirror.apply(user, camera));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onMediaInfo(idOf.apply(user), viewType);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final FrameLayout videoLayout;
        final TextView nameText;

        TileHolder(FrameLayout tile) {
            super(tile);
            videoLayout = new FrameLayout(tile.getContext());
            tile.addView(videoLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            nameText = new TextView(tile.getContext());
            nameText.setTextColor(Color.WHITE);
            tile.addView(nameText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }
}
