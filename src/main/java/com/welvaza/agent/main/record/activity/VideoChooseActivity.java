/*
 * Lets the user pick a video from the device's media store and returns it to the caller. main
 * builds a three-column grid whose adapter reads two parallel lists, then loads them at once if
 * the read permission is held or asks for it first. onRequestPermissionsResult loads on a grant or
 * shows the empty view on a refusal. loadVideos fills both lists from one query, and a tap calls
 * choose, which fills in an unknown length from the file before setting the result and finishing.
 */
package com.welvaza.agent.main.record.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.WordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地视频: lists the device's videos, newest first; a tap returns its path ("videoPath")
 * and length in ms ("videoDuration").
 */
public class VideoChooseActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult; results with any other code only go to super.
     */
    private static final int REQUEST_STORAGE = 300;
    /**
     * Parallel to mDurations: index i in each belongs to the same video, and loadVideos is the
     * only place that adds to them, always one to each.
     */
    private final List<String> mPaths = new ArrayList<>();
    private final List<Long> mDurations = new ArrayList<>();
    private RecyclerView.Adapter<VideoHolder> mAdapter;
    private TextView mNoData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_choose;
    }

    @Override
    protected void main() {
        super.main();
        ((TextView) findViewById(R.id.tv_title)).setText("选择视频");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving here finishes with no result set, which the caller sees as
                // RESULT_CANCELED.
                onBackPressed();
            }
        });
        mNoData = findViewById(R.id.tv_no_data);
        RecyclerView recyclerView = findViewById(R.id.rv_video);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new RecyclerView.Adapter<VideoHolder>() {
            @NonNull
            @Override
            public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_choose, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
                holder.bind(position);
            }

            @Override
            public int getItemCount() {
                return mPaths.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // From API 33 reading other apps' videos needs READ_MEDIA_VIDEO; below it
        // READ_EXTERNAL_STORAGE covers media.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            // The grid stays empty until the user answers; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty grantResults means the request was cancelled, which counts as a refusal
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                ToastUtil.show(this, ToastUtil.WARDING_TOAST, WordUtil.getString(R.string.storage_permission_refused));
                mNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadVideos() {
        // Clearing both lists first keeps them the same length and makes a second call replace the
        // rows instead of appending to them.
        mPaths.clear();
        mDurations.clear();
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // Sorted by DATE_ADDED descending, so the newest video is at index 0; the order of columns
        // fixes the indexes read below, 0 the path and 1 the length in ms.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // A row whose path is null or no longer names an existing file is skipped
                    // together with its length, keeping the two lists aligned.
                    if (path != null && new File(path).isFile()) {
                        mPaths.add(path);
                        mDurations.add(cursor.getLong(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Notified only after both lists are complete, so the adapter never sees them at different
        // lengths.
        mAdapter.notifyDataSetChanged();
        // The empty view also shows when the store has rows but none pass the file check, for
        // example five rows all pointing to deleted files.
        mNoData.setVisibility(mPaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void choose(int position) {
        String path = mPaths.get(position);
        long duration = mDurations.get(position);
        // Zero or less is taken as an unknown length.
        if (duration <= 0) {
            // The media library doesn't always know the length: read it from the file.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(path);
                String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The key's value is milliseconds as text, e.g. "15320" for 15.32 s; a null value
                // gives 0. If reading or parsing throws, the catch leaves the store's value, so
                // the caller may still get 0 or less.
                duration = value == null ? 0 : Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Done in finally so the retriever is freed after a failure too.
                    mmr.release();
                } catch (Exception ignored) {
                    // already released
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("videoPath", path);
        // Put as a long, so the caller must read it with getLongExtra.
        data.putExtra("videoDuration", duration);
        setResult(RESULT_OK, data);
        finish();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView mCover;
        private final TextView mDuration;

        VideoHolder(View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mDuration = itemView.findViewById(R.id.tv_duration);
        }

        void bind(final int position) {
            // The cell's picture is loaded from the video file itself.
            ImgLoader.display(new File(mPaths.get(position)), mCover);
            // Integer division: 900 ms gives 0 and hides the label, 15320 ms gives 15 and shows
            // it.
            long seconds = mDurations.get(position) / 1000;
            mDuration.setText(VideoEditActivity.duration(mDurations.get(position)));
            // INVISIBLE rather than GONE keeps the label's space, so cells keep the same layout.
            mDuration.setVisibility(seconds > 0 ? View.VISIBLE : View.INVISIBLE);
            // A new listener is set on every bind so the captured position matches the row now
            // shown; a recycled holder would otherwise pick its old video.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
        }
    }
}
