/*
 * Builds month-grid data and week helpers from java.util.Calendar and Date. getDateInfoList
 * produces the cells for a month offset from now, getWeekOfDate gives the Sunday-to-Saturday week
 * around a date, and getIndexOfWeek gives a date's 0-based column in that week.
 */
package com.renrifen.driving.personal.edition.util;

import com.renrifen.driving.personal.edition.model.DateInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 工具类 - 日历
 */
public class CalendarUtil {
	
	
	/**
	 * getDateInfoList() 得到DateInfo的list
	 * @param type 获得 几个月份以前还是以后 的 日期
	 * @return  list<DateInfo>
	 */
	public static List<DateInfo> getDateInfoList(int type){
		List<DateInfo> dateInfos=new ArrayList<DateInfo>();
		Calendar mC = Calendar.getInstance(); //获得当前日期的Calendar对象
		// The month is moved first and the day is set to 1 afterwards. For example, 31 January
		// plus one month is clamped into February, so the grid stays in the target month.
		mC.add(Calendar.MONTH, type); //设置为 当前月份的type月以后的 calendar
		mC.set(Calendar.DAY_OF_MONTH,1); //设置当前日子为 月份的1号
		int maxDay=mC.getActualMaximum(mC.DAY_OF_MONTH);
		// The DAY_OF_WEEK constants run from Sunday=1, so this is the number of blank cells before
		// the 1st. For example, a month starting on Wednesday (4) gets 3 blanks.
		int before = mC.get(Calendar.DAY_OF_WEEK)-1;
		for(int i=0;i<before;i++){  //计算一周中日期前的空格数，即不显示日期的格子数
			dateInfos.add(new DateInfo());
		}
		for(int j=0;j<maxDay;j++){
			// The same Calendar is reused for every day, so each Date keeps the current time of
			// day.
			mC.set(mC.DAY_OF_MONTH,j+1); //获得一个月中每个日子的Calendar对象
			dateInfos.add(new DateInfo(mC.getTime(),false));
		}
		return dateInfos;
	}
	
	  // 获取给定日期所在周（从周日开始）的七天
    public static List<Date> getWeekOfDate(Date date) {                                                                    
        int dayOfWeek = date.getDay();
        List<Date> days=new ArrayList<Date>();
        // Date.getDay counts from Sunday=0. For a Wednesday this subtracts 3*86,400,000 ms; the
        // largest product (6 days) still fits in an int.
        Long fTime=date.getTime()-dayOfWeek*24 * 3600000;
        for (int i = 0; i < 7; i++) {
        	Date fDate = new Date();
        	fDate.setTime(fTime+i * 24 * 3600000);
        	days.add(i, fDate);
		}
        return days;
    }  
    
    public static int  getIndexOfWeek(Date date){
    	  Calendar mC = Calendar.getInstance();
    	  mC.setTime(date);
    	  // Returns 0 for Sunday through 6 for Saturday, which matches the blank count and week
    	  // order used above.
    	  int before = mC.get(Calendar.DAY_OF_WEEK)-1;
    	  return before;
    }

}
