package com.mellario.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public abstract class DateUtils {
     /**
      * 日期格式
      */
	    public static String datePattern = "yyyy-MM-dd";
	
	    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
	
	    public static String minutePattern = "yyyy-MM-dd HH:mm";
	    
	    public static String timePattern = "HH:mm";
	    
	    /**
	     * 毫秒格式
	     */
	    public static String millisPattern = "yyyy-MM-dd HH:mm:ss.SSS";

	  
	    /**
	     * 格式化当前时间
	     */
	    public static String formatNow(String pattern) {
	        return format(now(), pattern);
	    }
	    
	    /**
	     * A null date gives "". If the pattern has no text or SimpleDateFormat throws on
	     * the pattern, datePattern is used instead. Locale.US keeps the output the same whatever the
	     * device locale.
	     */
	    public static String format(Date date, String pattern) {
	    	 if (date == null) {
	             return "";
	         }
	        SimpleDateFormat df = null;
	        try{
	        	if(org.common.text.StringUtils.hasText(pattern)){
	        	    df = new SimpleDateFormat(pattern,Locale.US);	
	        	}else{
	        		df = new SimpleDateFormat(datePattern,Locale.US);
	        	}
	        }catch(Exception e){
	        	df = new SimpleDateFormat(datePattern,Locale.US);
	        }
	        return df.format(date);
	    }
	   
	   
	    public static Date now(){
	    	return new Date(System.currentTimeMillis()); 
	    }
	    
	}
