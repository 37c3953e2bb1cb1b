/*
 * Describes a group of parameters whose list is repeated repeat times. nbRealParams is kept equal
 * to repeat times the list size by every method that changes either of them. Parameters are looked
 * up by case-insensitive id or by position.
 */
package dataSet.file;

import common.exceptions.CDPPNotFoundException;

import java.util.ArrayList;

public class CDPPGroupInfo {

	private String id;

	private int repeat;

	private int nbRealParams;

	/**
	 * When a list is passed to the constructor, it is kept as given. Adding through getParamsInfo
	 * does not recompute nbRealParams.
	 */
	private ArrayList<CDPPParamInfo> paramsInfo;

	/**
	 * Stays null until setOffset is called.
	 */
	private Integer offset = null;

	public CDPPGroupInfo(String id) {
		this(id, 1, null);
	}

	public CDPPGroupInfo(String id, int repeat) {
		this(id, repeat, null);
	}

	public CDPPGroupInfo(String id, ArrayList<CDPPParamInfo> paramsList) {
		this(id, 1, paramsList);
	}

	public CDPPGroupInfo(String id, int repeat, ArrayList<CDPPParamInfo> paramsList) {
		this.id = id;
		this.repeat = repeat;

		if (paramsList == null) {
			this.paramsInfo = new ArrayList<CDPPParamInfo>();
		} else {
			this.paramsInfo = paramsList;
		}
		// For example, repeat 3 with 4 parameters gives 12. The one-argument constructor uses
		// repeat 1 and an empty list, which gives 0.
		this.nbRealParams = this.repeat * this.paramsInfo.size();
	}

	public final void addParam(CDPPParamInfo p) {
		this.paramsInfo.add(p);
		this.nbRealParams = this.repeat * this.paramsInfo.size();
	}

	public final void addParams(ArrayList<CDPPParamInfo> paramInfos) {
		this.paramsInfo.addAll(paramInfos);
		this.nbRealParams = this.repeat * this.paramsInfo.size();
	}

	/**
	 * @return the paramsInfo
	 */
	public final ArrayList<CDPPParamInfo> getParamsInfo() {
		return paramsInfo;
	}

	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}

	/**
	 * @return the repeat
	 */
	public final int getRepeat() {
		return repeat;
	}

	/**
	 * @param repeat the repeat to set
	 */
	public final void setRepeat(int repeat) {
		this.repeat = repeat;
		this.nbRealParams = this.repeat * this.paramsInfo.size();
	}

	/**
	 * @return the nbParams
	 */
	public final int getNbParams() {
		return paramsInfo.size();
	}

	/**
	 * @return the nbRealParams
	 */
	public final int getNbRealParams() {
		return nbRealParams;
	}

	/**
	 * Returns the position in the declared list, not scaled by repeat. For ids a, B, c, the call
	 * getIndex("b") returns 1. A null id or no match throws CDPPNotFoundException.
	 */
	public final int getIndex(String paramId) throws CDPPNotFoundException {
			if (paramId == null) {
				throw new CDPPNotFoundException();
			}
			int index = 0;
			for (CDPPParamInfo paramInfo : paramsInfo) {
				if (paramId.equalsIgnoreCase(paramInfo.getId())) {
					return index;
				}
				index++;
			}
			throw new CDPPNotFoundException();
	}

	public final CDPPParamInfo getParamInfo(int index) throws CDPPNotFoundException {
		// Turns an out-of-range index into CDPPNotFoundException rather than
		// IndexOutOfBoundsException.
		if ((index >= 0) && (index < paramsInfo.size())) {
			return paramsInfo.get(index);
		} else {
			throw new CDPPNotFoundException();
		}
	}

	public final Integer getOffset() {
		return offset;
	}

	public final void setOffset(Integer offset) {
		this.offset = offset;
	}

	@Override
	public final String toString() {
		StringBuffer result = new StringBuffer(this.paramsInfo.size() * 50);

		// For id g, repeat 2 and parameters a and b, the result is "g[2x2]a\n   b\n   ", with the
		// first id right after the bracket.
		result.append(id).append('[').append(repeat).append('x').append(paramsInfo.size()).append(']');
		for (CDPPParamInfo paramInfo : paramsInfo) {
			result.append(paramInfo.getId()).append("\n   ");
		}

		return result.toString();
	}
}
