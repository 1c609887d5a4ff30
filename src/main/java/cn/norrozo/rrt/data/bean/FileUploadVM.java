/*
 * Carries the path of one file to upload.
 */
package cn.norrozo.rrt.data.bean;

public class FileUploadVM extends LogItem {
    public String path;
}
