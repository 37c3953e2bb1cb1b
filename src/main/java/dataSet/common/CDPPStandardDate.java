/*
 * Represents an instant as whole milliseconds plus a sub-millisecond fraction whose unit (micro,
 * nano or pico) comes from the date type. It converts, compares and prints such instants. The
 * string constructor, toIso and toDD hand other formats to CDPPDateConverter. compareTo drives
 * equals, isBefore and isAfter, and getClosestDate ranks candidates through getAbsoluteDifference.
 */
package dataSet.common;

import common.enums.CDPPPatterns;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPDateTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class CDPPStandardDate implements Comparable<CDPPStandardDate>{

	/**
	 * Whole milliseconds, compared first in compareTo and printed with an ms suffix by toString.
	 */
	private Long mTime;
	/**
	 * Fraction in mType's unit; the borrow in getAbsoluteDifference takes it as below 1000,
	 * 1000000 or 1000000000 for MICRO, NANO and PICO.
	 */
	private Integer mPrecise;
	private CDPPDateTypeEnum mType;

	public CDPPStandardDate() {
		mTime = 0L;
		mPrecise = 0;
		mType = CDPPDateTypeEnum.MILLI;
	}

	/**
	 * Parses the CDPP form, taking group 1 as milliseconds and group 3 as fraction digits; any
	 * other string goes to the ISO converter. In both cases the fields are copied from a temporary
	 * date.
	 */
	public CDPPStandardDate(String date) throws CDPPDateException {
		Long time;
		Integer precision = 0;
		Integer length = 0;
		CDPPStandardDate lDate = null;

		Matcher matcher = CDPPPatterns.DATE_CDPP.matcher(date);
		if (matcher.matches()) {
			time = Long.valueOf(matcher.group(1));

			if (matcher.group(3) != null) {
				length = matcher.group(3).length();
				precision = Integer.valueOf(matcher.group(3));
			}

			// The digit count, not the value, picks the type: 1–3 digits give MICRO, 4–6 NANO, 7–9
			// PICO, and none or more than 9 give MILLI with fraction 0. For example, "0042" has
			// length 4, giving NANO with fraction 42.
			if (length > 0 && length <= 3) {
				lDate = new CDPPStandardDate(time, precision, CDPPDateTypeEnum.MICRO);
			} else if (length > 3 && length <= 6) {
				lDate = new CDPPStandardDate(time, precision, CDPPDateTypeEnum.NANO);
			} else if (length > 6 && length <= 9) {
				lDate = new CDPPStandardDate(time, precision, CDPPDateTypeEnum.PICO);
			} else {
				lDate = new CDPPStandardDate(time, 0, CDPPDateTypeEnum.MILLI);
			}

		} else {
			lDate = CDPPDateConverter.isoToJulian1950(date);
		}

		mTime = lDate.getTimeValue();
		mPrecise = lDate.getPreciseValue();
		mType = lDate.getType();
	}

	/**
	 * MILLI discards pPrecise so a millisecond date carries no fraction.
	 */
	public CDPPStandardDate(long pTime, int pPrecise, CDPPDateTypeEnum pType) {
		mTime = pTime;
		mType = pType;
		if (mType == CDPPDateTypeEnum.MILLI) {
			mPrecise = 0;
		} else {
			mPrecise = pPrecise;
		}
	}

	public CDPPStandardDate(long pTime) {
		mTime = pTime;
		mPrecise = 0;
		mType = CDPPDateTypeEnum.MILLI;
	}

	public final void setTimeValue(long pTime) {
		mTime = pTime;
	}

	public final void setPreciseValue(int pPrecise) {
		if (!mType.equals(CDPPDateTypeEnum.MILLI)) {
			mPrecise = pPrecise;
		}
	}

	public final long getTimeValue() {
		return mTime;
	}

	public final int getPreciseValue() {
		return mPrecise;
	}

	public final CDPPDateTypeEnum getType() {
		return mType;
	}

	/**
	 * Rescales the fraction: each finer step multiplies by 1000, each coarser step divides with
	 * truncation, and MILLI drops it. So NANO 1500 becomes MICRO 1, and MICRO 7 becomes PICO
	 * 7000000.
	 */
	public final void setType(CDPPDateTypeEnum pType) {

		CDPPDateTypeEnum lOldType = mType;
		mType = pType;

		// Convert the precise value from the previous precision to the new one
		switch (lOldType) {

		case MICRO:
			switch (pType) {
			case MILLI:
				mPrecise = 0;
				break;
			case NANO:
				mPrecise = mPrecise * 1000;
				break;
			case PICO:
				mPrecise = mPrecise * 1000000;
				break;
			default:
				break;
			}
			break;

		case NANO:
			switch (pType) {
			case MILLI:
				mPrecise = 0;
				break;
			case MICRO:
				mPrecise = mPrecise / 1000;
				break;
			case PICO:
				mPrecise = mPrecise * 1000;
				break;
			default:
				break;
			}
			break;

		case PICO:
			switch (pType) {
			case MILLI:
				mPrecise = 0;
				break;
			case MICRO:
				mPrecise = mPrecise / 1000000;
				break;
			case NANO:
				mPrecise = mPrecise / 1000;
				break;
			default:
				break;
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Returns the distance as a date of the shared type, borrowing one millisecond when the
	 * fraction goes negative; mixed types raise error.CDPPTypeDate. For MICRO (10, 800) to (12,
	 * 200), the delta (2, −600) becomes (1, 400), and the reverse order gives the same.
	 */
	public final CDPPStandardDate getAbsoluteDifference(CDPPStandardDate pDate) throws CDPPDateException {

		long lDeltaTime = pDate.mTime - mTime;
		int lDeltaPrecise = pDate.mPrecise - mPrecise;

		if (pDate.mType != mType) {
			throw new CDPPDateException("error.CDPPTypeDate");
		}

		if (lDeltaTime == 0 && lDeltaPrecise < 0) {
			lDeltaPrecise = lDeltaPrecise * (-1);
		}

		if (lDeltaTime < 0) {
			lDeltaTime = (-1) * lDeltaTime;
			lDeltaPrecise = (-1) * lDeltaPrecise;
		}

		if (mType != CDPPDateTypeEnum.MILLI && lDeltaPrecise < 0) {
			switch (mType) {
			case MICRO:
				lDeltaPrecise = lDeltaPrecise + 1000;
				break;
			case NANO:
				lDeltaPrecise = lDeltaPrecise + 1000000;
				break;
			case PICO:
				lDeltaPrecise = lDeltaPrecise + 1000000000;
				break;
			default:
				break;
			}
			lDeltaTime = lDeltaTime - 1;
		}

		return new CDPPStandardDate(lDeltaTime, lDeltaPrecise, mType);
	}

	/**
	 * True when compareTo returns 0, so MICRO 5 and NANO 5000 at one millisecond are equal.
	 */
	public final boolean equals(CDPPStandardDate pDate) {
		if (this.compareTo(pDate) == 0)
			return true;
		else
			return false;
	}

	public final boolean isBefore(CDPPStandardDate pDate) {
		if (this.compareTo(pDate) < 0)
			return true;
		else
			return false;
	}

	public final boolean isAfter(CDPPStandardDate pDate) {
		if (this.compareTo(pDate) > 0)
			return true;
		else
			return false;
	}

	/**
	 * Orders on milliseconds, then on fractions after scaling the coarser one up to the finer
	 * unit; a MILLI fraction is compared unscaled.
	 */
	public final int compareTo(CDPPStandardDate date) {

		if (date == this) {
			return 0;
		}

		if (mTime < date.mTime) {
			return -1;
		} else if (mTime > date.mTime) {
			return 1;
		} else {

			int refPrecise = mPrecise;
			int parPrecise = date.mPrecise;

			switch (mType) {

			case MICRO:
				switch (date.mType) {
				case NANO:
					refPrecise *= 1000;
					break;
				case PICO:
					refPrecise *= 1000000;
					break;
				default:
					break;
				}
				break;

			case NANO:
				switch (date.mType) {
				case MICRO:
					parPrecise *= 1000;
					break;
				case PICO:
					refPrecise *= 1000;
					break;
				default:
					break;
				}
				break;

			case PICO:
				switch (date.mType) {
				case MICRO:
					parPrecise *= 1000000;
					break;
				case NANO:
					parPrecise *= 1000;
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}

			if (refPrecise < parPrecise) {
				return -1;
			} else if (refPrecise > parPrecise) {
				return 1;
			} else {
				return 0;
			}

		}
	}

	/**
	 * Returns 0 if the candidates are equal, 1 if pDate1 is strictly closer, otherwise 2, so a tie
	 * picks pDate2. All three dates must share one type.
	 */
	public final int getClosestDate(CDPPStandardDate pDate1, CDPPStandardDate pDate2) throws CDPPDateException {
		int lResult;

		if (pDate1.equals(pDate2)) {
			lResult = 0;
		} else {
			CDPPStandardDate lFirstDifference = this.getAbsoluteDifference(pDate1);
			CDPPStandardDate lSecondDifference = this.getAbsoluteDifference(pDate2);

			if (lFirstDifference.isBefore(lSecondDifference)) {
				lResult = 1;
			} else {
				lResult = 2;
			}
		}
		return lResult;
	}

	@Override
	public final String toString() {
		StringBuilder dateLong = new StringBuilder(30);
		dateLong.append(mTime);
		String lPreciseValue = mPrecise.toString();

		int lNbChar = 0;

		if (!mType.equals(CDPPDateTypeEnum.MILLI)) {
			dateLong.append('.');
			// MICRO, NANO and PICO have ordinals 1–3, giving 3, 6 or 9 zero-padded digits: NANO
			// 1234 with fraction 42 prints 1234.000042ms.
			lNbChar = mType.ordinal() * 3;
			for (int lIndex = lPreciseValue.length(); lIndex < lNbChar; ++lIndex) {
				dateLong.append('0');
			}
			dateLong.append(lPreciseValue);
		}

		dateLong.append("ms");

		return dateLong.toString();
	}

	public final String toAscii() {
		StringBuilder asciiDate = new StringBuilder(mTime.toString());

		if (!mType.equals(CDPPDateTypeEnum.MILLI)) {
			StringBuilder lFormat = new StringBuilder(10);
			// Builds a %0Nd format with the same width as toString, without the suffix: MICRO 5 at
			// 1234 gives 1234.005.
			lFormat.append(".%0").append(String.valueOf(mType.ordinal() * 3)).append('d');
			asciiDate.append(String.format(lFormat.toString(), mPrecise));
		}

		return asciiDate.toString();
	}

	public final String toIso() throws CDPPDateException {
		return CDPPDateConverter.julian1950ToISO(this);
	}

	public final String toDD() throws CDPPDateException{
		return CDPPDateConverter.julian1950ToDD(this);
	}

	/**
	 * Formats the current time to millisecond text in the default time zone and parses it with the
	 * string constructor.
	 */
	public static final CDPPStandardDate now() throws CDPPDateException {
	    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		Date date = new Date();
		return new CDPPStandardDate(formater.format(date));
	}

}
