/*
 * Generic server reply wrapper: succeed() returns the result flag and data carries the payload of
 * type T. Equality and hash compare only errorMessage, so replies with different data can be
 * equal.
 */
package cn.norrozo.rrt.data.bean;

public class AeduResponse<T> extends LogItem {
	public String errorMessage;
	public String errorCodeDescription;
	public int errorCode;
	public boolean result;
	public T data;

	public boolean succeed() {
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AeduResponse<?> that = (AeduResponse<?>) o;

		return errorMessage != null ? errorMessage.equals(that.errorMessage) : that.errorMessage == null;

	}

	@Override
	public int hashCode() {
		return errorMessage != null ? errorMessage.hashCode() : 0;
	}
}
