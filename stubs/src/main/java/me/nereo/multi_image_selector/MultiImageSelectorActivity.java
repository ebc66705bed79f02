// Small working replacement of the multi-image-selector library's picker screen for this project.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the .jpg/.jpeg/.png files of the device's pictures folder (and its sub-folders), newest first.
 * Single mode: a tap returns the tapped path. Otherwise taps check up to the count and "完成" returns them.
 * The result is the extra "select_result" (ArrayList&lt;String&gt;) with RESULT_OK.
 */
public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_SINGLE = "select_single";
    static final String EXTRA_ORIGIN = "default_list";
    private static final String EXTRA_RESULT = "select_result";

    private final List<File> images = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean single = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        final int count = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 9));
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_ORIGIN);

        // Unlike the library, which queries the media store for all images on the device, this
        // lists only files under the public pictures folder, down to three folder levels, so
        // pictures stored elsewhere never appear.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : images) {
            names.add(f.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(this);
        title.setPadding(pad, pad, pad, pad);
        title.setText(images.isEmpty() ? "没有图片" : "选择图片");
        root.addView(title);
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Rows show only file names, in the platform's single or multiple choice list layouts,
        // where the library shows a grid of thumbnails.
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; origin != null && i < images.size(); i++) {
            if (origin.contains(images.get(i).getAbsolutePath())) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(images.get(position).getAbsolutePath());
                    finishWith(result);
                } else if (listView.getCheckedItemCount() > count) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (!single) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> result = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        if (listView.isItemChecked(i)) {
                            result.add(images.get(i).getAbsolutePath());
                        }
                    }
                    finishWith(result);
                }
            });
            root.addView(done);
        }
        setContentView(root);
    }

    private void collect(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory() && depth < 3) {
                collect(f, depth + 1);
            } else if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                images.add(f);
            }
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }
}
