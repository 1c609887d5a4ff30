/*
 * Records a feedback submission whose feedback code is compared with FeedbackMethod ids. needImage
 * and needAudio each also return true for the combined image-and-audio method.
 */
package cn.norrozo.rrt.data.bean

class TaskFeedback : LogItem(){
    var planId=""
    var  feedback=0
    var  body=""
    var  enclosure=""


    fun needImage():Boolean{
        return  imageOnly() ||imageAndAudio()
    }

    fun needAudio():Boolean{
        return  audioOnly() ||imageAndAudio()
    }

    fun imageOnly():Boolean{
        return feedback==FeedbackMethod.IMAGE_ONLY.id
    }

    fun audioOnly():Boolean{
        return feedback==FeedbackMethod.AUDIO_ONLY.id
    }

    fun imageAndAudio():Boolean{
        return feedback==FeedbackMethod.IMAGE_AUDIO.id
    }
}
