/*
 * Converts between epoch milliseconds and text in one fixed pattern, "EEE MMM dd HH:mm:ss  'GMT'
 * yyyy", and measures the gap between the device clock and a server clock. Every formatter here
 * runs in the device's default time zone, so the 'GMT' in the text is literal characters, not a
 * zone. _funConvertServerDateIntoLocal yields an offset of local minus server time. Passing that
 * offset to _funConvertdate, _fun_getmillisec or the two group methods subtracts it from the
 * current or a given time, which moves that time onto the server's clock. Results pass through
 * shared instance fields, so a call whose parse fails returns whatever an earlier call left there.
 */
package com.talrefen.Registration;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConvertUTCDate {
    Context context;
    /**
     * Scratch fields that every conversion method overwrites and that carry over between calls on
     * one instance; when a parse fails, newdate or diffdate is returned as it stands, which is 0
     * or null on a fresh instance.
     */
    long local_time, newdate, diff_long_servertime , server_long_time;
    String diffdate, newdiffdt ,server_to_local_dt;

    Date server_format_dt, d1;

    public ConvertUTCDate(Context con) {
        context = con;
    }

    public ConvertUTCDate() {
    }

    /**
     * Formats the date, parses that text back and formats the result again, so the returned text
     * is the date in the shared pattern in the device zone; d1 is left holding the parsed instant.
     */
    public String Convertdate_utc(Date date) {

        SimpleDateFormat utcFormat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss  'GMT' yyyy");
        String currentDateandTime = utcFormat.format(date);

        try {
            // The round trip drops milliseconds, because the pattern stops at seconds: an instant
            // ending in ...123 ms parses back ending in ...000 ms.
            d1 = utcFormat.parse(currentDateandTime);
            diffdate = DateTimeIso8601(d1.getTime());
            System.out.println("======diffdate===========" + d1);
            System.out.println("======newdiffdt===========" + newdiffdt);
        } catch (ParseException e) {
            System.out.println("======Exception===========" + e);
            e.printStackTrace();
        }
        // On a parse failure the previous diffdate is returned.
        return diffdate;
    }

    /**
     * Returns the current time, cut to whole seconds, minus difftime, as text in the shared
     * pattern; with difftime = 5000 the text reads five seconds earlier than the device clock.
     */
    public String _funConvertdate(long difftime) {

        SimpleDateFormat utcFormat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss  'GMT' yyyy");

        String currentDateandTime   = utcFormat.format(new Date());
        System.out.println("======diffdate===currentDateandTime========"+currentDateandTime);
        try {
            d1               = utcFormat.parse(currentDateandTime);
            Calendar calleder= Calendar.getInstance();
            local_time       = d1.getTime();
            System.out.println("======diffdate===d1========"+d1);
            // Subtracting the local-minus-server offset from _funConvertServerDateIntoLocal moves
            // device time onto server time; a negative offset moves it forward instead.
            newdate          = local_time - difftime;
            diffdate         = DateTimeIso8601(newdate);

            System.out.println("==diffdate====local_time========"+local_time+"======diffdate==========="
                    + diffdate + "====difftime========" + difftime + "====newdate=="
                    + newdate+ "======="+ new Date());
            System.out.println("======newdiffdt===========" + newdiffdt);

        }catch (ParseException e) {System.out.println("======Exception===========" + e);
            e.printStackTrace();}return diffdate;
    }
    /**
     * Same calculation as _funConvertdate but returns the shifted milliseconds rather than text; a
     * failed parse returns the previous newdate, or 0 on a fresh instance.
     */
    public long _fun_getmillisec(long difftime){
        SimpleDateFormat utcFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss  'GMT' yyyy");

        String currentDateandTime = utcFormat.format(new Date());
        try {
            d1 = utcFormat.parse(currentDateandTime);
            local_time = d1.getTime();
            newdate    = local_time - difftime;
            System.out.println("======newdiffdt===========" + newdiffdt);

        } catch (ParseException e) {
            System.out.println("======Exception===========" + e);
            e.printStackTrace();
        }
        return newdate;
    }
    /**
     * Shifts a given Date by difftime and formats it; unlike the other methods it uses the Date's
     * milliseconds directly, so nothing is cut to seconds. Any exception, including one from a
     * null Date, is caught and the previous diffdate is returned.
     */
    public String _fun_group_Convertdate(long difftime,Date serverDateandTime) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss  'GMT' yyyy",Locale.getDefault());

              System.out.println("===Date===newdiffdt=======serverDateandTime===="
                      +serverDateandTime);
        try {
            Calendar calleder = Calendar.getInstance();
            local_time = serverDateandTime.getTime();
            newdate = local_time - difftime;
            diffdate = DateTimeIso8601(newdate);

            System.out.println("======diffdate===========" + diffdate + "====newdate==" + newdate);
            System.out.println("======newdiffdt===========" + newdiffdt);



        } catch (Exception e) {
            System.out.println("======Exception===========" + e);
            e.printStackTrace();
        }

        return diffdate;
    }
    /**
     * Parses text in the shared pattern in the device zone and returns its milliseconds minus
     * difftime; text in any other shape throws ParseException and the previous newdate is
     * returned.
     */
    public long _fun_group_getmillisec(long difftime, String serverDateandTime){
        SimpleDateFormat utcFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss  'GMT' yyyy");
        try {
            d1 = utcFormat.parse(serverDateandTime);
            local_time = d1.getTime();
            newdate    = local_time - difftime;
            System.out.println("======newdiffdt===========" + newdiffdt);
        } catch (ParseException e) {
            System.out.println("======Exception===========" + e);
            e.printStackTrace();
        }
        return newdate;
    }
    /**
     * Parses text in the shared pattern and returns only weekday, month and day in df2's shape,
     * with a trailing space; returns an empty string when parsing fails.
     */
    public String _fun_getddmm(String current_date_time){
        String ddmm = "";
        Calendar myCalendar = Calendar.getInstance();
        TimeZone tz         = myCalendar.getTimeZone();

        SimpleDateFormat dformat    = new SimpleDateFormat("dd-MM-yyyy ",Locale.getDefault());
        SimpleDateFormat mformat    = new SimpleDateFormat("hh:mm aa",Locale.getDefault());
        SimpleDateFormat utcFormat  = new SimpleDateFormat("EEE MMM dd HH:mm:ss  'GMT' yyyy"
                ,Locale.getDefault());
        SimpleDateFormat df2        = new SimpleDateFormat("EEE MMM dd ",Locale.getDefault());
        // This is the zone the Calendar reports, the same device default the other formatters use,
        // so parsing here agrees with text produced by DateTimeIso8601.
        utcFormat.setTimeZone(tz);

        try
        {
            Date date_ddmm = utcFormat.parse(current_date_time);
            ddmm = df2.format(date_ddmm);
        }
        catch(Exception e)
        {
            Log.e("ConvertUTC", "====Exception=_fun_getddmm=" + e);
        }

        return ddmm;
    }
    /**
     * Returns the 12-hour clock time with an AM/PM marker, e.g. "03:07 PM" for 15:07; returns an
     * empty string when parsing fails.
     */
    public String _fun_getmin(String current_date_time){
        String get_min = "";
        SimpleDateFormat utcFormat  = new SimpleDateFormat("EEE MMM dd HH:mm:ss  'GMT' yyyy"
                ,Locale.getDefault());
        try
        {
            Date formattedDate = utcFormat.parse(current_date_time);
            SimpleDateFormat df2        = new SimpleDateFormat("hh:mm aa",Locale.getDefault());
            get_min = df2.format(formattedDate);
        }
        catch(Exception e)
        {
            Log.e("ConvertUTC", "====Exception=_fun_getddmm=" + e);
        }

        return  get_min ;
    }

    /**
     * Every text result in this class comes from here: milliseconds in the shared pattern with the
     * default zone and locale. Weekday and month names follow the locale, so text written under
     * one locale may not parse under another.
     */
    public String DateTimeIso8601(long milli) {

        DateFormat sdf = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss  'GMT' yyyy",Locale.getDefault());
        String dt = sdf.format(new Date(milli));
        System.out.println("==diffdate====DateTimeIso8601========"+dt);
        return dt;
    }


    // Server_Local difference time


    public long _funConvertServerDateIntoLocal(long servertime) {

        // Returns device time minus server time in milliseconds, with both cut to whole seconds
        // before subtracting; a positive result means the device clock is ahead.
        SimpleDateFormat utcFormat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss  'GMT' yyyy",Locale.getDefault());

        // Formatting then parsing cuts servertime to whole seconds, the same way the current local
        // time is cut below.
        server_to_local_dt = DateTimeIso8601(servertime);
        try {
            server_format_dt = utcFormat.parse(server_to_local_dt);
            server_long_time = server_format_dt.getTime();


        } catch (ParseException e) {
            // On a parse failure server_long_time keeps its previous value, 0 on a fresh instance,
            // so the offset becomes the whole local time.
            e.printStackTrace();
        }



        SimpleDateFormat locformat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss  'GMT' yyyy",Locale.getDefault());
        String currentDateandTime = locformat.format(new Date());
        try {
            d1 = locformat.parse(currentDateandTime);
            local_time = d1.getTime();


        } catch (ParseException e) {
            e.printStackTrace();
        }



        System.out.println("======diffdate===server_format_dt========"+server_format_dt+"==Locale==d1====="+d1
                            +"===servertime==="+servertime+"====local_time===="+local_time);


        // local time - server time
        diff_long_servertime = local_time - server_long_time;

        System.out.println("======diffdate===diff_long_servertime========"+diff_long_servertime);

        // Example: servertime 1,000,000,400 cuts to 1,000,000,000 and local 1,000,003,900 cuts to
        // 1,000,003,000, so the result is 3000, the device being three seconds ahead.
        return diff_long_servertime;
    }

}
