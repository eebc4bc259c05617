package com.dalvanix.common.widget.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.widget.CheckBoxView;

import app.callback2.Persistable;
import app.ui.picker.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: the device's images, newest first, in a grid; ticking one selects it (at most maxCount,
 * 0 = no limit) and 完成 finishes with the chosen paths under "PHOTOS".
 */
public class PhotoSelector extends AppCompatActivity {

    public int maxCount;
    public PhotoGridAdapter adapter;
    public Button doneButton;

    /**
     * The callback has no members to call and is not kept: the selection comes back as the
     * activity result.
     */
    public static void start(Context context, int maxCount, Persistable callback) {
        // The limit travels as MAX_COUNT; the callback goes nowhere.
        context.startActivity(new Intent(context, PhotoSelector.class).putExtra("MAX_COUNT", maxCount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which the check handler takes as no limit.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(v -> {
            // The selection is copied into an ArrayList, the type this extra takes.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("PHOTOS", new ArrayList<>(adapter.selectedPhotos)));
            finish();
        });
        root.addView(doneButton);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoGridAdapter();
        adapter.emptyEnabled = true;
        adapter.listener = new PhotoCheckHandler();
        recyclerView.setAdapter(adapter);
        // Height 0 with weight 1 gives the grid all the height the button leaves.
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        adapter.setData(loadPhotos());
    }

    public List<String> loadPhotos() {
        List<String> photos = new ArrayList<>();
        // Only the file path column is asked for, newest first by DATE_ADDED. A null cursor leaves
        // the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection.
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        return photos;
    }

    /**
     * A tick on a photo's check box selects or unselects that photo.
     */
    public class PhotoCheckHandler implements PhotoGridAdapter.OnPhotoSelectListener {

        public void onPhotoCheck(View view, int position) {
            String photo = (String) adapter.getItem(position);
            // remove is also the test: it returns true only for a photo already selected, which
            // this call unselects.
            if (adapter.selectedPhotos.remove(photo)) {
                ((CheckBoxView) view).setChecked(false);
            } else if (maxCount == 0 || adapter.selectedPhotos.size() < maxCount) {
                adapter.selectedPhotos.add(photo);
                ((CheckBoxView) view).setChecked(true);
            } else {
                // At the limit the tick is refused and the box stays unchecked.
                Toast.makeText(PhotoSelector.this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
            }
            // The button shows the count: three selected gives 完成(3), none gives plain 完成.
            doneButton.setText(adapter.selectedPhotos.isEmpty() ? "完成" : "完成(" + adapter.selectedPhotos.size() + ")");
        }
    }
}
