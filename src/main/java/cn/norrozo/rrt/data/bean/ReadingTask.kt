/*
 * Models a reading task tracked by two integer codes: status for the teacher side and statusId for
 * the student side. finish() sets the student code to finished.
 */
package cn.norrozo.rrt.data.bean

class ReadingTask:LogItem(){

    //   0-未完成 1-已完成 2-已过期 for student

    var  status:Int=0     //for teacher  
    var date:String=""    // for display
    var statusId:Int=0    //  for student
    var taskId:String=""
    var startTime:String=""
    var endTime:String=""
    var title:String=""

    fun finish(){
        statusId=1
    }

    /**
     * Teacher-side expiry checks status alone and is true only when it equals 1.
     */
    fun teacherTaskExpired():Boolean{
        return status==1
    }

    fun finished():Boolean=statusId==1
    fun expired():Boolean=statusId==2
    fun undone():Boolean=statusId==0


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReadingTask

        if (taskId != other.taskId) return false

        return true
    }

    override fun hashCode(): Int {
        return taskId.hashCode()
    }
}
