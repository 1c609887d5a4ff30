// Stand-in for FilePicker's sort order (droidninja.filepicker, not served by any registry).
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    name, none
}
