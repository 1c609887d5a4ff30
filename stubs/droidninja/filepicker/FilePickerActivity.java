// Stand-in for FilePicker's picker screen (droidninja.filepicker, not served by any registry):
// lists the documents found on shared storage; each tap selects one, and once the maximum count
// is selected the paths go back under "SELECTED_DOCS". Back cancels.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {
    static final int REQUEST_CODE_DOC = 234;
    static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SORT = "sort";
    static final String EXTRA_THEME = "theme";
    private static final String[] DOC_TYPES = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt"};

    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        final List<File> docs = new ArrayList<>();
        // Unlike the library, which queries the media store, this walks shared storage itself and
        // goes at most seven folder levels deep.
        findDocs(Environment.getExternalStorageDirectory(), docs, 0);
        if ("name".equals(getIntent().getStringExtra(EXTRA_SORT))) {
            Collections.sort(docs, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        List<String> names = new ArrayList<>();
        for (File doc : docs) {
            names.add(doc.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Unlike the library, a tap here never unselects, the paths the builder sends as already
        // picked are ignored, and the result returns as soon as maxCount paths are chosen, with no
        // done button.
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = docs.get(position).getAbsolutePath();
            if (!selected.contains(path)) {
                selected.add(path);
            }
            if (selected.size() >= maxCount) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_DOCS, selected));
                finish();
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有文档");
        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        root.addView(empty);
        root.addView(list);
        list.setEmptyView(empty);
        setContentView(root);
    }

    private static void findDocs(File dir, List<File> out, int depth) {
        File[] files = dir == null || depth > 6 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findDocs(file, out, depth + 1);
            } else {
                String name = file.getName().toLowerCase(Locale.ROOT);
                for (String type : DOC_TYPES) {
                    if (name.endsWith(type)) {
                        out.add(file);
                        break;
                    }
                }
            }
        }
    }
}
