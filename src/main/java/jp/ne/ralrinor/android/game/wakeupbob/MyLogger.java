/*
 * Keeps seven copies of one timer that measures how long a stretch of code takes. logN() counts a
 * call and stores the start time; logNEnd() adds the time since then to a running total. Once the
 * window has passed (1000 ms, or 500 ms for HS1), copies 3 to 6 and HS1 print the count, the total
 * and the last span under the tag "AppLog", and all copies reset. log1End and log2End print
 * nothing; they only add up and reset. Each start must be followed by its End before the next
 * start, since only the most recent start time is kept.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.util.Log;

public class MyLogger {

	/**
	 * These are compile-time constants; a false one turns its log3 to log6 or logHS1 pair into an
	 * immediate return.
	 */
	private static final boolean islog1 = false;
	private static final boolean islog2 = false;
	private static final boolean islog3 = true;
	private static final boolean islog4 = true;
	private static final boolean islog5 = true;
	private static final boolean islog6 = true;
	
	private static final boolean islogHS1 = true;
	
	/**
	 * tm1/tm2 are the last start and end, tbk the start of the current window (0 means none yet),
	 * tmcnt the summed spans in the window, fps the calls in it.
	 */
	private static long log1tm1 = 0;
	private static long log1tm2 = 0;
	private static long log1tbk = 0;
	private static long log1tmcnt = 0;
	private static long log1fps = 0;
	public static void log1(){
		log1fps ++;
		log1tm1 = System.currentTimeMillis();
	}
	public static void log1End(String str){
		log1tm2 = System.currentTimeMillis();
		log1tmcnt = log1tmcnt + (log1tm2 - log1tm1);
		// The window resets on the first call or once more than 1000 ms has passed: with tbk at
		// 5000, an End at 6000 keeps adding and an End at 6001 resets.
		if(log1tbk == 0 || log1tbk + 1000 < log1tm2 ){
			log1tbk = log1tm2;
			log1tmcnt = 0;
			log1fps = 0;
		}
	}

	private static long log2tm1 = 0;
	private static long log2tm2 = 0;
	private static long log2tbk = 0;
	private static long log2tmcnt = 0;
	private static long log2fps = 0;
	public static void log2(){
		log2fps ++;
		log2tm1 = System.currentTimeMillis();
	}
	public static void log2End(String str){
		log2tm2 = System.currentTimeMillis();
		log2tmcnt = log2tmcnt + (log2tm2 - log2tm1);
		if(log2tbk == 0 || log2tbk + 1000 < log2tm2 ){
			log2tbk = log2tm2;
			log2tmcnt = 0;
			log2fps = 0;
		}
	}


	private static long log3tm1 = 0;
	private static long log3tm2 = 0;
	private static long log3tbk = 0;
	private static long log3tmcnt = 0;
	private static long log3fps = 0;
	public static void log3(){
		if(!islog3) return;
		
		log3fps ++;
		log3tm1 = System.currentTimeMillis();
	}
	public static void log3End(String str){
		if(!islog3) return;
		
		log3tm2 = System.currentTimeMillis();
		log3tmcnt = log3tmcnt + (log3tm2 - log3tm1);
		if(log3tbk == 0 || log3tbk + 1000 < log3tm2 ){
			// FPS counts the log3() calls in the window, including the current one; Total is the
			// summed spans in ms; 1Fps is only the span that just ended.
			Log.v("AppLog", str+"FPS="+log3fps+", Total="+log3tmcnt+"[ms], 1Fps="+(log3tm2-log3tm1)+"...");
			log3tbk = log3tm2;
			log3tmcnt = 0;
			log3fps = 0;
		}
	}
	
	private static long log4tm1 = 0;
	private static long log4tm2 = 0;
	private static long log4tbk = 0;
	private static long log4tmcnt = 0;
	private static long log4fps = 0;
	public static void log4(){
		if(!islog4) return;
		
		log4fps ++;
		log4tm1 = System.currentTimeMillis();
	}
	public static void log4End(String str){
		if(!islog4) return;
		
		log4tm2 = System.currentTimeMillis();
		log4tmcnt = log4tmcnt + (log4tm2 - log4tm1);
		if(log4tbk == 0 || log4tbk + 1000 < log4tm2 ){
			Log.v("AppLog", str+"FPS="+log4fps+", Total="+log4tmcnt+"[ms], 1Fps="+(log4tm2-log4tm1)+"...");
			log4tbk = log4tm2;
			log4tmcnt = 0;
			log4fps = 0;
		}
	}
	
	private static long log5tm1 = 0;
	private static long log5tm2 = 0;
	private static long log5tbk = 0;
	private static long log5tmcnt = 0;
	private static long log5fps = 0;
	public static void log5(){
		if(!islog5) return;
		
		log5fps ++;
		log5tm1 = System.currentTimeMillis();
	}
	public static void log5End(String str){
		if(!islog5) return;
		
		log5tm2 = System.currentTimeMillis();
		log5tmcnt = log5tmcnt + (log5tm2 - log5tm1);
		if(log5tbk == 0 || log5tbk + 1000 < log5tm2 ){
			Log.v("AppLog", str+"FPS="+log5fps+", Total="+log5tmcnt+"[ms], 1Fps="+(log5tm2-log5tm1)+"...");
			log5tbk = log5tm2;
			log5tmcnt = 0;
			log5fps = 0;
		}
	}
	
	
	private static long log6tm1 = 0;
	private static long log6tm2 = 0;
	private static long log6tbk = 0;
	private static long log6tmcnt = 0;
	private static long log6fps = 0;
	public static void log6(){
		if(!islog6) return;
		
		log6fps ++;
		log6tm1 = System.currentTimeMillis();
	}
	public static void log6End(String str){
		if(!islog6) return;
		
		log6tm2 = System.currentTimeMillis();
		log6tmcnt = log6tmcnt + (log6tm2 - log6tm1);
		if(log6tbk == 0 || log6tbk + 1000 < log6tm2 ){
			Log.v("AppLog", str+"FPS="+log6fps+", Total="+log6tmcnt+"[ms], 1Fps="+(log6tm2-log6tm1)+"...");
			log6tbk = log6tm2;
			log6tmcnt = 0;
			log6fps = 0;
		}
	}
	
	private static long logHS1tm1 = 0;
	private static long logHS1tm2 = 0;
	private static long logHS1tbk = 0;
	private static long logHS1tmcnt = 0;
	private static long logHS1fps = 0;
	public static void logHS1(){
		if(!islogHS1) return;
		
		logHS1fps ++;
		logHS1tm1 = System.currentTimeMillis();
	}
	public static void logHS1End(String str){
		if(!islogHS1) return;
		
		logHS1tm2 = System.currentTimeMillis();
		logHS1tmcnt = logHS1tmcnt + (logHS1tm2 - logHS1tm1);
		// The window here is 500 ms, so the printed FPS counts calls per half second.
		if(logHS1tbk == 0 || logHS1tbk + 500 < logHS1tm2 ){
			Log.v("AppLog", str+"FPS="+logHS1fps+", Total="+logHS1tmcnt+"[ms], 1Fps="+(logHS1tm2-logHS1tm1)+"...");
			logHS1tbk = logHS1tm2;
			logHS1tmcnt = 0;
			logHS1fps = 0;
		}
	}
	
}
