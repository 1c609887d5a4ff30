/*
 * Holds a task's detail. The raw files text becomes fileBundle only after parseFiles() runs; until
 * then fileBundle is an empty FileBundle.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.TimeUtils

import java.util.ArrayList

class TaskDetail : LogItem(){
    var planId=""
    var title=""
    var timeSatusRemark=""
    var body=""
    var startTime=""
    var endTime=""
    var pubUserName=""
    var finished =false
    var isSubmit =false
    var feedback=0
    var totalNum=0
    var submitNum=0
    var classItems:List<TaskClass> = ArrayList()
    var fileBundle: FileBundle
    var files=""
    init {
        fileBundle = FileBundle()
    }

    fun parseFiles(){
        // Parses only when the text contains "audios"; otherwise the existing bundle is kept.
        if (files.contains("audios")) fileBundle=JasonParsons.parseToObject(files,FileBundle::class.java) as FileBundle
    }

    fun onGoing():Boolean=!TimeUtils.isExpired(TimeUtils.getTimeMiliA(endTime))

}
