/*
 * Computes sunrise and sunset for one date and coordinate pair, in the time zone of the given
 * Calendar including its daylight-saving offset. The constructor turns the date and offset into a
 * Julian day number and the julianCentury value t once. solarNoon gives noon as a fraction of a
 * day and hourAngle gives the sun's half-arc in degrees; the public methods subtract or add
 * hourAngle × 4 minutes per degree to noon. Results come as an HHMM integer or an h:mm AM/PM
 * string.
 */
package com.calnerio.au_weather_pro.tool;

import com.calnerio.au_weather_pro.Common;

import java.util.Calendar;

import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.tan;

public class SunRiseSet {
    Calendar calendar=null;
    int dayOfMonth=0;
    int month=0;
    int year=0;
    double timeZoneHours=0;
    Double latitude = null;
    Double longitude=null;
    double julianDay=0;
    double julianCentury=0;
    public SunRiseSet(Calendar calendar,double latitude,double longitude)
    {
        this.calendar=calendar;
        this.dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
        this.month=calendar.get(Calendar.MONTH);
        this.year=calendar.get(Calendar.YEAR);

        this.latitude=latitude;
        this.longitude=longitude;

        int zone=calendar.get(Calendar.ZONE_OFFSET);
        int dst=calendar.get(Calendar.DST_OFFSET);

        // Zone plus DST offset converted from milliseconds to hours: 36,000,000 + 3,600,000 ms
        // gives 11.0.
        timeZoneHours=(zone+dst)/60000.00/60.00;

        int day=dayOfMonth;
        int month=this.month+1;
        int year=this.year;
        // Packs the date as yyyymmdd so one numeric comparison below picks which leap-day term
        // applies.
        double dateNumber=day+100.0*month+10000.0*year;

        // January and February count as months 13 and 14 of the previous year, putting any leap
        // day at the end of the counted year.
        if (month<=2)
        {
            month+=12;
            year--;
        }
        double leapDayTerm=0;
        if (dateNumber<=15821004.1)
            leapDayTerm=-2 + ((year+4716)/4) - 1179;
        else {
            int century=year/100;
            leapDayTerm=(int)(year / 400.0) - century + (int)(year / 4.0);
        }

        double dayDec=day/1.0 +timeZoneHours/24.0;
        double JD=(int)(365.00*year)-679004.00+leapDayTerm+(int)(30.6001*(month+1))+dayDec+2400000.50;
        Common.onShutdownNoop();
        julianDay=JD;
        julianCentury=(JD-2451545.00)/36525.00;


    }
    /**
     * Returns sunrise as hour×100+minute, e.g. 6.5 hours gives 630; rounding 6.996 hours yields
     * minute 60, which rolls over to 700.
     */
    public int sunriseTime()
    {
        // Noon fraction 0.5 and hour angle 90 give 0.5 − 90×4/1440 = 0.25 of a day, i.e. 6.0
        // hours.
        double t=solarNoon(julianCentury)-hourAngle(julianCentury)*4.00/1440.0;
        t=t*24.0;
        int hour=0;
        int minute=0;
        if (t<0)
            t+=24;
        if (t>24)
            t=t-24;
        hour=(int)t;
        minute=(int)Math.round(((t-hour)*60.0));

        if (minute==60) {
            minute=0;
            hour=hour+1;
        }
        t=hour*100+minute;
        return (int)t;
    }
    public int sunsetTime()
    {
        double t=solarNoon(julianCentury)+hourAngle(julianCentury)*4.0/1440.0;
        t*=24.0;
        int hour=0;
        int minute=0;
        if (t<0)
            t=t+24.0;
        if (t>24)
            t=t-24.0;
        hour=(int)t;
        minute=(int)Math.round(((t-hour)*60.0));
        if (minute==60)
        {
            minute=0;
            hour=hour+1;
        }

        t=hour*100+minute;
        return (int)t;
    }
    /**
     * Takes a fraction of a day: 0.2535 gives 6.084 hours, minute 5 padded to "6:05AM"; 0.7708
     * gives 18.5 hours and "6:30PM".
     */
    String formatTime(double t)
    {
        int hour=0;
        int minute=0;
        String time="";
        t=t*24.0;
        if (t<0)
            t=t+24.0;
        if (t>24)
            t=t-24.0;
        hour=(int)t;
        minute=(int)Math.round(((t-hour)*60.0));
        if (minute==60)
        {
            minute=0;
            hour=hour+1;
            t=t+1.0;
        }
        String minuteSeparator=":";
        if (minute>9) {
            minuteSeparator=":";
        }
        else {
            minuteSeparator=":0";
        }
        String amPm="AM";
        if (t>12)
        {
            hour=hour-12;
            amPm="PM";
        }

        time=hour+minuteSeparator+minute;
        return time + amPm;
    }
    /**
     * Mean longitude in degrees; the (int) cast truncates toward zero, so subtracting whole turns
     * leaves a positive L in [0, 360).
     */
    double meanLongitude(double t)
    {
        double L=280.46646+t*(36000.76983+t*(0.0003032));
        L=L-360.0*(int)(L / 360.0);
        return L;
    }
    /**
     * Adds the equation of centre to the mean longitude, corrects with omega for the apparent
     * longitude, derives declination from it and the obliquity, then solves for the hour angle at
     * the 90.833-degree zenith.
     */
    double hourAngle(double t)
    {
        double obliq=obliquity(t);
        double L=meanLongitude(t);

        double a=357.52911+t*(35999.05029- 0.0001537*t);
        double ceq=(1.914602-t*(0.004817+0.000014*t))*sin(toRadians(a));
        ceq+=(0.019993-0.000101*t)*sin(toRadians(2*a));
        ceq+=sin(toRadians(3*a))*0.000289;
        double omega=125.04-(1934.136 * t);
        double sunTrue=L+ceq;
        sunTrue=sunTrue-0.00569-0.00478*sin(toRadians(omega));
        double sunDec=toDegrees(asin(sin(toRadians(obliq))*sin(toRadians(sunTrue))));
        double latRad=toRadians(latitude);
        double declinationRad=toRadians(sunDec);
        double val=cos(toRadians(90.833))/(cos(latRad)*cos(declinationRad));
        double hourAngle=val-tan(latRad)*tan(declinationRad);
        // Math.acos returns NaN for an argument outside [-1, 1], as on days without sunrise or
        // sunset at this latitude; the int methods then return 0 and formatTime returns "0:00AM".
        hourAngle=toDegrees(acos(hourAngle));
        return hourAngle;
    }
    /**
     * At t = 0 the base term is 23 + (26 + 21.448/60)/60 ≈ 23.4393 degrees; the 0.00256·cos(omega)
     * term is added on top.
     */
    double obliquity(double t)
    {
        double omega=125.04-((1934.136)*t);
        double seconds=46.815+(0.00059-0.001813*t)*t;
        double minuts=21.448-t*seconds;
        minuts=26.0+(minuts/60.0);
        minuts=(minuts/60.0);
        double hours=23.0+minuts;
        double widening= 0.00256*cos(toRadians(omega));
        double eclipticObliq=widening+hours;

        return eclipticObliq;
    }
    double solarNoon(double t)
    {
        double offsetHour=timeZoneHours;
        double eqTime=0;
        double obliq=obliquity(t);
        double L=meanLongitude(t);
        double y=Math.tan(toRadians(obliq/2))*Math.tan(toRadians(obliq/2));
        Common.onShutdownNoop();
        double a=357.52911+t*(35999.05029-0.0001537*(t));
        double eccent=0.016708634-t*(0.000042037+0.0000001267*t);
        eqTime= y*sin(toRadians(L)*2.0)-2.0*eccent*sin(toRadians(a));
        eqTime+=4.0*eccent*y*sin(toRadians(a))*cos(toRadians(2.0*L));
        eqTime-=0.5*y*y*Math.sin(toRadians(4.0*L));
        eqTime-=1.25*eccent*eccent*sin(toRadians(2.0 * a));
        eqTime=4.0*toDegrees(eqTime);
        // Minutes after local midnight: longitude 150, eqTime 0 and offset 10 give 720 − 600 + 600
        // = 720, which divided by 1440 is 0.5.
        double solnoon=720.0-(4.0*longitude)-eqTime+(offsetHour*60.0);
        solnoon=solnoon/1440.0;
        return solnoon;
    }
    public String sunriseString()
    {
        double t=solarNoon(julianCentury)-hourAngle(julianCentury)*4.0/1440.0;
        return formatTime(t);
    }
    public String sunsetString()
    {
        double t=solarNoon(julianCentury)+hourAngle(julianCentury)*4.0/1440.0;
        return formatTime(t);
    }
    double toDegrees(double x)
    {
        double temp=x*180.0/Math.PI;
        return temp;
    }

    double toRadians(double x)
    {
        double temp=x*Math.PI/180.0;
        return temp;
    }

}
