/*
 * Request body for a class image post: class id, description, privacy type, a string of some
 * users, album id and the image list.
 */
package cn.norrozo.rrt.data.post;

import java.util.List;

public class ClassImagesDynamic {

    /**
     * ClassId : 0
     * Description : string
     * PrivacyStatusType : 0
     * SomeUsers : string
     * AblumId : 0
     */

    public long classId;
    public String description;
    public long privacyStatusType_Class;
    public String someUsers;
    public long ablumId;

    /**
     * Not in the field comment above.
     */
    public List<String> images;
}
