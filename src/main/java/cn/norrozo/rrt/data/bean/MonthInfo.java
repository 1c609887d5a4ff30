package cn.norrozo.rrt.data.bean;

public class MonthInfo {

	/** 当月有多少天 */
	public int dayNumbsOfMonth = 0;
	/** 当月的第一天离第一个星期日有多少天 */
	public int firstSundayToFirstDay = 0;
	/** 上个月有多少天 */
	public int dayNumbsOfLastMonth = 0;
	/** 日期信息 */
	public String[] dayInfos = new String[42];
	/** 当前月 */
	public String currentMonth;
	/** 当前年 */
	public String currentYear;
	/** 系统时间月 */
	public String systemMonth;
	/** 系统时间 天 */
	public String systemDay;
	/** 系统时间年 */
	public String systemYear;
	
	/** 当前selected日期在滚动控件上的top位置 */
	public  int todayPosition = -1;

	
}
