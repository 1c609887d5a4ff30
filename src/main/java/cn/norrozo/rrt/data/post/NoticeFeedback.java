/*
 * Log item for notice feedback: an image, an audio reference and the audio's duration.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class NoticeFeedback extends LogItem {

    /**
     * Image : string
     * Audio : string
     * AudioDuration : 0
     */

    public String image;
    public String audio;
    public int audioDuration;
}
