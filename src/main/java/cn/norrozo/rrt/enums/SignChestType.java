/*
 * Links each sign-in kind to two drawable ids, one for the closed or unfinished state and one for
 * the open or finished state. Each kind is keyed by an int value from 1 to 3. getResouceId picks
 * the drawable for a value and a state.
 */
package cn.norrozo.rrt.enums;

import cn.norrozo.v1.ui.R;

/**
 * 签到的类型;
 * 
 */
public enum SignChestType {
	NORMAL(R.drawable.sign_no,R.drawable.sign_finish,1), CHEST_SMALL(R.drawable.chest_small_close,R.drawable.chest_small_open,2), 
	     CHEST_BIG(R.drawable.chest_close, R.drawable.chest_open,3);

	private int normalResouce;
	private int pressResouce;
	private int value;
	
	SignChestType(int normalResouce,int pressResouce,int value){
		this.normalResouce=normalResouce;
		this.pressResouce=pressResouce;
		this.value=value;
	}

	/**
	 * Returns 0 when no constant has the value, which is not a real drawable id. For example, (2,
	 * true) yields chest_small_open, and (1, false) yields sign_no.
	 */
	public static int getResouceId(int value,boolean isOpen){
		int resouceId=0;
		for(SignChestType c:SignChestType.values()){
			if(c.getValue()==value){
				resouceId=isOpen?c.getPressResouce():c.getNormalResouce();
				break;
			}
		}
		return resouceId;
	}
	public int getNormalResouce() {
		return normalResouce;
	}

	public void setNormalResouce(int normalResouce) {
		this.normalResouce = normalResouce;
	}

	public int getPressResouce() {
		return pressResouce;
	}

	public void setPressResouce(int pressResouce) {
		this.pressResouce = pressResouce;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}


}
