package cn.norrozo.rrt.data.bean

/**
 * Each option pairs a numeric id with a Chinese label for display.
 */
enum class FeedbackMethod(val id: Int, val text: String) {
    IMAGE_ONLY(4, "拍照反馈"),
    AUDIO_ONLY(5, "语音反馈"),
    IMAGE_AUDIO(7, "拍照+语音反馈");
}
