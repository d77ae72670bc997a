/*
 * Turns a timestamp in seconds into a short display string whose precision depends on how far it
 * lies from the current moment. Each method compares the time against one Calendar that it moves
 * backwards step by step: the end of today or the present, today's midnight, yesterday's midnight,
 * then January 1 of this year. The first boundary the time lies after picks the format. The date
 * words come from string resources through the App instance, so that instance must exist before
 * any call.
 */
package com.tellevia.util;

import com.tellevia.global.App;
import com.zstax.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public class TimeUtil {
	private TimeUtil() {}

	/**
	 * Returns "" for zero. A time after 23:59 today gives the full date, today gives HH:mm,
	 * yesterday gives the yesterday string, the rest of this year gives month and day, and
	 * anything older gives the full date. Example: at 10:00 on March 5, a time of 18:00 on March 4
	 * is before today's midnight but after March 4's midnight, so it yields the yesterday string.
	 */
	public static String getTimeStr(long time) {
		if (0 == time)
			return "";
		else {
			Calendar c = Calendar.getInstance();
			// Converts seconds to milliseconds; time is a long, so the product is computed in
			// long.
			c.setTimeInMillis(1000 * time);
			Date date = c.getTime();

			Calendar temp = Calendar.getInstance();
			temp.set(Calendar.HOUR_OF_DAY, 23);
			temp.set(Calendar.MINUTE, 59);
			if (temp.before(c))
				return new SimpleDateFormat("yyyy" + App.getInstance().getResources().getString(R.string.time_year)
						+ "MM" + App.getInstance().getResources().getString(R.string.time_month) + "dd"
						+ App.getInstance().getResources().getString(R.string.time_day))
						.format(date);

			temp.set(Calendar.HOUR_OF_DAY, 0);
			temp.set(Calendar.MINUTE, 0);
			temp.set(Calendar.SECOND, 0);
			temp.set(Calendar.MILLISECOND, 0);
			if (temp.before(c))
				return new SimpleDateFormat("HH:mm").format(date);

			temp.add(Calendar.DAY_OF_MONTH, -1);
			if (temp.before(c))
				return App.getInstance().getResources().getString(R.string.time_yesterday);

			// Now midnight on January 1 of the current year (back to today first: on January 1,
			// yesterday lies in the year before).
			temp.add(Calendar.DAY_OF_MONTH, 1);
			temp.set(Calendar.DAY_OF_MONTH, 1);
			temp.set(Calendar.MONTH, Calendar.JANUARY);
			if (temp.before(c))
				return new SimpleDateFormat("M" + App.getInstance().getResources().getString(R.string.time_month) + "d"
						+ App.getInstance().getResources().getString(R.string.time_day)).format(date);

			return new SimpleDateFormat("yyyy" + App.getInstance().getResources().getString(R.string.time_year) + "MM"
					+ App.getInstance().getResources().getString(R.string.time_month) + "dd"
					+ App.getInstance().getResources().getString(R.string.time_day)).format(date);
		}
	}
	
	/**
	 * 格式化聊天时间
	 * */
	public static String getChatTimeStr(long time) {
		if (0 == time)
			return "";
		else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(1000 * time);
			Date date = c.getTime();

			Calendar temp = Calendar.getInstance();
			if (!temp.after(c))
				return new SimpleDateFormat("yyyy" + App.getInstance().getResources().getString(R.string.time_year)
						+ "MM" + App.getInstance().getResources().getString(R.string.time_month) + "dd"
						+ App.getInstance().getResources().getString(R.string.time_day))
						.format(date);

			temp.set(Calendar.HOUR_OF_DAY, 0);
			temp.set(Calendar.MINUTE, 0);
			temp.set(Calendar.SECOND, 0);
			temp.set(Calendar.MILLISECOND, 0);
			if (temp.before(c))
				return new SimpleDateFormat("HH:mm").format(date);

			temp.add(Calendar.DAY_OF_MONTH, -1);
			if (temp.before(c))
				return App.getInstance().getResources().getString(R.string.time_yesterday) + " " + new SimpleDateFormat("HH:mm").format(date) ;

			temp.add(Calendar.DAY_OF_MONTH, 1);
			temp.set(Calendar.DAY_OF_MONTH, 1);
			temp.set(Calendar.MONTH, Calendar.JANUARY);
			if (temp.before(c))
				return new SimpleDateFormat("M" + App.getInstance().getResources().getString(R.string.time_month) + "d"
						+ App.getInstance().getResources().getString(R.string.time_day) + " HH:mm").format(date);

			return new SimpleDateFormat("yyyy" + App.getInstance().getResources().getString(R.string.time_year) + "MM"
					+ App.getInstance().getResources().getString(R.string.time_month) + "dd"
					+ App.getInstance().getResources().getString(R.string.time_day) + " HH:mm").format(date);
		}
	}
	
}
