/*
 * Carries a new reading task's book details, daily minutes, body text, time window and the ids of
 * the target classes.
 */
package cn.norrozo.rrt.data.bean

import java.util.ArrayList

class ReadingTaskSubmit:LogItem(){
    var readDay:Int=0
    var bookName:String=""
    var author:String=""
    var bookCover:String=""
    var bookRemark:String=""
    var dayMinute:Int=0
    var taskBody:String=""
    var classIds:ArrayList<Long> = ArrayList()
    var startTime:String=""
    var endTime:String=""

}
