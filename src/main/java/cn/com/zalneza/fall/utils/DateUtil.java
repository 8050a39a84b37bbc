/*
 * Formats and parses dates, builds strings of the current local time, and converts seconds or
 * clock text. formatDate and parseDate wrap a SimpleDateFormat created per call and turn null
 * arguments into an empty string or null. The two current-time methods read a GregorianCalendar
 * set to now and pad each field by hand: one writes a bare digit run ending in milliseconds, the
 * other uses caller-chosen delimiters. secToTime relies on unitFormat for two-digit padding, and
 * strToTime checks its text before turning it into a java.sql.Time.
 */
package cn.com.zalneza.fall.utils;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil 

{

	
  public static String formatDate(Date date,String pattern){
	  // A null date or pattern yields an empty string rather than an exception; an invalid pattern
	  // still throws from SimpleDateFormat.
	  if(null==date||null==pattern){
		  return "";

	  }
	  
	  // A new formatter per call, since SimpleDateFormat holds state and is not meant to be shared
	  // between threads.
	  SimpleDateFormat sdf=new SimpleDateFormat(pattern);
	  
	  return sdf.format(date);

  }
  
public static Date parseDate(String datestr,String pattern) throws ParseException{
	  
	  // Null input gives null. Otherwise parse reads from the start of the text and throws
	  // ParseException if no date can be read there.
	  if(null==datestr||null==pattern){
		  return null;
	  }
	  
	  
	  SimpleDateFormat sdf=new SimpleDateFormat(pattern);
	  
	  return  sdf.parse(datestr);
	  

  }
  /**
   * 此方法返回String类型的当前系统时间,格式为"YYYYMMDDHHMMSSmmm"
   * 例如: 当前系统时间是 2006-06-06 01:02:03.004, 则返回值为"20060606010203004"
   */
   public static String getTimeStringMsecAccuracy(){
     
        int[] date=null;
        String ret=null;
        Calendar calendar=null;
        Date trialtime=null;
   	   	try {
   	   		
   		date = new int[7];
         calendar = new GregorianCalendar();
         trialtime = new Date();
         calendar.setTime(trialtime);
         date[0] = calendar.get(Calendar.YEAR);
         // Calendar months count from zero, so the first month is 0 and becomes 1.
         date[1] = calendar.get(Calendar.MONTH) + 1;
         date[2] = calendar.get(Calendar.DAY_OF_MONTH);
         date[3] = calendar.get(Calendar.HOUR_OF_DAY);
         date[4] = calendar.get(Calendar.MINUTE);
         date[5] = calendar.get(Calendar.SECOND);
         date[6] = calendar.get(Calendar.MILLISECOND);
         // The year is written unpadded. Month, day, hour, minute and second each get a leading
         // zero below 10, e.g. month 3 becomes 03.
         ret = Integer.toString(date[0]);
         if(date[1] < 10) {
   	         ret += "0" + Integer.toString(date[1]);
         } else {
   	        ret += Integer.toString(date[1]);
         }
         if(date[2] < 10) {
   	         ret += "0" + Integer.toString(date[2]);
         } else {
   	         ret += Integer.toString(date[2]);
         }
         if(date[3] < 10) {
   	         ret += "0" + Integer.toString(date[3]);
         } else {
   	        ret += Integer.toString(date[3]);
         }
         if(date[4] < 10) {
   	         ret += "0" + Integer.toString(date[4]);
         } else {
   	         ret += Integer.toString(date[4]);
         }
         if(date[5] < 10) {
   	         ret += "0" + Integer.toString(date[5]);
         } else {
   	         ret += Integer.toString(date[5]);
         }
        // Milliseconds are padded to three digits: 45 becomes 045, 7 becomes 007, 123 stays 123.
        if(date[6] < 100 && date[6] >= 10) {
      	        ret += "0" + Integer.toString(date[6]);
         } else if(date[6] < 10) {
      	        ret += "00" + Integer.toString(date[6]);
         } else {
      	        ret += Integer.toString(date[6]);
         }
   	   		
          return ret;
   	   	} finally {
   	   		
   	   		date=null;
   	        ret=null;
   	        calendar=null;
   	        trialtime=null;
   	   		
   	   	}
  }
	/**
	 * 功能说明: 将长度为500的int值, 转换为"08:20"格式的字符串
	 * @param time 时间(例:500)
	 * @return 
	 */
    public static String secToTime(int time) {
        String timeStr = null;
        int minute = 0;
        int second = 0;
        // Zero and negative inputs both give 00:00.
        if (time <= 0)
          return "00:00";
        else {
          // Minutes are not wrapped into hours: 3725 seconds gives 62 minutes and 5 seconds, so
          // 62:05.
          minute = time / 60;
          second = time % 60;
          timeStr = unitFormat(minute) + ":" + unitFormat(second);
        }
        return timeStr;
    }	
	/**
	 * 功能说明:将小于10的int数字, 转换为字符串时补0, 例:8---"08"
	 * @param i			int数字
	 * @return
	 */
    public static String unitFormat(int i) {
        String retStr = null;
        // Only 0 to 9 get a leading zero; negatives are left as they are, so -5 gives -5.
        if (i >= 0 && i < 10)
          retStr = "0" + Integer.toString(i);
        else
          retStr = "" + i;
        return retStr;
  }
   /**
	 * 此方法返回当前系统时间,用户可以指定日期的分隔符,和时间的分隔符,返回类型为String
	 * 例如 String datedelimiter="-"; String clockdelimiter="-"; 则返回值为 "2006-06-12
	 * 10-10-10" String datedelimiter="-"; String clockdelimiter=":"; 则返回值为 "2006-06-12
	 * 10:10:10"
	 * 
	 * @param datedelimiter
	 *            日期的分隔符
	 * @param clockdelimiter
	 *            时间分隔符
	 * @return String
	 */
	public static String getTimeStringForDB(String datedelimiter,
			String clockdelimiter) {
		int[] date = null;
		String ret = null;
		Calendar calendar = null;
		Date trialtime = null;

		try {
			date = new int[6];
			calendar = new GregorianCalendar();
			trialtime = new Date();
			calendar.setTime(trialtime);

			date[0] = calendar.get(Calendar.YEAR);
			date[1] = calendar.get(Calendar.MONTH) + 1;
			date[2] = calendar.get(Calendar.DAY_OF_MONTH);
			date[3] = calendar.get(Calendar.HOUR_OF_DAY);
			date[4] = calendar.get(Calendar.MINUTE);
			date[5] = calendar.get(Calendar.SECOND);

			ret = Integer.toString(date[0]);
			ret = ret + datedelimiter;
			if (date[1] < 10) {
				ret += "0" + Integer.toString(date[1]);
			} else {
				ret += Integer.toString(date[1]);
			}
			ret = ret + datedelimiter;

			if (date[2] < 10) {
				ret += "0" + Integer.toString(date[2]);
			} else {
				ret += Integer.toString(date[2]);
			}

			// Date and clock parts are always joined by one space, and each delimiter applies only
			// within its own part. For example, "/" and "." give a yyyy/MM/dd HH.mm.ss shape.
			ret = ret + " ";

			if (date[3] < 10) {
				ret += "0" + Integer.toString(date[3]);
			} else {
				ret += Integer.toString(date[3]);
			}

			ret = ret + clockdelimiter;

			if (date[4] < 10) {
				ret += "0" + Integer.toString(date[4]);
			} else {
				ret += Integer.toString(date[4]);
			}
			ret = ret + clockdelimiter;

			if (date[5] < 10) {
				ret += "0" + Integer.toString(date[5]);
			} else {
				ret += Integer.toString(date[5]);
			}

			return ret;
		} finally {

			date = null;
			ret = null;
			calendar = null;
			trialtime = null;

		}

	}
	
	public static Time strToTime(String strDate)
	{
          // The parsed Date is discarded: parsing only checks the text, and a failure is rethrown
          // as IllegalArgumentException with the input as its message. Time.valueOf then builds
          // the result and throws IllegalArgumentException itself when the text is not in hh:mm:ss
          // form.
          SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
          try {
              format.parse(strDate);
		} catch (Exception e) {
			throw new IllegalArgumentException(strDate, e);
		}
          return Time.valueOf(strDate);
	}
}
