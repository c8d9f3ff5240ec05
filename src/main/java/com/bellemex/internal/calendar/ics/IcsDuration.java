package com.bellemex.internal.calendar.ics;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 
 * This class is an implementation of ISO 8601 duration
 * specification.
 * 
 * <code>DurationValue = [""+""/""-"] "P" (Date / Time / "T")</code>
 * <br>
 * <code>Date = *(DurWeek / (DurDay [DurTime]))</code>
 * <br>
 * <code>DurTime = "T" (DurHour / DurMinute / DurSecond)</code>
 * <br>
 * <code>DurWeek = 1*DIGIT "W"</code> <br>
 * <code>DurDay = 1*DIGIT "D"</code> <br>
 * <code>DurHour = 1*DIGIT "H" [DurMinute]</code> <br>
 * <code>DurMinute = 1*DIGIT "M" [DurSecond]</code> <br>
 * <code>DurSecond = 1*DIGIT "S"</code> <br>
 * 
 */
public class IcsDuration implements Serializable, Comparable {

        /**
         * Each unit is stored as parsed and not normalised, so "PT90M" keeps 90 minutes rather
         * than 1 hour 30.
         */
        private boolean negative = false;
        private int weeks = 0, days = 0, hours = 0, minutes = 0, seconds = 0;

        public final boolean isNegative() {
            return negative;
        }

        public final int getWeeks() {
            return weeks;
        }

        public final int getDays() {
            return days;
        }

        public final int getHours() {
            return hours;
        }

        public final int getMinutes() {
            return minutes;
        }

        public final int getSeconds() {
            return seconds;
        }
        /**
         * Parsing method.
         * 
         * @param duration
         *                raw duration with leading "P".
         */
        public IcsDuration(String duration) {
            String prevToken = null;
            // The delimiters come back as tokens, and each unit letter takes the number token just
            // before it. "-P1DT2H" splits into "-", "P", "1", "D", "T", "2", "H", which gives
            // negative, 1 day and 2 hours.
            StringTokenizer durationParser = new StringTokenizer(duration, "+-PWDTHMS",
                    true);
            while (durationParser.hasMoreTokens()) {
                String seg = durationParser.nextToken();
                // set sign
                if ("+".equals(seg)) {
                    negative = false;
                    prevToken = seg;
                    continue;
                }
                if ("-".equals(seg)) {
                    negative = true;
                    prevToken = seg;
                    continue;
                }
                // set date
                if ("P".equals(seg)) {
                    prevToken = seg;
                    continue;
                }
                // In every unit branch, a letter with no digits before it, as in "PW", makes
                // parseInt throw NumberFormatException.
                if ("W".equals(seg)) {
                    weeks = Integer.parseInt(prevToken);
                    prevToken = seg;
                    continue;
                }
                if ("D".equals(seg)) {
                    days = Integer.parseInt(prevToken);
                    prevToken = seg;
                    continue;
                }
                // set time
                if ("T".equals(seg)) {
                    prevToken = seg;
                    continue;
                }
                if ("H".equals(seg)) {
                    hours = Integer.parseInt(prevToken);
                    prevToken = seg;
                    continue;
                }
                // "M" always sets minutes, whether it comes before or after "T"; there is no
                // months unit.
                if ("M".equals(seg)) {
                    minutes = Integer.parseInt(prevToken);
                    prevToken = seg;
                    continue;
                }
                if ("S".equals(seg)) {
                    seconds = Integer.parseInt(prevToken);
                    prevToken = seg;
                    continue;
                }
                // Number tokens are only remembered here. They take effect when the next unit
                // letter arrives.
                prevToken = seg;
            }
        }

        /**
         * Compares two durations
         * 
         * @param durationToCompare the duration to compare with
         * @return <code>Integer.MAX_VALUE</code> when <code>this</code> is
         *         negative and the other is positive; <br>
         *         <code>Integer.MIN_VALUE</code> when <code>this</code> is
         *         positive and the other is negative; <br>
         *         otherwise the difference of the first differing field,
         *         from weeks down to seconds.
         */
        public final int compare(IcsDuration durationToCompare) {
            // +d to -d
            if (this.isNegative() != durationToCompare.isNegative())
                return isNegative() ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            // compare weeks
            if (this.getWeeks() != durationToCompare.getWeeks())
                return this.getWeeks() - durationToCompare.getWeeks();
            // compare days
            if (this.getDays() != durationToCompare.getDays())
                return this.getDays() - durationToCompare.getDays();
            // compare hours
            if (this.getHours() != durationToCompare.getHours())
                return this.getHours() - durationToCompare.getHours();
            // compare minutes
            if (this.getMinutes() != durationToCompare.getMinutes())
                return this.getMinutes() - durationToCompare.getMinutes();
            // compare seconds
            return this.getSeconds() - durationToCompare.getSeconds();
        }

        /**
         * Adds this duration to the given date, or subtracts it when negative.
         * 
         * @param dateIn the date to start from
         * @return the resulting date
         */
        public final Date addTo(Date dateIn) {
            // Uses the default time zone, so adding days across a daylight-saving change keeps the
            // clock time rather than adding exactly 24 hours.
            Calendar mCal = Calendar.getInstance();
            mCal.setTime(dateIn);
            // Each field is subtracted and Calendar carries over, so "-PT15M" from 10:00 gives
            // 09:45 and "PT25H" reaches the next day.
            if (this.isNegative()) {
                mCal.add(Calendar.WEEK_OF_YEAR, -this.getWeeks());
                mCal.add(Calendar.DAY_OF_WEEK, -this.getDays());
                mCal.add(Calendar.HOUR_OF_DAY, -this.getHours());
                mCal.add(Calendar.MINUTE, -this.getMinutes());
                mCal.add(Calendar.SECOND, -this.getSeconds());
            } else {
                mCal.add(Calendar.WEEK_OF_YEAR, this.getWeeks());
                mCal.add(Calendar.DAY_OF_WEEK, this.getDays());
                mCal.add(Calendar.HOUR_OF_DAY, this.getHours());
                mCal.add(Calendar.MINUTE, this.getMinutes());
                mCal.add(Calendar.SECOND, this.getSeconds());
            }
            return mCal.getTime();
        }

        public final int compareTo(Object obj) {
            // The argument must be an IcsDuration, or this throws ClassCastException. Fields are
            // compared one by one, not as totals, so P1W compares greater than P8D.
            return compare((IcsDuration) obj);
        }

        public final String toString() {
            StringBuffer duration = new StringBuffer();
            if (negative)
                duration.append('-');
            duration.append('P');
            // Weeks exclude every other field, as in DurWeek above, so 1 week and 2 days prints
            // "P1W". An all-zero duration prints just "P".
            if (weeks > 0) {
                duration.append(weeks);
                duration.append('W');
            } else {
                if (days > 0) {
                    duration.append(days);
                    duration.append('D');
                }
                if (hours > 0 || minutes > 0 || seconds > 0) {
                    duration.append('T');
                    if (hours > 0) {
                        duration.append(hours);
                        duration.append('H');
                    }
                    if (minutes > 0) {
                        duration.append(minutes);
                        duration.append('M');
                    }
                    if (seconds > 0) {
                        duration.append(seconds);
                        duration.append('S');
                    }
                }
            }
            return duration.toString();
        }
    }
