/*
 * Maps an address that contains one of four fixed municipality names to that name, taking the
 * first match in array order; otherwise the input is returned as is.
 */
package com.calbedor.dealers.util;

public class ZhixiashiCheckUtil {
	
	/** 直辖市 */
	private static String[] zhixia={"北京","天津","重庆","上海"};
	
	/** 
	 * 对经销商归属地为直辖市的处理：
	 * 包含直辖市名称的，就认为是该直辖市
	 * */
	public static String checkZhixiashi(String dealerAddress) {
		
		for (String string : zhixia) {
			if(dealerAddress.contains(string)) {
				dealerAddress=string;
				break;
			}
		}
		
		// An empty input matches nothing, so only it gets the unknown-location text.
		if(dealerAddress.length() <= 0) {
			dealerAddress = "归属地未知";
		}
		
		return dealerAddress;
	}
	
	
	/** 
	 * 对地址为直辖市的处理：
	 * 包含直辖市名称的，就认为是该直辖市
	 * */
	public static String addressZhixiashi(String address) {
		
		for (String string : zhixia) {
			if(address.contains(string)) {
				address=string;
				break;
			}
		}
		
		return address;
	}
	

}
