// Stand-in for FilePicker's builder (droidninja.filepicker, not served by any registry): starts
// FilePickerActivity for a document pick with request code 234; the paths come back in the
// result's "SELECTED_DOCS" string list.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.models.sort.SortingTypes;

import java.util.ArrayList;

public class FilePickerBuilder {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public FilePickerBuilder getInstance() {
            return new FilePickerBuilder();
        }
    }

    private int maxCount = 1;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private SortingTypes sortingType = SortingTypes.none;
    private int theme;

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes sortingType) {
        this.sortingType = sortingType;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void pickFile(Activity activity) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        // The picker screen here never reads this list, so files picked earlier are not shown as
        // selected, unlike in the library.
        intent.putStringArrayListExtra(FilePickerActivity.KEY_SELECTED_DOCS, selectedFiles);
        intent.putExtra(FilePickerActivity.EXTRA_SORT, sortingType.name());
        intent.putExtra(FilePickerActivity.EXTRA_THEME, theme);
        activity.startActivityForResult(intent, FilePickerActivity.REQUEST_CODE_DOC);
    }
}
