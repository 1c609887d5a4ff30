/*
 * Serializable order record whose getters expose raw fields under display names, such as the title
 * from PackageName and the order number from LineId; OrderResult carries a success flag, a
 * message, and a list or a single item.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public Double Cash; //价格
	/**
	 * LineId starts as "0", so getOrderNumber returns "0" rather than null until a value is set.
	 */
	public String LineId = "0";  //订单
	public int OpenType;
	public String PackageId;
	public String PackageName;  //标题
	public String PackageType;
	public String term;
	public int PaySN;
	public String PayBank;
	public int PayStatus;
	public String PayTN;
	public int PayType;
	public String CreateTime;
	public String Logo;
	public String payType;
	public String appNumber;
	
	public String getTitle()
	{
		return PackageName;
	}
	
	public String getPrice()
	{
		// String concatenation renders the Double: 12.5 gives "12.5", 12.0 gives "12.0", and a
		// null Cash gives "null".
		return "" + Cash;
	}
	
	public int getStatus()
	{
		return PayStatus;
	}
	
	public String getDate()
	{
		return CreateTime;
	}
	
	public String getTerm()
	{
		return term;
	}
	
	public String getImagePath()
	{
		return Logo;
	}
	
	/**
	 * 订单号
	 */
	public String getOrderNumber()
	{
		return LineId;
	}
	
	/**
	 * 课时Id
	 */
	public String getBusinessNumber()
	{
		return PackageId;
	}
	
	public String getPayType()
	{
		return payType;
	}
	
	public String getAppNumber()
	{
		return appNumber;
	}
	
	public class OrderResult{
		public boolean Result;
		public String Message;
		public int Count;
		public List<OrderModel> Items;
		public OrderModel Item;
	}
}
