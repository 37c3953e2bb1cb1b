package dataSet.common;

import common.enums.CDPPPatterns;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPDateTypeEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Utilities class to bridge the gap between different date formats
 * Can translate: 
 * - CDPP date to Unix, Cdf and Iso date
 * - Iso date to CDPP date
 */
public final class CDPPDateConverter {
    
    /**
     * Constants.
     */
    public static final long DELTA_UNIX = -631152000000L;
    /**
     * 712223 days times 86400000 ms: the span from the CDF epoch origin at year 0 to 1950-01-01.
     */
    public static final double DELTA_EPOCH_CDF = 61536067200000.0;
    /**
     * Same offset as DELTA_EPOCH_CDF, in seconds, for the first element of an epoch16 pair.
     */
    public static final double DELTA_EPOCH16_CDF = 61536067200.0;
    
    
    /**
     * Members.
     */
    // Reference date for all conversions, default is 1950.
    private static final int YEAR_START = 1950;
    // Total nb of days in a "normal" year.
    private static final int NORMAL_YEAR_DAYS = 365;
    // Table to precompute the total nb of days per month, starting from 0.
    private static final int[] TOTAL_MONTH_DAYS = new int[12];


    static {
        // Days before each month in a common year, e.g. index 2 (March) = 31 + 28 = 59. Leap days
        // are added by the caller.
        TOTAL_MONTH_DAYS[0] = 0;
        TOTAL_MONTH_DAYS[1] = 31;
        TOTAL_MONTH_DAYS[2] = 59;
        TOTAL_MONTH_DAYS[3] = 90;
        TOTAL_MONTH_DAYS[4] = 120;
        TOTAL_MONTH_DAYS[5] = 151;
        TOTAL_MONTH_DAYS[6] = 181;
        TOTAL_MONTH_DAYS[7] = 212;
        TOTAL_MONTH_DAYS[8] = 243;
        TOTAL_MONTH_DAYS[9] = 273;
        TOTAL_MONTH_DAYS[10] = 304;
        TOTAL_MONTH_DAYS[11] = 334;
    }
    // Table to precompute the nb of days per month.
    private static final int[] MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
                                             30, 31};
    // Nb of milliseconds in 1 day.
    private static final long MS_IN_DAY = 86400000;
    // Nb of milliseconds in 1 hour.
    private static final long MS_IN_HOUR = 3600000;
    // Contains the date/times elements in integer format.
    private static ArrayList<Integer> mValueList;            
    // Type of date (necessary due to precision loss).
    private static CDPPDateTypeEnum mDateType;


    /**
     * Constructor.
     */
    private CDPPDateConverter() {
    }


    /**
     * Test if the given year is leap.
     * 
     * @param pYear  the year to test
     * @return true if the year is leap, false otherwise
     */
    private static boolean isLeap(int pYear) {
        boolean lIsLeap = false;
        // Gregorian rule: 1900 is not leap, 2000 is.
        if ((pYear % 4 == 0 && pYear % 100 != 0) || (pYear % 400 == 0)) {
            lIsLeap = true;
        }
        return lIsLeap;
    }


    /**
     * Convert a julian date from CDPP onto an Iso format YYYY-MM-DDTHH:mm:ss.SSS
     * 
     * @param pDate The julian date which has to be converted into iso date.
     * @return The corresponding iso date.
     * @throws CDPPDateException If the converting process encounter a problem.
     */
    public static synchronized String julian1950ToISO(CDPPStandardDate pDate) throws CDPPDateException {
        // Initialization.
        int lYear = YEAR_START;                                            
        int lMonths = 1;                                            
        int lDays = 1;                                               
        int lHours = 0;
        int lMinutes = 0;
        int lSecondes = 0;
        long lDate;
        long lLongDate = pDate.getTimeValue();
        
        // Compute years.
        lDate = lLongDate;
        boolean lStop = false;
        // Whole years are peeled off from 1950 onward, 366 days for leap years. Example:
        // 31536000000 ms is exactly 365 days, so it yields 1951-01-01T00:00:00.000. A time value
        // of zero or less skips the loop and stays in 1950.
        while (lDate > 0 && !lStop) {
            // Check if current year is leap.
            int lDayToAdd = 0;
            if (isLeap(lYear)) {
                lDayToAdd = 1;
            }
            // Compute nb of milliseconds of current year.
            long lNbMilliSeconds = MS_IN_DAY * (NORMAL_YEAR_DAYS + lDayToAdd);            
            if (lDate >= lNbMilliSeconds) {
                // Compute remaining milliseconds.
                lDate -= lNbMilliSeconds;
                lYear++;
            } else {
                lStop = true;
            }
        }
        // Compute months.
        if (isLeap(lYear)) {
            // The month table is shared by all calls, so February's entry (index 1) is reset here
            // for the year just found, before the month walk reads it. The conversions that use
            // it are synchronized, so no other call changes it meanwhile.
            MONTH_DAYS[lMonths] = 29;
        } else {
            MONTH_DAYS[lMonths] = 28;
        }        
        // lMonths counts from 1 while the table counts from 0, hence lMonths - 1. January is
        // compared against 31 * MS_IN_DAY.
        while (lDate >= (MONTH_DAYS[lMonths - 1] * MS_IN_DAY)) {
            lDate -= (MONTH_DAYS[lMonths - 1] * MS_IN_DAY);    
            lMonths++;
        }
        // Compute days.
        lDays = (int)((lDate / MS_IN_DAY) + 1);
        lDate = lDate % MS_IN_DAY;
        // Compute hours.
        lHours = (int)(lDate / MS_IN_HOUR);
        lDate = lDate % MS_IN_HOUR;
        // Compute minutes.
        lMinutes = (int)(lDate / 60000);
        lDate = lDate % 60000;
        // Compute seconds.
        lSecondes = (int)(lDate / 1000);
        // Compute milliseconds
        lDate = lDate % 1000; 
        
        // Check if iso date is valid.
        checkDate(lYear, lMonths, lDays, lHours, lMinutes, lSecondes);
        
        // Create the corresponding iso date.
        String lIsoDate = String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03d", 
                                        lYear, lMonths, lDays, lHours, lMinutes,
                                        lSecondes, lDate);            
        if (!pDate.getType().equals(CDPPDateTypeEnum.MILLI)) {
            // The suffix width follows the enum's declaration order: ordinal n carries 3*n digits
            // beyond the milliseconds. extractTime picks the type through the same mapping, so
            // reordering the enum changes both. Example: ordinal 1 with precise value 456 after
            // ".123" prints ".123456Z".
            String lFormat = "%0" + String.valueOf(pDate.getType().ordinal() * 3)
                             + "dZ";
            lIsoDate += String.format(lFormat, pDate.getPreciseValue());            
        } else {
            // Millisecond dates end right after the three millisecond digits.
            lIsoDate += 'Z';
        }
        // Return iso date.
        return lIsoDate;
    }
    
    
    /**
     * Convert a julian date from CDPP onto an DD format YYYYDDDHHmmssSSS
     * If the date to convert is a CDF epoch, truncation will occur as Java
     * supports only milliseconds.
     * 
     * @param pDate The julian date which has to be converted into DD date.
     * @return The corresponding DD date.
     * @throws CDPPDateException If the converting process encounter a problem.
     */
    public static synchronized String julian1950ToDD(CDPPStandardDate pDate) throws CDPPDateException {
        // Initialization.
        int lYear = YEAR_START;                                            
        int lMonths = 1;                                            
        int lDays = 1;                                               
        int lHours = 0;
        int lMinutes = 0;
        int lSecondes = 0;
        long lDate;
        long lLongDate = pDate.getTimeValue();
        
        // Compute years.
        lDate = lLongDate;
        boolean lStop = false;
        while (lDate > 0 && !lStop) {
            // Check if current year is leap.
            int lDayToAdd = 0;
            if (isLeap(lYear)) {
                lDayToAdd = 1;
            }
            // Compute nb of milliseconds of current year.
            long lNbMilliSeconds = MS_IN_DAY * (NORMAL_YEAR_DAYS + lDayToAdd);            
            if (lDate >= lNbMilliSeconds) {
                // Compute remaining milliseconds.
                lDate -= lNbMilliSeconds;
                lYear++;
            } else {
                lStop = true;
            }
        }
        // Compute months.
        if (isLeap(lYear)) {
            MONTH_DAYS[lMonths] = 29;
        } else {
            MONTH_DAYS[lMonths] = 28;
        }        
        while (lDate >= (MONTH_DAYS[lMonths - 1] * MS_IN_DAY)) {
            lDate -= (MONTH_DAYS[lMonths - 1] * MS_IN_DAY);    
            lMonths++;
        }
        // Compute days.
        lDays = (int)((lDate / MS_IN_DAY) + 1);
        lDate = lDate % MS_IN_DAY;
        // Compute hours.
        lHours = (int)(lDate / MS_IN_HOUR);
        lDate = lDate % MS_IN_HOUR;
        // Compute minutes.
        lMinutes = (int)(lDate / 60000);
        lDate = lDate % 60000;
        // Compute seconds.
        lSecondes = (int)(lDate / 1000);
        // Compute milliseconds
        lDate = lDate % 1000; 
        
        // Check if iso date is valid.
        checkDate(lYear, lMonths, lDays, lHours, lMinutes, lSecondes);
        
        Calendar cal = Calendar.getInstance();
        // Calendar months run from 0, hence lMonths - 1.
        cal.set(lYear, lMonths - 1, lDays, lHours, lMinutes, lSecondes);
        // DAY_OF_YEAR counts from 1 and depends only on the year, month and day fields set above.
        int lDayofYear = cal.get(Calendar.DAY_OF_YEAR);
           
        // Sixteen digits: year, zero-based day of year, hours, minutes, seconds, milliseconds. Any
        // precision below the millisecond is dropped. Example: 1950-02-01T00:00:00.000 becomes
        // "1950031000000000".
        String lDDDate = String.format("%04d%03d%02d%02d%02d%03d", 
                                        lYear, lDayofYear-1, lHours, lMinutes,
                                        lSecondes, lDate);            
        
        return lDDDate;
    }
    
    
    /**
     * Convert a date in Iso format YYYY-MM-DDTHH:mm:ss.SSS into CDPP format.
     * 
     * @param pIsoDate The string containing the date in iso format.
     * @return the number of milliseconds elapsed since 1-1-1950 00:00:00.
     * @throws CDPPDateException Raise when something goes wrong.
     */
    public static synchronized CDPPStandardDate isoToJulian1950(String pIsoDate) throws CDPPDateException {
        // Initialize
        mValueList = new ArrayList<Integer>();
        // The parse state lives in static fields and is reset on every call, one call at a time.
        // The list fills in order: year, month, day, hour, minute, second, then the optional
        // milliseconds and precise part.
        mDateType = CDPPDateTypeEnum.MILLI;
        // Check validity of the iso date.
        if (CDPPPatterns.DATE_ISO.matches(pIsoDate) == false) {
            throw new CDPPDateException("error.CDPPISODate");
        } else {
            // In order to make the parsing of the Iso date easy, we replace the
            // 'Z' by a whitespace that we format approprietly.
            pIsoDate = pIsoDate.replace('Z', ' ');
            pIsoDate = pIsoDate.trim();
            // Extract date and time.
            StringTokenizer lTokenizer = new StringTokenizer(pIsoDate, "T");
            if (lTokenizer.hasMoreTokens()) {
                // Exctract and decode the date.
                String lToken = lTokenizer.nextToken();
                extractDate(lToken);
            }
            if (lTokenizer.hasMoreTokens()) {
                // Exctract and decode the Time.
                String lToken = lTokenizer.nextToken();
                extractTime(lToken);
            }
            // More than one 'T' leaves a third token, which is rejected.
            if (lTokenizer.hasMoreTokens()) {
                throw new CDPPDateException("error.CDPPISODate");
            }
        }
        // Compute the number of seconds since 01st January 1950.
        long lNbElapsedSeconds = computeElapsedSeconds();
        long lTime = (lNbElapsedSeconds * 1000);
        // Add milliseconds.
        if (mValueList.size() > 6) {
            // Index 6 exists only when the time had a fractional part.
            lTime += mValueList.get(6);
        }
        CDPPStandardDate lDate;
        if (mDateType.equals(CDPPDateTypeEnum.MILLI)) {
            lDate = new CDPPStandardDate(lTime);
        } else {
            // Index 7 exists whenever the type is no longer MILLI, since extractTime sets both
            // together.
            lDate = new CDPPStandardDate(lTime, mValueList.get(7), mDateType);
        }
        return lDate;
    }      
    
    
    /**
     * Parse the date part of the Iso date and add its values to the value list.
     * 
     * @param pDate The String containing the date part.
     * @throws CDPPDateException Raised when something goes wrong.
     */
    private static void extractDate(String pDate) throws CDPPDateException {
        // Decode the date.
        StringTokenizer lTokenizer = new StringTokenizer(pDate,"-");
        // Exactly three '-'-separated fields are accepted; fewer or more throw CDPPDateException.
        // A non-numeric field makes new Integer throw NumberFormatException instead.
        for (int lIndex = 0; lIndex < 3; lIndex++) {
            if (lTokenizer.hasMoreTokens()) {
                String lToken = lTokenizer.nextToken();
                mValueList.add(new Integer(lToken));
            } else {
                throw new CDPPDateException("error.CDPPISODate");
            }
        }
        if (lTokenizer.hasMoreTokens()) {
            throw new CDPPDateException("error.CDPPISODate");
        }
    }


    /**
     * Extract the time part of the Iso date.
     * Decode the time part in the general case. 
     * 
     * @param pTime The String containing the time part.
     * @exception CDPPDateException Raised when something goes wrong.
     **/
    private static void extractTime(String pTime) throws CDPPDateException {
        
        // Decode the time part of the date.
        StringTokenizer lTokenizer = new StringTokenizer(pTime, ":.");
        for (int lIndex = 0; lIndex < 3; lIndex++) {
            if (lTokenizer.hasMoreTokens()) {
                String lToken = lTokenizer.nextToken();
                mValueList.add(new Integer(lToken));
            } else {
                throw new CDPPDateException("error.CDPPISODate");
            }
        }
        if (lTokenizer.hasMoreTokens()) {
            String lToken = lTokenizer.nextToken();
            // Deal with the milli part
            if (lToken.length() < 3) {
                // A short fraction is padded to three digits so it reads as milliseconds: ".5"
                // becomes 500 ms, not 5.
                while ((lToken.length() % 3) != 0) {
                    lToken += "0";
                }
            }
            mValueList.add(new Integer(lToken.substring(0, 3)));
            // Digits beyond the first three are padded to a full group of three, and the group
            // count picks the precision type. Example: ".1234" becomes "123400", giving 123 ms,
            // precise value 400 and ordinal 1. Up to nine extra digits still fit in an int.
            if (lToken.length() > 3) {
                // Deal with the precise part if present (micro, nano or pico.)
                while ((lToken.length() % 3) != 0) {
                    lToken += "0";
                }
                mDateType = CDPPDateTypeEnum.values()[(lToken.length() / 3) - 1];
                mValueList.add(new Integer(lToken.substring(3)));
            }
        }
        
        if (lTokenizer.hasMoreTokens()) {
            throw new CDPPDateException("error.CDPPISODate");
        }
    }


    /**
     * Extract the elements of an Iso date to an array.
     * 
     * @param pTime a String containing the iso form of a date.
     * @return an int array where [0]=year, [1]=month, ...etc..., [9]=picosecond
     * @exception CDPPDateException Raised when something goes wrong.
     **/
    public static int[] isoToArray(String pTime) throws CDPPDateException {
        // Decode the string.
        StringTokenizer lTokenizer = new StringTokenizer(pTime, "-T:.Z");
        int[] result = new int[10];
        try {
            // Every field through the fractional part must be present. A missing token surfaces as
            // NoSuchElementException and is rethrown as CDPPDateException.
            String lToken = lTokenizer.nextToken();
            result[0] = new Integer(lToken);
            lToken = lTokenizer.nextToken();
            result[1] = new Integer(lToken);
            lToken = lTokenizer.nextToken();
            result[2] = new Integer(lToken);            
            lToken = lTokenizer.nextToken();
            result[3] = new Integer(lToken);            
            lToken = lTokenizer.nextToken();
            result[4] = new Integer(lToken);            
            lToken = lTokenizer.nextToken();
            result[5] = new Integer(lToken);            
            lToken = lTokenizer.nextToken();
            // A fraction shorter than three digits is padded, as isoToJulian1950 does: ".5" is
            // 500 ms.
            result[6] = new Integer((lToken + "00").substring(0, 3));
            // Only complete groups of three are stored, so digits in a trailing partial group are
            // ignored and unfilled slots stay 0. Example: "1234567" gives 123 and 456 and drops
            // the 7.
            if (lToken.length() >= 6) result[7] = new Integer(lToken.substring(3, 6));
            if (lToken.length() >= 9) result[8] = new Integer(lToken.substring(6, 9));
            if (lToken.length() >= 12) result[9] = new Integer(lToken.substring(9, 12));
        } catch (NoSuchElementException e) {
            throw new CDPPDateException("error.CDPPISODate");
        }
        
        return result;
    }


    /**
     * Internal function to compute the number of seconds between 01st January
     * 1950 and the Iso date.
     * 
     * @return The number of seconds between 01st January 1950 and the given
     *         date.
     */
    private static long computeElapsedSeconds() throws CDPPDateException {
        int lNbLeapYears = 0;
        // Take into account the leap years since 1950, or until 1950 for an earlier date.
        for (int lYear = YEAR_START; lYear < mValueList.get(0); lYear++) {
            if (isLeap(lYear)) {
                lNbLeapYears++;
            }
        }
        for (int lYear = mValueList.get(0); lYear < YEAR_START; lYear++) {
            if (isLeap(lYear)) {
                lNbLeapYears--;
            }
        }
        // Check validity of the Iso date.
        checkDate(mValueList.get(0), mValueList.get(1), mValueList.get(2),
                   mValueList.get(3), mValueList.get(4), mValueList.get(5));
        // Compute the number of days elapsed since 1950 till current date.
        int lNbDays = (mValueList.get(0) - YEAR_START) * NORMAL_YEAR_DAYS + lNbLeapYears +
                      TOTAL_MONTH_DAYS[mValueList.get(1) - 1] + (mValueList.get(2) -1);
        //if current year is a leap year AND current month is > February
        if (isLeap(mValueList.get(0)) && (mValueList.get(1) > 2)) {
            lNbDays++;
        }
        // Compute the number of seconds elapsed since 1950.
        long lNbSeconds = (lNbDays * 86400L) + mValueList.get(3) * 3600 + 
                           mValueList.get(4) * 60 + mValueList.get(5);
        return lNbSeconds;
    }

                    
    /**
     * Convert a CDPP date to an unix date.
     * If the date to convert is a CDF epoch, truncation will occur as Java
     * supports only milliseconds.
     * 
     * @param pDateCDPP The date to transform into unix date (UTC).
     * @return the number of second elapsed since January 1st, 1970.
     */
    public static double toUnix(CDPPStandardDate pDateCDPP) {
        // DELTA_UNIX is minus 7305 days in milliseconds (1950 to 1970).
        return (pDateCDPP.getTimeValue() + DELTA_UNIX) / 1000.0;
    }


    /**
     * Convert a date from epoch unix format to CDPP date.
     * 
     * @param date the number of second elapsed since January 1st, 1970.
     * @return pDate the CDPP date corresponding to the input unix epoch date
     */
    public static CDPPStandardDate fromUnix(double date) {
        // The cast to long happens before *1000, so fractions of a second in the input are
        // dropped.
        return new CDPPStandardDate( ((long)date * 1000) - DELTA_UNIX );
    }


    /**
     * Convert a CDPP date to an CDF epoch.
     * 
     * @param pDateCDPP The date to transform into CDF epoch (UTC).
     * @return the CDF epoch (number of millisecond elapsed since January 1st, 0000).
     */
    public static double toCDF(CDPPStandardDate pDateCDPP) {
        return pDateCDPP.getTimeValue() + DELTA_EPOCH_CDF;
    }


    /**
     * Convert a date from CDF epoch to CDPP date.
     * 
     * @param date the CDF epoch 
     * @return the transformed CDPP date
     */
    public static CDPPStandardDate fromCDF(double date) {
        // Fractions of a millisecond are dropped by the cast.
        return new CDPPStandardDate( (long)date - (long)DELTA_EPOCH_CDF );
    }
    
    
    /**
     * Convert a CDPP date to an CDF epoch16.
     * 
     * @param pDateCDPP The date to transform into CDF epoch
     * @param pPrecision The type precision at which the conversion has to be done
     * @return The table of two double containing the CDF epoch16
     */
    public static double[] toCDF(CDPPStandardDate pDateCDPP, CDPPDateTypeEnum pPrecision) {
        double [] time16 = new double[2];
        
        //get the value in milliseconds
        long timeValue = pDateCDPP.getTimeValue();
        //add the difference to get the offset since 0000-01-01T00:00:00.000Z
        time16[0] = timeValue/1000;
        // Element 0 holds whole seconds since year 0. The long division above has already dropped
        // the milliseconds, which move to element 1.
        time16[0]+= DELTA_EPOCH16_CDF;
        long precisionValue = pDateCDPP.getPreciseValue();
        // The precise value is scaled to picoseconds. MICRO digits count microseconds within the
        // millisecond (x 10^6), NANO counts nanoseconds (x 10^3), and PICO is already in
        // picoseconds.
        switch(pDateCDPP.getType())
        {
            case MICRO:
                precisionValue *= 1000000;
                break;
            case NANO:
                precisionValue *= 1000;
                break;
            default:
                break;
        }
        // Adds the millisecond part as picoseconds. Example: 1234 ms with MICRO value 567 gives 1
        // s in element 0 before the offset and 234567000000 ps here.
        precisionValue += ((timeValue%1000)*1000000000); 
        // Truncates toward zero to the requested precision: MILLI turns 234567000000 into
        // 234000000000.
        switch(pPrecision)
        {
            case MILLI:
                precisionValue = (precisionValue / 1000000000) * 1000000000;
                break;
            case MICRO:
                precisionValue = (precisionValue / 1000000) * 1000000;
                break;
            case NANO:
                precisionValue = (precisionValue / 1000) * 1000;
                break;
            default:
                break;
        }        
        
        time16[1] = precisionValue;
        
        return time16;
    }
    
    
    /**
     * Convert a date from CDF epoch16 to CDPP date.
     * 
     * @param date the CDF epoch16 
     * @return the transformed CDPP date
     */
    public static CDPPStandardDate fromCDF(double[] date) {
        //retrieve the milliseconds value
        long time = ((long) date[0]) - (long)DELTA_EPOCH16_CDF;
        // Whole seconds since 1950 are converted to milliseconds. Element 1 holds the picoseconds
        // within the second: its milliseconds are added to the time, the rest is the precise value.
        long picoseconds = (long) date[1];
        time = time * 1000 + picoseconds / 1000000000;
        
        CDPPStandardDate cdppDate = new CDPPStandardDate(time, (int) (picoseconds % 1000000000), CDPPDateTypeEnum.PICO);
        
        return cdppDate;
    }
    
    
    /**
     * Check if julian date in Iso format YYYY-MM-DD HH:mm:ss.SSS is valid or not.
     * 
     * @param pYear the year to check.
     * @param pMonths the months to check.
     * @param pDays the days to check.
     * @param pHours the hours to check.
     * @param pMinutes the minutes to check.
     * @param pSeconds the seconds to check.
     */
    public static void checkDate(int pYear, int pMonths, int pDays, int pHours,
                                 int pMinutes, int pSeconds)
                        throws CDPPDateException {
        // Only field ranges are checked, not the length of the given month, so a day of 31 passes
        // for any month.
        if (!(pYear >= 1 && pYear <= 9999 && pMonths >= 1 && pMonths <= 12 &&
              pDays >= 1 && pDays <= 31 && pHours >= 0 && pHours <= 23 &&
              pMinutes >= 0 && pMinutes <= 59 && pSeconds >= 0 && pSeconds <= 59)) {
            throw new CDPPDateException("error.CDPPDateFormat");
        }
    }   
}
